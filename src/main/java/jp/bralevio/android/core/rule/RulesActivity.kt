/*
 * Shows the rules screen as a RecyclerView built in code, with no layout file. buildRules gives
 * one header followed by five numbered rules, and MultiBindingAdapter receives both holder
 * factories so that each item can go to the holder whose isForItem accepts it. The list order is
 * the display order.
 */
package jp.bralevio.android.core.rule

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.getViewColor

class RulesActivity : BaseActivity() {

    private fun buildRules(): List<Any> = listOf(
        HeaderAdapter.Item(StringRes.rules_header_label, StringRes.rules_header_text),
        RuleAdapter.Item(1, StringRes.rule_1),
        RuleAdapter.Item(2, StringRes.rule_2),
        RuleAdapter.Item(3, StringRes.rule_3),
        RuleAdapter.Item(4, StringRes.rule_4),
        RuleAdapter.Item(5, StringRes.rule_5)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(RecyclerView(this)) {
            adapter = MultiBindingAdapter(::HeaderAdapter, ::RuleAdapter).apply { items = buildRules() }

            layoutManager = LinearLayoutManager(this.context)
            setBackgroundColor(getViewColor(ColorRes.background))
            setHasFixedSize(true)
            // with returns the configured RecyclerView, which run then passes to setContentView as
            // the whole screen.
            this
        }.run(::setContentView)

        // The up arrow is shown only when an action bar exists.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(StringRes.rules_title)
    }
}
