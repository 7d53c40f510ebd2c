/*
 * Suspending helper that loads stored translations for one chat message from the translate cache
 * DAO.
 */
package com.example.other.chat.detail

import com.example.config.Md5Hash
import com.example.config.TranslateUtils
import com.example.config.model.ChatContentModel
import com.example.config.model.translate.TranslateCacheModel
import com.example.config.model.translate.TranslateCacheModelDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Looks up cached translations by the MD5 of the message text
internal suspend fun queryTranslateCache(contentModel: ChatContentModel): List<TranslateCacheModel> {
    // The hash and query run on the IO dispatcher and the caller resumes with the list, which is
    // empty when no row matches; messages with equal text share the same rows.
    return withContext(Dispatchers.IO) {
        val msgMd5 = Md5Hash.md5(contentModel.text)
        TranslateUtils.getTranslateCacheDao().queryBuilder()
            .where(TranslateCacheModelDao.Properties.MsgMd5.eq(msgMd5))
            .list()
    }
}
