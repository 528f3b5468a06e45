/*
 * RecyclerView adapter base that hands swipe handling to a SwipeItemRecyclerMangerImpl bound to
 * this adapter. closeAllItems and setMode forward to it. The other methods of both interfaces are
 * left to subclasses, which can reach the manager through getSwipeManager.
 */
package jp.bralevio.android.core.base

import androidx.recyclerview.widget.RecyclerView

abstract class SwipeableRecyclerAdapter<T : RecyclerView.ViewHolder> : RecyclerView.Adapter<T>(),
    com.daimajia.swipe.interfaces.SwipeItemMangerInterface, com.daimajia.swipe.interfaces.SwipeAdapterInterface {
    private val swipeManager: com.daimajia.swipe.implments.SwipeItemMangerImpl = com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl(this)

    override fun closeAllItems() {
        swipeManager.closeAllItems()
    }

    fun getSwipeManager(): com.daimajia.swipe.implments.SwipeItemMangerImpl = swipeManager

    override fun setMode(mode: com.daimajia.swipe.util.Attributes.Mode) {
        swipeManager.setMode(mode)
    }
}
