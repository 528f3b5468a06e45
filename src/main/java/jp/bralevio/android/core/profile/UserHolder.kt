/*
 * Wraps a user that may be null in a holder object.
 */
package jp.bralevio.android.core.profile

import jp.bralevio.android.core.model.realm.User

class UserHolder(val user: User?)
