/*
 * Shows an image full-screen from the "url" intent extra for a limited time and then closes
 * itself. onCreate loads the bitmap on the io scheduler and hands it to showBitmap on the main
 * thread. showBitmap reveals the countdown and starts a timer whose finish ends the activity. A
 * load error or a missing url also finishes it. When a nonzero room id extra is given, a
 * ScreenshotObserver is started in onResume and stopped in onPause, and each reported screenshot
 * sends a notification for that room through the API.
 */
package jp.bralevio.android.core.chat

import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.avatar.ScreenshotObserver
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.ProgressBinding
import jp.bralevio.common.view.lazyNone
import app.navigation.setCompletionReason
import app.media.imaging.ImageLoader
import org.koin.android.ext.android.getKoin

class LimitImageViewerActivity : BaseActivity(), ScreenshotObserver.Listener {
	companion object {
		private const val EXTRA_ROOM_ID = "extra_room_id"
	}

	private val api: AppApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<AppApi>() }
	private val binding: ProgressBinding by lazyNone { ProgressBinding.inflate(layoutInflater) }
	private val defaultImageLoader: ImageLoader by lazyNone { ImageLoader.forActivity(this) }
	private val countdownSeconds = 15

	private var roomId: Long = 0
	private var screenshotObserver: ScreenshotObserver? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(binding.root)
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

		supportActionBar?.hide()

		roomId = intent.getLongExtra(EXTRA_ROOM_ID, 0)

		// A room id of 0, which is also the default when the extra is absent, leaves the observer
		// null, so screenshots are never watched.
		if (roomId != 0L) {
			screenshotObserver = ScreenshotObserver(this, this)
		}

		binding.countDownLayout.visibility = View.INVISIBLE
		intent.getStringExtra("url")?.let { url ->
			addDisposable(
				Single.fromCallable { loadBitmap(url) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
					showBitmap(it)
				}, {
					onLoadError(it)
				})
			)
		} ?: run {
			finish()
		}
	}

	override fun onPause() {
		super.onPause()
		screenshotObserver?.stop()
	}

	override fun onResume() {
		super.onResume()
		screenshotObserver?.start()
	}

	private fun loadBitmap(url: String): Bitmap {
		return defaultImageLoader.loadBitmap(url)
	}

	private fun showBitmap(bitmap: Bitmap) {
		binding.imageView.setImageBitmap(bitmap)
		binding.progressBar.visibility = View.INVISIBLE
		binding.countDownLayout.visibility = View.VISIBLE
		startCountdownTimer()
	}

	private fun onLoadError(e: Throwable) {
		finish()
	}

	private fun startCountdownTimer() {
		// With 15 seconds the timer runs 16000 ms, so the first tick arrives just under 16000 and
		// integer division shows 15, counting down one per second.
		object : CountDownTimer((countdownSeconds * 1000 + 1000).toLong(), 1000) {
			override fun onTick(millisUntilFinished: Long) {
				binding.message.text = (millisUntilFinished / 1000).toString()
			}

			override fun onFinish() {
				finish()
			}
		}.start()
	}

	override fun onScreenshotTaken(path: String) {
		if (roomId != 0L) {
			api.sendChatMediaScreenshotNotification(roomId).subscribeOn(Schedulers.io())
			.subscribe().setCompletionReason()
		}
	}
}
