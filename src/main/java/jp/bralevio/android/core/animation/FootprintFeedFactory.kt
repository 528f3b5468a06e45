/*
 * Creates the footprint list adapter; subclasses override createFootprintFeed to supply a
 * different BindingHolder for Footprint items.
 */
package jp.bralevio.android.core.animation

import androidx.annotation.DrawableRes
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.model.Footprint
import jp.bralevio.android.core.notification.footprint.FootprintAdapter
import jp.bralevio.android.core.notification.footprint.FootprintPresenter
import jp.bralevio.common.view.BindingHolder

open class FootprintFeedFactory(
    private val featureConfig: FeatureConfig,
    val imageLoaderComponentName: String,
    @DrawableRes
    val iconResId: Int?
) {

    /**
     * 足跡スタイル作成
     * ＞＞色々カスタマイズする場合はoverrideして利用
     *
     * @param imageLoader イメージローダー
     * @param presenter 足跡プレゼンター
     */
    open fun createFootprintFeed(
        imageLoader: ImageLoader,
        presenter: FootprintPresenter
    ): BindingHolder<Footprint> {
        // The default builds a FootprintAdapter from the stored featureConfig and the given loader
        // and presenter, with the last flag fixed to false.
        return FootprintAdapter(
            featureConfig,
            imageLoader,
            presenter,
            false
        )
    }

}
