/*
 * Shows a list of MenuAction values as a column of MaterialButton rows and reports the tapped
 * action to onItemClick. Each button gets its shared styling once from viewConfig when it is
 * created, then each bind fills in the text and icon for its position.
 */
package jp.bralevio.android.core.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import jp.bralevio.android.core.LayoutRes
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.common.view.onClickDebounced

class ActionButtonAdapter(
    private val viewConfig: GenderSelectionStyle,
    private val items: List<MenuAction>,
    private val onItemClick: (MenuAction) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The cast holds only because onCreateViewHolder inflates a layout whose root is a
        // MaterialButton.
        val button = holder.itemView as MaterialButton
        button.text = button.context.getString(item.titleRes)
        button.setIconResource(viewConfig.getItemLabelRes(item))
        // Set on every bind so that a recycled button reports the item now at its position, not an
        // earlier one.
        button.onClickDebounced { onItemClick(item) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val button = LayoutInflater.from(parent.context).inflate(LayoutRes.menuButton, parent, false)
                as MaterialButton

        viewConfig.initAction2Button(button)

        return ButtonViewHolder(button)
    }

    class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
