package app.network

import com.google.gson.Gson

/**
 * A plain Gson, without the type adapters of the service's Gson, for parsing inside those
 * adapters (DetailModelDeserializer) without coming back to them.
 */
object GsonHolder {
    private val gson = Gson()

    fun gson(): Gson = gson
}
