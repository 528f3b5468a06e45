/*
 * Picks one of three genders through a segmented radio group and keeps the group's checked button
 * in step with selectedGender. Writing selectedGender checks the matching button. User taps arrive
 * through an RxBinding subscription to the group's checked changes and are turned back into
 * selectedGender writes. The updatingCheck flag breaks the loop between the two paths, so the
 * listener fires once per change.
 */
package jp.bralevio.android.core.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jakewharton.rxbinding3.widget.checkedChanges
import info.hoang8f.android.segmented.SegmentedGroup
import io.reactivex.disposables.CompositeDisposable
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.IdRes
import jp.bralevio.android.core.binding.SegmentedRadioBinding
import jp.bralevio.android.core.model.Gender
import jp.bralevio.common.view.getColorFromContext

class GenderSelectionTextView(context: Context) : FrameLayout(context), GenderSelectable {

    private var onSelectedGenderChanged: ((Gender) -> Unit)? = null
    private val compositeDisposable = CompositeDisposable()
    /**
     * True only while the setter is checking a button, so the checked-change event caused by that
     * check is ignored.
     */
    private var updatingCheck = false

    /**
     * On a tap, handleCheckChanged assigns here; check then targets the already-checked button
     * under the flag, and the listener fires once. The initial NONE bypasses this setter, so the
     * group starts with whatever the layout checks.
     */
    override var selectedGender = Gender.NONE
        set(value) {
            field = value
            updatingCheck = true
            when (value) {
                Gender.NONE -> genderSegmentedGroup.check(IdRes.noneGenderButton)
                Gender.FEMALE -> genderSegmentedGroup.check(IdRes.femaleGenderButton)
                Gender.MALE -> genderSegmentedGroup.check(IdRes.maleGenderButton)
            }
            updatingCheck = false
            onSelectedGenderChanged?.invoke(value)
        }

    private lateinit var genderSegmentedGroup: SegmentedGroup

    init {
        init(context, null)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val binding = SegmentedRadioBinding.inflate(LayoutInflater.from(context), this)

        genderSegmentedGroup = findViewById(IdRes.genderSegmentedGroup)
        genderSegmentedGroup.setTintColor(context.getColorFromContext(ColorRes.accent))

        listOf(
            binding.secondOption,
            binding.firstOption,
            binding.thirdOption
        ).forEach {
            it.setButtonDrawable(ColorRes.segmentedButton)
        }

        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.gravity))
        // The group must be a direct child of this FrameLayout for the params cast. attrs is
        // always null here, so gravity falls back to START unless the theme sets it.
        genderSegmentedGroup.let { view ->
            (view.layoutParams as LayoutParams).let {
                it.gravity = a.getInt(0, Gravity.START)
                view.layoutParams = it
            }
        }
        a.recycle()

        genderSegmentedGroup.checkedChanges()
            .subscribe(::handleCheckChanged)
            .also {
                compositeDisposable.add(it)
            }
    }

    /**
     * Any id other than the three buttons, such as -1 when nothing is checked, leaves the
     * selection unchanged.
     */
    private fun handleCheckChanged(value: Int) {
        if (updatingCheck) return
        when (value) {
            IdRes.noneGenderButton -> selectedGender = Gender.NONE
            IdRes.femaleGenderButton -> selectedGender = Gender.FEMALE
            IdRes.maleGenderButton -> selectedGender = Gender.MALE
        }
    }

    fun getOnSelectedGenderChanged(): ((Gender) -> Unit)? = onSelectedGenderChanged

    override fun setOnSelectedGenderChanged(listener: ((Gender) -> Unit)?) {
        onSelectedGenderChanged = listener
    }
}
