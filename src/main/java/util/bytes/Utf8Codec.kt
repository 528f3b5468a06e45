/*
 * Hex digit helpers, plus a UTF-8 scanner that maps a code point index to a UTF-16 char offset.
 * The functions a, b and f expose the private scanner c, the digit parser e and the lowercase hex
 * array. The scanner walks the bytes once, counting code points and UTF-16 chars. It stops at the
 * requested index or at a byte sequence it rejects.
 */
@file:JvmName("b_2")

package util.bytes

import j.e_2
import j.h_2

private val a = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

fun a(bs: ByteArray, i: Int): Int = c(bs, i)

fun b(c: Char): Int = e(c)

/**
 * Returns the number of UTF-16 chars before code point [i] of the UTF-8 bytes [bs], or -1 if a
 * control character other than '\n' and '\r', U+FFFD or a malformed sequence comes first.
 */
private fun c(bs: ByteArray, i: Int): Int {
    val length = bs.size
    // index walks the bytes, charCount sums UTF-16 units and codePointCount counts decoded code
    // points. Each code point is matched against i before validation, so index i is answered even
    // when that code point would be rejected.
    var index = 0
    var charCount = 0
    var codePointCount = 0
    while (index < length) {
        val b0 = bs[index].toInt()
        if (b0 >= 0) {
            // Single-byte code point; the ones that follow are read in the inner loop.
            if (codePointCount++ == i) return charCount
            if (b0 != 10 && b0 != 13 && (b0 in 0..31 || b0 in 127..159) || b0 == 65533) return -1
            charCount += if (b0 < 65536) 1 else 2
            index++
            while (index < length && bs[index] >= 0) {
                val b1 = bs[index++].toInt()
                if (codePointCount++ == i) return charCount
                if (b1 != 10 && b1 != 13 && (b1 in 0..31 || b1 in 127..159) || b1 == 65533) return -1
                charCount += if (b1 < 65536) 1 else 2
            }
        } else if (b0 shr 5 == -2) {
            // Two-byte sequence.
            if (length <= index + 1) return if (codePointCount == i) charCount else -1
            val b2 = bs[index + 1].toInt()
            if ((b2 and 0xc0) != 128) return if (codePointCount == i) charCount else -1
            val codePoint = b2 xor 0xf80 xor (b0 shl 6)
            // A value below 128 carried in two bytes is an overlong encoding and is treated as
            // malformed.
            if (codePoint < 128) return if (codePointCount == i) charCount else -1
            if (codePointCount++ == i) return charCount
            if (codePoint != 10 && codePoint != 13 && (codePoint in 0..31 || codePoint in 127..159) || codePoint == 65533) {
                return -1
            }
            charCount += if (codePoint < 65536) 1 else 2
            index += 2
        } else if (b0 shr 4 == -2) {
            // Three-byte sequence.
            if (length <= index + 2) return if (codePointCount == i) charCount else -1
            val b2 = bs[index + 1].toInt()
            if ((b2 and 0xc0) != 128) return if (codePointCount == i) charCount else -1
            val b3 = bs[index + 2].toInt()
            if ((b3 and 0xc0) != 128) return if (codePointCount == i) charCount else -1
            val codePoint = b3 xor 0xfffe1f80.toInt() xor (b2 shl 6) xor (b0 shl 12)
            // Rejects overlong three-byte values and UTF-16 surrogate code points.
            if (codePoint < 2048) return if (codePointCount == i) charCount else -1
            if (codePoint in 55296..57343) return if (codePointCount == i) charCount else -1
            if (codePointCount++ == i) return charCount
            if (codePoint != 10 && codePoint != 13 && (codePoint in 0..31 || codePoint in 127..159) || codePoint == 65533) {
                return -1
            }
            charCount += if (codePoint < 65536) 1 else 2
            index += 3
        } else if (b0 shr 3 == -2) {
            // Four-byte sequence.
            if (length <= index + 3) return if (codePointCount == i) charCount else -1
            val b2 = bs[index + 1].toInt()
            if ((b2 and 0xc0) != 128) return if (codePointCount == i) charCount else -1
            val b3 = bs[index + 2].toInt()
            if ((b3 and 0xc0) != 128) return if (codePointCount == i) charCount else -1
            val b4 = bs[index + 3].toInt()
            if ((b4 and 0xc0) != 128) return if (codePointCount == i) charCount else -1
            val codePoint = b4 xor 0x381f80 xor (b3 shl 6) xor (b2 shl 12) xor (b0 shl 18)
            // Rejects values above the Unicode maximum, surrogates and overlong four-byte forms.
            if (codePoint > 1114111) return if (codePointCount == i) charCount else -1
            if (codePoint in 55296..57343) return if (codePointCount == i) charCount else -1
            if (codePoint < 65536) return if (codePointCount == i) charCount else -1
            if (codePointCount++ == i) return charCount
            if (codePoint != 10 && codePoint != 13 && (codePoint in 0..31 || codePoint in 127..159) || codePoint == 65533) {
                return -1
            }
            // Only four-byte code points reach 65536 and up, so this adds a surrogate pair of two
            // chars.
            charCount += if (codePoint < 65536) 1 else 2
            index += 4
        } else {
            return if (codePointCount == i) charCount else -1
        }
    }
    // An i past the last code point returns the total UTF-16 length. For the bytes of "aé", i = 2
    // gives 2, while i = 1 returns 1 on reaching the two-byte lead.
    return charCount
}

/**
 * Passes the receiver's e() with the same offset and byteCount to buffer.n0; no range check is
 * done here.
 */
fun h_2.commonWrite(buffer: e_2, offset: Int, byteCount: Int) {
    buffer.n0(e(), offset, byteCount)
}

/**
 * Accepts either letter case, so 'B' and 'b' both give 11; any other char throws.
 */
private fun e(c: Char): Int = when (c) {
    in '0'..'9' -> c - '0'
    in 'a'..'f' -> c - 'a' + 10
    in 'A'..'F' -> c - 'A' + 10
    else -> throw IllegalArgumentException("Unexpected hex digit: $c")
}

fun f(): CharArray = a
