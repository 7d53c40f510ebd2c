/*
 * Turns a JSON object into the DetailModel subclass named by its __typename field and leaves field
 * mapping to Gson. deserialize reads the tag, picks a target class and passes the whole element
 * back to a Gson instance. GraphImage and unrecognised tags both produce a plain DetailModel.
 */
package app.network

import android.text.TextUtils
import com.example.config.CommonConfig
import com.example.config.model.DetailModel
import com.example.config.model.PicSlideCarDetailModel
import com.example.config.model.VideoDetailModel
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class DetailModelDeserializer internal constructor() :
    JsonDeserializer<DetailModel> {
    /**
     * Class picked for the current call. It is reset to DetailModel at the start of every
     * deserialize, so an earlier call's choice never carries over.
     */
    private var targetClass: Class<*>? = null

    override fun deserialize(
        json: JsonElement?,
        type: Type,
        context: JsonDeserializationContext
    ): DetailModel? {
        // A null element maps to a null model instead of throwing.
        val json1 = json ?: return null
        // The element must be a JSON object, because the tag is read from it by key.
        val jsonObject = json1.asJsonObject
        val typeName = jsonObject["__typename"]
            .asString
        targetClass = DetailModel::class.java
        // An empty tag skips the switch and falls through to the plain DetailModel parse below.
        if (!TextUtils.isEmpty(typeName) && typeName != null) {
            when (typeName) {
                "GraphImage" -> {
                    return CommonConfig.AccountManager.getInstance().getGson()!!.fromJson(json1,
                        targetClass!! as Class<DetailModel>
                    ) as DetailModel
                }
                "GraphSidecar" -> {
                    targetClass = PicSlideCarDetailModel::class.java
                    return GsonHolder.gson().fromJson<Any>(json1,
                        targetClass!!
                    ) as PicSlideCarDetailModel
                }
                "GraphVideo" -> {
                    targetClass = VideoDetailModel::class.java
                    return GsonHolder.gson().fromJson<Any>(json1,
                        targetClass!!
                    ) as VideoDetailModel
                }
                else -> {
                }
            }
        }
        // Reached for an empty or unrecognised tag: for example "GraphFoo" is parsed as the base
        // DetailModel.
        return GsonHolder.gson().fromJson<Any>(json1,
            targetClass!!
        ) as DetailModel
    }
}
