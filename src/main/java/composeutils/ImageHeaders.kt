package composeutils

import android.net.Uri
import okhttp3.Headers

/**
 * Headers of an avatar request made through Coil: the system user agent (as ParamsInterceptor
 * sends it) and the image's own origin as referer.
 */
fun buildImageHeaders(url: String): Headers {
    val builder = Headers.Builder()
        .add("Accept", "image/webp,image/*,*/*")
        .add("User-Agent", System.getProperty("http.agent") ?: "Android")
    val uri = Uri.parse(url)
    if (!uri.scheme.isNullOrEmpty() && !uri.host.isNullOrEmpty()) {
        builder.add("Referer", uri.scheme + "://" + uri.host + "/")
    }
    return builder.build()
}
