/*
 * Runs a full-screen, swipeable tutorial whose pages come from the results of the injected
 * SearchResults, each rendered by TutorialPageAdapter. A ViewPager2 is linked to a tab strip. A
 * single action button moves to the next page, or finishes the activity when the last page is
 * showing. The button label is refreshed on every page selection, so it reads "next" or "finish"
 * to match the current position.
 */
package jp.bralevio.android.core.tutorial

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.SearchResults
import jp.bralevio.android.core.base.BaseFragment
import jp.bralevio.android.core.binding.TabPagerBinding2
import jp.bralevio.android.core.model.Counters
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.setClickAction
import org.koin.android.ext.android.inject

class TutorialFragment : BaseFragment() {
  private val presenter: SearchResults by inject()

  /**
   * This is read once, when the fragment is constructed; a null result list becomes an empty
   * tutorial.
   */
  private val pages: List<Counters> = presenter.results.orEmpty()
  protected val binding by bindingDelegate { inflater, container ->
    TabPagerBinding2.inflate(inflater, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    setupPager()

    binding.buttonAction.setClickAction {
      advanceOrFinish()
    }

    updateButtonText()
  }

  private fun goToNextPage() {
    binding.pager.apply {
      setCurrentItem(currentItem + 1, true)
    }
  }

  private fun advanceOrFinish() {
    // With three pages the last index is 2: taps on pages 0 and 1 advance, and a tap on page 2
    // closes the activity.
    if (binding.pager.currentItem != pages.size - 1) {
      goToNextPage()
    } else {
      requireActivity().finish()
    }
  }

  private fun updateButtonText() {
    binding.buttonAction.setText(
      if (binding.pager.currentItem != pages.size - 1) StringRes.common_next else StringRes.core_tutorial_finish
    )
  }

  private fun setupPager() {
    binding.pager.apply {
      val adapter = MultiBindingAdapter({ TutorialPageAdapter() }).also {
        it.items = pages
      }
      this.adapter = adapter
      // Keeps every page attached, so swiping never rebuilds a page that is already bound.
      offscreenPageLimit = pages.size
      TabLayoutMediator(binding.tabs, this, ::configureTab).attach()
      registerOnPageChangeCallback(
          object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
              position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) = Unit

            override fun onPageSelected(position: Int) {
              updateButtonText()
            }

            override fun onPageScrollStateChanged(state: Int) = Unit
          })
    }
  }

  /**
   * Tabs get no text or icon; the tab strip only marks the position.
   */
  private fun configureTab(tab: TabLayout.Tab, position: Int) = Unit
}
