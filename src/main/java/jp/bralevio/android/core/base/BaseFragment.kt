/*
 * Base fragment that owns an optional view binding, a set of Rx disposables tied to the view, and
 * Koin-resolved helpers created on first use. A subclass declares a property with bindingDelegate
 * during construction; onCreateView later runs the recorded factory, and the property reads the
 * stored binding. Progress, ads, refresh, permissions and errors are forwarded to the host
 * activity cast to BaseView. Those members therefore work only while the fragment is attached to
 * an activity that implements BaseView. onDestroyView clears the disposables and then drops the
 * binding.
 */
package jp.bralevio.android.core.base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.navigation.AppLog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import jp.bralevio.ads.adloader.InterstitialAdLoader
import jp.bralevio.ads.adloader.NativeAdLoader
import jp.bralevio.ads.adloader.RewardedAdLoader
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.CommonDialogs
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.common.view.lazyNone
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf

abstract class BaseFragment : Fragment(),
    BaseView {
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: ViewBinding? = null
    /**
     * Recorded by bindingDelegate(). When it is null, onCreateView falls back to the default Fragment
     * view.
     */
    private var bindingFactory: ((LayoutInflater, ViewGroup?) -> ViewBinding)? = null
    /**
     * Resolved from Koin with no qualifier and no parameters the first time it is read.
     */
    protected val coreViewModel: AnalyticsTracker by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        BaseFragmentCoreLazy(
            this,
            null,
            null
        )()
    }
    /**
     * clear() disposes what it holds but keeps the container usable, so the same instance collects
     * disposables for the next view.
     */
    private val disposables = CompositeDisposable()
    /**
     * Built once from Koin-resolved dependencies plus this fragment, then served through
     * navigator.
     */
    private val viewModelHolder: AppNavigator by lazyNone {
        AppNavigator(
            get<AppNavigator.IntentFactory>(),
            get<AppConfig>(),
            get<FeatureConfig>(),
            this
        )
    }
    /**
     * requireContext() runs when Koin evaluates the parameters on first access, so the first read
     * of dialogs must happen while the fragment is attached.
     */
    private val commonManager: CommonDialogs by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        BaseFragmentCommonLazy(
            this,
            null
        ) { parametersOf(requireContext(), this) }()
    }

    /**
     * The factory is recorded in init, when the delegated property is created during construction.
     * Only one factory is kept, so a second call replaces the first. getValue just casts the
     * stored binding, so the property is usable only while a view exists.
     */
    protected fun <T : ViewBinding> bindingDelegate(inflate: (LayoutInflater, ViewGroup?) -> T): ReadOnlyProperty<Any?, T> {
        return object : ReadOnlyProperty<Any?, T> {
            init {
                bindingFactory = inflate
            }

            override fun getValue(thisRef: Any?, property: KProperty<*>): T = binding as T
        }
    }

    override val dialogs: CommonDialogs get() = commonManager

    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * This and the other forwarding members below throw if the fragment is detached
     * (requireActivity) or if the host is not a BaseView (the cast).
     */
    override fun hideProgressDialog() {
        (requireActivity() as BaseView).hideProgressDialog()
    }

    override fun showProgress(message: String?) {
        (requireActivity() as BaseView).showProgress(message)
    }

    override val adLoader: InterstitialAdLoader
        get() = (requireActivity() as BaseView).adLoader

    override fun createRewardAdLoader(): RewardedAdLoader =
        (requireActivity() as BaseView).createRewardAdLoader()

    override val rewardAdLoader: NativeAdLoader
        get() = (requireActivity() as BaseView).rewardAdLoader

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs again on every view creation, so a fragment that returns from the back stack gets a
        // fresh binding.
        binding = bindingFactory?.invoke(inflater, container)
        return binding?.root ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        if (AppLog.logLevel >= 2) {
            Log.d(AppLog.getTag(this), AppLog.withThreadName("onDestroyView"))
        }
        // Subscriptions tied to the old view are disposed before the binding they may touch is
        // released.
        disposables.clear()

        // Dropped so the old view hierarchy is not retained while the fragment lives on without a
        // view.
        binding = null
        super.onDestroyView()
    }

    override val navigator: AppNavigator get() = viewModelHolder

    override fun refresh() {
        (requireActivity() as BaseView).refresh()
    }

    override fun requestPermissions(permissions: PermissionType, onChecked: (Boolean) -> Unit) {
        (requireActivity() as BaseView).requestPermissions(permissions, onChecked)
    }

    override fun showError(throwable: Throwable) {
        (requireActivity() as BaseView).showError(throwable)
    }
}
