package app.constants

object MsgType {
    @JvmStatic
    fun getKeptSelfType(): String = "kept_self_type"
    @JvmStatic
    fun imageType(): String = "image_type"
    @JvmStatic
    fun videoType(): String = "video_type"
    @JvmStatic
    fun audioType(): String = "audio_type"
    @JvmStatic
    fun giftType(): String = "gift_type"
    @JvmStatic
    fun richContentType(): String = "rich_content_type"
    @JvmStatic
    fun richContentSubType(): String = "rich_content_sub_type"
    @JvmStatic
    fun linkCardType(): String = "link_card_type"
    const val fansContent = "fans_content"
    @JvmStatic
    fun whatsappType(): String = "whatsapp_type"
    @JvmStatic
    fun systemMsgType(): String = "system_msg_type"
    @JvmStatic
    fun cpNicknameType(): String = "cp_nickname_type"
    const val CUSTOM = "custom"
    const val SELF_VISIBLE = "self_visible"
    const val textType = "text_type"
    const val cpNameAnim = "cp_name_anim"
    const val cpNameAnimModel = "cp_name_anim_model"
    @JvmStatic
    fun getBetType(): String = "bet_type"
    @JvmStatic
    fun getLuckyGiftAwardType(): String = "lucky_gift_award_type"
    const val TIMELINE = "timeline"
    @JvmStatic
    fun cpNicknameMsgType(): String = "cp_nickname_msg_type"
    @JvmStatic
    fun cpNicknameInviteType(): String = "cp_nickname_invite_type"
}
