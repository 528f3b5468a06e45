/*
 * A dialog for narrowing a search by age range, place and gender. It implements the view contract
 * by reading and writing widgets in its SliderPanelBinding, while a lazily built presenter holds
 * the logic. onCreateView inflates the binding, onViewCreated wires the listeners and then has the
 * presenter load saved conditions, and onDestroyView clears the presenter's subscriptions before
 * dropping the binding. The age and place accessors and the visibility setters dereference binding
 * with !!, so they may only run between onCreateView and onDestroyView. Choosing a place opens a
 * nested AlertDialog wrapped in a Maybe.
 */
package jp.bralevio.android.core.searchrefine

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import io.reactivex.Maybe
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.binding.SliderPanelBinding
import jp.bralevio.android.core.custom.GenderSelectable
import jp.bralevio.android.core.model.Gender
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class SearchRefineDialog : DialogFragment(), SearchRefineView {
    private var binding: SliderPanelBinding? = null

    /**
     * Built on first use with the dialog itself as the view, and the remaining six dependencies
     * are resolved from Koin by constructor parameter type.
     */
    private val presenter: SearchRefinePresenter by lazyNone {
        val res = resources
        SearchRefinePresenter(
            this, res,
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
    private val viewHelper: GenderSelectionStyle by inject()
    /**
     * Created from the gender container, so first access must come after the binding is inflated;
     * setupViews is where that first access happens when it adds the view.
     */
    private val genderView: GenderSelectable by lazyNone {
        viewHelper.createGenderView(binding!!.layoutGenderSelection) as GenderSelectable
    }

    /**
     * Thumb 1 of the slider is the upper bound, while thumb 0 (minAge) is the lower.
     */
    override var maxAge: Int
        get() {
            return binding!!.slider.getThumb(1).value
        }
        set(value) {
            binding!!.slider.getThumb(1).setValue(value)
        }

    override var minAge: Int
        get() {
            return binding!!.slider.getThumb(0).value
        }
        set(value) {
            binding!!.slider.getThumb(0).setValue(value)
        }

    /**
     * Place is kept as the spinner's shown text, so the "any place" label passes through here
     * unchanged and is only mapped to an empty string by the presenter when saving.
     */
    override var place: String
        get() {
            return binding!!.placeSpinner.text.toString()
        }
        set(value) {
            binding!!.placeSpinner.text = value
        }

    override var gender: Gender
        get() {
            return genderView.selectedGender
        }
        set(value) {
            genderView.selectedGender = value
        }

    override fun setPlaceVisible(visible: Boolean) {
        binding!!.containerPlace.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setGenderVisible(visible: Boolean) {
        binding!!.containerGender.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Emits the tapped item and completes empty when the picker is cancelled.
     */
    override fun pickPlace(items: List<String>): Maybe<String> {
        return Maybe.create<String> { emitter ->
            val dialog = AlertDialog.Builder(requireContext())
                .setItems(items.toTypedArray()) { _: DialogInterface?, i: Int ->
                    emitter.onSuccess(items[i])
                }
                .setOnCancelListener { _: DialogInterface? -> emitter.onComplete() }
                .show()
            // Disposing the subscription, for example when the presenter clears its disposables,
            // dismisses the picker so it can't outlive the request.
            emitter.setCancellable { dialog.dismiss() }
        }
    }

    override fun showAgeRange() {
        binding!!.valueLabel.text = getString(StringRes.AGE_RANGE_FORMAT, minAge, maxAge)
    }

    override fun close() {
        dismissAllowingStateLoss()
    }

    /**
     * Commits with state loss allowed, so showing after the state is saved does not throw; an
     * IllegalStateException from the transaction is caught and the dialog is not added.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Only a cancel, such as back press or an outside tap, comes here; close() after a search
     * dismisses without calling onCancel, so it is not tracked as a cancel.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        presenter.trackCancel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Tints the window background with the dialog background color before the content is
        // inflated.
        requireDialog().window?.run {
            decorView.background?.run {
                setTint(context.getColorFromContext(ColorRes.DIALOG_BACKGROUND))
            }
        }

        binding = SliderPanelBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Clearing first disposes any open place picker, so it can't write into a view that is
        // about to lose its binding.
        presenter.onViewDestroyed()
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Runs after setupViews, so the gender view is attached and the slider bounds are set
        // before saved values are written into them.
        presenter.loadPreferences()
    }

    private fun setupViews() {
        val binding = binding!!
        binding.layoutGenderSelection.addView(genderView as View)
        viewHelper.initAction1Button(binding.buttonSearch)

        //  Setup sliders
        binding.slider.setMin(18)
        // Age bounds are 18 to 80.
        binding.slider.setMax(80)

        //  Setup listeners
        binding.buttonSearch.onClickDebounced(presenter::onSearchButtonClick)
        binding.placeSpinner.onClickDebounced(presenter::onPlaceSpinnerClick)

        //  Display text as the user moves the slider
        binding.slider.setOnThumbValueChangeListener { _, _, _, _ ->
            presenter.updateAgeText()
        }

        // Start and stop bracket one drag, so the presenter can compare the range before and after
        // it.
        // MultiSlider 1.2 has no tracking listener, so the touch that starts and ends a drag is
        // watched instead.
        binding.slider.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> presenter.onAgeSliderStart()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> presenter.onAgeSliderStop()
            }
            // Returning false leaves the event unconsumed, so the slider still handles the drag
            // itself.
            false
        }
    }
}
