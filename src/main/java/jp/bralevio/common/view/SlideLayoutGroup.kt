/*
 * Tracks which SlideLayouts are open so that, when closeAll runs for one layout, every other
 * tracked layout is closed. bindSlide must be called for each layout to be tracked. The set is
 * replaced rather than mutated on each change.
 */
package jp.bralevio.common.view

import com.d.lib.slidelayout.SlideLayout

class SlideLayoutGroup {
    private var slides = emptySet<SlideLayout>()

    fun bindSlide(slide: SlideLayout) {
        slide.setOnStateChangeListener(object : SlideLayout.OnStateChangeListener {
            // Calls close() on every other tracked slide and drops it from the set, keeping only this
            // layout. Always returns false.
            override fun closeAll(layout: SlideLayout?): Boolean {
                if (layout == null) {
                    return false
                }
                val result = mutableSetOf<SlideLayout>()
                slides.forEach {
                    if (it === layout) {
                        result.add(it)
                    } else {
                        it.close()
                    }
                }
                slides = result
                return false
            }

            // left true adds the layout and false removes it. Set semantics make repeated adds
            // harmless.
            override fun onChange(layout: SlideLayout?, left: Boolean) {
                if (layout == null) {
                    return
                }
                slides = if (left) {
                    slides + layout
                } else {
                    slides - layout
                }
            }
        })
    }
}
