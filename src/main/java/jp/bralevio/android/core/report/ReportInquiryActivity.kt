/*
 * Lets the user type a free-text inquiry about a topic and send it. The launcher stores the
 * topic's string resource id and an optional error code as intent extras. onCreate uses the topic
 * for the screen title. sendReport reads both extras back, passes them with the text to the
 * injected InquiryReport, then logs an analytics event for the topic. The send menu item is
 * enabled only while the text field is non-empty.
 */
package jp.bralevio.android.core.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.jakewharton.rxbinding3.widget.textChanges
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.EditTextPairBinding
import jp.bralevio.android.core.model.InquiryCategory
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setMenuItemClickAction
import org.koin.android.ext.android.inject

class ReportInquiryActivity : BaseActivity() {
    companion object Launcher {
        fun start(context: Context, reportTopic: InquiryCategory, errorCode: Int? = null) {
            val intent = Intent(context, ReportInquiryActivity::class.java).apply {
                putExtra("topic_id", reportTopic.resId)
                // When no code is given the extra is left out, and sendReport then reads 0 for it.
                if (errorCode != null) {
                    putExtra("error_code", errorCode)
                }
            }
            context.startActivity(intent)
        }
    }

    private val viewModel by inject<InquiryReport>()
    private var sendItem: MenuItem? = null
    private val binding: EditTextPairBinding by lazyNone {
        EditTextPairBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(intent.getIntExtra("topic_id", 0))
        // textChanges emits the current text on subscribe and again on each edit; before the menu
        // exists sendItem is null and the update does nothing.
        addDisposable(binding.editInquiry.textChanges().subscribe { updateSendEnabled() })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        sendItem = menu.add(StringRes.send).apply {
            isEnabled = false
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setMenuItemClickAction(::sendReport)
        }
        // Syncs the new item with any text already entered, since earlier text changes found no
        // item to update.
        updateSendEnabled()
        return true
    }

    private fun updateSendEnabled() {
        // Whitespace-only text counts as non-empty here, unlike the reason check in
        // ReportPresenterImpl.
        sendItem?.isEnabled = binding.editInquiry.text.isNotEmpty()
    }

    private fun sendReport() {
        viewModel.sendInquiry(
                this,
                this,
                intent.getIntExtra("topic_id", 0),
                intent.getIntExtra("error_code", 0),
                binding.editInquiry.text.toString()
        )
        appConfig.logEvent(
                AnalyticsEvent.settingContactUsSent(
                        InquiryCategory.fromResId(
                                intent.getIntExtra("topic_id", 0)
                        )
                )
        )
    }
}
