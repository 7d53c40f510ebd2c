package api

import android.os.Handler
import android.os.Looper
import app.network.ApiProvider
import com.example.config.AppLogger
import com.example.config.model.SkuModel
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/** Product details that the coin store asks the backend for outside the service interface. */
object ProductApi {
    private const val TAG = "ProductApi"
    private val client = OkHttpClient()
    private val gson = Gson()
    private val main = Handler(Looper.getMainLooper())

    /**
     * Fetches the product whose bonus coins are paid out day by day ({code, data: sku}) and hands
     * it over on the main thread; a failed request hands over nothing.
     */
    @JvmStatic
    fun getSubstepDetail(productId: Int, onLoaded: (SkuModel?) -> Unit) {
        Thread {
            try {
                val request = Request.Builder()
                    .url(ApiProvider.baseUrl + "getSubstepDetail")
                    .post(FormBody.Builder().add("productId", productId.toString()).build())
                    .build()
                client.newCall(request).execute().use { response ->
                    val root = JsonParser.parseString(response.body?.string() ?: "").asJsonObject
                    if (root.get("code")?.asInt == 0) {
                        val sku = gson.fromJson(root.get("data"), SkuModel::class.java)
                        main.post { onLoaded(sku) }
                    }
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, "getSubstepDetail $productId: $e")
            }
        }.start()
    }
}
