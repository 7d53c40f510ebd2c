package com.example.config

import com.example.config.model.zego.ZegoPlayerStateUpdate
import com.hwangjr.rxbus.RxBus

import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoEngineState
import im.zego.zegoexpress.constants.ZegoPlayerMediaEvent
import im.zego.zegoexpress.constants.ZegoPlayerState
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRemoteDeviceState
import im.zego.zegoexpress.constants.ZegoRoomState
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoBarrageMessageInfo
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo
import im.zego.zegoexpress.entity.ZegoPlayStreamQuality
import im.zego.zegoexpress.entity.ZegoPublishStreamQuality
import im.zego.zegoexpress.entity.ZegoRoomExtraInfo
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoStreamRelayCDNInfo
import im.zego.zegoexpress.entity.ZegoUser

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

// Relays Zego engine events to [listener]; player render and state events are also posted on RxBus.
class ZegoEventRelay : IZegoEventHandler() {

    private val tag = "ZegoEventTranspond"
    /**
     * Each handler reads this property inside its dispatched block, so the event goes to whichever
     * listener is set when the block runs. A null listener drops the event, but the RxBus posts
     * still happen.
     */
    var listener: IZegoEventHandler? = null

    override fun onCapturedAudioSpectrumUpdate(audioSpectrum: FloatArray?) {
        dispatchToUiThread { listener?.onCapturedAudioSpectrumUpdate(audioSpectrum) }
    }

    override fun onCapturedSoundLevelUpdate(soundLevel: Float) {
        dispatchToUiThread { listener?.onCapturedSoundLevelUpdate(soundLevel) }
    }

    override fun onDebugError(errorCode: Int, funcName: String?, info: String?) {
        dispatchToUiThread { listener?.onDebugError(errorCode, funcName, info) }
    }

    override fun onEngineStateUpdate(state: ZegoEngineState?) {
        dispatchToUiThread { listener?.onEngineStateUpdate(state) }
    }

    override fun onIMRecvBarrageMessage(roomID: String?, messageList: ArrayList<ZegoBarrageMessageInfo>?) {
        dispatchToUiThread { listener?.onIMRecvBarrageMessage(roomID, messageList) }
    }

    override fun onIMRecvBroadcastMessage(roomID: String?, messageList: ArrayList<ZegoBroadcastMessageInfo>?) {
        dispatchToUiThread { listener?.onIMRecvBroadcastMessage(roomID, messageList) }
    }

    override fun onIMRecvCustomCommand(roomID: String?, fromUser: ZegoUser?, command: String?) {
        dispatchToUiThread { listener?.onIMRecvCustomCommand(roomID, fromUser, command) }
    }

    override fun onMixerRelayCDNStateUpdate(mixerTaskID: String?, infoList: ArrayList<ZegoStreamRelayCDNInfo>?) {
        dispatchToUiThread { listener?.onMixerRelayCDNStateUpdate(mixerTaskID, infoList) }
    }

    override fun onMixerSoundLevelUpdate(soundLevels: HashMap<Int, Float>?) {
        dispatchToUiThread { listener?.onMixerSoundLevelUpdate(soundLevels) }
    }

    /**
     * These expression-body overrides take their return type from dispatchToUiThread, so it must
     * return Unit for the signatures to keep matching IZegoEventHandler.
     */
    override fun onPlayerMediaEvent(streamID: String?, event: ZegoPlayerMediaEvent?) = dispatchToUiThread {
        listener?.onPlayerMediaEvent(streamID, event)
    }

    override fun onPlayerQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) = dispatchToUiThread {
        listener?.onPlayerQualityUpdate(streamID, quality)
    }

    override fun onPlayerRecvAudioFirstFrame(streamID: String?) = dispatchToUiThread {
        listener?.onPlayerRecvAudioFirstFrame(streamID)
    }

    override fun onPlayerRecvSEI(streamID: String?, data: ByteArray?) = dispatchToUiThread {
        listener?.onPlayerRecvSEI(streamID, data)
    }

    override fun onPlayerRecvVideoFirstFrame(streamID: String?) = dispatchToUiThread {
        listener?.onPlayerRecvVideoFirstFrame(streamID)
    }

    override fun onPlayerRenderVideoFirstFrame(streamID: String?) = dispatchToUiThread {
        // The listener runs before logging and posting, so bus subscribers receive this event
        // after it.
        listener?.onPlayerRenderVideoFirstFrame(streamID)
        AppLogger.info(tag, "onPlayerRenderVideoFirstFrame: streamID =$streamID ")
        // Subscribers match on this tag string. A null streamID is posted as the text "null",
        // because toString on a null receiver returns that.
        RxBus.get().post("PlayerRenderVideoFirstFrame", streamID.toString())
    }

    /**
     * Only this callback and onPlayerRenderVideoFirstFrame fan out beyond the listener, to
     * logging, RxBus and stream-state tracking.
     */
    override fun onPlayerStateUpdate(streamID: String?, state: ZegoPlayerState?, errorCode: Int, extendedData: JSONObject?) = dispatchToUiThread {
        listener?.onPlayerStateUpdate(streamID, state, errorCode, extendedData)
        // The engine's arguments are gathered into one entity, so subscribers to the
        // "PlayerStateUpdate" tag get them as a single object.
        val playerStateUpdateEntity = ZegoPlayerStateUpdate()
        playerStateUpdateEntity.streamID = streamID
        playerStateUpdateEntity.state = state
        playerStateUpdateEntity.errorCode = errorCode
        playerStateUpdateEntity.extendedData = extendedData
        AppLogger.info(tag, "onPlayerStateUpdate: streamID = ${playerStateUpdateEntity.streamID}, state = ${playerStateUpdateEntity.state}, errCode = ${playerStateUpdateEntity.errorCode},errorMsg:" +
                "${CommonConfig.getInstance().getErrorMessages().get(playerStateUpdateEntity.errorCode)}")
        // Stream state is recorded only when both ID and state are present. The bus post below
        // happens either way, so subscribers can receive null fields.
        if (playerStateUpdateEntity.streamID != null && playerStateUpdateEntity.state != null) {
            // These !! assertions rely on the check above, because Kotlin cannot smart-cast
            // mutable properties of another object.
            PaySelectClickListener.wrapper.setStreamState(playerStateUpdateEntity.streamID!!, playerStateUpdateEntity.state!!)
        }
        // This is posted only after setStreamState has run for a complete update.
        RxBus.get().post("PlayerStateUpdate", playerStateUpdateEntity)
    }

    override fun onPlayerVideoSizeChanged(streamID: String?, width: Int, height: Int) = dispatchToUiThread {
        listener?.onPlayerVideoSizeChanged(streamID, width, height)
    }

    override fun onPublisherCapturedAudioFirstFrame() = dispatchToUiThread {
        listener?.onPublisherCapturedAudioFirstFrame()
    }

    override fun onPublisherCapturedVideoFirstFrame(channel: ZegoPublishChannel?) = dispatchToUiThread {
        listener?.onPublisherCapturedVideoFirstFrame(channel)
    }

    override fun onPublisherQualityUpdate(streamID: String?, quality: ZegoPublishStreamQuality?) = dispatchToUiThread {
        listener?.onPublisherQualityUpdate(streamID, quality)
    }

    override fun onPublisherRelayCDNStateUpdate(streamID: String?, infoList: ArrayList<ZegoStreamRelayCDNInfo>?) = dispatchToUiThread {
        listener?.onPublisherRelayCDNStateUpdate(streamID, infoList)
    }

    override fun onPublisherStateUpdate(streamID: String?, state: ZegoPublisherState?, errorCode: Int, extendedData: JSONObject?) = dispatchToUiThread {
        listener?.onPublisherStateUpdate(streamID, state, errorCode, extendedData)
    }

    override fun onPublisherVideoSizeChanged(width: Int, height: Int, channel: ZegoPublishChannel?) = dispatchToUiThread {
        listener?.onPublisherVideoSizeChanged(width, height, channel)
    }

    override fun onRemoteAudioSpectrumUpdate(audioSpectrums: HashMap<String, FloatArray>?) = dispatchToUiThread {
        listener?.onRemoteAudioSpectrumUpdate(audioSpectrums)
    }

    override fun onRemoteCameraStateUpdate(streamID: String?, state: ZegoRemoteDeviceState?) = dispatchToUiThread {
        listener?.onRemoteCameraStateUpdate(streamID, state)
    }

    override fun onRemoteMicStateUpdate(streamID: String?, state: ZegoRemoteDeviceState?) = dispatchToUiThread {
        listener?.onRemoteMicStateUpdate(streamID, state)
    }

    override fun onRemoteSoundLevelUpdate(soundLevels: HashMap<String, Float>?) = dispatchToUiThread {
        listener?.onRemoteSoundLevelUpdate(soundLevels)
    }

    override fun onRoomExtraInfoUpdate(roomID: String?, roomExtraInfoList: ArrayList<ZegoRoomExtraInfo>?) = dispatchToUiThread {
        listener?.onRoomExtraInfoUpdate(roomID, roomExtraInfoList)
    }

    override fun onRoomOnlineUserCountUpdate(roomID: String?, count: Int) = dispatchToUiThread {
        listener?.onRoomOnlineUserCountUpdate(roomID, count)
    }

    override fun onRoomStateUpdate(roomID: String?, state: ZegoRoomState?, errorCode: Int, extendedData: JSONObject?) = dispatchToUiThread {
        listener?.onRoomStateUpdate(roomID, state, errorCode, extendedData)
    }

    override fun onRoomStreamExtraInfoUpdate(roomID: String?, streamList: ArrayList<ZegoStream>?) = dispatchToUiThread {
        listener?.onRoomStreamExtraInfoUpdate(roomID, streamList)
    }

    override fun onRoomStreamUpdate(roomID: String?, updateType: ZegoUpdateType?, streamList: ArrayList<ZegoStream>?, extendedData: JSONObject?) = dispatchToUiThread {
        listener?.onRoomStreamUpdate(roomID, updateType, streamList, extendedData)
    }

    override fun onRoomUserUpdate(roomID: String?, updateType: ZegoUpdateType?, userList: ArrayList<ZegoUser>?) = dispatchToUiThread {
        listener?.onRoomUserUpdate(roomID, updateType, userList)
    }
}
