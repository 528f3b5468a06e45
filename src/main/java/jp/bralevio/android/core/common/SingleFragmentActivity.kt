/*
 * Hosts a single fragment, chosen at runtime from the class name carried in the intent's Args.
 * onCreate reads the lazily parsed Args and sets up the window and action bar. It then reuses the
 * fragment that the fragment manager restored, or builds a new one with createFragment and adds it
 * to the container. The held fragment also receives activity results forwarded from
 * onActivityResult. A new screen is supported only after its class name is added to the when in
 * createFragment.
 */
package jp.bralevio.android.core.common

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Window

import app.navigation.argsFromIntent
import app.navigation.attachArgs

import jp.bralevio.android.core.LayoutRes
import jp.bralevio.android.core.ResourceIdBlockS
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.base.BaseFragment
import jp.bralevio.android.core.call.AccessModeFragment
import jp.bralevio.android.core.call.CallSettingsFragment
import jp.bralevio.android.core.call.bgm.BgmSettingsFragment
import jp.bralevio.android.core.call.invite.InviteFragment
import jp.bralevio.android.core.chat.settings.ChatListFragment
import jp.bralevio.android.core.follow.FollowUsersFragment
import jp.bralevio.android.core.intro.IntroFragment
import jp.bralevio.android.core.photo.PhotoFragment
import jp.bralevio.android.core.postliker.PostLikersFragment
import jp.bralevio.android.core.profile.ProfileFragment
import jp.bralevio.android.core.properties.PropertiesFragment
import jp.bralevio.android.core.searchcondition.SearchConditionSettingsFragment
import jp.bralevio.android.core.settingsmenu.InquiryFragment
import jp.bralevio.android.core.additionalsetting.presenter.ListFragment
import jp.bralevio.android.core.settingsmenu.fragment.SettingsFragment
import jp.bralevio.android.core.notification.settings.NotificationSettingsFragment
import jp.bralevio.android.core.timeline.CallTimelineTabFragment
import jp.bralevio.android.core.tutorial.TutorialFragment
import jp.bralevio.common.view.lazyNone
import kotlinx.parcelize.Parcelize

class SingleFragmentActivity : BaseActivity() {
  /**
   * fragmentTag must be a fully qualified fragment class name that createFragment matches. When
   * arguments is not null, it is attached to the new fragment.
   */
  @Parcelize
  class Args(
      val fragmentTag: String,
      val noTitle: Boolean,
      val arguments: Parcelable?
  ) : Parcelable

  /**
   * Set in onCreate, before any forwarded callback uses it.
   */
  private lateinit var fragment: BaseFragment

  private val args: Args by lazyNone {
    intent.argsFromIntent<Args>()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Results are passed on so that the hosted fragment's own onActivityResult also runs.
    fragment.onActivityResult(requestCode, resultCode, data)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Window features must be requested before super.onCreate and setContentView add content, so
    // this check has to come first.
    if (args.noTitle) {
      supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    super.onCreate(savedInstanceState)
    setContentView(LayoutRes.activity_single_fragment)

    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    val fm = supportFragmentManager

    val fragmentId = ResourceIdBlockS.container
    // Every hosted screen shares this one tag. After recreation, the restored fragment is found
    // here, so a second copy is not added on top of it.
    val tag = BaseFragment::class.java.name
    fragment = fm.findFragmentByTag(tag) as? BaseFragment ?: createFragment().also {
      fm.beginTransaction()
          .add(fragmentId, it, tag)
          .commit()
    }
  }

  override fun onSupportNavigateUp(): Boolean {
    // The action bar's up arrow behaves like the back button.
    onBackPressed()
    return true
  }

  private fun createFragment(): BaseFragment {
    // Local helper that attaches the parcelled arguments only when they are present, then returns
    // the same fragment for use in the branch.
    fun BaseFragment.setArgs() = apply {
      args.arguments?.let { attachArgs(it) }
    }

    // Fully qualified names tell apart classes that share a simple name, such as the two
    // SettingsFragment classes. Any tag not listed throws IllegalStateException.
    return when (args.fragmentTag) {
      FollowUsersFragment::class.java.name -> FollowUsersFragment().setArgs()
      InquiryFragment::class.java.name -> InquiryFragment().setArgs()
      NotificationSettingsFragment::class.java.name -> NotificationSettingsFragment().setArgs()
      SettingsFragment::class.java.name -> SettingsFragment().setArgs()
      ListFragment::class.java.name -> ListFragment().setArgs()
      jp.bralevio.android.core.settings.SettingsFragment::class.java.name -> jp.bralevio.android.core.settings.SettingsFragment().setArgs()
      PostLikersFragment::class.java.name -> PostLikersFragment().setArgs()
      IntroFragment::class.java.name -> IntroFragment().setArgs()
      SearchConditionSettingsFragment::class.java.name -> SearchConditionSettingsFragment().setArgs()
      ProfileFragment::class.java.name -> ProfileFragment().setArgs()
      ChatListFragment::class.java.name -> ChatListFragment().setArgs()
      BgmSettingsFragment::class.java.name -> BgmSettingsFragment().setArgs()
      TutorialFragment::class.java.name -> TutorialFragment().setArgs()
      CallSettingsFragment::class.java.name -> CallSettingsFragment().setArgs()
      PhotoFragment::class.java.name -> PhotoFragment().setArgs()
      PropertiesFragment::class.java.name -> PropertiesFragment().setArgs()
      CallTimelineTabFragment::class.java.name -> CallTimelineTabFragment().setArgs()
      InviteFragment::class.java.name -> InviteFragment().setArgs()
      AccessModeFragment::class.java.name -> AccessModeFragment().setArgs()
      jp.bralevio.android.core.himausers.UserListFragment::class.java.name -> jp.bralevio.android.core.himausers.UserListFragment().setArgs()
      else -> throw IllegalStateException("${args.fragmentTag} is not supported!")
    }

  }

}
