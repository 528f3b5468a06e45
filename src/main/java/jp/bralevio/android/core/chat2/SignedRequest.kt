/*
 * Holds request credentials and derives an MD5 signature from the API key, UUID, timestamp and
 * shared key, joined in that order.
 */
package jp.bralevio.android.core.chat2

import app.text.md5

class SignedRequest(
    val uuid: String,
    val apiKey: String,
    val timestamp: Long,
    sharedKey: String,
) {
    val signature: String = (apiKey + uuid + timestamp + sharedKey).md5()
}
