package com.example.config

import java.util.regex.Pattern

object TextHelper {

    /**
     * Default blacklist read by isClean, matched as whole words with any letter case.
     * setSensitiveWords replaces it, and maskSensitiveWords never reads it.
     */
    private var sensitiveWords = "\\b(nude|nudity|hot|sexy|sex|sexuality|sexual|genitals|penis|vaginal|anus|kill|murder|violence|dick|pussy|fuck|pussi|boobs|cock|cum|nude|whatsapp)\\b"
    /**
     * Regex cache for maskSensitiveWords only. It is rebuilt when the hashCode of the passed list
     * differs from patternHash.
     */
    @Volatile private var sensitiveWordsPattern: Regex? = null
    private var patternHash = 0

    private val LOOSE_EMAIL_PATTERN =
        "[\\S]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}\$"

    private val EMAIL_PATTERN =
        "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}\$"

    fun indexOfDigit(s: String?): Int {
        // Index of the first ASCII digit, or -1 if there is none: "ab3c" gives 2.
        val matcher = Pattern.compile("[0-9]").matcher(s ?: "")
        return if (matcher.find()) matcher.start() else -1
    }

    /**
     * matches() must cover the whole string. The local part may be any run of non-whitespace, and
     * the top-level domain needs at least two letters.
     */
    fun isValidEmail(email: String): Boolean =
        Pattern.matches(LOOSE_EMAIL_PATTERN, email)

    fun isClean(str: String): Boolean {
        // Compiled on every call so that a pattern set by setSensitiveWords takes effect at once.
        // A single hit anywhere makes the text unclean.
        val matcher = Pattern.compile(sensitiveWords, Pattern.CASE_INSENSITIVE).matcher(str)
        return !matcher.find()
    }

    /**
     * Minutes are not wrapped into hours: 125000 gives "2:05" and 3725000 gives "62:05". Any value
     * of zero or below gives "0:00".
     */
    fun formatDuration(milliseconds: Int, unused: Int): String {
        if (milliseconds <= 0) return "0:00"
        val minutes = (milliseconds / 1000 / 60).toInt()
        val seconds = (milliseconds / 1000 % 60).toInt()
        val sec = if (seconds >= 10) seconds.toString() else "0${seconds}"
        return "$minutes:$sec"
    }

    /**
     * Replace all occurrences of any of [words] in [input] with the first character + the
     * rest of the word replaced by '*'. For single-character words keeps the char.
     * Examples:
     *  - maskSensitiveWords("I fuck you", listOf("fuck")) -> "I f*** you"
     *  - maskSensitiveWords("go kill now", listOf("kill")) -> "go k*** now"
     *
     * This implementation caches a compiled Regex and only rebuilds when the [words] list changes.
     */
    fun maskSensitiveWords(input: String, words: List<String>?): String {
        // Returns before touching the cache, so a null or empty list keeps the last compiled
        // pattern.
        if (words.isNullOrEmpty() || input.isEmpty()) return input
        val listHash = words.hashCode()
        var pattern = sensitiveWordsPattern
        if (pattern == null || patternHash != listHash) {
            // Each word is escaped and bounded by \b, then joined in list order. Where two words
            // match at the same position, the earlier one wins.
            val joined = words.joinToString("|") { wordToRegex(it) }
            pattern = Regex(joined, RegexOption.IGNORE_CASE)
            sensitiveWordsPattern = pattern
            patternHash = listHash
        }
        return pattern.replace(input, ::maskMatch)
    }

// Converts a single word to a regex snippet with word boundaries
    private fun wordToRegex(word: String): String =
        "\\b" + Regex.escape(word) + "\\b"

    private fun maskMatch(match: MatchResult): String = maskWord(match.value)

// Masks word keeping first char and replacing rest with '*'
    private fun maskWord(word: String): String {
        // Length is kept and only the first character stays, so "Kill" becomes "K***".
        // One-character matches stay unchanged.
        return if (word.length <= 1) word
        else {
            val chars = CharArray(word.length) { '*' }
            chars[0] = word[0]
            String(chars)
        }
    }

    /**
     * An empty list keeps the previous pattern. Every character is quoted and joined with \s*, so
     * "sex" also matches "s e x". There is no \b, so matches inside longer words count too.
     */
    fun setSensitiveWords(sensitiveWordsList: ArrayList<String>) {
        if (sensitiveWordsList.isEmpty()) return
        val parts = sensitiveWordsList.map { word ->
            word.indices.map { pos -> Pattern.quote(word[pos].toString()) }.joinToString("\\s*")
        }
        sensitiveWords = parts.joinToString(prefix = "(", separator = "|", postfix = ")")
    }

    /**
     * "12.0" and "12.00" become "12", while "12.50" is unchanged. A blank value becomes "0".
     */
    fun trimZeroSuffix(value: String): String {
        if (value.isBlank()) return "0"
        return if (value.endsWith(".0") || value.endsWith(".00")) {
            value.split(".")[0]
        } else {
            value
        }
    }
}
