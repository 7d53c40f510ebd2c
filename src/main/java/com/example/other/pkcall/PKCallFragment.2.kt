package com.example.other.pkcall

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.example.config.AppLogger
import com.example.config.AppManager
import com.example.config.CommonConfig
import com.example.config.GiftImageLoader
import com.example.config.base.fragment.BaseViewPagerFragment
import com.example.config.model.CommandModel
import com.example.config.model.Girl
import com.example.config.model.IMCommonModel
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.GiftMessage
import com.example.config.model.liveroom.IMLiveRoomData
import com.example.config.model.liveroom.LiveMessage
import com.example.config.model.threesome.ThreesomeJoinedResult
import com.google.gson.reflect.TypeToken
import listener.KeyboardHeightListener
import app.constants.CommandTypes
import app.constants.GiftTypeKeys
import app.constants.LiveMessageKeys
import app.constants.LiveRoomMessageKeys
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoRoomMode
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo
import im.zego.zegoexpress.entity.ZegoUser

/**
 * Screen for a three-person call: the user plus two girls in slots g1 and g2. It reacts to room
 * broadcasts and custom commands from the Zego engine.
 */
class PKCallFragment : BaseViewPagerFragment(), KeyboardHeightListener {

    //sdk
    private var engine: ZegoExpressEngine? = null
    private var eventHandler: IZegoEventHandler? =null
    //sdk

    private var tCallId:String=""//三人通话ID
    private var roomId: String = ""  //房间id
    /**
     * Starts as an object with all fields null rather than as null. The null check on join
     * messages then passes, and both slots begin with no udid, so the first g1 or g2 join is
     * always accepted.
     */
    private var threesomeJoinedResult: ThreesomeJoinedResult?= // 三人通话信息
        ThreesomeJoinedResult(null,null,null,null,null,null,null)
    /**
     * Compared by udid with incoming rejection commands to pick which invite slot was rejected.
     */
    private var invitingGirl1: Girl? = null
    private var invitingGirl2: Girl? = null
    /**
     * Null means billing has not started for this call.
     */
    private var consumeTimer: CountDownTimer? = null


    /**
     * Reuses a running engine if there is one. The room mode is set only when a new engine is
     * created, so an existing engine keeps the mode it was created with.
     */
    private fun initSDK(){
        engine = ZegoExpressEngine.getEngine()
        if(engine == null){
            ZegoExpressEngine.setRoomMode(ZegoRoomMode.MULTI_ROOM)
            engine = ZegoExpressEngine.createEngine(CommonConfig.AccountManager.getAppConfig().getAppId(),
                CommonConfig.AccountManager.getAppConfig().getAppSign(), false,
                ZegoScenario.GENERAL,activity?.application,null)
        }
        eventHandler = object : IZegoEventHandler() {
            override fun onIMRecvBroadcastMessage(
                roomID: String?,
                messageList: java.util.ArrayList<ZegoBroadcastMessageInfo>?
            ) {
                super.onIMRecvBroadcastMessage(roomID, messageList)
                // Only broadcasts for the current roomId are handled. Messages from other rooms on
                // the shared engine are dropped.
                if (roomID == null || messageList == null || roomID != roomId) {
                    return
                }
                // return@lit skips only the current message. The rest of the list is still
                // processed.
                messageList?.forEach lit@{ item ->
                    AppLogger.info(TAG, "onIMRecvBroadcastMessage roomID = $roomID,item.message${item.message}")
                    // Each message has its own try, so one bad payload does not stop the rest. A
                    // null data field makes the non-null cast throw, and that item is skipped.
                    try{
                        val imCommonModel:IMCommonModel? = AppManager.instance.getGson()?.fromJson(item.message,object: TypeToken<IMCommonModel>() {}.type) as IMCommonModel?

                        when(imCommonModel?.getType()){
                            LiveRoomMessageKeys.getJoinedThreesome() -> {
                               val roleType= (imCommonModel?.data as IMLiveRoomData).getRoleInfo()?.getRoleType()
                                when(roleType){
                                    "g1" ->{
                                        // Skips the message when the udid is missing, when there
                                        // is no call info, or when this girl already holds slot
                                        // g1. A repeated join message then does not restart her
                                        // stream.
                                        if((imCommonModel?.data as IMLiveRoomData?)?.getRoleInfo()?.getUdid()==null || threesomeJoinedResult == null || threesomeJoinedResult?.getG1Info()?.getUdid() == (imCommonModel?.data as IMLiveRoomData?)?.getRoleInfo()?.getUdid()){
                                             return@lit
                                        }
                                        // The old stream must be stopped before setG1Info, because
                                        // the old streamerId is lost once the slot is replaced.
                                        threesomeJoinedResult?.getG1Info()?.streamerId?.let {
                                            stopPullStream(it);
                                        }
                                        threesomeJoinedResult?.setG1Info((imCommonModel?.data as IMLiveRoomData).getRoleInfo())
                                        AppLogger.info(TAG,"im joinedThreesome updateGirlData g1");
                                        updateGirlData((imCommonModel?.data as IMLiveRoomData).getRoleInfo() ,roleType)
                                    }
                                    "g2" ->{
                                        if((imCommonModel?.data as IMLiveRoomData?)?.getRoleInfo()?.getUdid()==null || threesomeJoinedResult == null || threesomeJoinedResult?.getG2Info()?.getUdid() == (imCommonModel?.data as IMLiveRoomData?)?.getRoleInfo()?.getUdid()){
                                            return@lit
                                        }
                                        // Same order as g1: stop the old g2 stream before the slot
                                        // is overwritten.
                                        threesomeJoinedResult?.getG2Info()?.streamerId?.let {
                                            stopPullStream(it);
                                        }
                                        threesomeJoinedResult?.setG2Info(  (imCommonModel?.data as IMLiveRoomData).getRoleInfo())
                                        AppLogger.info(TAG,"im joinedThreesome updateGirlData g2");
                                        updateGirlData((imCommonModel?.data as IMLiveRoomData).getRoleInfo() ,roleType)
                                    }
                                    else ->{
                                        return@lit
                                    }
                                }
                            }
                            // The udid is compared with g1 first, then g2. A udid that matches
                            // neither slot is ignored.
                            LiveRoomMessageKeys.getQuitThreesome() -> { //身份角色退出房间
                                val udid = (imCommonModel?.data as IMLiveRoomData).getRoleInfo()?.getUdid()
                                when {
                                    udid == null -> {
                                        return@lit
                                    }
                                    (udid == threesomeJoinedResult?.getG1Info()?.getUdid()) -> {
                                        removeGirlUpdate("g1")
                                    }
                                    (udid == threesomeJoinedResult?.getG2Info()?.getUdid()) -> {
                                        removeGirlUpdate("g2")
                                    }
                                }
                            }
                            else -> {
                                // Kick messages are received but deliberately do nothing here.
                                if( imCommonModel?.getType() == LiveRoomMessageKeys.getKickThreesome()){ //用户被踢出，不做处理

                                } else if ((imCommonModel?.getType() == LiveRoomMessageKeys.getThreesomeMessage())) {//三人房间的消息
                                    val liveData = imCommonModel?.data as IMLiveRoomData
                                    var message = LiveMessage()
                                    message.messageType = liveData.messageType
                                    message.textMessage = liveData.textMessage
                                    message.giftMessage = liveData.giftMessage
                                    //发送人信息修改角色身份
                                    if(liveData.getSenderInfo()?.getUdid()!=null && liveData.getSenderInfo()?.getUdid() == threesomeJoinedResult?.getG1Info()?.getUdid()){
                                        liveData.getSenderInfo()?.setRoleType("g1")
                                    }else if(liveData.getSenderInfo()?.getUdid()!=null && liveData.getSenderInfo()?.getUdid() == threesomeJoinedResult?.getG2Info()?.getUdid()){
                                        liveData.getSenderInfo()?.setRoleType("g2")
                                    }

                                    message.senderInfo = liveData.getSenderInfo()

                                    //被@人信息修改角色身份
                                    if(liveData.getAtUserInfo()?.getUdid()!=null && liveData.getAtUserInfo()?.getUdid() == threesomeJoinedResult?.getG1Info()?.getUdid()){
                                        liveData.getAtUserInfo()?.setRoleType("g1")
                                    }else if (liveData.getAtUserInfo()?.getUdid()!=null && liveData.getAtUserInfo()?.getUdid() == threesomeJoinedResult?.getG2Info()?.getUdid()) {
                                        liveData.getAtUserInfo()?.setRoleType("g2")
                                    }else if(liveData.getAtUserInfo()?.getUdid()!=null && liveData.getAtUserInfo()?.getUdid() == threesomeJoinedResult?.getUserInfo()?.getUdid()){
                                        liveData.getAtUserInfo()?.setRoleType("user")
                                    }
                                    message.atUserInfo = liveData.getAtUserInfo()
                                    message.actionUdid = liveData.actionUdid
                                    message.actionNickname = liveData.actionNickname
                                    message.followUdid = liveData.followUdid
                                    message.followNickname = liveData.followNickname

                                    // Receiver info and gift animations apply only to gift
                                    // messages. Every threesome message is still inserted into the
                                    // list below.
                                    if(message.messageType == LiveMessageKeys.getGift()){
                                        //接收人信息修改角色身份
                                        if(liveData.getReceiverInfo()?.getUdid()!=null && liveData.getReceiverInfo()?.getUdid() == threesomeJoinedResult?.getG1Info()?.getUdid()){
                                            liveData.getReceiverInfo()?.setRoleType("g1")
                                        }else if (liveData.getReceiverInfo()?.getUdid()!=null && liveData.getReceiverInfo()?.getUdid() == threesomeJoinedResult?.getG2Info()?.getUdid()) {
                                            liveData.getReceiverInfo()?.setRoleType("g2")
                                        }else if(liveData.getReceiverInfo()?.getUdid()!=null && liveData.getReceiverInfo()?.getUdid() == threesomeJoinedResult?.getUserInfo()?.getUdid()){
                                            liveData.getReceiverInfo()?.setRoleType("user")
                                        }
                                        message.receiverInfo = liveData.getReceiverInfo()
                                        // 获取礼物信息
                                        if (message.giftMessage?.giftTypePack == GiftTypeKeys.getLuckyType()) {
                                            //处理幸运礼物
                                            val clonedGift: GiftModel? = message.giftMessage?.giftName?.let {
                                                // The lucky gift is looked up by name. If no gift
                                                // matches, no animation plays, but the message is
                                                // still inserted.
                                                GiftImageLoader.getInstance().copyGiftByName(
                                                    name = it
                                                )
                                            }
                                            clonedGift?.realLuckyGiftIds =
                                                message.giftMessage?.realLuckyGiftIds
                                            clonedGift?.giftSource =
                                                message.giftMessage?.giftSource
                                            clonedGift?.let {
                                                showBigLuckyAnimation(
                                                    message,
                                                    it
                                                )
                                            }
                                        } else {
                                            // Gifts that are not lucky gifts use the normal
                                            // animation with the message alone.
                                            showGiftAnimation(message)
                                        }
                                    }
                                    insertMsg(message, false)
                                }  else if((imCommonModel?.getType()== LiveRoomMessageKeys.getAskForGift())){
                                    var message = LiveMessage()
                                    message.messageType =LiveMessageKeys.getInviteGifts()
                                    //发送人信息
                                    if(threesomeJoinedResult?.getG1Info()?.getUdid() == (imCommonModel?.getData() as IMLiveRoomData?)?.girlId){
                                        message.senderInfo = threesomeJoinedResult?.getG1Info()
                                    }else if(threesomeJoinedResult?.getG2Info()?.getUdid() == (imCommonModel?.getData() as IMLiveRoomData?)?.girlId){
                                        message.senderInfo = threesomeJoinedResult?.getG2Info()
                                    }

                                    message.giftMessage = GiftMessage()
                                    // A missing giftId becomes 0.
                                    message.giftMessage?.setGiftId((imCommonModel?.getData() as IMLiveRoomData?)?.giftId?:0)
                                    insertMsg(message, false)
                                }
                            }
                        }
                    }catch(e: Exception){
                        e.printStackTrace()
                    }
                }
            }

            override fun onIMRecvCustomCommand(
                roomID: String?,
                fromUser: ZegoUser?,
                commandText: String?
            ) {
                super.onIMRecvCustomCommand(roomID, fromUser, commandText)
                AppLogger.debug(TAG,"onIMRecvCustomCommand: roomID = " + roomID + ",fromUser:" + fromUser + ",command:" + commandText)
                commandText?.let {command->
                    try {
                        val cMsg = AppManager.instance.getGson()?.fromJson(
                            command,
                            CommandModel::class.java
                        )
                        // The let runs even when cMsg is null. A null type is not in the list, so
                        // that command text is recorded too.
                        cMsg?.getType().let {
                            if ((it == CommandTypes.getCommandStart() ||
                                        it == CommandTypes.getCommandEnd() ||
                                        it == CommandTypes.getCommandUpdate() ||
                                        it == CommandTypes.getCommandJoin() ||
                                        it == CommandTypes.getCommandLeave() ||
                                        it == CommandTypes.getCommandRefresh() ||
                                        it == CommandTypes.getCommandKick() ||
                                        it == CommandTypes.getCommandMute() ||
                                        it == CommandTypes.getCommandInvite() ||
                                        it == CommandTypes.getCommandAccept() ||
                                        it == CommandTypes.getCommandCancel() ||
                                        it == CommandTypes.getCommandSync() ||
                                        it == CommandTypes.getCommandSwitch()
                                        )
                            ) {
                                // 忽略这些命令
                            } else {
                                CommonConfig.AccountManager.getAppConfig().recordCommand(command)
                            }
                        }
                        cMsg?.let { msg ->
                            if (msg.getType() == CommandTypes.getCommandThreesomeRejected()) {
                                // A rejection counts only for the current call. The inviteGirlUdid
                                // then decides which of the two invite slots shows it.
                                if (tCallId == msg.getData().tcallId) {
                                    if (invitingGirl1?.getUdid() == msg.data.inviteGirlUdid) {
                                        threesomeRejectedShow1()
                                    } else if (invitingGirl2?.getUdid() == msg.data.inviteGirlUdid) {
                                        threesomeRejectedShow2()
                                    }
                                }
                            }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
                super.onPlayerRenderVideoFirstFrame(streamID)
                AppLogger.info(TAG, "streamID:" + streamID)
                // These are separate ifs, not else-if, so each slot is checked on its own. The
                // texture appears only once video has actually arrived.
                if (streamID != null && streamID == threesomeJoinedResult?.getG1Info()?.streamerId) {
                    binding?.textureGirl1?.visibility = View.VISIBLE
                    binding?.tvConnectStatusGirl1?.visibility = View.GONE
                }
                if (streamID != null && streamID == threesomeJoinedResult?.getG2Info()?.streamerId) {
                    binding?.textureGirl2?.visibility = View.VISIBLE
                    binding?.tvConnectStatusGirl2?.visibility = View.GONE
                }

                // Billing starts on the first rendered frame of any girl stream. The null check
                // makes sure it starts only once.
                if (consumeTimer == null) {
                    consumeCoin()
                }
            }
        }

        // The handler is registered through the app config rather than on the engine directly.
        CommonConfig.AccountManager.getAppConfig().registerEventHandler(eventHandler)

    }

    companion object {
        fun getArgRoomId(): String {
            return ARG_ROOMID
        }

        fun getArgUserUdid(): String {
            return ARG_USERUDID
        }
        fun getArgTCallId(): String {
            return ARG_TCALLID
        }

        fun getArg1v1RemainTime(): String {
            return ARG_1V1_REMAIN_TIME
        }
        fun getArgStreamId(): String {
            return ARG_STREAMID
        }
        fun getArgAvatar1(): String {
            return ARG_AVATAR1
        }
        fun getArgAvatar2(): String {
            return ARG_AVATAR2
        }

        /**
         * The bundle is attached unchanged as the arguments. Its keys are the values returned by
         * the getters above.
         */
        fun newInstance(bundle: Bundle?): PKCallFragment {
            return PKCallFragment().apply {
                arguments = bundle
            }
        }
    }
}
