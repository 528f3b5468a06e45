/*
 * Plugs timeline pieces into TimelineFactory: no timeline style, and PostViewHolder as the binder
 * for each PostBundle item.
 */
package com.elvinix.partychat.imageconfig

import com.elvinix.partychat.timeline.PostViewHolder
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.animation.TimelineFactory
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.ItemListListener
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.PostActionsPresenter
import jp.bralevio.android.core.timeline.PostBundle
import jp.bralevio.android.core.timeline.badge.IndicatorItem
import jp.bralevio.common.view.BindingHolder

class TimelineFeatureConfig : TimelineFactory() {
    /**
     * Nothing in this class assigns it, so it stays null and createTimelineStyle returns null.
     */
    private var timelineBinder: IndicatorItem? = null

    override fun createTimelineStyle(): IndicatorItem? {
        return timelineBinder
    }

    /**
     * Of the eight arguments, only the feature config, image loader and two presenters reach
     * PostViewHolder, in that order; the rest are accepted to fit the override.
     */
    override fun createTimelineItems(viewConfig: GenderSelectionStyle, imageLoader: ImageLoader, featureConfig: FeatureConfig, presenter: ItemListListener, postPresenter: PostActionsPresenter, appConfig: AppConfig, navigator: AppNavigator, appAnalytics: AnalyticsTracker): BindingHolder<PostBundle> {
        return PostViewHolder(featureConfig, imageLoader, presenter, postPresenter)
    }
}
