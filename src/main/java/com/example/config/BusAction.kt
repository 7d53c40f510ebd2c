/*
 * Holds a flat set of string constants, each a key that names one action by its text, all kept in
 * the companion object of an otherwise empty Serializable class. Code that sends an action and
 * code that reacts to it are meant to share one of these constants, so two constants act as the
 * same key exactly when their strings are equal. Each is a const val, so its literal is copied
 * into every caller at compile time, and a changed value reaches only code compiled again against
 * it. Most values repeat their own name, but some are short strings unrelated to it, and some are
 * lower case.
 */
package com.example.config

import java.io.Serializable

/**
 * BusAction declares no properties and no constructor parameters, so a serialized instance carries
 * no data of its own; the constants sit in the companion object, which is static to the class and
 * is not written out with an instance.
 */
class BusAction : Serializable {

    /**
     * Each const val here is also compiled to a public static final String field on BusAction
     * itself, so Java code reads it as BusAction.LOAD without going through Companion. A const val
     * only accepts a compile-time constant initializer, and every initializer below is a plain
     * string literal.
     */
    companion object {

        /**
         * The value is lower case while the name is upper case, and String equality is
         * case-sensitive: "load" == LOAD is true, but "LOAD" == LOAD is false, so a key typed out
         * from the name will not match.
         */
        const val LOAD = "load"

        /**
         * From here on most values spell out their own identifier exactly, so a value seen at run
         * time can be traced to its constant by searching for the same text as a name; that
         * shortcut fails for the constants whose value differs from the name.
         */
        const val HIDE_LINE = "HIDE_LINE"

        const val SHOW_TAB = "SHOW_TAB"

        /**
         * SHOW_RATE and SHOW_RATE_US further down are distinct keys; "SHOW_RATE" is a prefix of
         * "SHOW_RATE_US", but wherever actions are compared with ==, an action sent under one is
         * not equal to the other.
         */
        const val SHOW_RATE = "SHOW_RATE"
        const val REMAIN_CHAT_TIME = "REMAIN_CHAT_TIME"

        /**
         * REMAIN_MSG_TIME and REMAIN_MSG_TIME_TIP differ only by a suffix and, like
         * REMAIN_CHAT_TIME above, are separate keys that each need their own branch wherever
         * actions are matched by equality.
         */
        const val REMAIN_MSG_TIME = "REMAIN_MSG_TIME"

        const val REMAIN_MSG_TIME_TIP = "REMAIN_MSG_TIME_TIP"

        /**
         * The CHAT_LIST_ prefix is only part of the text; nothing in this object groups these
         * keys, so code that wants to react to all of them has to name each one.
         */
        const val CHAT_LIST_OPEN_LIVE_ROOM = "CHAT_LIST_OPEN_LIVE_ROOM"

        const val CHAT_LIST_UPDATE_MSG_LIST = "CHAT_LIST_UPDATE_MSG_LIST"

        const val CHAT_LIST_UPDATE_LIVE_LIST = "CHAT_LIST_UPDATE_LIVE_LIST"

        const val CHAT_LIST_SHOW_NO_DATA = "CHAT_LIST_SHOW_NO_DATA"

        const val CHAT_LIST_CHAT_MODULE = "CHAT_LIST_CHAT_MODULE"

        const val CONSUME_LIVE_COIN = "CONSUME_LIVE_COIN"


        const val CALL_HISTORY_NOTIFICATION = "CALL_HISTORY_NOTIFICATION"

        const val AD_IS_INITIALIZATION = "AD_IS_INITIALIZATION"

        /**
         * PlayerRenderVideoFirstFrame and PlayerStateUpdate use mixed case in both name and value,
         * and each value matches its name letter for letter, including case.
         */
        const val PlayerRenderVideoFirstFrame = "PlayerRenderVideoFirstFrame"
        const val PlayerStateUpdate = "PlayerStateUpdate"

        const val UPDATE_POP_GIRL_ICON = "UPDATE_POP_GIRL_ICON"

        const val UPDATE_CANCEL_GIFT = "UPDATE_CANCEL_GIFT"

        const val UPDATE_EDIT_PROFILE = "UPDATE_EDIT_PROFILE"

        /**
         * 更新未读消息
         */
        const val UPDATE_UNREAD = "UPDATE_UNREAD"

        /**
         * The value here does not repeat the name, so anything that prints or stores the action
         * shows the literal rather than UPDATE_NAME_ICON; find its uses through the constant, not
         * by searching for the name as text. The same applies to each constant below whose value
         * differs from its identifier.
         */
        const val UPDATE_NAME_ICON = "sdfsf"

        const val UPDATE_REWARD_TASK = "fwvs"

        const val ANIMATE = "ANIMATE"

        const val LOW_PRICE_VIP_CHANGE = "LOW_PRICE_VIP_CHANGE"

        /**
         * COIN_PAUSE and COIN_RESUME have different literals, so under == the two never match each
         * other, though neither literal shows which is which; refer to them only through the
         * constants.
         */
        const val COIN_PAUSE = "fsfs"

        const val COIN_RESUME = "sdfwfwf"

        /**
         * CHECK_ANIMATE is a separate key from ANIMATE above; its value shares no text with
         * "ANIMATE", so a comparison against ANIMATE never catches it.
         */
        const val CHECK_ANIMATE = "wfdgsd"

        const val HIDE_CHECK = "wfsgds"

        /**
         * JUMP is its own key and is unrelated to the names that end in _JUMP, such as
         * CP_SPACE_JUMP or EDIT_PROFILE_JUMP, whose values are their full names.
         */
        const val JUMP = "wvsds"

        const val SHAKE_WALLET = "wwrts"

        /**
         * A new constant must not reuse one of these short literals: a new key given the value
         * "wer23" would be equal to UPDATE_COINS, and the compiler would not object because it
         * checks for repeated names, not repeated values.
         */
        const val UPDATE_COINS = "wer23"

        const val HIDE_COIN = "cwffsfs"

        const val SHOW_FOLLOW_ANIMATION = "wfdcs"


        /**
         * 分享钱包
         */
        const val SHARE_WALLET_GO = "sgws"

        /**
         * UPDATE_REWARD_DOT is a different key from REFRESH_REWARD_TASK_RED_DOT and
         * UPDATE_BACK_PACK_RED_DOT further down; each dot update travels under its own string.
         */
        const val UPDATE_REWARD_DOT = "UPDATE_REWARD_DOT"

        const val CP_SPACE_SOUND_PAUSE = "CP_SPACE_SOUND_PAUSE"

        const val UPDATE_CARD_USED = "UPDATE_CARD_USED"

        /**
         * SHOW_WALLET and SHAKE_WALLET above share only the word WALLET in their names; their
         * values have no common text, so nothing in the strings ties the two together.
         */
        const val SHOW_WALLET = "sfwvsd"

        const val SHOW_SUCCESS = "SHOW_SUCCESS"

        /**
         * BACKPACK_REFRESH_SUCCESS and BACKPACK_REFRESH further down are separate keys; the text
         * "BACKPACK_REFRESH" equals only the latter.
         */
        const val BACKPACK_REFRESH_SUCCESS = "BACKPACK_REFRESH_SUCCESS"

        /**
         * 启动背包界面
         */
        const val START_BACKPACK_AUTHOR_LIST_ACTIVITY = "START_BACKPACK_AUTHOR_LIST_ACTIVITY"

        /**
         * 预加载webView
         */
        const val PRE_LOAD_WEB_URL = "PRE_LOAD_WEB_URL"

        /**
         * 预加载payermax Url
         */
        const val PRE_LOAD_PAYERMAX_URL = "PRE_LOAD_PAYERMAX_URL"

        const val START_FREE_OR_DISCOUNT = "START_FREE_OR_DISCOUNT"

        const val NEW_EXPIRE_TIME = "NEW_EXPIRE_TIME"

        const val HAS_BUY_SPECIAL = "HAS_BUY_SPECIAL"

        /**
         * 不存在Special数据
         */
        const val NotExit_SPECIAL = "NotExit_SPECIAL"

        /**
         * 购买商品成功的时候
         */
        const val BUY_PRODUCT_SUCCESS = "BUY_PRODUCT_SUCCESS"

        /**
         * 商品列表更新了额通知
         */
        const val PRODUCT_UPDATE = "PRODUCT_UPDATE"

        /**
         * SPECIAL_UPDATE, PRODUCT_UPDATE and HAS_BUY_SPECIAL are separate keys; where actions are
         * matched by equality, a change that concerns several of them has to be sent under each
         * key it should reach.
         */
        const val SPECIAL_UPDATE = "SPECIAL_UPDATE"

        const val CHARGE_VIP = "CHARGE_VIP"

        const val CHARGE_RANK_JUMP = "CHARGE_RANK_JUMP"


        const val SHOW_FREE_TIMES_FINISH = "SHOW_FREE_TIMES_FINISH"


        /**
         * 更新点币礼包的购买的价格
         */

        const val GP_COINS_PRICE_UPDATE = "GP_COINS_PRICE_UPDATE"

        /**
         * 更新VIP礼包的购买的价格
         */

        const val GP_VIP_PRICE_UPDATE = "GP_VIP_PRICE_UPDATE"

        /**
         * 更新高价包进入价格
         */

        const val GP_PACKAGE_PRICE_UPDATE = "GP_PACKAGE_PRICE_UPDATE"


        /**
         * The value repeats the identifier's spelling exactly; renaming the identifier in Kotlin
         * leaves the value untouched, while editing the value changes the key that every caller
         * compares against once they are recompiled.
         */
        const val CALCULATE_MSG_ADN_LIKE = "CALCULATE_MSG_ADN_LIKE"

        /**
         * 更新点金余额
         */
        const val UPDATE_LUCKY_COINS = "UPDATE_LUCKY_COINS"

        /**
         * 更新未读消息
         */
        const val UPDATE_MSG_UNREAD = "UPDATE_MSG_UNREAD"

        /**
         * 更新群聊未读消息
         */
        const val UPDATE_GROUP_CHAT_NUM = "UPDATE_GROUP_CHAT_NUM"

        /**
         * 更新消息列表数据
         */
        const val UPDATE_MSG_LIST_DATA = "UPDATE_MSG_LIST_DATA"

        /**
         * 更新向我喜欢的
         */
        const val UPDATE_LKME_UNREAD = "UPDATE_LKME_UNREAD"

        /**
         * 释放引擎
         */
        const val DESTROY_ENGINE = "DESTROY_ENGINE"

        /**
         * The value is the name followed by extra letters, so the plain text "LEAVE_ROOM" does not
         * equal this key; it is also distinct from LEAVE_LIVE_ROOM further down.
         */
        const val LEAVE_ROOM = "LEAVE_ROOMsss"

        const val UPDATE_PROGRESS = "UPDATE_PROGRESS"

        /**
         * POP_PAGE_INDEX, POP_PAGE_SCROLL, POP_PAGE_CHANGE and POP_PAGE_TYPE share a prefix but
         * are four independent keys under equality.
         */
        const val POP_PAGE_INDEX = "POP_PAGE_INDEX"

        const val POP_PAGE_SCROLL = "POP_PAGE_SCROLL"

        const val POP_PAGE_CHANGE = "POP_PAGE_CHANGE"

        const val POP_PAGE_TYPE = "POP_PAGE_TYPE"

        const val HIDE_POPUP = "HIDE_POPUP"


        const val UPDATE_MATCH_LEFT_COUNT = "UPDATE_MATCH_LEFT_COUNT"

        /**
         * LOAD_MSG_LIST differs from UPDATE_MSG_LIST_DATA, REFRESH_MSG_LIST and
         * UPDATE_MSG_LIST_ITEM elsewhere in this object; each is its own string.
         */
        const val LOAD_MSG_LIST = "LOAD_MSG_LIST"

        const val SHOW_LIKE = "SHOW_LIKE"

        const val LEAVE_LIVE_ROOM = "LEAVE_LIVE_ROOM"

        const val SHOW_FORYOU = "SHOW_FORYOU"

        const val SHOW_TAB_SWIPE = "SHOW_TAB_SWIPE"

        /**
         * SHOW_FOLLOW's value is unrelated to its name, unlike its neighbours SHOW_FORYOU and
         * SHOW_HOT_GIRL, whose values are their names; it is also distinct from
         * SHOW_FOLLOW_ANIMATION and LOAD_FOLLOW_TAB.
         */
        const val SHOW_FOLLOW = "svww"

        const val SHOW_HOT_GIRL = "SHOW_HOT_GIRL"

        const val OPEN_PLAY_VIDEO = "OPEN_PLAY_VIDEO"

        const val OPEN_LIVE_ROOM_DETAIL_CHAT = "OPEN_LIVE_ROOM_DETAIL_CHAT"

        const val OPEN_GROUP_LIST_ACTIVITY = "OPEN_GROUP_LIST_ACTIVITY"

        const val SHOW_INPUTING_STATUS = "SHOW_INPUTING_STATUS"


        /**
         * 通知退出群聊
         */
        const val QUIT_GROUP_CHAT = "QUIT_GROUP_CHAT"

        /**
         * loadLatestMessage
         */
        const val LOAD_LATEST_MSG = "LOAD_LATEST_MSG"

        /**
         * resetChatList
         */
        const val RESET_LIVE_CHAT_LIST = "RESET_LIVE_CHAT_LIST"


        /**
         * 向我喜欢
         */
        const val TO_LIKE_ME = "TO_LIKE_ME"

        const val TO_SPIN = "TO_SPIN"

        const val TO_COIN_LOG = "TO_COIN_LOG"

        const val BUY_COINS_SELECT_ITEM = "BUY_COINS_SELECT_ITEM"

        const val BUY_VIP_SELECT_ITEM = "BUY_VIP_SELECT_ITEM"


        const val REFRESHING_CANCEL = "REFRESHING_CANCEL"

        /**
         * 购物袋更新
         */
        const val UPDATE_BACK_PACK_ENTRANCE = "UPDATE_BACK_PACK_ENTRANCE"


        /**
         * 购物袋更新
         */
        const val UPDATE_BACK_PACK_ENTRANCE_NEW = "UPDATE_BACK_PACK_ENTRANCE_NEW"

        /**
         * 礼物面板更新
         */
        const val UPDATE_GIFT_PAN_GUARD_STATUS = "UPDATE_GIFT_PAN_GUARD_STATUS"

        /**
         * AIPHoto更新
         */
        const val UPDATE_AI_PHOTO = "UPDATE_AI_PHOTO"

        const val SWIPE_CARD_FRAGMENT_VISIABLE_CHANGE = "SWIPE_CARD_FRAGMENT_VISIABLE_CHANGE"

        /**
         * AIPHoto入口更新
         */
        const val UPDATE_AIPHOTO_ENTRANCE = "UPDATE_AIPHOTO_ENTRANCE"


        const val UPDATE_MY_OUTFIT_LIST = "UPDATE_MY_OUTFIT_LIST"

        const val LUCKY_GIFT_SHOW_COMBO = "LUCKY_GIFT_SHOW_COMBO"

        const val CLOSE_MATCH = "CLOSE_MATCH"

        const val FOLLOW_EVENT = "FOLLOW_EVENT"

        const val UPDATE_LIVE_RANK_INDEX = "UPDATE_LIVE_RANK_INDEX"

        /**
         * 购物袋更新
         */
        const val BACKPACK_REFRESH = "BACKPACK_REFRESH"

        const val SWITCH_PAGE = "SWITCH_PAGE"


        const val SWITCH_LIVE_TAB = "SWITCH_LIVE_TAB"


        /**
         * 刷新 首页的tab
         */
        const val REFRESH_HOME_TAB = "REFRESH_HOME_TAB"


        /**
         * 刷新 直播的tab
         */
        const val REFRESH_LIVE_TAB = "REFRESH_LIVE_TAB"


        const val LIKE_GIRL = "LIKE_GIRL"

        /**
         * NATIVE_AD_SUCCESS
         */
        const val NATIVE_AD_SUCCESS = "NATIVE_AD_SUCCESS"

        /**
         * SPLASH_AD_LOADED
         */
        const val SPLASH_AD_LOADED = "SPLASH_AD_LOADED"

        /**
         * VERTICAL_FULL_AD
         */
        const val VERTICAL_FULL_AD = "VERTICAL_FULL_AD"

        /**
         * CP_SPACE_JUMP
         */
        const val CP_SPACE_JUMP = "CP_SPACE_JUMP"

        /**
         * LIVE_GIFT_BOX_SHOW_DOT
         */
        const val LIVE_GIFT_BOX_SHOW_DOT = "LIVE_GIFT_BOX_SHOW_DOT"


        /**
         * LUCKY_ENTRANCE_UPDATE
         */

        const val LUCKY_ENTRANCE_UPDATE = "LUCKY_ENTRANCE_UPDATE"

        /**
         * 点金更新数据
         */
        const val UPDATE_LUCKY_BOX_STATUS = "UPDATE_LUCKY_BOX_STATUS"

        /**
         * UPDATE_LIVE_ROOM_PK_DATA_TIME, UPDATE_LIVE_ROOM_PK_DATA below and
         * UPDATE_LIVE_ROOM_PK_DATA_PROGRESS near the end begin with the same text but are three
         * separate keys; == keeps them apart, while a prefix test on "UPDATE_LIVE_ROOM_PK_DATA"
         * would match all three.
         */
        const val UPDATE_LIVE_ROOM_PK_DATA_TIME = "UPDATE_LIVE_ROOM_PK_DATA_TIME"

        const val UPDATE_CURRENT_LIVE_PK_RANK = "UPDATE_CURRENT_LIVE_PK_RANK"

        const val UPDATE_CURRENT_LIVE_PK_POINTS_RANK = "UPDATE_CURRENT_LIVE_PK_POINTS_RANK"

        const val UPDATE_LIVE_ROOM_STATUS = "UPDATE_LIVE_ROOM_STATUS"

        /**
         * UPDATE_LIVE_ROOM_PK_CARD and UPDATE_PK_CARD near the end have different values, so under
         * == one never equals the other.
         */
        const val UPDATE_LIVE_ROOM_PK_CARD = "UPDATE_LIVE_ROOM_PK_CARD"

        const val UPDATE_SLOT_GAME_POOL_SIZE = "UPDATE_SLOT_GAME_POOL_SIZE"

        const val UPDATE_LIVE_ROOM_PK_DATA = "UPDATE_LIVE_ROOM_PK_DATA"


        const val UPDATE_LIVE_USER_LIST = "UPDATE_LIVE_USER_LIST"

        const val UPDATE_AREA_LIST = "UPDATE_AREA_LIST"

        /**
         * 向我喜欢
         */
        const val UPDATE_LIKEME_LIST = "UPDATE_LIKEME_LIST"

        const val UPDATE_SUBSCRIBED_LIST = "UPDATE_SUBSCRIBED_LIST"

        /**
         * 向我喜欢
         */
        const val UPDATE_LIKEME_LIST_ERROR = "UPDATE_LIKEME_LIST_ERROR"

        /**
         * PROFILE_VIP_POPU
         */
        const val PROFILE_VIP_POPU = "PROFILE_VIP_POPU"

        /**
         * OPEN_OUTFIT_STORE
         */
        const val OPEN_OUTFIT_STORE = "OPEN_OUTFIT_STORE"

        /**
         * UPDATE_FANS_CONTENTS_BUY_GUARD_SUCCESS
         */
        const val UPDATE_FANS_CONTENTS_BUY_GUARD_SUCCESS =
            "UPDATE_FANS_CONTENTS_BUY_GUARD_SUCCESS"

        /**
         * The initializer continues on the next line, but it is one literal, so the value is
         * exactly the name text with no line break or spaces added.
         */
        const val UPDATE_UNLOCK_FANS_CONTENTS_SUCCESS =
            "UPDATE_UNLOCK_FANS_CONTENTS_SUCCESS"

        /**
         * OPEN_FANS_CONTENT_ACTIVITY
         */
        const val OPEN_FANS_CONTENT_ACTIVITY = "OPEN_FANS_CONTENT_ACTIVITY"

        /**
         * CLOSE_GIRL_RANK_JUMP
         */
        const val CLOSE_GIRL_RANK_JUMP = "CLOSE_GIRL_RANK_JUMP"

        /**
         * SEND_LUCKY_GIFT_SUCCESS
         */
        const val SEND_LUCKY_GIFT_SUCCESS = "SEND_LUCKY_GIFT_SUCCESS"

        /**
         * SHOW_RATE_US
         */
        const val SHOW_RATE_US = "SHOW_RATE_US"

        /**
         * LIVE_ROOM_AT_USER
         */
        const val LIVE_ROOM_AT_USER = "LIVE_ROOM_AT_USER"

        /**
         * LUCKY_NOTIFY
         */
        const val LUCKY_NOTIFY = "LUCKY_NOTIFY"

        /**
         * NOTIFY_APP_BACKGROUND
         */
        const val NOTIFY_APP_BACKGROUND = "NOTIFY_APP_BACKGROUND"

        /**
         * NOTIFY_APP_FOREGROUNDED_RESUME
         */
        const val NOTIFY_APP_FOREGROUNDED_RESUME = "NOTIFY_APP_FOREGROUNDED_RESUME"

        /**
         * NETWORK_CHANGE
         */
        const val NETWORK_CHANGE = "NETWORK_CHANGE"

        /**
         * lINK CILCK
         */
        const val JS_LINK_CLICK = "JS_LINK_CLICK"

        /**
         * JS_BUY_POP, JS_GP_BUY_COINS and JS_GP_BUY_VIP are separate from SHOW_BUY_POP,
         * BUY_COINS_SELECT_ITEM and BUY_VIP_SELECT_ITEM; the JS_ prefix is part of each value, not
         * a separate tag.
         */
        const val JS_BUY_POP = "JS_BUY_POP"

        const val JS_GP_BUY_COINS = "JS_GP_BUY_COINS"

        const val JS_GP_BUY_VIP = "JS_GP_BUY_VIP"

        /**
         * CLOSE WEB
         */
        const val JS_CLOSE_WEB_PAGE = "JS_CLOSE_WEB_PAGE"

        /**
         * SEND_CP_NICKNAME_MSG
         */
        const val SEND_CP_NICKNAME_MSG = "SEND_CP_NICKNAME_MSG"

        /**
         * GP_SUB_VIP_PRICE_UPDATE
         */
        const val GP_SUB_VIP_PRICE_UPDATE = "GP_SUB_VIP_PRICE_UPDATE"

        /**
         * UPDATE_PK_BONUS_TIPS
         */
        const val UPDATE_PK_BONUS_TIPS = "UPDATE_PK_BONUS_TIPS"

        /**
         * OPEN_PREVIEW_OUTFIT
         */
        const val OPEN_PREVIEW_OUTFIT = "OPEN_PREVIEW_OUTFIT"

        /**
         * PUSH_NOTIFICATION
         */
        const val PUSH_NOTIFICATION = "PUSH_NOTIFICATION"

        /**
         * CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE
         */
        const val CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE = "CLOSE_LIVE_ROOM_PICTURE_IN_PICTURE"

        /**
         * OPEN_NEW_LUCKY_GIFT
         */
        const val OPEN_NEW_LUCKY_GIFT = "OPEN_NEW_LUCKY_GIFT"

        const val OPEN_LIVE_ACTIVITY = "OPEN_LIVE_ACTIVITY"


        /**
         * GAME_BIG_AWARD_NOTICE
         */
        const val GAME_BIG_AWARD_NOTICE = "GAME_BIG_AWARD_NOTICE"

        const val UPDATE_PACKAGE = "UPDATE_PACKAGE"

        const val SHOW_FREE_CALL_POP = "SHOW_FREE_CALL_POP"

        const val MATCH_SWITCH_NEXT = "MATCH_SWITCH_NEXT"

        const val PUSH_COIN_NUMBER = "PUSH_COIN_NUMBER"

        /**
         * PUSH_NOTIFICATION_MESSAGE_LIST, PUSH_NOTIFICATION_INDEX_TAB and
         * PUSH_NOTIFICATION_PROFILE each extend the text of PUSH_NOTIFICATION above, yet equality
         * with "PUSH_NOTIFICATION" holds for none of them.
         */
        const val PUSH_NOTIFICATION_MESSAGE_LIST = "PUSH_NOTIFICATION_MESSAGE_LIST"

        const val PUSH_NOTIFICATION_INDEX_TAB = "PUSH_NOTIFICATION_INDEX_TAB"

        const val PUSH_NOTIFICATION_PROFILE = "PUSH_NOTIFICATION_PROFILE"

        const val PUSH_PHONE_NUMBER = "PUSH_PHONE_NUMBER"

        /**
         * BIND_PHONE_NUMBER and PUSH_PHONE_NUMBER differ in their first word, so they are two
         * distinct keys.
         */
        const val BIND_PHONE_NUMBER = "BIND_PHONE_NUMBER"

        /**
         * BIG_GIFT_NOTIFY
         */
        const val BIG_GIFT_NOTIFY = "BIG_GIFT_NOTIFY"

        /**
         * TIGER_JACKPOT_NOTIFY
         */
        const val TIGER_JACKPOT_NOTIFY = "TIGER_JACKPOT_NOTIFY"

        /**
         * POPUP_EASY_NEW_HEIGHT
         */
        const val POPUP_EASY_NEW_HEIGHT = "POPUP_EASY_NEW_HEIGHT"

        /**
         * REFRESH_MSG_LIST
         */
        const val REFRESH_MSG_LIST = "REFRESH_MSG_LIST"

        /**
         * REPORT_AUTHOR
         */
        const val REPORT_AUTHOR = "REPORT_AUTHOR"

        /**
         * REPORT_CHILD_AUTHOR
         */
        const val REPORT_CHILD_AUTHOR = "REPORT_CHILD_AUTHOR"

        /**
         * REPORT_SQUARE
         */
        const val REPORT_SQUARE = "REPORT_SQUARE"

        /**
         * DELETE_SQUARE
         */
        const val DELETE_SQUARE = "DELETE_SQUARE"

        /**
         * SQUARE_REFRESH
         */
        const val SQUARE_REFRESH = "SQUARE_REFRESH"

        /**
         * UPDATE_SQUARE_BANNER
         */
        const val UPDATE_SQUARE_BANNER = "UPDATE_SQUARE_BANNER"

        /**
         * COMBO_LUCKY_GIFT
         */
        const val COMBO_LUCKY_GIFT = "COMBO_LUCKY_GIFT"

        /**
         * BUY_EASY_POP_DESTROY
         */
        const val BUY_EASY_POP_DESTROY = "BUY_EASY_POP_DESTROY"

        const val BUY_POP_BUY_BTN_CLICK = "BUY_POP_BUY_BTN_CLICK"

        /**
         * FRESH COIN
         */
        const val SHOW_FRESH_COIN = "SHOW_FRESH_COIN"

        /**
         * REPORT_COMMENT_ONE
         */
        const val REPORT_COMMENT_ONE = "REPORT_COMMENT_ONE"

        /**
         * REPORT_COMMENT_TWO
         */
        const val REPORT_COMMENT_TWO = "REPORT_COMMENT_TWO"

        /**
         * JUMP_MOMENT_DETAIL
         */
        const val JUMP_MOMENT_DETAIL = "JUMP_MOMENT_DETAIL"

        /**
         * START_MOMENTS_ACTIVITY
         */
        const val START_MOMENTS_ACTIVITY = "START_MOMENTS_ACTIVITY"

        /**
         * DELETE_BACKPACK_ITEM
         */
        const val DELETE_BACKPACK_ITEM = "DELETE_BACKPACK_ITEM"

        /**
         * ADMIN_NOTIFY_UDID_CHANGE
         */
        const val ADMIN_NOTIFY_UDID_CHANGE = "ADMIN_NOTIFY_UDID_CHANGE"

        /**
         * ADMIN_NOTIFY_MSG_INDEX
         */
        const val ADMIN_NOTIFY_MSG_INDEX = "ADMIN_NOTIFY_MSG_INDEX"

        /**
         * MEET_TAB_CHAMGE
         */
        const val MEET_TAB_CHAMGE = "MEET_TAB_CHAMGE"

        /**
         * SHOW_TIGER, HOME_SHOW_TIGER and HOME_CLOSE_TIGER are three separate values; showing and
         * closing use different keys, and the two show keys are not equal to each other.
         */
        const val SHOW_TIGER = "SHOW_TIGER"

        const val SHOW_LEVEL_TASK = "SHOW_LEVEL_TASK"

        const val ClOSE_AUDIENCE_DISALOG = "ClOSE_AUDIENCE_DISALOG"

        const val SHOW_DRAW_LAYOUT = "SHOW_DRAW_LAYOUT"

        /**
         * DAIYLY_CHECK
         */
        const val DAIYLY_CHECK = "DAIYLY_CHECK"

        const val SHOW_LEVEL_HOME = "SHOW_LEVEL_HOME"

        /**
         * WEB_NOT_NET
         */
        const val WEB_NOT_NET = "WEB_NOT_NET"

        /**
         * WEB_LOAD_COMPLETE
         */
        const val WEB_LOAD_COMPLETE = "WEB_LOAD_COMPLETE"

        const val TO_PERSONAL_INFO = "TO_PERSONAL_INFO"

        /**
         * SHOW_LANDING_GG_AD
         */
        const val SHOW_LANDING_GG_AD = "2fs2"


        /**
         * SHOW_DIALOG_SIGN_IN
         */
        const val SHOW_DIALOG_SIGN_IN = "SHOW_DIALOG_SIGN_IN"

        /**
         * REFRESH_SGDSGSD
         */
        const val REFRESH_SGDSGSD = "REFRESH_SGDSGSD"

        const val SHOW_AUTHOR_AD = "SHOW_AUTHOR_AD"

        /**
         * RANK_TO_VIDEO_CALL
         */
        const val RANK_TO_VIDEO_CALL = "RANK_TO_VIDEO_CALL"

        /**
         * 设置跳转到消息列表界面
         */
        const val SHOW_MSG_LIST = "SHOW_MSG_LIST"




        /**
         * 设置跳转到消息列表则面
         */
        const val SHOW_MSG_LIST_IN_MSG = "SHOW_MSG_LIST_IN_MSG"

        /**
         * 设置跳转到我喜欢我的列表
         */
        const val SHOW_MSG_LIKE_ME_LIST = "SHOW_MSG_LIKE_ME_LIST"

        const val SHOW_GIFT_PAN = "SHOW_GIFT_PAN"

        const val NAVIGATE_TO_LOGIN_INFO = "NAVIGATE_TO_LOGIN_INFO"

        /**
         * privilegeUpsrade
         */
        const val PRIVILEGE_UPGRADE = "PRIVILEGE_UPGRADE"

        /**
         * SHARE_TASK
         */
        const val SHARE_TASK = "sharetask"

        /**
         * Like SHARE_TASK just above, this value is lower case and drops the underscore, so the
         * text "WHATH_TASK" is not equal to it.
         */
        const val WHATH_TASK = "whattask"

        const val SHOW_BLOCK_LIST_ACTIVITY = "SHOW_BLOCK_LIST_ACTIVITY"


        /**
         * NEW_MESSAGE_AUTHOR_ID
         */
        const val NEW_MESSAGE_AUTHOR_ID = "NEW_MESSAGE_AUTHOR_ID"

        /**
         * SHOW_NEW_APP_TRANSFER_POP
         */
        const val SHOW_NEW_APP_TRANSFER_POP = "SHOW_NEW_APP_TRANSFER_POP"

        const val UNLOCK_GIRL = "UNLOCK_GIRL"

        const val NEW_GIRL_INFO = "NEW_GIRL_INFO"

        const val NEXT_LIVE_ROOM_WITH_GIRL_INFO = "NEXT_LIVE_ROOM_WITH_GIRL_INFO"

        /**
         * TO_LIVE_ROOM_WITH_GIRL_INFO
         */
        const val TO_LIVE_ROOM_WITH_GIRL_INFO = "TO_LIVE_ROOM_WITH_GIRL_INFO"

        const val UPDATE_CHAT_LIST_ITEM = "UPDATE_CHAT_LIST_ITEM"

        const val LOAD_SHOW_LIST = "LOAD_SHOW_LIST"

        const val UPDATE_LOVE_INFO = "UPDATE_LOVE_INFO"

        const val BLOCK_LIST = "BLOCK_LIST"

        /**
         * BLOCK_GIRL
         */
        const val BLOCK_GIRL = "BLOCK_GIRL"

        const val LOAD_RECOMMEND_LIST = "LOAD_RECOMMEND_LIST"

        const val VIDEO_GIRL_COMING = "VIDEO_GIRL_COMING"

        /**
         * 刷新列表
         */
        const val REFRESH_FEED_ENTRANCE_ICON_LIST = "REFRESH_FEED_ENTRANCE_ICON_LIST"

        const val OPEN_FEED_FILTER_TAB = "OPEN_FEED_FILTER_TAB"

        const val SPECIAL_SHOW_POP = "SPECIAL_SHOW_POP"

        /**
         * UPDATE_PERIOD_COINS
         */
        const val UPDATE_PERIOD_COINS = "UPDATE_PERIOD_COINS"

        const val REFRESH_ILKE_DATA = "REFRESH_ILKE_DATA"

        const val SHOW_PRIVILEGE_POP = "SHOW_PRIVILEGE_POP"

        /**
         * SHOW_HOME_GUIDE
         */
        const val SHOW_HOME_GUIDE = "SHOW_HOME_GUIDE"

        /**
         * OPEN_LIVE_ROOM_PICTURE_IN_PICTURE
         */
        const val OPEN_LIVE_ROOM_PICTURE_IN_PICTURE = "OPEN_LIVE_ROOM_PICTURE_IN_PICTURE"

        /**
         * UI_LUCKY_MY_RANK
         */
        const val UI_LUCKY_MY_RANK = "UI_LUCKY_MY_RANK"

        /**
         * UI_LUCKY_GIRL_RANK
         */
        const val UI_LUCKY_GIRL_RANK = "UI_LUCKY_GIRL_RANK"

        /**
         * UPDATE_PK_FREE_TICKET_INFO
         */
        const val UPDATE_PK_FREE_TICKET_INFO = "UPDATE_PK_FREE_TICKET_INFO"


        const val UPDATE_LIVE_STATUS_DESC = "UPDATE_LIVE_STATUS_DESC"

        /**
         * OPEN_FOLLOW_GIRL_TAB_PAGE
         */
        const val OPEN_FOLLOW_GIRL_TAB_PAGE = "OPEN_FOLLOW_GIRL_TAB_PAGE"

        /**
         * DISMISS_PK_WINS_RANK_POP
         */
        const val DISMISS_PK_WINS_RANK_POP = "DISMISS_PK_WINS_RANK_POP"

        /**
         * UPDATE_MSG_LIST_ITEM and UPDATE_MSG_LIST_ITEM_FROM_COMMON below are separate keys, so
         * the key alone tells the two kinds of item update apart.
         */
        const val UPDATE_MSG_LIST_ITEM = "UPDATE_MSG_LIST_ITEM"


        const val UPDATE_LUCKY_GIFT_FIRE_STATUS = "UPDATE_LUCKY_GIFT_FIRE_STATUS"

        /**
         * UPDATE_MSG_LIST_ITEM_FROM_COMMON
         */
        const val UPDATE_MSG_LIST_ITEM_FROM_COMMON = "UPDATE_MSG_LIST_ITEM_FROM_COMMON"

        /**
         * UPDATE_VIP
         */
        const val UPDATE_VIP = "UPDATE_VIP"

        /**
         * OPEN_MY_OUTFIT
         */
        const val OPEN_MY_OUTFIT = "OPEN_MY_OUTFIT"

        const val UPDATE_FREE_FLY_MSG_NUM = "UPDATE_FREE_FLY_MSG_NUM"

        const val UPDATE_TAG_LIST = "UPDATE_TAG_LIST"

        /**
         * SHOW_DAYS_REWARD
         */
        const val SHOW_DAYS_REWARD = "SHOW_DAYS_REWARD"

        /**
         * UPDATE_GROUP_CHAT_MSG
         */
        const val UPDATE_GROUP_CHAT_MSG = "UPDATE_GROUP_CHAT_MSG"

        /**
         * OPEN_GROUP_CHAT_ACTIVITY
         */
        const val OPEN_GROUP_CHAT_ACTIVITY = "OPEN_GROUP_CHAT_ACTIVITY"

        /**
         * OPEN_PARTY_ACTIVITY
         */
        const val OPEN_PARTY_ACTIVITY = "OPEN_PARTY_ACTIVITY"

        /**
         * UPDATE_GROUP_LIST_MSG
         */
        const val UPDATE_GROUP_LIST_MSG = "UPDATE_GROUP_LIST_MSG"

        /**
         * UPDATE_GAME_CENTER_LIST
         */
        const val UPDATE_GAME_CENTER_LIST = "UPDATE_GAME_CENTER_LIST"

        /**
         * LOAD_WALLET_DATA
         */
        const val LOAD_WALLET_DATA = "fsfsgsd"

        /**
         * UPDATE_ROYAL_PASS_DATA
         */
        const val UPDATE_ROYAL_PASS_DATA = "UPDATE_ROYAL_PASS_DATA"

        /**
         * JUMP_TO_ROYAL_PASS_TASK
         */
        const val JUMP_TO_ROYAL_PASS_TASK = "JUMP_TO_ROYAL_PASS_TASK"

        const val UPDATE_BACK_PACK_RED_DOT = "UPDATE_BACK_PACK_RED_DOT"

        /**
         * REFRESH_REWARD_TASK_RED_DOT
         */
        const val REFRESH_REWARD_TASK_RED_DOT = "REFRESH_REWARD_TASK_RED_DOT"

        /**
         * SHOW_ADMIN_CHAT_DETILA
         */
        const val SHOW_ADMIN_CHAT_DETILA = "SHOW_ADMIN_CHAT_DETILA"

        const val SHOW_GIFT_HINT_CHAT_DETAIL = "SHOW_GIFT_HINT_CHAT_DETAIL"


        /**
         * HOME_SHOW_LOTTERY_GAME
         */
        const val HOME_SHOW_LOTTERY_GAME = "HOME_SHOW_LOTTERY_GAME"

        /**
         * HOME_CLOSE_TIGER
         */
        const val HOME_CLOSE_TIGER = "HOME_CLOSE_TIGER"

        /**
         * HOME_CLOSE_LOTTERY_GAME pairs by name with HOME_SHOW_LOTTERY_GAME above; the two values
         * differ, so opening and closing travel under separate keys.
         */
        const val HOME_CLOSE_LOTTERY_GAME = "HOME_CLOSE_LOTTERY_GAME"

        const val TRY_START_SPIN = "TRY_START_SPIN"

        /**
         * CHANGE_APP_ICON
         */
        const val CHANGE_APP_ICON = "CHANGE_APP_ICON"

        /**
         * HEART_BEAT_STOP
         */
        const val HEART_BEAT_STOP = "HEART_BEAT_STOP"

        /**
         * REFRESH_PROFILE_ADAPTER
         */
        const val REFRESH_PROFILE_ADAPTER = "REFRESH_PROFILE_ADAPTER"

        /**
         * PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY and UPDATE_SIDE_BTN_TYPE further down are distinct
         * strings, even though the shorter name is contained in the longer one.
         */
        const val PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY = "PARTY_UPDATE_SIDE_BTN_TYPE_VISIBILITY"

        const val UPDATE_PARTY_SEAT_ROOM_STATUS = "UPDATE_PARTY_SEAT_ROOM_STATUS"

        /**
         * GP_ROYAL_PASS_PRICE_UPDATE
         */
        const val GP_ROYAL_PASS_PRICE_UPDATE = "GP_ROYAL_PASS_PRICE_UPDATE"

        /**
         *  MATCH_VISIBLE_CHANGE
         */
        const val MATCH_VISIBLE_CHANGE = "MATCH_VISIBLE_CHANGE"

        const val REFRESH_SHOW_AND_RECOMMEND = "REFRESH_SHOW_AND_RECOMMEND"

        /**
         *  REFRESH_MATCH_PER_COINS
         */
        const val REFRESH_MATCH_PER_COINS = "REFRESH_MATCH_PER_COINS"

        /**
         *  SELECT_COUPON
         */
        const val SELECT_COUPON = "SELECT_COUPON"

        /**
         *  UPDATE_COUPON_COUNT
         */
        const val UPDATE_COUPON_COUNT = "UPDATE_COUPON_COUNT"

        const val LIVE_ROOM_SPECIFIES_SEND_GIRL_GIFT = "LIVE_ROOM_SPECIFIES_SEND_GIRL_GIFT"

        /**
         *  RECOMMEND_REFRESH_ITEM
         */
        const val RECOMMEND_REFRESH_ITEM = "RECOMMEND_REFRESH_ITEM"

        /**
         *  UPDATE_HOME_ROYAL_PASS
         */
        const val UPDATE_HOME_ROYAL_PASS = "UPDATE_HOME_ROYAL_PASS"

        /**
         *  GP_GUARD_PRICE_UPDATE
         */
        const val GP_GUARD_PRICE_UPDATE = "GP_GUARD_PRICE_UPDATE"

        /**
         *  UPDATE_PROFILE_ROYAL_PASS
         */
        const val UPDATE_PROFILE_ROYAL_PASS = "UPDATE_PROFILE_ROYAL_PASS"

        const val UPDATE_MY_CP_NICKNAME = "UPDATE_MY_CP_NICKNAME"

        /**
         *  UPDATE_MY_OUTFIT_ITEM
         */
        const val UPDATE_MY_OUTFIT_ITEM = "UPDATE_MY_OUTFIT_ITEM"

        /**
         *  UPDATE_SIDE_BTN_TYPE
         */
        const val UPDATE_SIDE_BTN_TYPE = "UPDATE_SIDE_BTN_TYPE"

        /**
         *  UPDATE_WEALTH_LEVE_DATA
         */
        const val UPDATE_WEALTH_LEVE_DATA = "UPDATE_WEALTH_LEVE_DATA"

        /**
         *  UPDATE_PROFILE_WEALTH_LEVE
         */
        const val UPDATE_PROFILE_WEALTH_LEVE = "UPDATE_PROFILE_WEALTH_LEVE"

        /**
         *  UPDATE_SHOW_WEALTH_LEVEL
         */
        const val UPDATE_SHOW_WEALTH_LEVEL = "UPDATE_SHOW_WEALTH_LEVEL"

        /**
         *  OPEN_LIVE_ROOM_ACTIVITY
         */
        const val OPEN_LIVE_ROOM_ACTIVITY = "OPEN_LIVE_ROOM_ACTIVITY"

        /**
         *  UPDATE_SHOW_FEED_BACK
         */
        const val UPDATE_SHOW_FEED_BACK = "UPDATE_SHOW_FEED_BACK"

        /**
         *  UPDATE_SHOW_DUOBAO
         */
        const val UPDATE_SHOW_DUOBAO = "UPDATE_SHOW_DUOBAO"

        /**
         *  AD_JUMP
         */
        const val AD_JUMP = "AD_JUMP"

        /**
         *  SHOW_ALONE_RANK
         */
        const val SHOW_ALONE_RANK = "SHOW_ALONE_RANK"

        /**
         *  UPDATE_ADMIN_COINS_GUIDE_SHOW
         */
        const val UPDATE_ADMIN_COINS_GUIDE_SHOW = "UPDATE_ADMIN_COINS_GUIDE_SHOW"

        /**
         *  Update_Show_Substep_Entrance
         */
        const val Update_Show_Substep_Entrance = "Update_Show_Substep_Entrance"

        /**
         *  UPDATE_APP
         */
        const val UPDATE_APP = "UPDATE_APP"

        const val UPDATE_UNLOCK_NEW_CG_TAB = "UPDATE_UNLOCK_NEW_CG_TAB"

        /**
         *  Notice_Skill_Msg
         */
        const val Notice_Skill_Msg = "Notice_Skill_Msg"

        /**
         * "SHOW_DOWNLOAD" is a prefix of "SHOW_DOWNLOAD_AD", but == keeps SHOW_DOWNLOAD_AD and
         * SHOW_DOWNLOAD apart.
         */
        const val SHOW_DOWNLOAD_AD = "SHOW_DOWNLOAD_AD"

        const val SHOW_DOWNLOAD = "SHOW_DOWNLOAD"
        /**
         * The explicit String type states what the literal already implies; the compiled field is
         * the same as for the constants without a declared type.
         */
        const val LOG_IN_SUCCESS: String = "LOG_IN_SUCCESS"


        /**
         * 曝光时的位置
         */
        const val SWIPE_APPEARD_POSITION = "SWIPE_APPEARD_POSITION"
        /**
         * 消失时的位置
         */
        const val SWIPE_DISAPPEARD_POSITION = "SWIPE_DISAPPEARD_POSITION"

        const val SWIPE_BUTTON = "SWIPE_BUTTON"

        const val SWIPE_CARD2_REPLAY = "SWIPE_CARD2_REPLAY"

        const val SWIPE_VIDEO_PLAY_CONTAINER_CLICK = "SWIPE_VIDEO_PLAY_CONTAINER_CLICK"

        /**
         * From here to the end the constants are listed in alphabetical order by name, which makes
         * a repeated name easy to spot. The compiler already rejects a repeated name in this
         * object but accepts a repeated value, so SHOW_CHAT_TAB and SHOW_VIDEO_CHAT below compare
         * equal under == and neither can be told from the other by its string.
         */
        const val AREA_CHOOSE_ITEM = "AREA_CHOOSE_ITEM"

        const val CLOSE_INTERSTITIAL_AD = "CLOSE_INTERSTITIAL_AD"

        const val COIN_OUT_POP = "COIN_OUT_POP"

        const val EDIT_PROFILE_JUMP = "EDIT_PROFILE_JUMP"

        const val HIDE_RIGHT = "HIDE_RIGHT"

        const val HOME_SHOW_TIGER = "HOME_SHOW_TIGER"

        const val HOME_TAB_CLCIk = "HOME_TAB_CLCIk"

        const val JS_JUMP_GIRL_PROFILE = "JS_JUMP_GIRL_PROFILE"

        const val JUMP_TO_USER_DETAIL = "JUMP_TO_USER_DETAIL"

        /**
         * LANDING_AD and LOAD_FOLLOW_TAB, like SHOW_LANDING_GG_AD earlier, have values that do not
         * repeat their names, so at run time only the literal text is seen.
         */
        const val LANDING_AD = "sfwsgdd"

        const val LOAD_FOLLOW_TAB = "fsfws"

        const val OPEN_BACK_PACK = "OPEN_BACK_PACK"

        const val OPEN_LIVEROOM_PROFILE_DIALOG = "OPEN_LIVEROOM_PROFILE_DIALOG"

        const val RECOMMEND_RANK_SHOW = "RECOMMEND_RANK_SHOW"

        const val SHOW_ACTION = "SHOW_ACTION"

        const val SHOW_ADD_ICON = "SHOW_ADD_ICON"

        const val SHOW_APP_NOTIFY_SMALL_WINDOW = "SHOW_APP_NOTIFY_SMALL_WINDOW"

        const val SHOW_BUY_POP = "SHOW_BUY_POP"

        /**
         * Same value as SHOW_VIDEO_CHAT
         */
        const val SHOW_CHAT_TAB = "SHOW_CHAT_TABssfsf"

        const val SHOW_LOGIN_ACTIVITY = "SHOW_LOGIN_ACTIVITY"

        const val SHOW_RECOMMEND_AFTER_RATE = "SHOW_RECOMMEND_AFTER_RATE"

        /**
         * Same value as SHOW_CHAT_TAB
         */
        const val SHOW_VIDEO_CHAT = "SHOW_CHAT_TABssfsf"

        const val SQUARE_NOTIFICATION_NUM = "SQUARE_NOTIFICATION_NUM"

        const val SQUARE_SHOW_POST_STATUS_BTN = "SQUARE_SHOW_POST_STATUS_BTN"

        const val UPDATE_BLOCKED_STATE = "UPDATE_BLOCKED_STATE"

        const val UPDATE_ENTER_THE_SEAT = "UPDATE_ENTER_THE_SEAT"

        const val UPDATE_LIVE_ROOM_PK_DATA_PROGRESS = "UPDATE_LIVE_ROOM_PK_DATA_PROGRESS"

        const val UPDATE_NEW_TAB_SHOW_COUNT = "UPDATE_NEW_TAB_SHOW_COUNT"

        const val UPDATE_PARTY_SEAT_PERMISSION = "UPDATE_PARTY_SEAT_PERMISSION"

        const val UPDATE_PK_CARD = "UPDATE_PK_CARD"

        const val UPDATE_PK_TOP_USERS_INFO = "UPDATE_PK_TOP_USERS_INFO"

        const val UPDATE_TASK = "UPDATE_TASK"

        /**
         * UPDATE_UNREAD_MSG_COUNT is separate from UPDATE_UNREAD and UPDATE_MSG_UNREAD earlier;
         * the three strings differ, so each unread update travels under its own key.
         */
        const val UPDATE_UNREAD_MSG_COUNT = "UPDATE_UNREAD_MSG_COUNT"

        const val VIP_STATUS_DESC = "VIP_STATUS_DESC"

    }

}
