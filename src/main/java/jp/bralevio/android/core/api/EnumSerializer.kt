/*
 * Gson serializer that writes any Identifiable as its id alone, not as a full object.
 */
package jp.bralevio.android.core.api

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import jp.bralevio.android.core.model.Identifiable
import java.lang.reflect.Type

class EnumSerializer : JsonSerializer<Identifiable> {
    override fun serialize(src: Identifiable?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // A null source is written as JSON null.
        if (src == null) {
            return JsonNull.INSTANCE
        }
        // Only the id is written, as a bare primitive, so all other fields of the object are
        // dropped.
        return JsonPrimitive(src.id)
    }
}
