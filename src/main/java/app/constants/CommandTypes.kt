package app.constants

object CommandTypes {
    @JvmStatic
    fun openChat(): String = "open_chat"
    @JvmStatic
    fun accountUpdate(): String = "account_update"
    @JvmStatic
    fun commandPopup(): String = "command_popup"
    @JvmStatic
    fun leaveRoom(): String = "leave_room"
    @JvmStatic
    fun balanceUpdate(): String = "balance_update"
    @JvmStatic
    fun userStateUpdate(): String = "user_state_update"
    @JvmStatic
    fun messageTip(): String = "message_tip"
    @JvmStatic
    fun phoneNumber(): String = "phone_number"
    @JvmStatic
    fun videoChatInvite(): String = "video_chat_invite"
    @JvmStatic
    fun reloadCall(): String = "reload_call"
    @JvmStatic
    fun startSpin(): String = "start_spin"
    @JvmStatic
    fun giftInvite(): String = "gift_invite"
    @JvmStatic
    fun intimacyLevelUpgrade(): String = "intimacy_level_upgrade"
    @JvmStatic
    fun coolPop(): String = "cool_pop"
    @JvmStatic
    fun stockGifts(): String = "stock_gifts"
    @JvmStatic
    fun squareNotification(): String = "square_notification"
    @JvmStatic
    fun silentNotice(): String = "silent_notice"
    @JvmStatic
    fun silentSync(): String = "silent_sync"
    @JvmStatic
    fun backpackRedDot(): String = "backpack_red_dot"
    @JvmStatic
    fun sevenDaysTaskFinished(): String = "seven_days_task_finished"
    @JvmStatic
    fun configCommand(): String = "config_command"
    @JvmStatic
    fun commandData(): String = "command_data"
    const val TYPE_HIDE_MSG_DOT = "type_hide_msg_dot"
    const val TYPE_WRITE_BACK = "type_write_back"
    const val TYPE_REFRESH_TIMER = "type_refresh_timer"
    const val TYPE_NOBLE_STATUS = "type_noble_status"
    const val TYPE_LEAVE_ROOM = "type_leave_room"
    const val TYPE_FOLLOW_ALL = "type_follow_all"
    const val TYPE_ALL_FOLLOWED = "type_all_followed"
    const val TYPE_TIP_MESSAGE = "type_tip_message"
    const val TYPE_PHONE_VERIFY = "type_phone_verify"
    const val TYPE_FIRST_BEHAVIOR_TAG = "type_first_behavior_tag"
    const val TYPE_LOTTERY = "type_lottery"
    const val TYPE_SPIN = "type_spin"
    const val TYPE_GIFT_INVITE = "type_gift_invite"
    const val TYPE_INTIMACY_LEVEL_UP = "type_intimacy_level_up"
    const val TYPE_COOL_POP = "type_cool_pop"
    const val TYPE_STOCK_GIFTS = "type_stock_gifts"
    const val TYPE_SQUARE_NOTIFICATION = "type_square_notification"
    const val TYPE_BEHAVIOR_TRACKING = "type_behavior_tracking"
    const val TYPE_EVENT_TRACKING = "type_event_tracking"
    const val TYPE_BACKPACK_RED_DOT = "type_backpack_red_dot"
    const val TYPE_SEVEN_DAY_TASK_FINISHED = "type_seven_day_task_finished"
    const val TYPE_SKILL_MSG = "type_skill_msg"
    const val TYPE_NOTICE = "type_notice"
    const val TYPE_STAMINA = "type_stamina"
    @JvmStatic
    fun getUpdateChatMsg(): String = "update_chat_msg"
    @JvmStatic
    fun getCloseChat(): String = "close_chat"
    @JvmStatic
    fun getShowPop(): String = "show_pop"
    @JvmStatic
    fun getRefreshAccount(): String = "refresh_account"
    @JvmStatic
    fun getRefreshUser(): String = "refresh_user"
    @JvmStatic
    fun getShowTip(): String = "show_tip"
    @JvmStatic
    fun getPhoneDialog(): String = "phone_dialog"
    @JvmStatic
    fun getHandleCommand(): String = "handle_command"
    @JvmStatic
    fun getTrySpin(): String = "try_spin"
    @JvmStatic
    fun getCardUse(): String = "card_use"
    @JvmStatic
    fun getLevelUp(): String = "level_up"
    @JvmStatic
    fun getSquareNotify(): String = "square_notify"
    @JvmStatic
    fun getIgnoredCommand(): String = "ignored_command"
    @JvmStatic
    fun getIgnoredNotice(): String = "ignored_notice"
    @JvmStatic
    fun getBackpackRed(): String = "backpack_red"
    @JvmStatic
    fun getSevenDaysTask(): String = "seven_days_task"
    @JvmStatic
    fun getSkillMsg(): String = "skill_msg"
    @JvmStatic
    fun getThreesomeRejected(): String = "threesome_rejected"
    @JvmStatic
    fun getPkCall(): String = "pk_call"
    @JvmStatic
    fun getBetMsg(): String = "bet_msg"
    @JvmStatic
    fun getFollowChange(): String = "follow_change"
    @JvmStatic
    fun getDataPush(): String = "data_push"
    @JvmStatic
    fun getCommandStart(): String = "command_start"
    @JvmStatic
    fun getCommandEnd(): String = "command_end"
    @JvmStatic
    fun getCommandUpdate(): String = "command_update"
    @JvmStatic
    fun getCommandJoin(): String = "command_join"
    @JvmStatic
    fun getCommandLeave(): String = "command_leave"
    @JvmStatic
    fun getCommandRefresh(): String = "command_refresh"
    @JvmStatic
    fun getCommandKick(): String = "command_kick"
    @JvmStatic
    fun getCommandMute(): String = "command_mute"
    @JvmStatic
    fun getCommandInvite(): String = "command_invite"
    @JvmStatic
    fun getCommandAccept(): String = "command_accept"
    @JvmStatic
    fun getCommandCancel(): String = "command_cancel"
    @JvmStatic
    fun getCommandSync(): String = "command_sync"
    @JvmStatic
    fun getCommandSwitch(): String = "command_switch"
    @JvmStatic
    fun getCommandThreesomeRejected(): String = "command_threesome_rejected"
}
