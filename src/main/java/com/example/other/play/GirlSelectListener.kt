/*
 * Reacts to taps on girls in the EasyPopup list shown by PlayVideoNewActivity. A message tap
 * dismisses the popup, opens messaging with that girl, logs the click and finishes the activity. A
 * call tap instead switches the running activity to the chosen girl in place. It resets chat
 * state, loads history and recovers the last stored chatId from the GreenDAO database. It then
 * re-initialises the views and the chat adapter, starts the video call and loads the avatar. Both
 * paths log click_recommend_onlineCG with the girl.
 */
package com.example.other.play

import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.model.ChatItemDao
import com.example.config.model.Girl
import com.example.config.model.util.GreenDaoManager
import com.example.config.view.CircleCropTransform
import app.analytics.ActionNames
import app.analytics.UserSession
import com.zyyoona7.popup.EasyPopup

class GirlSelectListener(
    private val popup: EasyPopup?,
    private val activity: PlayVideoNewActivity
) : BusyPopGirlAdapter.OnGirlClickListener {

    /**
     * The popup is dismissed before leaving, and the click is reported before finish() closes this
     * activity.
     */
    override fun onMessageClick(position: Int, girl: Girl) {
        popup!!.dismiss()
        activity.toMsg(girl)
        SensorLogReporter.logClickWithGirl(
            UserSession.getCurrentPageName(),
            girl,
            ActionNames.messageAction(),
            "CARD",
            "REDIRECT",
            SensorsLogSender.Events.click_recommend_onlineCG
        )
        activity.finish()
    }

    override fun onCallClick(position: Int, girl: Girl) {
        popup!!.dismiss()
        activity.apply {
            // Clears the previous conversation's state first: chatId goes back to 0, and udid
            // falls back to authorId when the girl has no udid.
            this.girl = girl
            presenter!!.setGirl(girl)
            chatId = 0
            udid = girl.udid ?: girl.authorId
            hasLoadHistory = false

            val chatItemDao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
            // authorId takes priority. A girl with only a udid has it copied into authorId, so
            // later "authorId ?: udid" fallbacks resolve to the same value. Example: with authorId
            // null and udid "u1", history loads for "u1" and authorId becomes "u1".
            if (!girl.authorId.isNullOrBlank()) {
                presenter!!.loadChatHistory(girl.authorId)
                // Sorting by ascending Id puts the highest-Id matching row last; with no rows,
                // chatId stays 0.
                val query = chatItemDao.queryBuilder()
                    .where(ChatItemDao.Properties.DbAuthorId.eq(girl.authorId))
                    .orderAsc(ChatItemDao.Properties.Id)
                    .build()
                // take the chatId of the last matching stored message
                if (query.list().size > 0) {
                    chatId = query.list()[query.list().size - 1].chatId
                }
            } else if (!girl.udid.isNullOrBlank()) {
                presenter!!.loadChatHistory(girl.udid)
                udid = girl.udid
                girl.authorId = girl.udid
                val query = chatItemDao.queryBuilder()
                    .where(ChatItemDao.Properties.DbAuthorId.eq(girl.udid))
                    .orderAsc(ChatItemDao.Properties.Id)
                    .build()
                if (query.list().size > 0) {
                    chatId = query.list()[query.list().size - 1].chatId
                }
            }

            // A missing type defaults to "mock" and a missing gender to "female"; authorType
            // decides which branch runs below.
            authorType = girl.type ?: "mock"
            gender = girl.gender ?: "female"
            CommonConfig.getInstance()
                .setCurrentAuthorId(girl.authorId ?: girl.udid)
            initGirlInfo()
            initView()

            binding?.chatList?.apply {
                // A fresh vertical layout manager is set on every switch.
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                // An existing adapter is cleared and retargeted, avatar included, instead of
                // replaced.
                if (adapter != null) {
                    (adapter as PlayChatAdapter).clearAllData()
                    (adapter as PlayChatAdapter).gender = gender
                    (adapter as PlayChatAdapter).authorType = authorType
                    (adapter as PlayChatAdapter).authorId = girl.authorId ?: udid
                    (adapter as PlayChatAdapter).authorAvator = girl.avatarList?.getOrNull(0)?.url ?: ""
                    (adapter as PlayChatAdapter).authorNickname = girl.nickname ?: ""
                } else {
                    // A new adapter is bound to a ChatAdapterCallback for this girl; here a null
                    // authorId becomes an empty string rather than udid.
                    adapter = PlayChatAdapter(
                        gender,
                        authorType,
                        girl.authorId ?: "",
                        girl.avatarList?.get(0)?.url ?: "",
                        girl.nickname ?: "",
                        ChatAdapterCallback(this, activity, girl)
                    )
                }
            }

            showConnecting()

            // Mock authors set isTanchuang and clear currentBean, loadFailed, isTimerRuning and
            // isFreeTime. Other types clear the free-chat flags and reassign udid to girl.udid,
            // replacing the earlier authorId fallback.
            if ("mock" == authorType) {
                isTanchuang = true
                currentBean = null
                loadFailed = false
                isTimerRuning = false

                isFreeTime = false

                // The mock call itself is started by videoCall below, as for every other type.
            } else {
                isFreeWithChatGirl = false
                isFreeWithChatGirlVideoCall = false
                needStay = false
                udid = girl.udid
            }

            SensorLogReporter.setPreviousPageDefault(UserSession.getCurrentPageName())
            // The call targets authorId, or udid when authorId is null.
            videoCall(girl.authorId ?: udid)
            // Loads the first avatar into the icon, circle-cropped, with girl_blur_round as
            // placeholder and full disk caching; DotAnimationCallback reveals the dot animation
            // whether the load succeeds or fails.
            AvatarLoader.getInstance().loadAvatarWithCallback(
                girl.avatarList?.get(0)?.url,
                girl.authorId,
                girl.avatarList,
                binding?.icon!!,
                RequestOptions()
                    .placeholder(com.example.config.R.drawable.girl_blur_round)
                    .transform(CircleCropTransform(AppManager.appContext))
                    .diskCacheStrategy(DiskCacheStrategy.ALL),
                DrawableTransitionOptions.withCrossFade(),
                DotAnimationCallback(activity)
            )
            SensorLogReporter.logClickWithGirl(
                UserSession.getCurrentPageName(),
                girl,
                ActionNames.callAction(),
                "CARD",
                "REDIRECT",
                SensorsLogSender.Events.click_recommend_onlineCG
            )
        }
    }
}
