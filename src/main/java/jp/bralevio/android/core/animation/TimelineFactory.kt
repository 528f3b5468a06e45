/*
 * Abstract factory that subclasses implement to supply an optional indicator style and the binder
 * for timeline posts.
 */
package jp.bralevio.android.core.animation

import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.ItemListListener
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.PostActionsPresenter
import jp.bralevio.android.core.timeline.PostBundle
import jp.bralevio.android.core.timeline.badge.IndicatorItem
import jp.bralevio.common.view.BindingHolder

/**
 * The factory holds no state; every dependency the post binder needs, from listener and presenter
 * to navigator and tracker, is passed to createTimelineItems.
 */
abstract class TimelineFactory {

    /**
     * May return null, so callers must handle the case where there is no indicator item.
     */
    abstract fun createTimelineStyle(): IndicatorItem?

    abstract fun createTimelineItems(
        style: GenderSelectionStyle,
        imageLoader: ImageLoader,
        featureConfig: FeatureConfig,
        listener: ItemListListener,
        presenter: PostActionsPresenter,
        appConfig: AppConfig,
        navigator: AppNavigator,
        tracker: AnalyticsTracker
    ): BindingHolder<PostBundle>


}
