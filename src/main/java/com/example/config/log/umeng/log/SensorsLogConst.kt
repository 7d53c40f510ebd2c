/*
 * Declares three enum vocabularies inside one singleton object: ClickAction and ClickElement
 * describe a click by what was done and on what, and Tasks names events, each with an explicit
 * string label. The file holds no logic, state or call order. Nothing here validates or combines
 * values, so any pairing of an action with an element is left to the callers.
 */
package com.example.config.log.umeng.log

object SensorsLogConst {

    /**
     * Its constants carry no fields, so a constant's only text is its Kotlin name. Renaming a
     * constant changes that text. Inserting one before others shifts the ordinal of every constant
     * after it.
     */
    enum class ClickAction {
        FAVORITE,
        SHARE,
        REPLY,
        CACHE,
        DEFINITION,
        FOLLOW,
        SETTINGS,
        LOGIN,
        LOGOUT,
        CHANGE_AVATAR,
        CHANGE_NICK_NAME,
        MUTE,
        UNMUTE,
        PLAY,
        CLOSE,
        REDIRECT,
        OPEN,
        SEARCH,
        SWITCH,
        EDIT,

        //编辑资料页
        EDIT_INFO,

        CANCEL,

        //清空搜索记录
        CLEAR,

        //发送信息
        SEND,

        LIKE,

        //播放器中进度
        SEEK,

        //播放器条目切换
        NEXT, BEFORE, PAUSE, RESUME, COMPLETE,

        //更多
        MORE,

        //选中
        SELECT,

        //全屏小屏切换
        FULL_SCREEN, SMALL_SCREEN,

        DELETE,
        CLEAN_ALL,

        //更多操作
        MORE_ACTION,

        BLOCK,
        UN_BLOCK,

        DONTLIKE,
        UNFOLLOW,

        //发现铃铛
        NOTIFICATION_BUBBLE,

        //飞吻挤眉弄眼搞笑
        SAYHI
    }

    /**
     * Like ClickAction, its constants have no payload, so name and ordinal are all they expose.
     * Their order matters only to code that reads ordinals.
     */
    enum class ClickElement {
        BUTTON, ICON, COVER, BACK, CARD, CARD_ELEMENT,
        INPUT_BOX,
        TEXT,
        TEXT_LINK,
        TAB,
        PROGRESS_BAR,
        LIST,
        VOLUME,

        //播放器暂停和播放按钮
        PLAYER_BUTTON,
        PLAYER_ICON,
        PLAYER_END_ICON,
        PLAYER,

        //头像
        AVATAR,

        //気泡

        BUBBLE
        /**
         * The semicolon closes the constant list. It is only required when members follow the
         * constants, and none do.
         */
        ;
    }

    /**
     * Each constant stores its label in str, which does not always match the constant name. Code
     * that reads str and code that reads name can therefore produce different text for the same
     * task.
     */
    enum class Tasks(val str: String) {
        LANDING_DURATION("landing_duration"),
        RED_ENVELOPE("red_envelope"),
        REQUEST_HOMETAB("request_hometab"),
        VIDEO_REQUEST_TIME("video_request_time"),
        HORIZONTAL_SLIDE("horizontal_slide"),
        AUTHOR_CALL_POP("author_call_pop"),
        VERTICAL_SLIDE("vertical_slide"),
        PURCHASE("purchase"),
        CONFIRM_PURCHASE("confirm_purchase"),
        /**
         * The constant name and its str differ here: str is "debug_purchase", while name is
         * DEBUY_PURCHASE.
         */
        DEBUY_PURCHASE("debug_purchase"),
        AREA_POP("area_pop"),
        /**
         * This is a lower-case name with a capitalized str "Settings". Both differ from
         * SETTING_STATE's "settings_state".
         */
        settings("Settings"),
        REQUEST_PRODUCT_INFORMATION("request_product_information"),
        /**
         * Unlike most entries, the string here is upper-case and equal to the constant name.
         */
        UPLOAD_MEDIA_FAILED("UPLOAD_MEDIA_FAILED"),
        REQUEST_PLAYURL("request_playurl"),
        AD_REQUEST_TIME("ad_request_time"),
        PURCHASE_POP("purchase_pop"),
        PURCHASE_PAY_CHANNEL_CLICK("purchase_pay_channel_click"),
        PURCHASE_PAY_CHANNEL_SELECT("purchase_pay_channel_select"),
        CRASH("crash"),
        VIDEO_CHAT_START("video_chat_start"),
        VIDEO_CHAT_END("video_chat_end"),
        VIDEO_CHAT_CALL_CONNECTING("video_chat_call_connecting"),
        AUTHOR_BUSY_POP("author_busy_pop"),
        VIDEO_CHAT_CALL_START("video_chat_call_start"),
        VIDEO_CHAT_CALL_END("video_chat_call_end"),
        /**
         * The label keeps a capital X in "matchX", so the labels are not all lower-case.
         */
        VIDEO_MATCHX_CALL_START("video_matchX_call_start"),
        VIDEO_MATCHX_CALL_END("video_matchX_call_end"),
        TIMES_RUN_OUT_POP("times_run_out_pop"),
        REQUEST_CONFIG("request_config"),
        REQUEST_GIRL_LIST("request_girl_list"),
        HISTORY_MATCH_POPU("history_match_popu"),
        SLIDE("slide"),
        UNLOCK_MORE_WORKS_POP("unlock_more_works_pop"),
        STOP_CONNECTING_POP("stop_connecting_pop"),
        CHATGIRL_RATING("chatGirl_rating"),
        CHAT("chat"),
        BET_WELCOME_POP("bet_welcome_pop"),
        ADCONFIG_REQUEST_TIME("adconfig_request_time"),
        ITS_A_MATCH_POP("its_a_match_pop"),
        PLAYER("player"),
        REQUEST_TIME_LOG("request_time_log"),
        REQUEST_PERMISSION("request_permission"),
        POP_UP_BUY("pop_up_buy"),
        DOWNLOAD_FAILED("download_failed"),
        PLAYER_NEW("player_new"),
        VIDEO_MACTH_CONNECTING("video_macth_connecting"),
        SWITCH_NEW("switch_new"),
        PLAY_STATUS("play_status"),
        DOWNLOAD("download"),
        WAITING_TIME("waiting_time"),
        PLAYER_CHANGE_DECODER("player_change_decoder"),
        MARKET_GRADE_GUIDE("market_grade_guide"),
        REGULAR_NOTIFICATION("regular_notification"),
        IRREGULAR_NOTIFICATION("irregular_notification"),
        SHOW_NOTIFICATION("show_notification"),
        VIDEO_ASYNC_DESTROY_TIME("video_async_destroy_time"),
        VIDEO_DOWNLOAD("video_download"),
        SEND_AD_TRACK("send_ad_track"),
        LOGIN("login"),
        FEEDBACK("feedback"),
        CONTRIBUTE("contribute"),
        /**
         * The constant name is singular, but str is the plural "settings_state".
         */
        SETTING_STATE("settings_state"),
        API_REQUEST_TIME("api_request_time"),
        VIDEO_REQUEST_ERROR("video_request_error"),
        JOB_SERVICE_START("job_service_start"),
        LOCAL_DNS_LOOK_UP_ERROR("local_dns_look_up_error"),
        CAPTION_PARSE_ERROR("caption_parse_error"),
        SWITCH("switch"),
        REFRESH_SELECTED_NOTIFICATION("refresh_selected_notification"),
        CLICK_REFRESH_SELECTED_NOTIFICATION("click_refresh_selected_notification"),
        MANUAL_REFRESH("manual_refresh"),
        DISCOVERY_BUBBLE("discovery_bubble"),
        NOTIFICATION_BUBBLE("notification_bubble"),
        LEAVE_ROOM("leave_room"),
        INFO("info"),
        ZEGO("zego"),
        /**
         * From this entry to the end, the names are written in the same lower-case form as their
         * strings, so name and str return identical text.
         */
        limited_time_offer_pop("limited_time_offer_pop"),
        load("load"),
        consumption("consumption"),
        submit_freecall_feedback("submit_freecall_feedback"),
        goods_not_exist("goods_not_exist"),
        special_offer_pageshow("special_offer_pageshow"),
        threesome_call_start("threesome_call_start"),
        /**
         * This is the last constant, so no trailing semicolon is needed because the enum declares
         * no further members.
         */
        threesome_call_end("threesome_call_end")
    }
}
