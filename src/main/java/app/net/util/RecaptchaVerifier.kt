/*
 * Runs a SafetyNet reCAPTCHA check for the given site key and reports the outcome through
 * callbacks: the token string on success, or the exception on failure. The listeners are attached
 * without an executor, so the Task delivers them on the main thread.
 */
package app.net.util

import android.app.Activity
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi

class RecaptchaVerifier(private val activity: Activity, private val siteKey: String) {
    fun verify(onSuccess: (token: String) -> Unit, onError: (exception: Exception) -> Unit) {
        SafetyNet.getClient(activity)
            .verifyWithRecaptcha(siteKey)
            .addOnSuccessListener { response -> onRecaptchaSuccess(onSuccess, response) }
            .addOnFailureListener { onRecaptchaFailure(onError, it) }
    }

    private fun onRecaptchaSuccess(
        onSuccess: (token: String) -> Unit,
        response: SafetyNetApi.RecaptchaTokenResponse
    ) {
        val token = response.tokenResult
        onSuccess(token)
    }

    private fun onRecaptchaFailure(onError: (exception: Exception) -> Unit, it: Exception) {
        onError(it)
    }
}
