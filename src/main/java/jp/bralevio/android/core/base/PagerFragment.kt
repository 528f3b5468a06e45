/*
 * Full-screen DialogFragment that pages through its adapter's items in a ViewPager2, where tapping
 * the top view goes back one page and tapping the bottom view goes forward one. BaseView calls are
 * forwarded to the hosting activity, which must implement BaseView. The binding exists only
 * between onCreateView and onDestroyView, and the helpers that use it with !! must be called
 * inside that span. When ads are enabled, insertAds rebuilds the list with ads between items and
 * returns to the item that was showing.
 */
package jp.bralevio.android.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.fragment.app.DialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DimenRes
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.binding.PagerBinding
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.CommonDialogs
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.ads.adloader.InterstitialAdLoader
import jp.bralevio.ads.adloader.NativeAdLoader
import jp.bralevio.ads.adloader.RewardedAdLoader
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.SlidePageTransformer
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * ViewPager2でアイテムを表示するシンプルなDialogFragment
 */
abstract class PagerFragment : DialogFragment(), BaseView {

    /**
     * Set in onCreateView and cleared in onDestroyView; each binding!! access throws outside that
     * span.
     */
    private var binding: PagerBinding? = null
    protected abstract val adapter: MultiBindingAdapter
    /**
     * Returns null when the pager position lies outside adapter.items.
     */
    private val currentItem get() = adapter.items.getOrNull(binding!!.viewPager.currentItem)

    private val disposables = CompositeDisposable()
    /**
     * Resolved from Koin on first access; only insertAds reads it.
     */
    private val settings by lazy { get<AdManager>() }

    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Like the other forwarding overrides here, this casts the host activity to BaseView and
     * throws ClassCastException if the host does not implement it.
     */
    override fun requestPermissions(permissions: PermissionType, onChecked: (Boolean) -> Unit) {
        (requireActivity() as BaseView).requestPermissions(permissions, onChecked)
    }

    override fun showError(throwable: Throwable) {
        (requireActivity() as BaseView).showError(throwable)
    }

    /**
     * The parameters are evaluated on first access, so dialogs must not be read before the
     * fragment is attached, because requireContext throws then.
     */
    private val storeLazy = inject<CommonDialogs> { parametersOf(requireContext(), this) }
    override val dialogs get() = storeLazy.value

    override val navigator: AppNavigator by lazyNone { AppNavigator(get(), get(), get(), this) }

    override val adLoader: InterstitialAdLoader
        get() = (requireActivity() as BaseView).adLoader
    override val rewardAdLoader: NativeAdLoader
        get() = (requireActivity() as BaseView).rewardAdLoader

    override fun hideProgressDialog() {
        (requireActivity() as BaseView).hideProgressDialog()
    }

    override fun refresh() {
        (requireActivity() as BaseView).refresh()
    }

    override fun showProgress(message: String?) {
        (requireActivity() as BaseView).showProgress(message)
    }

    override fun createRewardAdLoader(): RewardedAdLoader {
        return (requireActivity() as BaseView).createRewardAdLoader()
    }

    override fun getStringOrNull(resId: Int) =
        super<BaseView>.getStringOrNull(resId)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return PagerBinding.inflate(inflater, container, false)
            .also { binding = it }.root
    }

    override fun onDestroyView() {
        // clear disposes the current subscriptions but leaves the composite usable, so a recreated
        // view can add new ones.
        disposables.clear()
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        // The layout is set after super.onStart, which shows the dialog, so it applies to the
        // dialog's live window.
        super.onStart()
        // 画面いっぱいまで広げる
        dialog?.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ダイアログの背景を差し替える
        dialog?.window?.setBackgroundDrawableResource(ColorRes.dialogBackground)

        binding!!.setupViewPager()
    }

    private fun PagerBinding.setupViewPager() {

        viewPager.run {
            setPageTransformer(
                SlidePageTransformer(viewPager, 0.85f, 0.85f, this@PagerFragment.resources.getDimensionPixelSize(DimenRes.pageMargin))
            )
            // Keeps up to three pages on each side of the current page laid out.
            offscreenPageLimit = 3
            // The qualifier is needed because inside run a bare adapter refers to the ViewPager2's
            // own property.
            adapter = this@PagerFragment.adapter
        }

        topView.setClickAction(action = ::showPrevItem)
        bottomView.setClickAction(action = ::showNextItem)
    }

    /**
     * Places each item before the ad at the same index and drops ads beyond the item count, e.g.
     * items [A, B, C] with ads [x] become [A, x, B, C].
     */
    private fun interleaveAds(items: List<Any>, ads: List<Any>) = mutableListOf<Any>().apply {
        items.forEachIndexed { index, item ->
            add(item)
            ads.getOrNull(index)?.let { add(it) }
        }
    }

    protected fun scrollToItem(index: Int, smoothScroll: Boolean = false) {
        val binding = binding!!
        // Out-of-range indices are ignored, so paging past either end does nothing and an indexOf
        // result of -1 causes no scroll.
        if (index in 0 until adapter.itemCount) {
            binding.viewPager.setCurrentItem(index, smoothScroll)
        }
    }

    protected fun addItem(item: Any) {
        // Assigns a new list rather than mutating the existing one.
        adapter.items = adapter.items + item
    }

    protected fun removeItem(item: Any) {
        // Kotlin's minus removes only the first element equal to item.
        adapter.items = adapter.items - item
    }

    protected fun insertAds() {
        if (!settings.isAdEnabled()) return

        // This casts to BaseActivity, not BaseView, so it throws for any other host.
        val ads = ((requireActivity() as BaseActivity).rewardAdLoader).getAds()
        // Read before the list is replaced, because afterwards the pager position would point into
        // the new list.
        val currentItem = currentItem
        val items = interleaveAds(adapter.items, ads)
        adapter.items = items

        // 表示中だったアイテムの位置へ移動
        if (currentItem != null) {
            // Finds the first equal element, because ads shift the item's position.
            val index = items.indexOf(currentItem)
            scrollToItem(index)
        }
    }

    /**
     * The step to the next and previous pages uses smooth scrolling, while insertAds jumps
     * directly.
     */
    private fun showNextItem() = scrollToItem(binding!!.viewPager.currentItem + 1, true)

    private fun showPrevItem() = scrollToItem(binding!!.viewPager.currentItem - 1, true)
}
