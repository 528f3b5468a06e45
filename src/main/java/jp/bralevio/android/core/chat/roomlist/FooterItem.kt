package jp.bralevio.android.core.chat.roomlist

// FeatureConfig で有効な場合にチャットルーム一覧へ追加されるアイテム
internal object FooterItem
