package com.example.config.model.translate

/**
 * Translations of the texts sent, in the same order.
 */
data class TranslateModel(val data: DataBean = DataBean()) {
    data class DataBean(val translations: List<TranslationsBean> = emptyList()) {
        data class TranslationsBean(
            val translatedText: String? = null,
            val detectedSourceLanguage: String? = null,
        )
    }
}
