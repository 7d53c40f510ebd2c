/*
 * Sends analytics events to the Sensors Data SDK, adding user, account, time and locale properties
 * taken from CommonConfig, SystemUtil and TimeUtils. A caller picks an entry of Events, whose str
 * is the event name handed to the SDK, and supplies a JSONObject of event-specific properties.
 * track decides whether to send: everything goes through while enabled is true, and otherwise only
 * the cases shouldTrack accepts. login links a user id to the SDK and checks only enabled. enabled
 * is the object's only mutable state, so whoever sets it controls both methods for the whole
 * process.
 */
package com.example.config.log.umeng.log

import android.content.Context
import app.analytics.LogKeys
import app.analytics.ResultKeys
import com.example.config.CommonConfig
import com.example.config.SystemUtil
import com.example.config.TimeUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

object SensorsLogSender {
    //////////////////////////////////////////////// Enums ////////////////////////////////////////////////
    enum class Events(val str: String) {
        /**
         * Each constant's str is the exact event name reported. It often equals the constant name
         * but not always: ACTIVE sends "active" and DeepLinkLaunch sends "deep_link_launch".
         * Renaming a constant leaves the reported name unchanged, while editing str changes it.
         */
        ACTIVE("active"),
        LAUNCH("launch"),
        CLICK("click"),
        PAGE_SHOW("page_show"),
        CARD_SHOW("card_show"),
        TASK("task"),
        click_game_pannel("click_game_pannel"),
        click_game_icon("click_game_icon"),
        enter_game_room("enter_game_room"),
        leave_game_room("leave_game_room"),
        moment_detail_pageshow("moment_detail_pageshow"),
        tap_moment_like("tap_moment_like"),
        write_moment_comment("write_moment_comment"),
        click_moment_edit_button("click_moment_edit_button"),
        send_moment("send_moment"),
        invite_game_pop("invite_game_pop"),
        recommend_recharge_pop("recommend_recharge_pop"),
        click_recommend_recharge("click_recommend_recharge"),
        extra_coins_for_recharge_pop("extra_coins_for_recharge_pop"),
        click_extra_coins_for_recharge("click_extra_coins_for_recharge"),
        daily_engagement_pop("daily_engagement_pop"),
        click_daily_engagement("click_daily_engagement"),
        click_backpack("click_backpack"),
        discountcall_pop("discountcall_pop"),
        send_gift_during_call("send_gift_during_call"),
        click_floating_window("click_floating_window"),
        received_discountcall_card("received_discountcall_card"),
        click_discountcall_pop("click_discountcall_pop"),
        click_discountcall_card("click_discountcall_card"),
        free_coins_for_back_pop("free_coins_for_back_pop"),
        click_free_coins_for_back("click_free_coins_for_back"),
        claim_partition_coins_pop("claim_partition_coins_pop"),
        click_claim_partition_coins("click_claim_partition_coins"),
        /**
         * This is one of the two launch events shouldTrack lets through while disabled. Its
         * reported name is snake_case, unlike the constant.
         */
        DeepLinkLaunch("deep_link_launch"),
        click_skip("click_skip"),
        freecall_pageshow("freecall_pageshow"),
        click_claim_freecall("click_claim_freecall"),
        click_filter("click_filter"),
        submit_filter("submit_filter"),
        skill_gift_pageshow("skill_gift_pageshow"),
        click_skill_gift("click_skill_gift"),
        freecall_feedback_pop("freecall_feedback_pop"),
        click_freecall_feedback("click_freecall_feedback"),
        click_swipe_dislike("click_swipe_dislike"),
        click_swipe_message("click_swipe_message"),
        click_swipe_videocall("click_swipe_videocall"),
        moment_message_show("moment_message_show"),
        pin_chat("pin_chat"),
        delete_chat("delete_chat"),
        click_get_rewards("click_get_rewards"),
        click_author_moment("click_author_moment"),
        click_recommend_similarCG("click_recommend_similarCG"),
        recommend_ratingCG_pop("recommend_ratingCG_pop"),
        recommend_onlineCG_pop("recommend_onlineCG_pop"),
        click_recommend_onlineCG("click_recommend_onlineCG"),
        click_recommend_ratingCG("click_recommend_ratingCG"),
        click_7days_task("click_7days_task"),
        load_swipevideo("load_swipevideo"),
        turn_on_lamp("turn_on_lamp"),
        task_rewards_pop("task_rewards_pop"),
        seven_days_task_finished("seven_days_task_finished"),
        LuckyGift_pageshow("LuckyGift_pageshow"),
        click_open_luckygift("click_open_luckygift"),
        clear_message("clear_message"),
        video_joint_pop("video_joint_pop"),
        click_video_joint("click_video_joint"),
        matchX_ongoing("matchX_ongoing"),
        matchX_transition("matchX_transition"),
        gift_wall_pageshow("gift_wall_pageshow"),
        third_party_cardshow("third_party_cardshow"),
        extra_coin_pay_pageshow("extra_coin_pay_pageshow"),
        guard_girl_pop("guard_girl_pop"),
        submit_label("submit_label"),
        log_in("log_in"),
        live_boardcast_enter("live_boardcast_enter"),
        live_boardcast_quit("live_boardcast_quit"),
        slot_pageshow("slot_pageshow"),
        spin_slot("spin_slot"),
        assistance("assistance"),
        send_gift_during_threesome("send_gift_during_threesome"),
        click_leveltask("click_leveltask"),
        claim_leveltask_reward("claim_leveltask_reward"),
        lottery("lottery"),
        race_bet("race_bet"),
        click_cgTopRankIcon("click_cgTopRankIcon"),
        click_entranceIconList("click_entranceIconList"),
        click_feed_sub_tab("click_feed_sub_tab"),
        click_feed_label_filter("click_feed_label_filter"),
        click_feed_signInIcon("click_feed_signInIcon"),
        click_feed_buyVipIcon("click_feed_buyVipIcon"),
        click_cgProfile_loveDetail("click_cgProfile_loveDetail"),
        click_cgProfile_guard("click_cgProfile_guard"),
        click_cgProfile_rank("click_cgProfile_rank"),
        click_msg_love_girl("click_msg_love_girl"),
        click_msg_follow("click_msg_follow"),
        click_msg_likeMe("click_msg_likeMe"),
        click_msg_giftWall("click_msg_giftWall"),
        click_msg_callHistory("click_msg_callHistory"),
        click_msg_msgSetting("click_msg_msgSetting"),
        click_msg_detail_setting("click_msg_detail_setting"),
        click_msg_detail_assistGodCard("click_msg_detail_assistGodCard"),
        click_msg_detail_herWish("click_msg_detail_herWish"),
        click_msg_detail_loveDetail("click_msg_detail_loveDetail"),
        click_msg_detail_smsNotify("click_msg_detail_smsNotify"),
        click_msg_detail_msgFreeVip("click_msg_detail_msgFreeVip"),
        click_msg_detail_quickMsg("click_msg_detail_quickMsg"),
        live_broadcast_CGlink_enter("live_broadcast_CGlink_enter"),
        live_broadcast_CGlink_quit("live_broadcast_CGlink_quit"),
        live_broadcast_PK_enter("live_broadcast_PK_enter"),
        live_broadcast_PK_quit("live_broadcast_PK_quit"),
        click_coinEntrance("click_coinEntrance"),
        click_likeMeEntrance("click_likeMeEntrance"),
        click_likeMe_unlock("click_likeMe_unlock"),
        click_coin_showAll("click_coin_showAll"),
        click_cgProfile_priceTips("click_cgProfile_priceTips"),
        click_cgProfile_gift("click_cgProfile_gift"),
        VIP_pageShow("VIP_pageShow"),
        party_enter("party_enter"),
        party_quit("party_quit"),
        PropsDraw_pop("PropsDraw_pop"),
        click_PropsDraw("click_PropsDraw"),
        win_props("win_props"),
        use_props("use_props"),
        stay_Seat_party("stay_Seat_party"),
        click_use_luckyCoin("click_use_luckyCoin"),
        user_send_TreasureChest("user_send_TreasureChest"),
        click_TreasureChest("click_TreasureChest"),
        SignUp_TreasureChest("SignUp_TreasureChest"),
        win_TreasureChest("win_TreasureChest"),
        click_TreasureChest_sendGift("click_TreasureChest_sendGift"),

        click_fansChat_icon("click_fansChat_icon"),
        click_join_fansChat("click_join_fansChat"),
        join_fansChat_pageshow("join_fansChat_pageshow"),

        request_interface_failed("request_interface_failed"),
        click_gameIcon("click_gameIcon"),
        fans_chat_pageshow("fans_chat_pageshow"),
        fans_work_pageshow("fans_work_pageshow"),
        click_fans_work("click_fans_work"),
        click_unlockwork_guard("click_unlockwork_guard"),
        click_unlockwork_coins("click_unlockwork_coins"),
        click_TreasureChat("click_TreasureChat"),

        click_flying_comments("click_flying_comments"),
        block_flying_comments("block_flying_comments"),
        send_flying_comments("send_flying_comments"),
        download_picturevideo("download_picturevideo"),
        outfitStore_pageshow("outfitStore_pageshow"),
        myOutfit_pageshow("myOutfit_pageshow"),
        click_outfit_icon("click_outfit_icon"),
        click_outfit_buy("click_outfit_buy"),
        royalpass_pageshow("royalpass_pageshow"),
        royalpass_reward_claim("royalpass_reward_claim"),
        camouflage_pageshow("camouflage_pageshow"),
        trigger_camouflageApp("trigger_camouflageApp"),
        royalpass_unlock_pageshow("royalpass_unlock_pageshow"),

        add_game_coin("add_game_coin"),
        thirdParty_payment_pageshow("thirdParty_payment_pageshow"),
        click_recharge_on_thirdParty("click_recharge_on_thirdParty"),
        gift_panel_show("gift_panel_show"),

        click_splash_screen("click_splash_screen"),
        call_insufficient_coin_pop("call_insufficient_coin_pop"),
        click_recharge_on_call_pop("click_recharge_on_call_pop"),
        app_rating_trigger("app_rating_trigger"),
    }

    /**
     * Starts false. Until it is set, track only forwards the events accepted by shouldTrack, and
     * login does nothing.
     */
    var enabled: Boolean = false

    // Launch events and successful purchase-pop tasks are tracked even while disabled
    private fun shouldTrack(events: Events, params: JSONObject): Boolean {
        // The match is made on the str strings rather than on the enum constants, so the result
        // depends only on the event name.
        when (events.str) {
            Events.LAUNCH.str,
            Events.DeepLinkLaunch.str,
                -> return true

            // A TASK passes only when both its task name equals PURCHASE_POP's str and its result
            // equals the ResultKeys success value. For example, a PURCHASE_POP task with any other
            // result, or any other task with a success result, returns false and is dropped while
            // disabled. optString returns a string even for an absent or non-string key, so this
            // check does not throw.
            Events.TASK.str -> {
                if (params.optString(LogKeys.taskName()) == SensorsLogConst.Tasks.PURCHASE_POP.str &&
                    params.optString(LogKeys.taskResult()) == ResultKeys.getSuccess()
                ) {
                    return true
                }
                return false
            }

            else -> return false
        }
    }

    /**
     * Writes the shared properties straight into the caller's map and then sends that map. The
     * JSONObject is modified in place: the caller sees the extra keys afterwards, and any value it
     * had under one of these keys is overwritten. If neither enabled nor shouldTrack allows the
     * event, nothing is added and nothing is sent.
     */
    fun track(context: Context, events: Events, map: JSONObject) {
        // Because of short-circuiting, shouldTrack is evaluated only when enabled is false.
        if (enabled || shouldTrack(events, map)) {
            map.put(LogKeys.userType(), CommonConfig.getInstance().getUserType())
            map.put(LogKeys.registerTime(), CommonConfig.getInstance().getRegisterTime())
            map.put(LogKeys.vipLevel(), CommonConfig.getInstance().getVipLevel())
            // When getRoomStatusData returns null, campaignId and firstOpenAdsType fall back to an
            // empty string and rechargeMoney to 0. The same happens when the field itself is null,
            // so these keys are always present with a non-null value.
            map.put(
                LogKeys.campaignId(),
                CommonConfig.getInstance().getRoomStatusData()?.campaignId ?: "",
            )
            map.put(
                LogKeys.firstOpenAdsType(),
                CommonConfig.getInstance().getRoomStatusData()?.firstOpenAdsType ?: ""
            )
            map.put(
                LogKeys.payLevel(),
                CommonConfig.getInstance().getPayLevel(),
            )
            // Both hours are read when track runs, not when the event was reported. For
            // UiLogHandler callers, that is on its worker thread, some time after the report
            // method returned.
            map.put(LogKeys.currentHour(), TimeUtils.getCurrentHour())
            map.put(LogKeys.chinaHourOfDay(), TimeUtils.getChinaHourOfDay())
            map.put(LogKeys.coinBalance(), CommonConfig.getInstance().getCoins())
            map.put(LogKeys.userLevel(), CommonConfig.getInstance().getUserLevel())
            // getLocale may return null. language and country then become empty strings rather
            // than being left out.
            map.put(LogKeys.language(), SystemUtil.getLocale()?.language ?: "")
            map.put(LogKeys.country(), SystemUtil.getLocale()?.country ?: "")
            map.put(LogKeys.rechargeMoney(), CommonConfig.getInstance().getRoomStatusData()?.rechargeMoney ?: 0)
            // vipStatus goes through toString, so it is sent as a string whatever type
            // getVipStatus returns.
            map.put(LogKeys.vipStatus(), CommonConfig.getInstance().getVipStatus().toString())
            // The SDK instance is looked up from the given context on every call. It receives the
            // same map that now holds the common properties.
            SensorsDataAPI.sharedInstance(context).track(events.str, map)
        }
    }

    /**
     * Only checks enabled. Unlike track, there is no exception list, so the user id is never
     * linked while disabled.
     */
    fun login(context: Context, id: String) {
        if (enabled) {
            // The id is passed through unchanged. UiLogHandler's LoginTask supplies
            // ChannelInfo.getUserId() here.
            SensorsDataAPI.sharedInstance(context).login(id)
        }
    }
}
