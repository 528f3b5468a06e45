/*
 * Runs the account takeover screen in one of two modes, save or login, chosen by the "save" extra,
 * with an optional warning dialog turned on by the "warning" extra. onCreate reads both extras,
 * fills the texts and the LINE, Twitter and email buttons for that mode, and then asks for
 * restorable users. When the users arrive they go to updateRestoreView, which shows one user
 * inline or a summary that opens RestoreUserDialog. Every button action goes through confirmOrRun.
 * A login event, an SNS callback or a successful restore closes the screen.
 */
package jp.bralevio.android.core.setting.login

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.AccountManager
import jp.bralevio.android.core.R
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseSNSAuthActivity
import jp.bralevio.android.core.binding.ToolbarBinding
import jp.bralevio.android.core.activitylist.ImageLoaderConfig
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.lazyNone
import app.ui.drawable.ButtonStateDrawable
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import kotlin.LazyThreadSafetyMode

/**
 * Screen for saving or logging into an account, picked by the "save" extra. It also offers
 * restoring one of the users from userInteractor.getUsersFromUuid().
 */
internal class AccountTakeoverActivity : BaseSNSAuthActivity() {
  /**
   * Resolved once through Koin with the activity's context. imageLoader reads its component name,
   * so the config is built on the first image load.
   */
  private val imageLoaderConfig: ImageLoaderConfig by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    get<ImageLoaderConfig> { parametersOf(requireContext()) }
  }
  private val accountManager: AccountManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    get<AccountManager>()
  }
  private val binding by lazyNone { ToolbarBinding.inflate(layoutInflater) }
  private var saveMode = false
  /**
   * The Koin qualifier comes from imageLoaderConfig, so that config must resolve before this
   * loader can be built.
   */
  private val imageLoader: ImageLoader by lazyNone {
    get<ImageLoader>(named(imageLoaderConfig.imageLoaderComponentName)) { parametersOf(this@AccountTakeoverActivity) }
  }
  /**
   * Stays empty until loadRestorableUsers delivers, and while it is empty the restore group stays
   * hidden.
   */
  private var restorableUsers = listOf<User>()
  private var warningEnabled: Boolean = false

  /**
   * All four SNS connect and login callbacks just close the screen.
   */
  override fun onLineConnect() {
    finish()
  }

  override fun onTwitterLogin() {
    finish()
  }

  override fun onLineLogin() {
    finish()
  }

  override fun onTwitterConnect() {
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
    with(window) {
      addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    setSupportActionBar(binding.toolbar)
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      title = ""
    }

    // Both extras must be read before init and loadRestorableUsers, because both branch on
    // saveMode. A missing extra falls back to false, which means login wording and no warning.
    warningEnabled = intent.getBooleanExtra("warning", false)
    saveMode = intent.getBooleanExtra("save", false)

    // Any emission of loginEvents closes the screen, whichever way the login began.
    addDisposable(
      userInteractor.loginEvents
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          finish()
        }
    )

    init()
    // Runs while the list is still empty, so the restore group starts out hidden.
    updateRestoreView()
    loadRestorableUsers()
  }

  /**
   * No fetch happens when the account manager is unavailable or in save mode, so in those cases
   * the restore group never appears.
   */
  private fun loadRestorableUsers() {
    if (!accountManager.isAvailable()) {
      return
    }
    if (saveMode) {
      return
    }
    addDisposable(
      userInteractor.getUsersFromUuid()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { users: List<User> ->
          restorableUsers = users
          updateRestoreView()
        }
    )
  }

  private fun init() {
    binding.apply {
      textFive.text = getString(if (saveMode) R.string.takeover_save_text_five else R.string.takeover_login_text_five)
      textFour.text = getString(if (saveMode) R.string.takeover_save_text_four else R.string.takeover_login_text_four)
      textOne.text = getString(if (saveMode) R.string.takeover_save_text_one else R.string.takeover_login_text_one)
      textSix.text = getString(if (saveMode) R.string.takeover_save_text_six else R.string.takeover_login_text_six)
      textTwo.text = getString(if (saveMode) R.string.takeover_save_text_two else R.string.takeover_login_text_two)
    }

    binding.frameTop.apply {
      background = ButtonStateDrawable(resources, R.color.takeover_button_top)
      // Hiding this button follows the same availability check that loadRestorableUsers uses.
      visibility = if (accountManager.isAvailable()) View.VISIBLE else View.GONE
      onClickDebounced {
        confirmOrRun(warningEnabled) {
          if (saveMode) {
            connectLine()
          } else {
            loginWithLine()
          }
        }
      }
    }

    binding.frameExtra.apply {
      background = ButtonStateDrawable(resources, R.color.takeover_button_extra)
      onClickDebounced {
        confirmOrRun(warningEnabled) {
          if (saveMode) {
            connectTwitter()
          } else {
            loginWithTwitter()
          }
        }
      }
    }

    binding.frameBottom.apply {
      background = ButtonStateDrawable(
        resources,
        R.color.takeover_button_bottom,
        R.color.takeover_button_bottom_stroke,
        strokeWidth = 1f
      )
      onClickDebounced {
        confirmOrRun(warningEnabled) {
          navigator.accountInput(
            if (saveMode) {
              AccountInputFragment.Mode.SAVE_EMAIL
            } else {
              AccountInputFragment.Mode.LOGIN_EMAIL
            }
          )
        }
      }
    }

    binding.buttonRestoreLogin.onClickDebounced {
      onRestoreLoginClick()
    }
  }

  private fun updateRestoreView() {
    // An empty list hides the group and matches neither branch below. One user shows their
    // nickname and avatar. Two or more show a generic label and hide the icon.
    binding.groupRestoreLogin.visibility = if (restorableUsers.isNotEmpty()) View.VISIBLE else View.GONE
    when {
      restorableUsers.size == 1 -> {
        val user = restorableUsers.first()
        binding.textThree.text = user.nickname
        imageLoader.loadProfileImage(user, binding.imageRestoreUserIcon)
      }
      restorableUsers.size > 1 -> {
        binding.textThree.text = getString(R.string.takeover_restore_multiple_users)
        binding.imageRestoreUserIcon.visibility = View.GONE
      }
    }
  }

  private fun onRestoreLoginClick() {
    // With exactly one user the restore starts at once. Otherwise the picker dialog opens. The
    // button is only visible when the list is not empty, so the else branch means two or more
    // users.
    confirmOrRun(warningEnabled) {
      when {
        restorableUsers.size == 1 -> restoreLogin(restorableUsers.first())
        else -> {
          RestoreUserDialog(imageLoader, this@AccountTakeoverActivity, restorableUsers) {
            restoreLogin(it)
          }.showDialog()
        }
      }
    }
  }

  private fun restoreLogin(user: User) {
    // Progress is shown before subscribing. doFinally hides it on both success and error, and only
    // success closes the screen.
    showProgress(getString(R.string.common_loading))
    addDisposable(
      userInteractor.restoreUser(user.id)
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally { hideProgressDialog() }
        .subscribe(
          { finish() },
          { showError(it) }
        )
    )
  }

  /**
   * When warning is true, the callback runs only from the positive button, and cancel does
   * nothing. When it is false, the callback runs at once.
   */
  private fun confirmOrRun(warning: Boolean, callback: ConfirmCallback) {
    if (warning) {
      AlertDialog.Builder(this)
        .setTitle(R.string.takeover_warning_title)
        .setMessage(R.string.takeover_warning_message)
        .setNegativeButton(R.string.common_cancel, null)
        .setPositiveButton(R.string.takeover_warning_continue) { _, _ ->
          callback.onConfirmed()
        }
        .show()
    } else {
      callback.onConfirmed()
    }
  }

  /**
   * A fun interface, so callers can pass a Kotlin lambda.
   */
  fun interface ConfirmCallback {
    fun onConfirmed()
  }

  companion object
}
