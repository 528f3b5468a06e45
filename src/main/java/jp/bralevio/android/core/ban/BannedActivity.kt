/*
 * Shows a screen the user cannot leave with back. It has a report button that opens the inquiry
 * form under the ACCOUNT_DELETED category. A BanLifecycleObserver rechecks the ban on each resume.
 */
package jp.bralevio.android.core.ban

import android.os.Bundle
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.TextBinding
import jp.bralevio.android.core.model.InquiryCategory
import jp.bralevio.android.core.report.ReportInquiryActivity
import jp.bralevio.common.view.onClickDebounced
import org.koin.android.ext.android.get

class BannedActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = TextBinding.inflate(layoutInflater)

        setContentView(binding.root)

        binding.reportButton.onClickDebounced {
            ReportInquiryActivity.start(
                this,
                InquiryCategory.ACCOUNT_DELETED
            )
        }
        // Koin resolves the BanState and UserInteractor arguments by the constructor's parameter
        // types.
        lifecycle.addObserver(
            BanLifecycleObserver(
                get(),
                get()
            )
        )
    }

    /**
     * Left empty so the back button cannot close the screen.
     */
    override fun onBackPressed() {
        // do nothing
    }
}
