/*
 * A dialog fragment for composing a post addressed to the user of a Post that is passed in as JSON
 * arguments. onCreate parses that JSON, onCreateView inflates the form binding, and onViewCreated
 * wires text changes and the post button to PostPresenter, which calls back through the PostView2
 * overrides. The binding exists only between onCreateView and onDestroyView, so the overrides that
 * dereference it must run in that window. Text subscriptions are collected in a
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package jp.bralevio.android.core.post

import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.google.gson.JsonSyntaxException

import com.jakewharton.rxbinding3.widget.textChanges

import io.reactivex.disposables.CompositeDisposable

import app.navigation.argsFromBundle
import app.navigation.gsonForRealm
import app.text.collapseNewlines

import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.binding.FormBinding
import jp.bralevio.android.core.common.BanWordFilter
import jp.bralevio.android.core.model.Post
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.onClickDebounced

import kotlinx.parcelize.Parcelize

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class PostDialog: DialogFragment(), PostView2 {

    /**
     * Used only to set up the submit button through initCloseButton during view setup.
     */
    private val postStore: GenderSelectionStyle by inject()
    private val analytics: AnalyticsTracker by inject()

    override var post: Post? = null
        private set
    private var binding: FormBinding? = null
    /**
     * Built when the fragment is constructed, with this fragment as its view and its other
     * dependencies resolved from Koin through get().
     */
    private val presenter = PostPresenter(
            this,
            get<PostManager>(),
            get<AnalyticsTracker>(),
            get<BanWordFilter>()
    )
    private val disposables = CompositeDisposable()

    private fun setupViews(): Boolean {
        binding!!.apply {
            // With no parsed post the label reads "to: " and the button is hidden.
            submitButton.text = "to: ${post?.user?.nickname ?: ""}"
            submitButton.visibility = if (post == null) {
                View.GONE
            } else {
                View.VISIBLE
            }
            postStore.initCloseButton(submitButton)

            // Each edit goes to the presenter, including the initial value that textChanges emits
            // on subscribe.
            disposables.add(editPost.textChanges()
                    .subscribe {
                        presenter.onTextChanged(it.toString())
                    })

            buttonPost.onClickDebounced {
                presenter.submit()
            }
        }

        // Returns whether the edit field took focus, but onViewCreated ignores this value.
        return binding!!.editPost.requestFocus()
    }

    override fun close() {
        dismissAllowingStateLoss()
    }

    override fun showTextLength(length: Int) {
        // Shows the count over 200; for example, 57 gives "57/200".
        binding!!.hintText.text = "$length/200"
    }

    /**
     * Read fresh from the field on each access, with newlines collapsed.
     */
    override val text get() = binding!!.editPost.text.toString().collapseNewlines()

    // The alpha follows whether the text is blank; `enabled` is not used.
    override fun setSendEnabled(enabled: Boolean) {
        binding!!.buttonPost.alpha = if (text.isNotBlank()) 1f else .5f
    }

    override fun onCancel(dialogInterface: DialogInterface) {
        analytics.logEventName("post_compose_cancel")
        super.onCancel(dialogInterface)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Malformed JSON leaves post null, which hides the submit button in setupViews. Any other
        // exception still propagates.
        post = try {
            gsonForRealm(false).fromJson(requireArguments().argsFromBundle<Args>().toPostJson, Post::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        requireDialog().window?.apply {
            // Asks for the soft keyboard to be shown with the dialog, alongside the focus request
            // in setupViews.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            decorView.background?.setTint(context.getColorFromContext(ColorRes.dialogBackground))
        }
        binding = FormBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Clearing before nulling binding stops text callbacks from reaching a released view.
        // clear() rather than dispose() keeps the container usable if the view is created again.
        disposables.clear()
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun show(fm: FragmentManager, tag: String?) {
        // An IllegalStateException while adding the dialog is ignored.
        try {
            // commitAllowingStateLoss lets the add go through even after the host state is saved,
            // matching dismissAllowingStateLoss in close().
            fm.beginTransaction().let {
                it.add(this, tag)
                it.commitAllowingStateLoss()
            }
        } catch (e: IllegalStateException) {
        }
    }

    override fun showBanWordError() {
        (requireActivity() as BaseView).dialogs.showErrorMessage(
                StringRes.banWordError
        )
    }

    @Parcelize
    class Args constructor(val toPostJson: String): Parcelable
}
