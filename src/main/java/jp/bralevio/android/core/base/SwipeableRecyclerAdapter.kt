package jp.bralevio.android.core.base

import androidx.recyclerview.widget.RecyclerView

/**
 * Passes its swipe interface calls to a single manager built around this adapter.
 */
abstract class SwipeableRecyclerAdapter<T : RecyclerView.ViewHolder> : RecyclerView.Adapter<T>(),
    com.daimajia.swipe.d.b_2, com.daimajia.swipe.d.a {
    private val swipeManager: com.daimajia.swipe.c.a = com.daimajia.swipe.c.b_2(this)

    override fun f() {
        swipeManager.d()
    }

    fun getSwipeManager(): com.daimajia.swipe.c.a = swipeManager

    override fun h(mode: com.daimajia.swipe.e.a) {
        swipeManager.g(mode)
    }
}
