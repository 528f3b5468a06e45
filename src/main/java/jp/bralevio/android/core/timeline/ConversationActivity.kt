/*
 * Loads one post by the id in its launching intent and shows it as a conversation timeline, or
 * closes itself if loading fails. createIntent puts the id extra; onCreate sets the layout and
 * title before init subscribes. The result arrives on the main thread, where showConversation puts
 * a TimelineFragment into the container.
 */
package jp.bralevio.android.core.timeline

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.navigation.attachArgs
import app.navigation.toRealmJson
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.LayoutRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ViewIdRes
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.chat2.PostInteractor
import jp.bralevio.android.core.model.Post
import org.koin.android.ext.android.inject

class ConversationActivity : BaseActivity() {
  companion object {
    private const val EXTRA_POST_ID = "post_id"

    fun createIntent(context: Context, postId: Long): Intent {
      return Intent(context, ConversationActivity::class.java)
          .putExtra(EXTRA_POST_ID, postId)
    }
  }

  private val postInteractor: PostInteractor by inject()

  private fun init() {
    // A missing extra falls back to id 0, and addDisposable ties the subscription to the
    // activity's disposables.
    val disposable = postInteractor.getPost(intent.getLongExtra(EXTRA_POST_ID, 0))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            ::showConversation,
            ::finishOnError
        )
    addDisposable(disposable)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(LayoutRes.activityConversation)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    setTitle(StringRes.titleConversation)
    init()
  }

  private fun showConversation(post: Post) {
    // The post reaches the fragment as JSON from toRealmJson; commitAllowingStateLoss lets the
    // replace run even when the result comes after the state was saved.
    supportFragmentManager.beginTransaction()
        .replace(
            ViewIdRes.container,
            TimelineFragment()
                .attachArgs(
                    TimelineFragment.Args(
                        type = TimelineType.Conversation,
                        postJson = post.toRealmJson()
                    )
                )
        )
        .commitAllowingStateLoss()
  }

  private fun finishOnError(@Suppress("UNUSED_PARAMETER") throwable: Throwable) {
    finish()
  }
}
