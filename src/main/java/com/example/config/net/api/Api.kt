package com.example.config.net.api

import com.example.config.model.AIPhotoHistoryModel
import com.example.config.model.AIPhotoStatus
import com.example.config.model.AnimationUrlModel
import com.example.config.model.AssistGirlList
import com.example.config.model.BackPackBean
import com.example.config.model.CPRankListModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatProducts
import com.example.config.model.CoinItem
import com.example.config.model.CoinResponse
import com.example.config.model.CommentModelData
import com.example.config.model.CommonItemList
import com.example.config.model.CommonResponse
import com.example.config.model.CommonResponseT
import com.example.config.model.ConfigData
import com.example.config.model.RoomStatusData
import com.example.config.model.ContributionItem
import com.example.config.model.CoupleSpaceData
import com.example.config.model.DeleteAccountData
import com.example.config.model.DetailRequest
import com.example.config.model.FansContentList
import com.example.config.model.GiftHistoryModel
import com.example.config.model.GiftWall
import com.example.config.model.GirlList
import com.example.config.model.GroupChatModel
import com.example.config.model.HistoryListModel
import com.example.config.model.HotGirlModel
import com.example.config.model.LatestGroupChatModel
import com.example.config.model.LiveGiftRankData
import com.example.config.model.LoginModel
import com.example.config.model.LuckyBoxModel
import com.example.config.model.LuckyGiftHistory
import com.example.config.model.LuckyGiftList
import com.example.config.model.LuckyGiftPlay
import com.example.config.model.LuckyGiftRuleModel
import com.example.config.model.MomentsModelList
import com.example.config.model.MsgList
import com.example.config.model.NotifyGirlResult
import com.example.config.model.OutfitItemModel
import com.example.config.model.OutfitModel
import com.example.config.model.PassRewardsBean
import com.example.config.model.PayOrderModel
import com.example.config.model.PictureScanResult
import com.example.config.model.PkRankList
import com.example.config.model.PrayRankList
import com.example.config.model.PrivacyItem
import com.example.config.model.PurchaseDataModel
import com.example.config.model.RankListModel
import com.example.config.model.RealUser
import com.example.config.model.RelationList
import com.example.config.model.RoyalPassModel
import com.example.config.model.SMSStatus
import com.example.config.model.SendModel
import com.example.config.model.SignModel
import com.example.config.model.SignReward
import com.example.config.model.TagData
import com.example.config.model.TaskListBean
import com.example.config.model.ThreesomeGirlList
import com.example.config.model.TigerHistoryUserItem
import com.example.config.model.TigerRankUserItem
import com.example.config.model.TigerTopDataList
import com.example.config.model.UserGiftHistoryModel
import com.example.config.model.UserRequset
import com.example.config.model.UserWealthLevelBean
import com.example.config.model.VideoCallBean
import com.example.config.model.VideoListModel
import com.example.config.model.WealthLevelRules
import com.example.config.model.WheelLotteryModel
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.WishGiftBean
import com.example.config.model.groupchat.GroupChatUserInfo
import com.example.config.model.live.MatchUserRespModel
import com.example.config.model.liveroom.EnterLive
import com.example.config.model.liveroom.LiveRecommend
import com.example.config.model.liveroom.LiveUserList
import com.example.config.model.liveroom.LuckyBoxRewardUser
import com.example.config.model.liveroom.PKTopUser
import com.example.config.model.square.NotificationItem
import com.example.config.model.square.SquareSendBean
import com.example.config.model.square.SquareSendComment
import com.example.config.model.threesome.ThreesomeInviteGirlData
import com.example.config.model.threesome.ThreesomeJoinedResult
import com.example.config.model.tiger.TigerRes
import com.example.config.model.translate.TranslateModel
import io.reactivex.Observable
import lover.heart.date.sweet.sweetdate.square.MomentsListData
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The app's backend, as Retrofit builds it (ApiProvider.getApi()).
 *
 * One convention for every call: a POST to the path named after the method, relative to the base
 * URL (editMsnUser -> POST <base>/editMsnUser). Scalar arguments travel as form fields named after
 * the parameters (@FormUrlEncoded + @Field); a null argument is left out of the form. A method
 * without arguments posts an empty body, and the only object arguments (a moment, a comment) go as
 * a JSON body. The answer is JSON, parsed by Gson into the type each method returns.
 * Exceptions: sendMsg and loadChatHistory keep the paths "user/sendMsg" and "chat/load" that
 * RequestTimingListener times, and the three web-game calls go to the URL the game page hands
 * over, in the form the page asks for.
 */
interface Api {

    // Login and account -------------------------------------------------------------------------

    @FormUrlEncoded
    @POST("ageApiNotify")
    fun ageApiNotify(@Field("ageStatus") ageStatus: Int?): Observable<CommonResponse>

    @POST("cancelAccountDelete")
    fun cancelAccountDelete(): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("facebookLogin")
    fun facebookLogin(
        @Field("uid") uid: String?,
        @Field("displayName") displayName: String?,
        @Field("photoUrl") photoUrl: String?,
        @Field("email") email: String?,
    ): Observable<CommonResponseT<LoginModel>>

    @POST("getAccountDelete")
    fun getAccountDelete(): Observable<CommonResponseT<DeleteAccountData>>

    @FormUrlEncoded
    @POST("getRequestCode")
    fun getRequestCode(@Field("email") email: String?, @Field("action") action: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("getVerifyCode")
    fun getVerifyCode(
        @Field("email") email: String?,
        @Field("code") code: String?,
        @Field("action") action: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("googleLogin")
    fun googleLogin(
        @Field("uid") uid: String?,
        @Field("displayName") displayName: String?,
        @Field("photoUrl") photoUrl: String?,
        @Field("email") email: String?,
    ): Observable<CommonResponseT<LoginModel>>

    @FormUrlEncoded
    @POST("insLogin")
    fun insLogin(
        @Field("id") id: String?,
        @Field("name") name: String?,
        @Field("avatar") avatar: String?,
    ): Observable<CommonResponseT<LoginModel>>

    @FormUrlEncoded
    @POST("login")
    fun login(
        @Field("account") account: String?,
        @Field("password") password: String?,
        @Field("areaCode") areaCode: String?,
        @Field("isLogin") isLogin: Boolean?,
    ): Observable<LoginModel>

    @FormUrlEncoded
    @POST("refreshToken")
    fun refreshToken(@Field("fcmToken") fcmToken: String?, @Field("userId") userId: String?): Observable<CommonResponse>

    @POST("setAccountDelete")
    fun setAccountDelete(): Observable<CommonResponseT<String>>

    @FormUrlEncoded
    @POST("setLogin")
    fun setLogin(@Field("email") email: String?, @Field("password") password: String?): Observable<CommonResponseT<LoginModel>>

    @FormUrlEncoded
    @POST("setRegister")
    fun setRegister(@Field("email") email: String?, @Field("password") password: String?): Observable<CommonResponseT<LoginModel>>

    // User, profile and settings ----------------------------------------------------------------

    @FormUrlEncoded
    @POST("block")
    fun block(
        @Field("udid") udid: String?,
        @Field("type") type: String?,
        @Field("action") action: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("detectAvatar")
    fun detectAvatar(@Field("imageUrl") imageUrl: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("editMsnUser")
    fun editMsnUser(
        @Field("userName") userName: String?,
        @Field("fullName") fullName: String?,
        @Field("phone") phone: String?,
        @Field("email") email: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("editProfile")
    fun editProfile(
        @Field("avatar") avatar: String?,
        @Field("nickname") nickname: String?,
        @Field("gender") gender: String?,
        @Field("age") age: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("editUserUrl")
    fun editUserUrl(
        @Field("avatar") avatar: String?,
        @Field("nickname") nickname: String?,
        @Field("gender") gender: String?,
        @Field("age") age: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("getAddHobby")
    fun getAddHobby(@Field("hobbies") hobbies: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("getBlocklist")
    fun getBlocklist(@Field("start") start: Int?, @Field("count") count: Int?): Observable<GirlList>

    @get:POST("getConfigInfo")
    val configInfo: Observable<SMSStatus>

    /** The start-up config (tabs, prices, gifts, switches) that CommonConfig holds for the pages. */
    @POST("getConfig")
    fun getConfig(): Observable<ConfigData>

    /** The account's state: balance, VIP expiry, call state and the entrances the screens show. */
    @POST("getRoomStatus")
    fun getRoomStatus(): Observable<RoomStatusData>

    @FormUrlEncoded
    @POST("getLoveGirlList")
    fun getLoveGirlList(@Field("loveLevel") loveLevel: Int?, @Field("scene") scene: String?): Observable<GirlList>

    @POST("getPrivacyList")
    fun getPrivacyList(): Observable<CommonItemList<PrivacyItem>>

    @get:POST("getProfile")
    val profile: Observable<UserRequset>

    @FormUrlEncoded
    @POST("setOfflineResource")
    fun setOfflineResource(@Field("resourceId") resourceId: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("setPrivacyConfig")
    fun setPrivacyConfig(@Field("type") type: String?, @Field("on") on: Boolean?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("setProfile")
    fun setProfile(
        @Field("avatar") avatar: String?,
        @Field("nickname") nickname: String?,
        @Field("gender") gender: String?,
        @Field("birthday") birthday: String?,
        @Field("googleAgeChecked") googleAgeChecked: Boolean?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("setSms")
    fun setSms(@Field("state") state: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("updateProfile")
    fun updateProfile(
        @Field("avatar") avatar: String?,
        @Field("nickname") nickname: String?,
        @Field("gender") gender: String?,
        @Field("age") age: String?,
    ): Observable<CommonResponse>

    /** The last argument is the age, or the login token where LoginInfoFragment passes one. */
    @FormUrlEncoded
    @POST("updateUserInfo")
    fun updateUserInfo(
        @Field("avatar") avatar: String?,
        @Field("nickname") nickname: String?,
        @Field("gender") gender: String?,
        @Field("age") age: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("uploadAuditInfo")
    fun uploadAuditInfo(@Field("imgUrl") imgUrl: String?, @Field("videoUrl") videoUrl: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("uploadProfile")
    fun uploadProfile(
        @Field("avatar") avatar: String?,
        @Field("nickname") nickname: String?,
        @Field("userId") userId: String?,
        @Field("token") token: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("uploadResource")
    fun uploadResource(
        @Field("type") type: String?,
        @Field("imageUrl") imageUrl: String?,
        @Field("url") url: String?,
        @Field("duration") duration: Int?,
        @Field("width") width: Int?,
        @Field("height") height: Int?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("userDetail")
    fun userDetail(@Field("userDeviceId") userDeviceId: String?, @Field("hostUdid") hostUdid: String?): Observable<RealUser>

    // Moments and media -------------------------------------------------------------------------

    @FormUrlEncoded
    @POST("commentDel")
    fun commentDel(@Field("commentId") commentId: String?, @Field("squareId") squareId: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("commentDisLike")
    fun commentDisLike(@Field("commentId") commentId: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("commentLike")
    fun commentLike(@Field("commentId") commentId: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("detectPicture")
    fun detectPicture(@Field("url") url: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("getComments")
    fun getComments(
        @Field("squareId") squareId: String?,
        @Field("rootParentId") rootParentId: String?,
        @Field("offset") offset: Int?,
        @Field("count") count: Int?,
    ): Observable<CommonItemList<CommentModelData>>

    @FormUrlEncoded
    @POST("getInsDetail")
    fun getInsDetail(@Field("link") link: String?): Observable<DetailRequest>

    @FormUrlEncoded
    @POST("getMomentNotificationMessages")
    fun getMomentNotificationMessages(@Field("start") start: Int?, @Field("count") count: Int?): Observable<CommonItemList<NotificationItem>>

    @FormUrlEncoded
    @POST("getMomentsList")
    fun getMomentsList(@Field("type") type: String?, @Field("start") start: Int?, @Field("count") count: Int?): Observable<MomentsListData>

    @FormUrlEncoded
    @POST("getSquareDetail")
    fun getSquareDetail(@Field("squareId") squareId: String?): Observable<CommonResponseT<MomentsModelList>>

    @FormUrlEncoded
    @POST("getUserMoments")
    fun getUserMoments(
        @Field("deviceId") deviceId: String?,
        @Field("udid") udid: String?,
        @Field("start") start: Int?,
        @Field("count") count: Int?,
    ): Observable<MomentsListData>

    @FormUrlEncoded
    @POST("refreshPlayUrl")
    fun refreshPlayUrl(@Field("userId") userId: String?, @Field("url") url: String?): Observable<CommonResponseT<String>>

    @FormUrlEncoded
    @POST("squareDel")
    fun squareDel(@Field("momentId") momentId: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("squareDisLike")
    fun squareDisLike(@Field("momentId") momentId: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("squareLike")
    fun squareLike(@Field("momentId") momentId: String?): Observable<CommonResponse>

    @POST("addMoment")
    fun addMoment(@Body bean: SquareSendBean): Observable<CommonResponse>

    @POST("sendSquareComment")
    fun sendSquareComment(@Body comment: SquareSendComment): Observable<CommonResponseT<CommentModelData>>

    // Chat and group chat -----------------------------------------------------------------------

    @FormUrlEncoded
    @POST("assistGirl")
    fun assistGirl(@Field("authorId") authorId: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("cancelGift")
    fun cancelGift(
        @Field("msgId") msgId: String?,
        @Field("dbAuthorId") dbAuthorId: String?,
        @Field("giftName") giftName: String?,
        @Field("chatId") chatId: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("clearChatHistory")
    fun clearChatHistory(@Field("chatId") chatId: Int?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("getAssistGirlList")
    fun getAssistGirlList(@Field("start") start: Int?, @Field("count") count: Int?): Observable<AssistGirlList>

    @FormUrlEncoded
    @POST("getCoupleSpaceList")
    fun getCoupleSpaceList(@Field("userId") userId: String?, @Field("girlId") girlId: String?): Observable<CoupleSpaceData>

    @FormUrlEncoded
    @POST("getFansContent")
    fun getFansContent(@Field("girlUdid") girlUdid: String?): Observable<FansContentList>

    @FormUrlEncoded
    @POST("getGroupChatFansList")
    fun getGroupChatFansList(
        @Field("udid") udid: String?,
        @Field("offset") offset: Int?,
        @Field("count") count: Int?,
    ): Observable<CommonItemList<GroupChatUserInfo>>

    @FormUrlEncoded
    @POST("getGroupChatGuardFansList")
    fun getGroupChatGuardFansList(
        @Field("udid") udid: String?,
        @Field("offset") offset: Int?,
        @Field("count") count: Int?,
    ): Observable<CommonItemList<GroupChatUserInfo>>

    @FormUrlEncoded
    @POST("getGroupChatLatestMsg")
    fun getGroupChatLatestMsg(@Field("groupUdid") groupUdid: String?, @Field("lastIndex") lastIndex: Long?): Observable<LatestGroupChatModel>

    /** The conversations of the message list from start on, with the stranger folder and the girls living now. */
    @FormUrlEncoded
    @POST("getMsgList")
    fun getMsgList(@Field("start") start: Int?): Observable<MsgList>

    /** The stranger folder's conversations from start on, in the rows of getMsgList. */
    @FormUrlEncoded
    @POST("getStrangerMsgList")
    fun getStrangerMsgList(@Field("start") start: Int?): Observable<MsgList>

    @FormUrlEncoded
    @POST("getWhatsapp")
    fun getWhatsapp(@Field("authorId") authorId: String?): Observable<WhatsAppResponse>

    @FormUrlEncoded
    @POST("giftMenuList")
    fun giftMenuList(@Field("authorId") authorId: String?): Observable<WishGiftBean>

    @FormUrlEncoded
    @POST("groupChatList")
    fun groupChatList(@Field("offset") offset: Int?, @Field("count") count: Int?): Observable<GroupChatModel>

    @FormUrlEncoded
    @POST("chat/load")
    fun loadChatHistory(
        @Field("loadedCount") loadedCount: Int?,
        @Field("pageSize") pageSize: Int?,
        @Field("chatId") chatId: Int?,
        @Field("lastMsgId") lastMsgId: Long?,
        @Field("authorId") authorId: String?,
    ): Observable<HistoryListModel>

    @FormUrlEncoded
    @POST("lotteryChooseResult")
    fun lotteryChooseResult(
        @Field("authorId") authorId: String?,
        @Field("time") time: Long?,
        @Field("action") action: String?,
        @Field("callId") callId: String?,
        @Field("lotteryId") lotteryId: String?,
        @Field("decision") decision: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("quitGroupChat")
    fun quitGroupChat(@Field("groupUdid") groupUdid: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("sendGroupChatMsg")
    fun sendGroupChatMsg(
        @Field("groupUdid") groupUdid: String?,
        @Field("msgType") msgType: String?,
        @Field("content") content: String?,
        @Field("replyMsgId") replyMsgId: String?,
        @Field("replyMsgStr") replyMsgStr: String?,
    ): Observable<CommonResponseT<ChatItem>>

    /** A chat message to one girl; isInternal and entry say where in the app it was sent from. */
    @FormUrlEncoded
    @POST("user/sendMsg")
    fun sendMsg(
        @Field("content") content: String?,
        @Field("msgType") msgType: String?,
        @Field("authorId") authorId: String?,
        @Field("replyMsgId") replyMsgId: String?,
        @Field("replyMsgStr") replyMsgStr: String?,
        @Field("feedbackNodeId") feedbackNodeId: String?,
        @Field("isInternal") isInternal: Boolean?,
        @Field("entry") entry: String?,
    ): Observable<SendModel>

    @FormUrlEncoded
    @POST("setGroupChatMute")
    fun setGroupChatMute(@Field("operate") operate: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("smsRemind")
    fun smsRemind(@Field("authorUdid") authorUdid: String?, @Field("source") source: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("translate")
    fun translate(
        @Field("key") key: String?,
        @Field("q") q: String?,
        @Field("format") format: String?,
        @Field("target") target: String?,
    ): Observable<TranslateModel>

    /** Several texts at once; the translations come back in the same order. */
    @FormUrlEncoded
    @POST("translate")
    fun translate(
        @Field("key") key: String?,
        @Field("q") q: ArrayList<String>?,
        @Field("format") format: String?,
        @Field("target") target: String?,
    ): Observable<TranslateModel>

    @FormUrlEncoded
    @POST("unlockFansContent")
    fun unlockFansContent(@Field("contentId") contentId: Int?): Observable<CommonResponse>

    /** Spends coins to open a locked picture or video of a chat message. */
    @FormUrlEncoded
    @POST("unlockMessage")
    fun unlockMessage(
        @Field("eventKey") eventKey: String?,
        @Field("authorId") authorId: String?,
        @Field("msgId") msgId: Long?,
        @Field("chatId") chatId: Int?,
    ): Observable<CoinResponse>

    // Girls, follows and relations --------------------------------------------------------------

    @FormUrlEncoded
    @POST("fetchRankList")
    fun fetchRankList(@Field("tabType") tabType: String?, @Field("rankType") rankType: String?): Observable<RankListModel>

    @FormUrlEncoded
    @POST("fetchRelationList")
    fun fetchRelationList(
        @Field("start") start: Int?,
        @Field("count") count: Int?,
        @Field("deviceId") deviceId: Int?,
    ): Observable<RelationList>

    @POST("fetchTagData")
    fun fetchTagData(): Observable<TagData>

    @FormUrlEncoded
    @POST("followAuthor")
    fun followAuthor(@Field("authorId") authorId: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("getAuthorVideos")
    fun getAuthorVideos(
        @Field("authorId") authorId: String?,
        @Field("viewType") viewType: Int?,
        @Field("withVideos") withVideos: Boolean?,
        @Field("start") start: Int?,
        @Field("count") count: Int?,
        @Field("videoId") videoId: String?,
    ): Observable<VideoListModel>

    /** The girls a free or discount call card of the backpack can be used with. */
    @FormUrlEncoded
    @POST("getCardGirlList")
    fun getCardGirlList(
        @Field("cardId") cardId: Int?,
        @Field("type") type: String?,
        @Field("start") start: Int?,
        @Field("count") count: Int?,
    ): Observable<GirlList>

    @POST("getChatProducts")
    fun getChatProducts(): Observable<ChatProducts>

    @FormUrlEncoded
    @POST("getGiftHistory")
    fun getGiftHistory(
        @Field("roomId") roomId: String?,
        @Field("start") start: Int?,
        @Field("count") count: Int?,
    ): Observable<GiftHistoryModel>

    @FormUrlEncoded
    @POST("getLikeMeList")
    fun getLikeMeList(@Field("start") start: Int?, @Field("count") count: Int?): Observable<GirlList>

    @FormUrlEncoded
    @POST("getMatchList")
    fun getMatchList(@Field("start") start: Int?): Observable<GirlList>

    @FormUrlEncoded
    @POST("getRankList")
    fun getRankList(@Field("girlUdid") girlUdid: String?, @Field("rankType") rankType: String?): Observable<RankListModel>

    @POST("getRatingList")
    fun getRatingList(): Observable<CommonItemList<String>>

    @POST("loadAreaList")
    fun loadAreaList(): Observable<List<String>>

    @FormUrlEncoded
    @POST("loadGirlList")
    fun loadGirlList(
        @Field("type") type: String?,
        @Field("start") start: Int?,
        @Field("count") count: Int?,
        @Field("area") area: String?,
        @Field("tagIds") tagIds: String?,
    ): Observable<GirlList>

    @FormUrlEncoded
    @POST("logAction")
    fun logAction(
        @Field("authorId") authorId: String?,
        @Field("authorType") authorType: String?,
        @Field("action") action: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("recordAction")
    fun recordAction(@Field("authorId") authorId: String?, @Field("action") action: String?): Observable<CommonResponse>

    @POST("refreshHotGirls")
    fun refreshHotGirls(): Observable<GirlList>

    @FormUrlEncoded
    @POST("removeRelation")
    fun removeRelation(@Field("udid") udid: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("reportAuthor")
    fun reportAuthor(
        @Field("udid") udid: String?,
        @Field("reason") reason: String?,
        @Field("detail") detail: String?,
        @Field("scene") scene: String?,
        @Field("content") content: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("unfollowAuthor")
    fun unfollowAuthor(@Field("authorId") authorId: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("unlockAuthor")
    fun unlockAuthor(@Field("authorId") authorId: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("unlockMoments")
    fun unlockMoments(@Field("authorId") authorId: String?): Observable<CommonResponse>

    // Calls, matching, live rooms and three-person calls ----------------------------------------

    @FormUrlEncoded
    @POST("busyCallNotify")
    fun busyCallNotify(@Field("udid") udid: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("callDuration")
    fun callDuration(
        @Field("videoCallType") videoCallType: String?,
        @Field("girlId") girlId: String?,
        @Field("seconds") seconds: Int?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("cancelChat")
    fun cancelChat(@Field("girlId") girlId: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("getRecommendGirlAfterRating")
    fun getRecommendGirlAfterRating(@Field("uid") uid: String?, @Field("rating") rating: Int?): Observable<GirlList>

    @FormUrlEncoded
    @POST("getRecommendGirlForBusy")
    fun getRecommendGirlForBusy(@Field("authorId") authorId: String?): Observable<GirlList>

    @FormUrlEncoded
    @POST("getThreesomeGirlList")
    fun getThreesomeGirlList(@Field("filter") filter: String?, @Field("count") count: Int?): Observable<ThreesomeGirlList>

    @FormUrlEncoded
    @POST("getVideoCallGirl")
    fun getVideoCallGirl(
        @Field("girlId") girlId: String?,
        @Field("isPopup") isPopup: Boolean?,
        @Field("cardId") cardId: Int?,
        @Field("fromSource") fromSource: String?,
    ): Observable<VideoCallBean>

    @FormUrlEncoded
    @POST("inviteGirlThreesome")
    fun inviteGirlThreesome(
        @Field("girlUdid") girlUdid: String?,
        @Field("callingGirlId") callingGirlId: String?,
        @Field("tCallId") tCallId: String?,
        @Field("girlRole") girlRole: String?,
        @Field("topic") topic: String?,
    ): Observable<CommonResponseT<ThreesomeInviteGirlData>>

    @FormUrlEncoded
    @POST("joinedThreesome")
    fun joinedThreesome(@Field("tCallId") tCallId: String?, @Field("userUdid") userUdid: String?): Observable<CommonResponseT<ThreesomeJoinedResult?>>

    @FormUrlEncoded
    @POST("kickThreesome")
    fun kickThreesome(@Field("tCallId") tCallId: String?, @Field("girlUdid") girlUdid: String?): Observable<CommonResponse>

    /** Enters a live room: the host's (by udid) or the one named by roomId; no roomInfo when it has closed. */
    @FormUrlEncoded
    @POST("enterLive")
    fun enterLive(@Field("udid") udid: String?, @Field("roomId") roomId: String?): Observable<EnterLive>

    @FormUrlEncoded
    @POST("liveUserList")
    fun liveUserList(
        @Field("roomId") roomId: String?,
        @Field("start") start: Int?,
        @Field("count") count: Int?,
        @Field("type") type: String?,
    ): Observable<LiveUserList>

    @FormUrlEncoded
    @POST("loadThreesomeGirlList")
    fun loadThreesomeGirlList(
        @Field("callingGirlId") callingGirlId: String?,
        @Field("count") count: Int?,
        @Field("tCallId") tCallId: String?,
    ): Observable<GirlList>

    @FormUrlEncoded
    @POST("matchLive")
    fun matchLive(@Field("action") action: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("matchSwitchMode")
    fun matchSwitchMode(
        @Field("girlId") girlId: String?,
        @Field("switchModeParam") switchModeParam: String?,
        @Field("videoCallType") videoCallType: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("matchUser")
    fun matchUser(@Field("limitType") limitType: String?, @Field("area") area: String?): Observable<MatchUserRespModel>

    @FormUrlEncoded
    @POST("multLiveUserList")
    fun multLiveUserList(
        @Field("userId") userId: String?,
        @Field("start") start: Int?,
        @Field("count") count: Int?,
    ): Observable<LiveUserList>

    @FormUrlEncoded
    @POST("multLivingList")
    fun multLivingList(@Field("page") page: Int?, @Field("count") count: Int?): Observable<LiveRecommend>

    @FormUrlEncoded
    @POST("notifyGirl")
    fun notifyGirl(
        @Field("girlId") girlId: String?,
        @Field("roomId") roomId: String?,
        @Field("callId") callId: String?,
    ): Observable<CommonResponseT<NotifyGirlResult>>

    @FormUrlEncoded
    @POST("operate")
    fun operate(
        @Field("girlUdid") girlUdid: String?,
        @Field("warning") warning: String?,
        @Field("forceEnd") forceEnd: Boolean?,
        @Field("detectCoins") detectCoins: Int?,
        @Field("blockMinutes") blockMinutes: Int?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("pictureScan")
    fun pictureScan(@Field("imageUrl") imageUrl: String?, @Field("scene") scene: String?): Observable<CommonResponseT<PictureScanResult>>

    @FormUrlEncoded
    @POST("pushGirlUdids")
    fun pushGirlUdids(@Field("authorIds") authorIds: String?): Observable<CommonResponseT<HotGirlModel>>

    @FormUrlEncoded
    @POST("quitThreesome")
    fun quitThreesome(
        @Field("tCallId") tCallId: String?,
        @Field("userId") userId: String?,
        @Field("callTimeSec") callTimeSec: Long?,
        @Field("quitReason") quitReason: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("reportCall")
    fun reportCall(
        @Field("authorId") authorId: String?,
        @Field("reason") reason: String?,
        @Field("callId") callId: String?,
        @Field("callType") callType: String?,
        @Field("imageUrl") imageUrl: String?,
    ): Observable<CommonResponseT<String>>

    @FormUrlEncoded
    @POST("reportPlayStart")
    fun reportPlayStart(
        @Field("udid") udid: String?,
        @Field("videoCallType") videoCallType: String?,
        @Field("cardId") cardId: Int?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("reportStopVideoCall")
    fun reportStopVideoCall(
        @Field("girlId") girlId: String?,
        @Field("callId") callId: String?,
        @Field("videoCallType") videoCallType: String?,
        @Field("stopPage") stopPage: String?,
        @Field("connectingMs") connectingMs: Int?,
    ): Observable<CommonResponse>

    /** Asks a girl to take a call; mustThisGirl false lets the server offer another one. */
    @FormUrlEncoded
    @POST("requestGirlCall")
    fun requestGirlCall(
        @Field("udid") udid: String?,
        @Field("mustThisGirl") mustThisGirl: Boolean?,
        @Field("type") type: Int?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("roomInfoThreesome")
    fun roomInfoThreesome(@Field("tCallId") tCallId: String?): Observable<ThreesomeJoinedResult>

    @FormUrlEncoded
    @POST("threesomeSendMsg")
    fun threesomeSendMsg(
        @Field("tCallId") tCallId: String?,
        @Field("roomId") roomId: String?,
        @Field("nickname") nickname: String?,
        @Field("toUdid") toUdid: String?,
        @Field("msgType") msgType: String?,
        @Field("content") content: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("videoCallblur")
    fun videoCallblur(
        @Field("roomId") roomId: String?,
        @Field("callId") callId: String?,
        @Field("action") action: String?,
    ): Observable<CommonResponse>

    // Gifts, coins, outfits, backpack, wealth ---------------------------------------------------

    @FormUrlEncoded
    @POST("buyOutfit")
    fun buyOutfit(
        @Field("outfitId") outfitId: Int?,
        @Field("days") days: Int?,
        @Field("girlUdid") girlUdid: String?,
    ): Observable<CommonResponseT<OutfitItemModel>>

    @FormUrlEncoded
    @POST("cancelUseOutfit")
    fun cancelUseOutfit(@Field("outfitId") outfitId: Int?, @Field("girlUdid") girlUdid: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("claimLuckyBox")
    fun claimLuckyBox(@Field("id") id: Int?): Observable<CommonResponseT<LuckyBoxModel>>

    @FormUrlEncoded
    @POST("createPayOrder")
    fun createPayOrder(@FieldMap params: Map<String, String>): Observable<CommonResponseT<PayOrderModel>>

    @FormUrlEncoded
    @POST("doSignIn")
    fun doSignIn(@Field("isRfm") isRfm: Boolean?): Observable<CommonResponseT<SignReward>>

    @FormUrlEncoded
    @POST("fetchLuckyGift")
    fun fetchLuckyGift(
        @Field("giftId") giftId: Int?,
        @Field("count") count: Int?,
        @Field("authorId") authorId: String?,
    ): Observable<LuckyGiftPlay>

    @FormUrlEncoded
    @POST("fetchSignList")
    fun fetchSignList(@Field("isRfm") isRfm: Boolean?): Observable<SignModel>

    @POST("getBackFreeCoins")
    fun getBackFreeCoins(): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("getClaimWealthPrivilege")
    fun getClaimWealthPrivilege(@Field("productKey") productKey: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("getCoinLogs")
    fun getCoinLogs(@Field("start") start: Int?, @Field("count") count: Int?): Observable<CommonItemList<CoinItem>>

    @FormUrlEncoded
    @POST("getGiftWallList")
    fun getGiftWallList(@Field("start") start: Int?, @Field("count") count: Int?): Observable<CommonItemList<GiftWall>>

    @POST("getHistoryBackpack")
    fun getHistoryBackpack(): Observable<BackPackBean>

    @FormUrlEncoded
    @POST("getIsLuckyGiftSend")
    fun getIsLuckyGiftSend(
        @Field("giftId") giftId: Int?,
        @Field("count") count: Int?,
        @Field("custom") custom: String?,
    ): Observable<LuckyGiftPlay>

    /** The winners of a treasure box and what each one got. */
    @FormUrlEncoded
    @POST("getLuckyBoxUsers")
    fun getLuckyBoxUsers(@Field("id") id: Int?): Observable<CommonItemList<LuckyBoxRewardUser>>

    @POST("getLuckyGiftHistory")
    fun getLuckyGiftHistory(): Observable<CommonItemList<LuckyGiftHistory>>

    @POST("getLuckyGiftList")
    fun getLuckyGiftList(): Observable<LuckyGiftList>

    @POST("getLuckyGiftRule")
    fun getLuckyGiftRule(): Observable<LuckyGiftRuleModel>

    @POST("getMyBackpack")
    fun getMyBackpack(): Observable<BackPackBean>

    @POST("getMyOutfitList")
    fun getMyOutfitList(): Observable<OutfitModel>

    @get:POST("getOutfitList")
    val outfitList: Observable<OutfitModel>

    @FormUrlEncoded
    @POST("getUserGiftLogs")
    fun getUserGiftLogs(@Field("start") start: Int?, @Field("count") count: Int?): Observable<CommonItemList<UserGiftHistoryModel>>

    @POST("getWealthLevelDetail")
    fun getWealthLevelDetail(): Observable<UserWealthLevelBean>

    @FormUrlEncoded
    @POST("getWealthLevelRule")
    fun getWealthLevelRule(@Field("productKey") productKey: String?): Observable<WealthLevelRules>

    @FormUrlEncoded
    @POST("luckyGiftPlay")
    fun luckyGiftPlay(
        @Field("giftId") giftId: Int?,
        @Field("count") count: Int?,
        @Field("authorId") authorId: String?,
    ): Observable<LuckyGiftPlay>

    @FormUrlEncoded
    @POST("playLuckyGift")
    fun playLuckyGift(
        @Field("giftId") giftId: Int?,
        @Field("count") count: Int?,
        @Field("authorId") authorId: String?,
    ): Observable<LuckyGiftPlay>

    @FormUrlEncoded
    @POST("sendLuckyBox")
    fun sendLuckyBox(@Field("coins") coins: Int?, @Field("amount") amount: Int?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("setUseOutfitStatus")
    fun setUseOutfitStatus(@Field("itemType") itemType: String?, @Field("action") action: String?): Observable<CommonResponse>

    /** Hands a store purchase to the backend, which checks it and credits the account. */
    @FormUrlEncoded
    @POST("verifyGooglePurchase")
    fun verifyGooglePurchase(@FieldMap params: Map<String, String>): Observable<CommonResponseT<PurchaseDataModel>>

    @FormUrlEncoded
    @POST("useOutfit")
    fun useOutfit(@Field("outfitId") outfitId: Int?, @Field("girlUdid") girlUdid: String?): Observable<CommonResponse>

    // AI photos ---------------------------------------------------------------------------------

    @FormUrlEncoded
    @POST("createAiPhoto")
    fun createAiPhoto(@Field("girlUdid") girlUdid: String?, @Field("userPhotoUrl") userPhotoUrl: String?): Observable<CommonResponse>

    @POST("getAiPhotoHistory")
    fun getAiPhotoHistory(): Observable<CommonItemList<AIPhotoHistoryModel>>

    @FormUrlEncoded
    @POST("getAiPhotoStatus")
    fun getAiPhotoStatus(@Field("girlUdid") girlUdid: String?): Observable<CommonResponseT<AIPhotoStatus>>

    // Games, rewards and tasks ------------------------------------------------------------------

    @FormUrlEncoded
    @POST("getAnimationResources")
    fun getAnimationResources(@Field("type") type: String?): Observable<CommonResponseT<AnimationUrlModel>>

    @POST("getClaimPassRewardList")
    fun getClaimPassRewardList(): Observable<CommonItemList<PassRewardsBean>>

    @FormUrlEncoded
    @POST("getGameRankData")
    fun getGameRankData(@Field("gender") gender: String?): Observable<CommonItemList<TigerRankUserItem>>

    @get:POST("getLuckyWheel")
    val luckyWheel: Observable<WheelLotteryModel>

    @get:POST("getLuckyWheelOrder")
    val luckyWheelOrder: Observable<CommonResponseT<WheelLotteryModel>>

    @get:POST("getRoyalPassList")
    val royalPassList: Observable<RoyalPassModel>

    @FormUrlEncoded
    @POST("getSevenDaysReward")
    fun getSevenDaysReward(@Field("taskName") taskName: String?, @Field("effectDay") effectDay: Int?): Observable<CommonResponse>

    @get:POST("getTaskList")
    val taskList: Observable<TaskListBean>

    @FormUrlEncoded
    @POST("getTigerHistory")
    fun getTigerHistory(@Field("start") start: Int?, @Field("count") count: Int?): Observable<CommonItemList<TigerHistoryUserItem>>

    @FormUrlEncoded
    @POST("getTigerRankData")
    fun getTigerRankData(@Field("gender") gender: String?): Observable<CommonItemList<TigerRankUserItem>>

    @FormUrlEncoded
    @POST("getTigerTopData")
    fun getTigerTopData(@Field("freeToken") freeToken: String?): Observable<CommonResponseT<TigerTopDataList>>

    @FormUrlEncoded
    @POST("slotMachineRoll")
    fun slotMachineRoll(
        @Field("bet") bet: Int?,
        @Field("lines") lines: Int?,
        @Field("freeToken") freeToken: String?,
        @Field("girlId") girlId: String?,
    ): Observable<TigerRes>

    // Web games: the page names the URL and the form of the request -----------------------------

    @GET
    fun webGameGet(@Url url: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>

    @POST
    fun webGamePostBody(@Url url: String, @Body body: RequestBody): Observable<ResponseBody>

    @FormUrlEncoded
    @POST
    fun webGamePostForm(@Url url: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>

    // Ranks -------------------------------------------------------------------------------------

    @FormUrlEncoded
    @POST("getCpRankList")
    fun getCpRankList(@Field("rankType") rankType: String?): Observable<CPRankListModel>

    @FormUrlEncoded
    @POST("getLiveGiftRankData")
    fun getLiveGiftRankData(@Field("type") type: String?, @Field("girlUdid") girlUdid: String?): Observable<LiveGiftRankData>

    @FormUrlEncoded
    @POST("getPrayRank")
    fun getPrayRank(@Field("type") type: String?, @Field("time") time: String?): Observable<PrayRankList>

    @FormUrlEncoded
    @POST("getSendCoins")
    fun getSendCoins(@Field("liveId") liveId: Int?, @Field("udid") udid: String?): Observable<CommonItemList<ContributionItem>>

    @FormUrlEncoded
    @POST("girlPkGiftRank")
    fun girlPkGiftRank(@Field("id") id: String?): Observable<CommonItemList<PKTopUser>>

    @FormUrlEncoded
    @POST("girlPkRank")
    fun girlPkRank(@Field("type") type: String?, @Field("rankKind") rankKind: String?): Observable<PkRankList>

    @FormUrlEncoded
    @POST("girlPkTopUserRank")
    fun girlPkTopUserRank(
        @Field("udid") udid: String?,
        @Field("start") start: Int?,
        @Field("count") count: Int?,
        @Field("type") type: String?,
    ): Observable<CommonItemList<PKTopUser>>

    // Config, reports and statistics ------------------------------------------------------------

    @FormUrlEncoded
    @POST("commentReport")
    fun commentReport(
        @Field("commentId") commentId: String?,
        @Field("reason") reason: String?,
        @Field("detail") detail: String?,
        @Field("scene") scene: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("getQuestionList")
    fun getQuestionList(@Field("userId") userId: String?): Observable<CommonItemList<String>>

    @FormUrlEncoded
    @POST("report")
    fun report(
        @Field("question1") question1: String?,
        @Field("message") message: String?,
        @Field("question2") question2: String?,
        @Field("text") text: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("reportLaunch")
    fun reportLaunch(
        @Field("firstLaunch") firstLaunch: Int?,
        @Field("isRecentInstall") isRecentInstall: Int?,
        @Field("region") region: String?,
        @Field("avatarUrl") avatarUrl: String?,
        @Field("gender") gender: String?,
    ): Observable<CommonResponse>

    /** A picture, video or other resource that failed to load, for the error statistics. */
    @FormUrlEncoded
    @POST("reportLoadError")
    fun reportLoadError(
        @Field("type") type: String?,
        @Field("id") id: String?,
        @Field("userId") userId: String?,
        @Field("url") url: String?,
        @Field("error") error: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("reportPayWebShow")
    fun reportPayWebShow(
        @Field("payType") payType: String?,
        @Field("authorId") authorId: String?,
        @Field("productId") productId: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("sendPushResult")
    fun sendPushResult(@Field("uniqueId") uniqueId: String?, @Field("state") state: String?): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("squareReport")
    fun squareReport(
        @Field("momentId") momentId: String?,
        @Field("reason") reason: String?,
        @Field("detail") detail: String?,
        @Field("scene") scene: String?,
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("stayProfileLong")
    fun stayProfileLong(@Field("authorUdid") authorUdid: String?): Observable<CommonResponse>

    /**
     * The translate call's key and text format. The tree holds no translate key: the backend
     * translates with its own credentials, so the key goes out empty and the format is plain text.
     */
    companion object {
        private const val TRANSLATE_KEY = ""
        private const val TRANSLATE_FORMAT = "text"

        @JvmStatic fun getTranslateKey(): String = TRANSLATE_KEY
        @JvmStatic fun getTranslateFormat(): String = TRANSLATE_FORMAT
        @JvmStatic fun getToken(): String = TRANSLATE_KEY
        @JvmStatic fun transFrom(): String = TRANSLATE_FORMAT
        @JvmStatic fun secretKey(): String = TRANSLATE_KEY
        @JvmStatic fun appId(): String = TRANSLATE_FORMAT
    }

    /** The same key and format under the names the group chat uses. */
    object ApiSettings {
        @JvmStatic fun getAppKey(): String = getTranslateKey()
        @JvmStatic fun getAppId(): String = getTranslateFormat()
    }
}
