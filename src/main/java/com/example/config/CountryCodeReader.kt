/*
 * Reads the bundled country dial-code JSON asset into one string. Lines are joined with no
 * separator, reading stops at the first empty line, and an exception during reading is printed and
 * returns whatever text was gathered up to then.
 */
package com.example.config

import android.content.Context
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

object CountryCodeReader {
    fun readCountryCodesJson(context: Context): String {
        val ab = StringBuffer()
        var inputStream: InputStream? = null
        var streamReader: InputStreamReader? = null
        var reader: BufferedReader? = null
        try {
            inputStream = context.assets.open("country_dail_code.json")
            streamReader = InputStreamReader(inputStream)
            reader = BufferedReader(streamReader)
            var line: String? = null
            // The assignment in also keeps the line for the body while the loop tests for end of
            // stream.
            while (reader.readLine().also { line = it } != null) {
                if (line!!.isEmpty()) {
                    break
                }
                ab.append(line)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // A failing close skips the remaining ones
            try {
                reader?.close()
                streamReader?.close()
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ab.toString()
    }

}
