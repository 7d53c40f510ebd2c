/*
 * Hashes text to a lowercase hexadecimal MD5 digest, after encoding it as UTF-8.
 */
package com.example.config

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Hash {

    private const val ALGORITHM = "MD5"
    private const val BUFFER_SIZE = 128 * 1024
    private const val LIMIT_BYTES = (BUFFER_SIZE * 3).toLong()

    private fun toHex(bytes: ByteArray): String {
        // Signum 1 reads the bytes as non-negative, and %032x pads with leading zeros so a 16-byte
        // digest gives exactly 32 hex characters.
        val bi = BigInteger(1, bytes)
        return String.format("%032x", bi)
    }
    
    fun getDigest(algorithm: String): MessageDigest {
        return try {
            MessageDigest.getInstance(algorithm)
        } catch (e: NoSuchAlgorithmException) {
            // The checked lookup failure becomes an unchecked exception that carries only the
            // message.
            throw RuntimeException(e.message)
        }
    }

    fun md5(text: String?): String? {
        if (text == null) {
            return null
        }
        val digest = getDigest(ALGORITHM)
        digest.update(text.toByteArray(Charsets.UTF_8))
        val bytes = digest.digest()
        return toHex(bytes)
    }
}
