/*
 * Holds style resource ids for a profile edit form and a dialog, and builds the form's views
 * through overridable hooks. createViewHolder inflates FormToolbarBinding, gets the gender view
 * from createGenderView, adds it to layoutGenderSelection and wraps the binding and the view in
 * ProfileEditViewHolder, which exposes them through ProfileEditViews. bindDialog tints the dialog
 * window and passes its first action button to initAction1Button. The init hooks do nothing unless
 * overridden. getItemLabelRes maps each MenuAction to a drawable resource.
 */
package jp.bralevio.android.core.animation

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.appcompat.widget.Toolbar
import com.google.android.material.button.MaterialButton
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.binding.FormToolbarBinding
import jp.bralevio.android.core.common.CommonDialog
import jp.bralevio.android.core.common.MenuAction
import jp.bralevio.android.core.custom.GenderSelectable
import jp.bralevio.android.core.custom.GenderSelectionImageView
import jp.bralevio.common.view.getColorFromContext

open class GenderSelectionStyle(
    val imageLoaderComponentName: String,
    @androidx.annotation.DrawableRes
    val iconResId: Int? = null,
    @DimenRes
    val pushNotificationIconId: Int,
    @DimenRes
    val paddingRes: Int,
    @androidx.annotation.ColorRes
    val labelRes: Int,
    @androidx.annotation.ColorRes
    val textColorRes: Int,
    @androidx.annotation.ColorRes
    val backgroundRes: Int,
    @androidx.annotation.ColorRes
    val hintRes: Int,
    @DimenRes
    val bottomMargin: Int,
    @androidx.annotation.ColorRes
    private val maxLength: Int = 0,
    @androidx.annotation.ColorRes
    private val minLength: Int = ColorRes.F,
) {

    /**
     * Each step of the window chain is null-checked, so a dialog without a window, decor view or
     * background is left untinted; the action button hook still runs.
     */
    open fun bindDialog(bindingHolder: CommonDialog) {
        val context = bindingHolder.dialog.context
        bindingHolder.dialog.window?.decorView?.background?.setTint(
            context.getColorFromContext(ColorRes.H)
        )

        val action1 = bindingHolder.binding.buttonAction1
        initAction1Button(action1)
    }

    /**
     * The when has no else branch, so adding a MenuAction constant stops compilation until it is
     * mapped here; each result is shared by a pair of actions except PROFILE_BLOCK.
     */
    open fun getItemLabelRes(item: MenuAction): Int {
        return when(item) {
            MenuAction.POST_REMOVE,
            MenuAction.ADS_REMOVE -> DrawableRes.o
            MenuAction.POST_REPORT,
            MenuAction.PROFILE_REPORT -> DrawableRes.B
            MenuAction.PROFILE_BLOCK -> DrawableRes.D
            MenuAction.CALL_VOICE,
            MenuAction.GROUP_CALL_VOICE -> DrawableRes.c
            MenuAction.CALL_VIDEO,
            MenuAction.GROUP_CALL_VIDEO -> DrawableRes.F
        }
    }

    /**
     * An override must return a View that also implements GenderSelectable, because
     * ProfileEditViewHolder casts it and throws ClassCastException otherwise.
     */
    open fun createGenderView(parent: ViewGroup): View {
        val context = parent.context

        return GenderSelectionImageView(context)
    }

    @SuppressLint("StaticFieldLeak")
    open fun createViewHolder(layoutInflater: LayoutInflater): ProfileEditViews {
        val binding = FormToolbarBinding.inflate(layoutInflater)
        val view = createGenderView(binding.layoutGenderSelection)

        // The view is added with the parent's default layout params before the holder is built.
        binding.layoutGenderSelection.addView(view)

        return ProfileEditViewHolder(
            binding,
            view
        )
    }

    /**
     * Of these four hooks, only initAction1Button is called in this class, from bindDialog.
     */
    open fun initAction0Button(button: MaterialButton) {}
    open fun initAction1Button(button: MaterialButton) {}
    open fun initAction2Button(button: MaterialButton) {}
    open fun initCloseButton(button: MaterialButton) {}

    interface ProfileEditViews {
        val root: View
        val toolbar: Toolbar
        val profileIconButton: View
        val avatarImage: ImageView
        val genderView: GenderSelectable
        val ageEditor: EditText
        val placeEditor: EditText
        val nicknameEditor: EditText
        val biographyEditor: EditText
        val biographyText: TextView
        val placeContainer: View
    }

    class ProfileEditViewHolder(
        private val binding: FormToolbarBinding,
        private val view: View
    ): ProfileEditViews {
        override val root = binding.root
        override val toolbar = binding.toolbar
        override val profileIconButton = binding.buttonProfileIcon
        override val ageEditor = binding.editAge
        override val placeEditor = binding.editPlace
        override val nicknameEditor = binding.editNickname
        override val biographyEditor = binding.editBiography
        override val biographyText = binding.textBiography
        override val placeContainer = binding.containerPlace
        /**
         * The cast runs when the holder is constructed, so a wrong view type fails inside
         * createViewHolder.
         */
        override val genderView = view as GenderSelectable
        override val avatarImage = binding.imageAvatar
    }


}
