package jp.bralevio.android.core.matchcall

import jp.bralevio.android.core.model.realm.User

/**
 * Emitted when a match call that reached CALLING ends.
 */
class MatchCallEndedEvent(val opponentUser: User)
