/*
 * Loads the current user's activities page by page off the main thread, filters them by feature
 * flags and required fields, and shows the accumulated list on the view. Page 0 replaces the held
 * list and scrolls to the top, while later pages append to it. The list is emptied and shown empty
 * when no user is signed in, or on each login event once observeRefresh has been called to
 * subscribe. Clicks send each supported activity type to a navigator destination.
 */
package jp.bralevio.android.core.activitylist

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.model.Activity

internal class ActivityListPresenter(
    private val view: ActivityListView,
    private val userInteractor: UserInteractor,
    private val featureConfig: FeatureConfig,
    private val corePreferences: CorePreferences
) : ActivityListContract {
    /**
     * Only changed inside main-thread callbacks: replaced on page 0, extended on later pages,
     * emptied by clearActivities.
     */
    private var activities = listOf<Activity>()

    override fun loadActivities(page: Int) {
        val currentUser = userInteractor.currentUser
        if (currentUser == null) {
            clearActivities()
            return
        }
        // The view holds the subscription, so its lifetime follows the view. Filtering runs on the
        // io thread before results move to the main thread, and doFinally hides the refresh
        // indicator after either success or error.
        view.addDisposable(
            userInteractor.getUserActivities(page)
                .subscribeOn(Schedulers.io())
                .map { it.activities.filterActivities() }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideRefreshing() }
                .subscribe(
                    {
                        if (page == 0) {
                            view.scrollToTop()
                            activities = it
                        } else {
                            // Pages are appended without a duplicate check. For example, 20 held
                            // items plus a page with 5 surviving items gives 25, and an
                            // overlapping page would repeat entries.
                            activities = activities + it
                        }
                        view.showActivities(activities)
                    },
                    { view.showError(it) }
                )
        )
    }

    fun onActivityClicked(activity: Activity) {
        // Shown items come from filterActivities, which requires user for every item, toPost for
        // like, and fromPost for reply and conference_call_invite; the !! below depend on those
        // checks.
        val type = activity.type ?: return
        when (type) {
            "id_check_failed", "id_check_checking", "id_check_success" -> {
                view.showIdCheck()
            }
            "follow" -> {
                view.navigator.follows(false, userInteractor.currentUser)
            }
            "follow_accepted", "profile_screenshot" -> {
                val user = activity.user!!
                view.navigator.openProfile(user.id)
            }
            "like" -> {
                val post = activity.toPost!!
                view.navigator.conversation(post.id)
            }
            "reply", "conference_call_invite" -> {
                val fromPost = activity.fromPost!!
                view.navigator.conversation(fromPost.id)
            }
            "follow_request" -> {
                view.navigator.followRequests()
            }
            else -> {}
        }
    }

    /**
     * Only a reply opens the sender's profile from here; every other type is ignored.
     */
    fun onReplyActivityClicked(activity: Activity) {
        if (activity.type == "reply") {
            val user = activity.user!!
            view.navigator.openProfile(user.id)
        }
    }

    /**
     * Each call adds another subscription, and every login event clears the shown list.
     */
    fun observeRefresh() {
        view.addDisposable(
            userInteractor.loginEvents
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    clearActivities()
                }
        )
    }

    /**
     * An item is kept only if its type is enabled, it has a user, and it carries the references
     * its type needs; the sequence applies all three checks to each item in a single pass.
     */
    private fun List<Activity>.filterActivities(): List<Activity> {
        return this
            .asSequence()
            .filter { it.isSupportedActivity() }
            .filter { it.user != null }
            .filter { it.isValidActivity() }
            .toList()
    }

    private fun FeatureConfig.idCheckStatusTypes(): Set<String> {
        return if (isIdCheckEnabled) {
            setOf(
                "id_check_checking",
                "id_check_success",
                "id_check_failed"
            )
        } else {
            setOf()
        }
    }

    private fun FeatureConfig.followActivityTypes(): Set<String> {
        return if (isFollowActivityEnabled) {
            // setOfNotNull leaves out "conference_call_invite" unless isGroupCallEnabled is on.
            setOfNotNull(
                "like",
                "follow",
                "follow_request",
                "follow_accepted",
                "profile_screenshot",
                if (corePreferences.isGroupCallEnabled) "conference_call_invite" else null
            )
        } else {
            setOf()
        }
    }

    /**
     * A null type never matches, so it is dropped. For example, with follow activities off and ID
     * check on, only reply and the three id_check types pass, and a like is removed. The sets are
     * rebuilt for each item.
     */
    private fun Activity.isSupportedActivity(): Boolean {
        return (
            setOf("reply") +
                featureConfig.followActivityTypes() +
                featureConfig.idCheckStatusTypes()
            ).contains(type)
    }

    /**
     * Reached only after isSupportedActivity, so the null-type branch does not occur in
     * filterActivities.
     */
    private fun Activity.isValidActivity(): Boolean {
        val activityType = type ?: return true
        return when (activityType) {
            "reply", "conference_call_invite" -> {
                fromPost != null
            }
            "like" -> {
                toPost != null
            }
            "follow" -> !followers.isNullOrEmpty()
            else -> true
        }
    }

    /**
     * Also hides the refresh indicator because the no-user path makes no request that would hide
     * it through doFinally.
     */
    private fun clearActivities() {
        activities = emptyList()
        view.showActivities(activities)
        view.hideRefreshing()
    }
}
