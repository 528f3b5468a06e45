/*
 * Shows a full-screen, swipeable gallery of images whose URLs, starting page and secure flag
 * arrive as Parcelable Args in the launching intent. onCreate sets the window flags and then calls
 * init, which attaches an ImagePagerAdapter to the pager. Each page inflates its own photo layout,
 * loads its URL and hides its spinner once loading ends, whether it succeeds or fails. A
 * page-change listener keeps the counter caption current, and an empty URL list closes the screen
 * at once.
 */
package jp.bralevio.android.core.profile

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.navigation.argsFromIntent
import app.media.imaging.ImageLoader
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.ImageViewerBinding
import jp.bralevio.android.core.binding.PhotoViewBinding
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

class ImageViewerActivity : BaseActivity() {
    private val args: Args by lazyNone { intent.argsFromIntent<Args>() }
    private val imageLoader: ImageLoader by lazyNone { ImageLoader.forActivity(this) }
    private val binding: ImageViewerBinding by lazyNone { ImageViewerBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        if (args.secure) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        init()
    }

    private fun init() {
        if (args.imageUrls.isNotEmpty()) {
            binding.pager.adapter = ImagePagerAdapter(imageLoader, args.imageUrls)
            binding.pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    // A single image gets no counter; otherwise the zero-based position is shown
                    // one-based, e.g. position 1 of 3 URLs gives "2 / 3".
                    if (args.imageUrls.size > 1) {
                        binding.caption.text = (position+1).toString() + " / " + args.imageUrls.size
                    }
                }
                override fun onPageScrollStateChanged(state: Int) {}
            })
            // Page 0 is already the pager's default, and an index at or past the list size is
            // ignored, so with 3 URLs an initialPosition of 5 leaves the first image showing.
            if (args.initialPosition != 0 && args.initialPosition < args.imageUrls.size) {
                binding.pager.currentItem = args.initialPosition
            }
            supportActionBar?.hide()
            binding.closeButton.setClickAction(::finish)
        } else {
            // With nothing to show, the activity closes instead of showing an empty pager.
            finish()
        }
    }

    private class ImagePagerAdapter(private val imageLoader: ImageLoader, private val urls: List<String>) : PagerAdapter() {

        override fun getCount(): Int = urls.size

        /**
         * Each page gets a fresh photo layout, and its root view is both added to the container
         * and returned as the page key that destroyItem and isViewFromObject depend on.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val binding = PhotoViewBinding.inflate(LayoutInflater.from(container.context), container, false)
            imageLoader.loadUrlWithListener(binding.photoView, urls[position], null, callbacks = ProgressHideListener(binding))
            container.addView(binding.root, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT)
            return binding.root
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * Both outcomes hide the page's progress bar, so a failed load does not leave it visible
         * over the photo.
         */
        internal class ProgressHideListener(private val binding: PhotoViewBinding) : ImageLoader.LoadCallbacks() {

            override fun handleReady(): Boolean {
                binding.progressBar.visibility = View.GONE
                return false
            }

            override fun handleFailure(): Boolean {
                binding.progressBar.visibility = View.GONE
                return false
            }
        }
    }

    /**
     * writeToParcel and createFromParcel must use the same field order: URL list, then position,
     * then secure written as 1 or 0.
     */
    class Args(val imageUrls: List<String>, val initialPosition: Int, val secure: Boolean) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeStringList(imageUrls)
            out.writeInt(initialPosition)
            out.writeInt(if (secure) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Args> = object : Parcelable.Creator<Args> {
                override fun createFromParcel(parcel: Parcel): Args {
                    // The list was written from a non-null List, so the !! expects one back;
                    // secure reads as true for any non-zero int.
                    return Args(parcel.createStringArrayList()!!, parcel.readInt(), parcel.readInt() != 0)
                }
                override fun newArray(size: Int): Array<Args?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
