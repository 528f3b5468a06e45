/*
 * Text helpers for locating pattern-matched tokens, turning a pipe-delimited part of text into a
 * styled span, checking email addresses, hashing, collapsing newline runs, converting digits to
 * full width and trimming a suffix. Each function stands alone.
 */
package app.text

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Base64
import android.util.Patterns

import java.math.BigInteger
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import tokenizer.TokenPatterns.HASHTAG

/**
 * パターンに一致したトークンと、その文字列内での位置を抽出する
 */
internal fun String.findTokens(): List<HashtagCandidate> {
    val tokens = mutableListOf<HashtagCandidate>()
    if (isBlank()) {
        return tokens
    }

    val matcher = HASHTAG.matcher(this)
    while (matcher.find()) {
        val token = matcher.group().trim()

        // 同じトークンが既に見つかっていれば、その直後から検索を始める
        val searchBegin = tokens.lastOrNull {
            it.token.equals(token, ignoreCase = false)
        }?.let { it.indexInTweet + token.length } ?: 0
        // In "#a x #a", the second #a is searched for from index 2 and found at 5, not again at 0.
        val index = this.indexOf(token, searchBegin)
        tokens.add(
            HashtagCandidate(token = token, indexInTweet = index)
        )
    }
    return tokens
}

internal fun CharSequence.applySpans(spans: List<Any>, startEndPipe: Char = '|'): CharSequence {
    val startIndices = indices.filter { get(it) == startEndPipe }.take(2)
    if (startIndices.size == 2) {
        val sb = SpannableStringBuilder(this)
        for (span in spans) {
            // Each span first runs from the opening pipe up to the closing one. Removing the
            // closing pipe first keeps the opening index valid, and the two deletions shrink the
            // span to the inner text, so "a|bc|d" yields "abcd" with the spans on "bc".
            sb.setSpan(span, startIndices[0], startIndices[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        with(sb) {
            replace(startIndices[1], startIndices[1] + 1, "") // 区切り文字を削除
            replace(startIndices[0], startIndices[0] + 1, "") // 区切り文字を削除
        }
        return sb
    }
    return this
}

internal fun CharSequence.isValidEmail(): Boolean {
    return isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

fun String.md5(): String {
    try {
        val md = MessageDigest.getInstance("MD5")
        // BigInteger drops leading zeros, so padding restores the fixed 32 hex digits.
        return BigInteger(1, md.digest(toByteArray())).toString(16).padStart(32, '0')
    } catch (e: NoSuchAlgorithmException) {
        // ignored
    }
    return ""
}

/**
 * 3つ以上の連続する改行をカット
 */
fun String.collapseNewlines(allowBlankLine: Boolean = true): String {
    val maxNewLineCount = if (allowBlankLine) 3 else 2
    var newLineCount = 0
    return buildString {
        for (ch in this@collapseNewlines) {
            // With blank lines allowed, each run keeps at most two newlines, so "a\n\n\n\nb"
            // becomes "a\n\nb"; otherwise each run keeps one.
            newLineCount = if (ch == '\n') {
                newLineCount + 1
            } else {
                0
            }
            if (newLineCount < maxNewLineCount) append(ch)
        }
    }
}

@Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
fun String.hmacSha256(key: String): String {
    val hmacSha256Algorithm = "HmacSHA256"
    val mac = Mac.getInstance(hmacSha256Algorithm)
    mac.init(SecretKeySpec(key.toByteArray(), hmacSha256Algorithm))
    // Flag 0 is Base64.DEFAULT, whose output ends with a line break that trim strips.
    return Base64.encodeToString(mac.doFinal(this.toByteArray()), 0).trim()
}

fun Char.toJapaneseDigit(language: String): Char {
    return language.takeIf { it == Locale.JAPANESE.language }?.run {
        "０１２３４５６７８９".getOrNull("0123456789".indexOf(this@toJapaneseDigit))
    } ?: this
}

/**
 * 末尾の "する" を削除する 但しサ変限定ではない
 */
internal fun String.stripSuruSuffix(): String {
    return if (endsWith("する")) dropLast(2) else this
}
