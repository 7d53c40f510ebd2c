package app.network

import com.example.config.model.DetailModel
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Type

/**
 * Type adapters of the app's Gson: a DetailModel is read through DetailModelDeserializer, which
 * picks the model class from its "__typename"; everything else, and all writing, is Gson's own.
 */
class GsonAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (type.rawType != DetailModel::class.java) {
            return null
        }
        val delegate = gson.getDelegateAdapter(this, type)
        val elements = gson.getAdapter(JsonElement::class.java)
        val context = object : JsonDeserializationContext {
            override fun <R> deserialize(json: JsonElement?, typeOfT: Type): R = gson.fromJson(json, typeOfT)
        }
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) {
                delegate.write(out, value)
            }

            @Suppress("UNCHECKED_CAST")
            override fun read(reader: JsonReader): T? {
                val tree = elements.read(reader)
                if (tree == null || tree.isJsonNull) {
                    return null
                }
                return DetailModelDeserializer().deserialize(tree, type.type, context) as T?
            }
        }
    }
}
