/*
 * Empty class whose instances stand as ad slot items in feed lists.
 */
package jp.bralevio.android.core.ads.feed

class FeedAdsUtils
