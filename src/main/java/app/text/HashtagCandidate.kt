/*
 * Pairs a token with an index; equality and hashing cover both.
 */
package app.text

internal data class HashtagCandidate(val token: String, val indexInTweet: Int)
