/*
 * Decrypts Base64 AES/ECB/PKCS5Padding ciphertext into UTF-8 text. decryptAes decodes the input
 * with base64Decode and derives the key through buildSecretKey and padLeft. Any exception is
 * logged and turned into a null result.
 */
package com.example.config

import android.util.Base64
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AesDecryptor {

    private val CHARSET_UTF8 = StandardCharsets.UTF_8
    private val TAG = AesDecryptor::class.java.simpleName + " --> "

    /**
     * 在字符串右侧追加指定字符，补齐到 [length] 长度。
     */
    private fun padLeft(source: String, length: Int, padChar: String): String {
        // Appends padChar once for each missing character, so a source already at or beyond length
        // comes back unchanged.
        val padding = length - source.length
        return if (padding > 0) {
            val sb = StringBuilder(source)
            for (i in 0 until padding) {
                sb.append(padChar)
            }
            sb.toString()
        } else {
            source
        }
    }

    /**
     * Base64 解码，返回字节数组。
     */
    fun base64Decode(input: String?): ByteArray {
        return Base64.decode(input, Base64.NO_WRAP)
    }

    /**
     * 使用 AES（ECB/PKCS5Padding）解密，输入为 Base64 编码的密文，密钥由 [secretKey] 构造。
     * 解密失败时返回 null；异常会打印堆栈并记录日志。
     */
    fun decryptAes(encryptedBase64: String?, secretKey: String): String? {
        return try {
            val encrypted = base64Decode(encryptedBase64)
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, buildSecretKey(secretKey))
            String(cipher.doFinal(encrypted), CHARSET_UTF8)
        } catch (e: Exception) {
            logError(e)
            null
        }
    }

    fun buildSecretKey(secretKey: String): SecretKeySpec {
        // The secret "abc" becomes "abc" followed by 29 zeros, which is 32 bytes for ASCII text. A
        // secret whose UTF-8 form is not 16, 24 or 32 bytes makes cipher.init throw, and
        // decryptAes reports that as null.
        val paddedPassword = padLeft(secretKey, 32, "0")
        return SecretKeySpec(paddedPassword.toByteArray(CHARSET_UTF8), "AES")
    }

    private fun logError(e: Exception) {
        e.printStackTrace()
        AppLogger.error(TAG, TAG + e)
    }
}
