/*
 * Describes one search item kind by a name and an optional count, and builds the view holders that
 * show User rows for it. By default the item is hidden and has type 2. Subclasses may override
 * either of these values or either factory method.
 */
package jp.bralevio.android.core.animation

import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.search.ListActions
import jp.bralevio.android.core.search.SearchUserViewHolder
import jp.bralevio.android.core.search.UserItemDelegate
import jp.bralevio.common.view.BindingHolder

open class SearchItemFactory(
        val name: String,
        val count: Int?
) {
    open val isVisible = false

    open val type = 2

    open fun createSimpleView(imageLoader: ImageLoader,
                              featureConfig: FeatureConfig,
                              searchPresenter: ListActions): BindingHolder<User> {
        return UserItemDelegate(imageLoader, featureConfig, searchPresenter)
    }

    /**
     * The detailed holder also takes a GenderSelectionStyle, passed first. The simple one gets
     * only the loader, config and list actions.
     */
    open fun createDetailView(commonViewConfig: GenderSelectionStyle,
                              imageLoader: ImageLoader,
                              featureConfig: FeatureConfig,
                              searchPresenter: ListActions): BindingHolder<User> {
        return SearchUserViewHolder(commonViewConfig, imageLoader, featureConfig, searchPresenter)
    }
}
