@file:JvmName("a")

package util.bytes

import j.e_2
import j.r
import j.v
import java.io.EOFException

fun a(): ByteArray = a

@Throws(EOFException::class)
fun e_2.readUtf8Line(newline: Long): String = when {
    newline > 0 && y(newline - 1) == '\r'.code.toByte() -> {
        val result = q0(newline - 1)
        skip(2)
        result
    }
    else -> {
        val result = q0(newline)
        skip(1)
        result
    }
}

/**
 * Returns the chosen option index, or the longest matched prefix index if none is chosen. An empty
 * buffer gives -1, or -2 when selectTruncated is set.
 */
fun e_2.selectPrefix(options: r, selectTruncated: Boolean = false): Int {
    val head = a_4 ?: return if (selectTruncated) -2 else -1
    var data: ByteArray = head.b
    var pos: Int = head.c
    var limit: Int = head.d
    val trie = options.e()
    var triePos = 0
    var prefixIndex = -1
    var node: v? = head
    navigateTrie@ while (true) {
        // Each trie node starts with a scan count and a prefix index, where -1 means no prefix
        // ends here.
        val scanByteCount = trie[triePos++]
        val selectChoiceCount = trie[triePos++]
        if (selectChoiceCount != -1) {
            prefixIndex = selectChoiceCount
        }
        if (node == null) break
        val selectResult: Int
        if (scanByteCount < 0) {
            // A negative count is a run of bytes that must all match.
            val scanOrSelect = triePos + scanByteCount * -1
            while (true) {
                val b = data[pos++].toInt() and 0xff
                val selectByte = trie[triePos++]

                // Fail if we've exhausted all viable prefixes.
                if (b != selectByte) return prefixIndex

                // True once the last byte of the run has been compared.
                val tmpTruncated = (triePos == scanOrSelect)
                if (pos == limit) {
                    // Segments form a ring, so arriving back at head means every buffered byte has
                    // been read.
                    node = node!!.g!! // Will always return a node.
                    pos = node.c
                    data = node.b
                    limit = node.d

                    // Fail for truncated data. We still need to defer to the prefix index because
                    // that may include "" which sets the truncatedResult.
                    if (node === head) {
                        if (!tmpTruncated) {
                            break@navigateTrie
                        }
                        node = null // Force worker to stop.
                    }
                }
                if (tmpTruncated) {
                    selectResult = trie[triePos]
                    break
                }
            }
        } else {
            // Otherwise one byte selects among the listed choices.
            val b = data[pos++].toInt() and 0xff
            val scanByteLimit = triePos + scanByteCount
            while (true) {
                if (triePos == scanByteLimit) return prefixIndex
                if (b == trie[triePos]) {
                    selectResult = trie[triePos + scanByteCount]
                    break
                }
                triePos++
            }
            if (pos == limit) {
                node = node.g!! // Will always return a node.
                pos = node.c
                data = node.b
                limit = node.d
                if (node === head) node = null // Force worker to stop.
            }
        }

        // A non-negative result is an option index. A negative one is the trie offset of the next
        // node, negated.
        if (selectResult >= 0) return selectResult
        triePos = -selectResult
    }
    return if (selectTruncated) -2 else prefixIndex
}

private val a: ByteArray = j.b_2.a("0123456789abcdef")
