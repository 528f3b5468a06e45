/*
 * Helpers for an Agora RtcEngine call: volume range checks, encoder dimensions chosen from a scale
 * factor, and engine setup. applyEngineSettings sets an encoder configuration at factor 1 and
 * enables video only when video is wanted, and applies the audio settings in every case.
 * AudioFrameObserver turns each recorded PCM frame into one peak amplitude for subscribers of
 * recordAmplitudes.
 */
package app.call

import android.util.Log
import app.navigation.AppLog
import io.agora.rtc.IAudioFrameObserver
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.BeautyOptions
import io.agora.rtc.video.VideoEncoderConfiguration
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Throws IllegalStateException outside 0..100, otherwise returns the receiver so calls can be
 * chained.
 */
fun Int.requireVolumePercentage() = apply {
    check(this in 0..100) { "volumePercentage must be in 0..100" }
}

/**
 * Clamps instead of throwing, so 150 becomes 100 and -5 becomes 0.
 */
fun Int.coerceVolume() = coerceIn(0, 100)

// Picks the first dimensions whose pixel count times this factor fits into 1280x720
fun Int.chooseVideoDimensions(): VideoEncoderConfiguration.VideoDimensions {
    require(this > 0)

    val bestDimension = VideoEncoderConfiguration.VD_1280x720
    val bestPixels = bestDimension.width * bestDimension.height

    val acceptableDimensions = listOf(
        VideoEncoderConfiguration.VD_640x480,
        VideoEncoderConfiguration.VD_640x360,
        VideoEncoderConfiguration.VD_480x360,
        VideoEncoderConfiguration.VD_360x360,
        VideoEncoderConfiguration.VD_424x240,
        VideoEncoderConfiguration.VD_320x240,
        VideoEncoderConfiguration.VD_320x180,
        VideoEncoderConfiguration.VD_240x180
    )

    // The budget is 1280*720 = 921600 pixels: factor 1 gives 640x480, factor 4 rejects 640x480
    // (1228800) and gives 640x360 (921600), and above 21 even 240x180 (43200*22 = 950400) exceeds
    // it, so the fallback returns 240x180 anyway.
    return acceptableDimensions.firstOrNull { it.width * it.height * this <= bestPixels } ?: VideoEncoderConfiguration.VD_240x180
}

fun RtcEngine.applyEngineSettings(videoEnabled: Boolean) {
    if (videoEnabled) {
        setBeautyEffectOptions(
            true,
            BeautyOptions(
                2,
                0.5f,
                1f,
                0f
            )
        )

        updateVideoEncoderConfiguration(1)
        enableVideo()
    }

    enableAudioVolumeIndication(1000, 3, false)
    setAudioProfile(4, 0)
}

fun RtcEngine.updateVideoEncoderConfiguration(scaleFactor: Int = 1) {
    val dimensions = scaleFactor.chooseVideoDimensions()
    if (AppLog.logLevel >= 2) {
        Log.d(
            AppLog.getTag(this),
            AppLog.withThreadName("updateVideoEncoderConfiguration dimensions=${dimensions.width}x${dimensions.height}")
        )
    }

    val configuration = VideoEncoderConfiguration(
        dimensions,
        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
        0,
        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE
    )

    setVideoEncoderConfiguration(configuration)
}

/**
 * Reports the peak amplitude of each recorded 16-bit PCM frame.
 */
class AudioFrameObserver : IAudioFrameObserver {
    /**
     * Hot subject: subscribers see only amplitudes of frames recorded after they subscribe.
     */
    private val amplitudes = PublishSubject.create<Int>()

    /**
     * hide() exposes only the Observable side, so callers cannot push values into the subject.
     */
    fun recordAmplitudes(): Observable<Int> = amplitudes.hide()

    override fun onRecordFrame(samples: ByteArray?, numOfSamples: Int, bytesPerSample: Int, channels: Int, samplesPerSec: Int): Boolean {
        // A null buffer emits nothing but still returns true.
        val bytes = samples ?: return true
        var peak = 0
        // Stops one byte early so an odd trailing byte is skipped; every byte pair counts as one
        // sample, so interleaved channels share one peak.
        for (i in 0 until bytes.size - 1 step 2) {
            // Low byte masked to 0..255, high byte keeps its sign: bytes 0x00,0x80 give -32768, so
            // a peak can reach 32768.
            val sample = (bytes[i].toInt() and 0xff) or (bytes[i + 1].toInt() shl 8)
            peak = maxOf(peak, kotlin.math.abs(sample.toShort().toInt()))
        }
        amplitudes.onNext(peak)
        return true
    }

    override fun onPlaybackFrame(samples: ByteArray?, numOfSamples: Int, bytesPerSample: Int, channels: Int, samplesPerSec: Int): Boolean = true
}
