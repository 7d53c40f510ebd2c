/*
 * Holds one female profile as a serializable set of mutable fields. The fields are filled by the
 * secondary constructors, by the transformGirl factory from a live-room UserInfo, or one
 * assignment at a time. Identity rests on authorId, whose getter falls back to udid. Both equals
 * and hashCode read that resolved id, so records with the same resolved id compare equal in hashed
 * collections. The avatarList getter never returns null or an empty list, because it substitutes a
 * per-instance list. Nested classes carry the avatar, voice, love, party and VIP call discount
 * data attached to a profile.
 */
package com.example.config.model

import app.constants.IntStatusCodes
import com.example.config.model.gift.GiftInfo
import com.example.config.model.liveroom.ChatGirlRoomInfo
import com.example.config.model.liveroom.UserInfo
import java.io.Serializable

class Girl : Serializable {

    /**
     * Reading returns the stored id unless it is empty, in which case it returns udid. For
     * example, authorId set to "" with udid "u7" reads as "u7". The default "0" is not empty, so
     * the fallback applies only after an explicit empty assignment.
     */
    var authorId: String = "0"
        get() {
            return if (!field.isNullOrEmpty()) field else udid
        }
        set(value) {
            field = value
        }
    var udid: String = ""
    var type: String = ""
    var gender: String = "female"
    var avatar: String? = null
    var video = false
    var distance = 0
    var level = 0
    var age = 0
    var replyRate = 0
    var charmValue = 0
    var coinsPerMin: Int? = null
    var oriCoinsPerMin: Int? = null
    var locale: String? = null

    var status: String? = null
    var taskResult: String? = null //任务结果
    var description: String? = null
    var followCount = 0
    var labelType: String? = null    //label 类型
    var label: String? = null    //label 的內容
    var isAdItem = false

    var recommendAdapterType = IntStatusCodes.getCodeZero()

    var cgLibrary: String? = ""

    var nickname: String? = null
    var blocked = false
    var locked = false
    var reported = false
    var countryCode: String? = null
    var country: String? = null
    var avatarFrameOutfitId: Int? = null
    var liveStatus: String? = null
    var living = false
    var paidLive: Boolean? = null
    var girlOnlineStatus: String? = null //女生状态

    var resourceList: List<Video>? = null
    var resource: Video? = null
    var voice: Voice? = null//CG语音

    var isBanner = false
    var bannerList: ArrayList<BannerModel>? = null

    var momentList: ArrayList<MomentsModelList>? = null
    var mediaIndex: Int? = null
    var userType: String? = null
    var assistExpireTime: Long? = null
    var isAssisted = false
    var emojiRes = 0
    var canUnlockMoments: Boolean = false
    var badgeBean: BadgeBean? = null
    var badgeBeanList: ArrayList<BadgeBean>? = null

    var freeDesc: String? = null
    var feedBtnType: String? = null
    var feedCardItem: FeedCardItem? = null
    var videoCallUrl: String? = null
    var showFree = false
    var activePeriod: String? = null
    var loveInfo: LoveInfo? = null
    var guardStatus: String? = null
    var rankUserAvatarList: List<String>? = null
    var rankUserType: String? = null

    var recNewCg: Boolean? = true

    var whatsAppNum: String? = null

    var unLockWhatsappNum = false
    /**
     * Per-instance one-element list holding a blank AvatarBean of zero size. It is declared before
     * the init block, so it already exists when the block adds to it. avatarList hands it out as
     * its substitute.
     */
    var emptyList = ArrayList<AvatarBean>()
    init {
        emptyList.add(AvatarBean("",0,0))
    }
    /**
     * Assigning null or an empty list stores it as is, but reads then return emptyList, so callers
     * always get at least one element. The substitute returned is the live mutable list, so
     * changes made to it persist across reads.
     */
    var avatarList: ArrayList<AvatarBean>? = null
        get() = if (field.isNullOrEmpty()) emptyList else field

    var sayHello: Boolean? = false
    var activeTime: Long = 0
    var pkLevel: Int? = null
    var levelInfo: WealthLevelInfo? = null // the wealth level, sent with the user's own profile
    var callWindowRes: Video? = null

    var coupleSpaceCard: CoupleSpaceCard? = null
    var coverReady = false
    var showCoupleSpace: Boolean? = null
    var showAiCouplePhoto: Boolean? = null
    var callLimitInfos: CallLimitInfo? = null
    var showSmsNotifyCgIcon: Boolean = false
    var rechargeLink: String? = null

    var partyInfo: PartyInfo? = null
    var showAvatarFirst: Boolean? = true

    /**
     * 是否有视频电话优惠
     * */
    var vipCallDiscountInfo: VipCallDiscountInfo? = null

    var giftInfo: GiftInfo.GiftInfoBean? = null

    var showTagList: List<TagList>? = null

    var showSelfRank: Boolean? = null

    /**
     * 点赞数
     */
    var likeCount = 0
    var liked = false

    /** The short name the user gave her in the chat title; shown instead of nickname when set. */
    var shortName: String? = null

    /** The chat's translate switch for her messages: "1" on, "0" off. */
    var translate: String? = null

    var latestMsgWithUser: ChatItem? = null


    // 房间信息
    var roomInfo: ChatGirlRoomInfo? = null
    var partyRoomInfo: ChatGirlRoomInfo? = null


    /**
     * Property initializers and the init block run before this body, so the assignments here
     * override the defaults. The url becomes the single avatar entry with height and width 0, and
     * the avatar field stays null.
     */
    constructor(authorIdParam: String, url: String, authorNickName: String, authorAge: Int, authorlocale: String, authorDesc: String) : super() {
        this.authorId = authorIdParam
        val avatarBeans = ArrayList<AvatarBean>()
        avatarBeans.add(AvatarBean(url, 0, 0))
        this.avatarList = avatarBeans
        this.nickname = authorNickName
        this.age = authorAge
        this.locale = authorlocale
        this.description = authorDesc
    }

    constructor(authorIdParam: String, url: String, authorNickName: String) : super() {
        this.authorId = authorIdParam
        val avatarBeans = ArrayList<AvatarBean>()
        avatarBeans.add(AvatarBean(url, 0, 0))
        this.avatarList = avatarBeans
        this.nickname = authorNickName
    }

    /**
     * Leaves avatarList unset, so reading it yields the single blank substitute entry.
     */
    constructor(authorIdParam: String, authorNickName: String) : super() {
        this.authorId = authorIdParam
        this.nickname = authorNickName
    }

    /**
     * Only flags the record as an ad. authorId keeps its default "0", so any two records built
     * this way are equal under equals and share a hash.
     */
    constructor(isAd: Boolean) : super() {
        this.isAdItem = isAd
    }

    data class FansContentBean(
        var id: String? = null,
        var udid: String? = null,
        var resourceType: String? = null,
        var cover: String? = null,
        var playUrl: String? = null,
        var unlocked: Boolean? = null,
        var text: String? = null,
        var free: Boolean? = null,
        var star: Boolean? = null
    ) : Serializable


    /**
     * Compares the ids returned by the authorId getter, so the udid fallback takes part. A record
     * with an empty authorId and udid "u1" equals one whose authorId is "u1".
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is Girl) {
            return if (other.authorId != null && authorId != null) {
                other.authorId == authorId
            } else {
                false
            }
        }
        return false
    }

    /**
     * Uses the resolved authorId when it is not blank, otherwise tries udid, and returns 0 when
     * both are blank.
     */
    override fun hashCode(): Int {
        if (!authorId.isNullOrBlank()) {
            return try {
                // a String never casts to Int, so the catch branch supplies the hash
                authorId as Int
                authorId.toInt()
            } catch (e: Exception) {
                authorId.hashCode()
            }
        }
        // Reached when the resolved id is blank, for example an authorId of spaces. The getter
        // does not replace spaces because they are not empty, so udid then decides the hash.
        return if (!udid.isNullOrBlank()) udid.hashCode() else {
            0
        }
    }

    companion object {
        /**
         * Builds a chat profile from a live-room user, with the udid doubling as authorId. A
         * missing udid, avatar or nickname becomes an empty string, and a missing gender becomes
         * "female". Locale is taken from the user's country, and type is fixed to "chatGirl".
         */
        fun transformGirl(userInfo: UserInfo): Girl {
            return Girl(userInfo.udid ?: "", userInfo.avatar ?: "", userInfo.nickname ?: "").apply {
                this.udid = userInfo.udid ?: ""
                this.avatar = userInfo.avatar ?: ""
                this.age = userInfo.age
                this.gender = userInfo.gender ?: "female"
                this.locale = userInfo.country
                type = "chatGirl"
            }
        }
    }


    /**
     * Carries an avatar address with its pixel size. Girl's constructors and init block pass 0 for
     * both dimensions.
     */
    class AvatarBean(var url: String, var height: Int, var width: Int) : Serializable {
        /** The author whose avatar this is, when known. */
        var authorId: Long? = null

        /** The last address tried for this avatar that failed to load. */
        var avatarUrl: String? = null

        /** The failing address with how many times in a row it failed. */
        var hasLogMalformedUrl: Pair<String, Int>? = null
    }


    class Voice(var voiceUrl: String, var duration: Long) : Serializable

    /**
     * 爱心等级
     */
    data class LoveInfo(
        var loveLevel: Int,
        val loveTitle: String,
        var loveValue: Int,
        val maxLoveValue: Int,
        val minLoveValue: Int,
        val priviledgeDetailUrl: String,
        var guardExpireDays: String? = null,
        var lovePrivilegeStatus: String? = null,
        var lovePrivilegeExpireDesc: String? = null,
    ) : Serializable

    data class PartyInfo(
        val partyId: Int,
        val title: String,
        val userCount: Int,
        val cover: String,
        val giftValues: Int,
        val gameType: String? = null,
    ) : Serializable

    data class VipCallDiscountInfo(
        val vipLevel: String,
        val vipCallPrice: Int,
    ) : Serializable


}
