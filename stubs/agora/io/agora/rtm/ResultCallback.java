// Stand-in for the Agora RTM SDK 1.4's io.agora.rtm.ResultCallback (the real SDK is native code plus a
// messaging service): the outcome of a request, delivered on the main looper after the call returns.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
