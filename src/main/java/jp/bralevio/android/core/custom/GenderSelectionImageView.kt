/*
 * Picks one of three genders with tappable images and marks the choice by showing only the
 * matching check view. The layout is inflated into this FrameLayout at construction, the check
 * views are looked up, and each of three buttons assigns selectedGender. The setter is the one
 * place that updates the check marks and notifies the listener, so taps and code assignments
 * behave the same.
 */
package jp.bralevio.android.core.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import jp.bralevio.android.core.IdRes
import jp.bralevio.android.core.LayoutRes
import jp.bralevio.android.core.model.Gender
import jp.bralevio.common.view.setClickAction

class GenderSelectionImageView(context: Context) : FrameLayout(context), GenderSelectable {

    private var onSelectedGenderChanged: ((Gender) -> Unit)? = null

    /**
     * The initializer writes the field without running the setter, so the check views keep the
     * layout's visibility until the first assignment. Every assignment, even of the current value,
     * calls the listener.
     */
    override var selectedGender = Gender.NONE
        set(value) {
            field = value
            val selectedView = when (value) {
                Gender.NONE -> noneGenderCheckView
                Gender.FEMALE -> femaleGenderCheckView
                Gender.MALE -> maleGenderCheckView
            }
            listOf(noneGenderCheckView, femaleGenderCheckView, maleGenderCheckView).forEach {
                it.isVisible = it == selectedView
            }
            onSelectedGenderChanged?.invoke(value)
        }

    private lateinit var maleGenderCheckView: View

    private lateinit var femaleGenderCheckView: View

    private lateinit var noneGenderCheckView: View

    init {
        init(context, null)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        inflate(context, LayoutRes.genderSelectionImageView, this)

        // attrs is always null here, so the gravity comes from the theme or defaults to START. It
        // is applied to the first inflated child, whose params must be FrameLayout params for the
        // cast.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.gravity))
        children.first().let { view ->
            (view.layoutParams as LayoutParams).let {
                it.gravity = a.getInt(0, Gravity.START)
                view.layoutParams = it
            }
        }
        a.recycle()

        noneGenderCheckView = findViewById(IdRes.noneGenderCheckView)
        femaleGenderCheckView = findViewById(IdRes.femaleGenderCheckView)
        maleGenderCheckView = findViewById(IdRes.maleGenderCheckView)

        findViewById<View>(IdRes.noneGenderButton).setClickAction {
            selectedGender = Gender.NONE
        }
        findViewById<View>(IdRes.femaleGenderButton).setClickAction {
            selectedGender = Gender.FEMALE
        }
        findViewById<View>(IdRes.maleGenderButton).setClickAction {
            selectedGender = Gender.MALE
        }
    }

    fun getOnSelectedGenderChanged(): ((Gender) -> Unit)? = onSelectedGenderChanged

    override fun setOnSelectedGenderChanged(listener: ((Gender) -> Unit)?) {
        onSelectedGenderChanged = listener
    }
}
