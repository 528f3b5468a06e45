// Stand-in for the Agora RTC SDK's io.agora.rtc.IAudioFrameObserver (the real SDK is native code): the
// raw audio frame observer the app implements. This stand-in has no microphone, so it never calls it.
package io.agora.rtc;

public interface IAudioFrameObserver {
    boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);

    boolean onPlaybackFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec);
}
