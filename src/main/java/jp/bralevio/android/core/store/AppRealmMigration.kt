/*
 * Upgrades the app's Realm schema one version at a time, running each numbered step between the
 * stored version and the target in order. Steps add fields to User, create and extend the
 * call-info class, and create Bgm. Step 8 renames the call-info class, so the steps after it look
 * it up by the new name. A version with no matching branch passes through without any change.
 */
package jp.bralevio.android.core.store

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class AppRealmMigration : RealmMigration {
	companion object {}

	override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
		val schema = realm.schema

		// Each step upgrades the schema from `version` to `version + 1`
		(oldVersion until newVersion).forEach { version ->
			when (version) {
				// Going from 3 to 6 runs steps 3, 4 and 5; if oldVersion equals newVersion,
				// nothing runs.
				0L -> {
					// User must already exist here, or checkNotNull throws IllegalStateException
					// and the migration fails; banned is added only when missing, while phoneOn is
					// added without a check.
					checkNotNull(schema["User"]).apply {
						if (!hasField("banned")) {
							addField("banned", Boolean::class.java)
						}
						addField("phoneOn", Boolean::class.java)
					}
					// Fields declared with Kotlin Long, Int or Boolean map to primitive Java
					// types, so they cannot hold null; String fields allow null unless marked
					// REQUIRED, as in Bgm.
					schema.create("ConferenceInfo")?.apply {
						addField("id", Long::class.java, FieldAttribute.PRIMARY_KEY)
								?.addField("active", Boolean::class.java)
								?.addField("conferenceCallUsersCount", Int::class.java)
								?.addField("callType", String::class.java)
					}
					// If either class is missing, return@forEach ends only this step, and the loop
					// goes on to the next version.
					val messageSchema = schema["Message"] ?: return@forEach
					val conferenceInfoSchema = schema["ConferenceInfo"] ?: return@forEach
					messageSchema.addRealmObjectField("conferenceCall", conferenceInfoSchema)
				}
				1L -> {
					// The ?. calls here and in later steps mean a missing class quietly skips
					// those field additions instead of failing the migration.
					schema["ConferenceInfo"]?.apply {
						addField("server", String::class.java)
					}
				}
				2L -> {
					schema["User"]?.apply {
						addField("uuid", String::class.java)
						addField("birthDate", String::class.java)
					}
				}
				3L -> {
					schema["User"]?.apply {
						addField("idVerified", Boolean::class.java)
					}
				}
				4L -> {
					schema["User"]?.apply {
						addField("recentlyKenta", Boolean::class.java)
					}
				}
				5L -> {
					schema["User"]?.apply {
						addField("postsCount", Int::class.java)
						addField("followersCount", Int::class.java)
						addField("followingsCount", Int::class.java)
						addField("following", Boolean::class.java)
						addField("followedBy", Boolean::class.java)
						addField("followPending", Boolean::class.java)
						addField("isPrivate", Boolean::class.java)
						addField("mutualChat", Boolean::class.java)
						addField("vip", Boolean::class.java)
					}
				}
				6L -> {
					schema["User"]?.apply {
						addField("vipUntil", Long::class.java)
					}
				}
				7L -> {
					schema["User"]?.apply {
						addField("lineConnected", Boolean::class.java)
					}
				}
				8L -> {
					schema["ConferenceInfo"]?.apply {
						addField("agoraToken", String::class.java)
						addField("agoraChannel", String::class.java)
					}
					// The two fields are added under the old name first; from step 10 on, the
					// class is looked up as ConferenceCall.
					schema.rename("ConferenceInfo", "ConferenceCall")
					schema["User"]?.apply {
						addField("mobileNumber", String::class.java)
					}
				}
				9L -> {
					schema.create("Bgm")?.apply {
						addField("id", Long::class.java, FieldAttribute.PRIMARY_KEY)
								?.addField("title", String::class.java, FieldAttribute.REQUIRED)
								?.addField("musicUrl", String::class.java, FieldAttribute.REQUIRED)
								?.addField("order", Int::class.java)
					}
					schema["User"]?.apply {
						addField("videoOn", Boolean::class.java)
					}
				}
				10L -> {
					schema["ConferenceCall"]?.apply {
						addField("postId", Long::class.java)
						addField("locked", Boolean::class.java)
						addField("duration", Long::class.java)
					}
					schema["User"]?.apply {
						addField("dangerousUser", Boolean::class.java)
					}
				}
			}
		}
	}
}
