/*
 * Tests the request-signing hashes and the hashtag token finder on text helpers, run under
 * Robolectric so the Android Base64 classes work.
 */
package app.text

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the helpers need no app start
class TextUtilsTest {

    @Test
    fun requestSigning() {
        // md5: 32 lowercase hex digits, the leading zeros kept
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", "363".md5())
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", "".md5())
        // hmacSha256: Base64 without the trailing newline of Base64.DEFAULT
        assertEquals(
            "97yD9DBThCSxMpjmqm+xQ+9NWaFJRhdZl0edvC0aPNg=",
            "The quick brown fox jumps over the lazy dog".hmacSha256("key")
        )
    }

    @Test
    fun repeatedHashtagKeepsItsOwnPosition() {
        // "#tag x " is 7 characters long, so the second tag must report 7, not the index of the
        // first match of the same text.
        assertEquals(listOf(0, 7), "#tag x #tag".findTokens().map { it.indexInTweet })
    }
}
