/*
 * Shows one User row in the search list and forwards its taps to ListActions. bindItem fills the
 * avatar, nickname, status, biography and last-login time each time a row is bound. onAttached
 * wires the row, the chat button and the report button to the presenter. isForItem accepts only
 * User items, so it matches none of the ads or count headers in the presenter's mixed list.
 */
package jp.bralevio.android.core.search

import app.text.collapseNewlines
import app.text.stripSuruSuffix
import app.date.relativeTimeFromSeconds
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.ConstraintButtonsBinding
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.model.statusText
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

class SearchUserViewHolder(
    private val viewConfig: GenderSelectionStyle,
    private val imageLoader: ImageLoader,
    private val featureConfig: FeatureConfig,
    private val searchPresenter: ListActions
) : BindingHolder<User>() {

    /**
     * The binding is inflated on first access and is not attached to the parent during inflation.
     */
    override val binding: ConstraintButtonsBinding by lazyNone {
        ConstraintButtonsBinding.inflate(inflater, parent, false)
    }

    override fun bindItem(item: User) {
        imageLoader.loadProfileImage(item, binding.imageAvatar, true)
        binding.messageText.text = item.nickname
        binding.footerText.text = item.statusText(context.resources, featureConfig)
        // A null biography shows as empty text, with collapseNewlines applied to the result.
        binding.titleText.text = item.biography.orEmpty().collapseNewlines()
        // lastLoggedinAt is shown as a relative time. The presenter also uses this field as its
        // paging timestamp.
        binding.captionText.text = relativeTimeFromSeconds(item.lastLoggedinAt)
    }

    override fun isForItem(item: Any): Boolean = item is User

    override fun onAttached() {
        binding.root.setItemClickListener(searchPresenter::onItemClick)

        with(binding.negativeButton) {
            setIconResource(viewConfig.bottomMargin)
            setItemClickListener(searchPresenter::onChatButtonClick)
        }

        with(binding.positiveButton) {
            // The label is the common report string with stripSuruSuffix applied.
            text = resources.getString(StringRes.common_report).stripSuruSuffix()
            viewConfig.initAction0Button(this)
            setItemClickListener(searchPresenter::onReportButtonClick)
        }
    }
}
