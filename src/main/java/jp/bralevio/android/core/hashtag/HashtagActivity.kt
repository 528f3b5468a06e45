/*
 * Opens a hashtag timeline, taking the tag from an intent extra or from a deep-link URI. The
 * activity finishes at once when no tag can be found. Otherwise it sets a '#'-prefixed title and
 * shows a TimelineFragment filtered by the tag. It reuses a fragment already present under the
 * class-name tag, so a recreated activity does not add a second one.
 */
package jp.bralevio.android.core.hashtag

import android.os.Bundle
import app.navigation.attachArgs
import jp.bralevio.android.core.IdRes
import jp.bralevio.android.core.LayoutRes
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.timeline.TimelineFragment
import jp.bralevio.android.core.timeline.TimelineType

class HashtagActivity : BaseActivity() {

    private fun showTimeline(tag: String) {
        // After a configuration change the restored fragment is found here, and no new one is
        // committed.
        supportFragmentManager.findFragmentByTag(TimelineFragment::class.java.name)
            .takeIf { it is TimelineFragment }
            ?: TimelineFragment().attachArgs(
                args = TimelineFragment.Args(
                    type = TimelineType.Hashtag,
                    hashtag = tag
                )
            ).also {
                supportFragmentManager.beginTransaction()
                    .add(IdRes.container, it, TimelineFragment::class.java.name)
                    .commit()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutRes.activityHashtag)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without an extra, the tag follows the last '#' (full-width '＃' included) in the link
        val tag = when {
            intent.hasExtra(coreServices.deepLinkSchemeHashtag) -> intent.getStringExtra(coreServices.deepLinkSchemeHashtag)
            else -> intent.data?.toString()?.replace('＃', '#')?.split('#')?.lastOrNull()
        }

        // The tag is null when the extra holds null or the intent has no data URI. For example, a
        // link ending in "tag#beach" gives "beach".
        if (tag == null) {
            finish()
        } else {
            title = "#$tag"
            showTimeline(tag)
        }
    }
}
