/*
 * Relays each overridden Zego engine callback to an optional listener, always through
 * runOnMainThread, so the listener never runs on the engine's calling thread directly. Most
 * callbacks are pure forwards and do nothing when listener is null. The player first-render and
 * player-state callbacks do more: they log under tag, and post onto RxBus under fixed string tags,
 * so RxBus subscribers get them even with no listener set. Player-state events also record the
 * latest state per stream in ZegoEngineHolder. Publisher and room state events are only forwarded.
 */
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

    /**
     * Log tag used only by the two player callbacks that write to AppLogger.
     */
    private val tag = "ZegoEventTranspond"
    /**
     * Read inside each posted block, not when the engine fires, so whichever listener is set when
     * the block runs receives the event; clearing it in between drops that event for the listener
     * but not the RxBus posts.
     */
    var listener: IZegoEventHandler? = null

    /**
     * Block-body overrides return Unit themselves, so their signatures do not depend on what
     * runOnMainThread returns.
     */
    override fun onCapturedAudioSpectrumUpdate(audioSpectrum: FloatArray?) {
        runOnMainThread { listener?.onCapturedAudioSpectrumUpdate(audioSpectrum) }
    }

    override fun onCapturedSoundLevelUpdate(soundLevel: Float) {
        runOnMainThread { listener?.onCapturedSoundLevelUpdate(soundLevel) }
    }

    override fun onDebugError(errorCode: Int, funcName: String?, info: String?) {
        runOnMainThread { listener?.onDebugError(errorCode, funcName, info) }
    }

    override fun onEngineStateUpdate(state: ZegoEngineState?) {
        runOnMainThread { listener?.onEngineStateUpdate(state) }
    }

    override fun onIMRecvBarrageMessage(roomID: String?, messageList: ArrayList<ZegoBarrageMessageInfo>?) {
        runOnMainThread { listener?.onIMRecvBarrageMessage(roomID, messageList) }
    }

    override fun onIMRecvBroadcastMessage(roomID: String?, messageList: ArrayList<ZegoBroadcastMessageInfo>?) {
        runOnMainThread { listener?.onIMRecvBroadcastMessage(roomID, messageList) }
    }

    override fun onIMRecvCustomCommand(roomID: String?, fromUser: ZegoUser?, command: String?) {
        runOnMainThread { listener?.onIMRecvCustomCommand(roomID, fromUser, command) }
    }

    override fun onMixerRelayCDNStateUpdate(mixerTaskID: String?, infoList: ArrayList<ZegoStreamRelayCDNInfo>?) {
        runOnMainThread { listener?.onMixerRelayCDNStateUpdate(mixerTaskID, infoList) }
    }

    override fun onMixerSoundLevelUpdate(soundLevels: HashMap<Int, Float>?) {
        runOnMainThread { listener?.onMixerSoundLevelUpdate(soundLevels) }
    }

    /**
     * These expression-body overrides take their return type from runOnMainThread, so it must
     * return Unit for the signatures to keep matching IZegoEventHandler.
     */
    override fun onPlayerMediaEvent(streamID: String?, event: ZegoPlayerMediaEvent?) = runOnMainThread {
        listener?.onPlayerMediaEvent(streamID, event)
    }

    override fun onPlayerQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) = runOnMainThread {
        listener?.onPlayerQualityUpdate(streamID, quality)
    }

    override fun onPlayerRecvAudioFirstFrame(streamID: String?) = runOnMainThread {
        listener?.onPlayerRecvAudioFirstFrame(streamID)
    }

    /**
     * The SEI payload array is handed to the listener as received, with no copy made here.
     */
    override fun onPlayerRecvSEI(streamID: String?, data: ByteArray?) = runOnMainThread {
        listener?.onPlayerRecvSEI(streamID, data)
    }

    override fun onPlayerRecvVideoFirstFrame(streamID: String?) = runOnMainThread {
        listener?.onPlayerRecvVideoFirstFrame(streamID)
    }

    /**
     * Listener is notified first, then the event is logged and broadcast, all inside the same
     * main-thread block.
     */
    override fun onPlayerRenderVideoFirstFrame(streamID: String?) = runOnMainThread {
        listener?.onPlayerRenderVideoFirstFrame(streamID)
        AppLogger.info(tag, "onPlayerRenderVideoFirstFrame: streamID =$streamID ")
        // toString on a null streamID yields the text "null", so subscribers to this tag always
        // receive a non-null String and must treat "null" as no stream id.
        RxBus.get().post("PlayerRenderVideoFirstFrame", streamID.toString())
    }

    /**
     * Runs listener, holder update and RxBus post in that order within one block, so subscribers
     * on the same thread see ZegoEngineHolder already holding the new state.
     */
    override fun onPlayerStateUpdate(streamID: String?, state: ZegoPlayerState?, errorCode: Int, extendedData: JSONObject?) = runOnMainThread {
        listener?.onPlayerStateUpdate(streamID, state, errorCode, extendedData)
        // Bundles the four callback arguments into one object because RxBus posts a single event
        // value per tag.
        val playerStateUpdateEntity = ZegoPlayerStateUpdate()
        playerStateUpdateEntity.streamID = streamID
        playerStateUpdateEntity.state = state
        playerStateUpdateEntity.errorCode = errorCode
        playerStateUpdateEntity.extendedData = extendedData
        // The error text is looked up by errorCode in the map from CommonConfig; a code with no
        // entry prints as null without stopping the log.
        AppLogger.info(tag, "onPlayerStateUpdate: streamID = ${playerStateUpdateEntity.streamID}, state = ${playerStateUpdateEntity.state}, errCode = ${playerStateUpdateEntity.errorCode},errorMsg:" +
                "${CommonConfig.getInstance().getZegoErrorMessages().get(playerStateUpdateEntity.errorCode)}")
        // Both fields are nullable vars, so they are checked here before the non-null assertions;
        // if either is null the holder keeps its previous state for that stream.
        if (playerStateUpdateEntity.streamID != null && playerStateUpdateEntity.state != null) {
            ZegoEngineHolder.setStreamState(playerStateUpdateEntity.streamID!!, playerStateUpdateEntity.state!!)
        }
        // Posted even when streamID or state is null, so PlayerStateUpdate subscribers must handle
        // null fields themselves.
        RxBus.get().post("PlayerStateUpdate", playerStateUpdateEntity)
    }

    /**
     * Width and height are forwarded unchanged; nothing here filters zero or repeated sizes.
     */
    override fun onPlayerVideoSizeChanged(streamID: String?, width: Int, height: Int) = runOnMainThread {
        listener?.onPlayerVideoSizeChanged(streamID, width, height)
    }

    override fun onPublisherCapturedAudioFirstFrame() = runOnMainThread {
        listener?.onPublisherCapturedAudioFirstFrame()
    }

    override fun onPublisherCapturedVideoFirstFrame(channel: ZegoPublishChannel?) = runOnMainThread {
        listener?.onPublisherCapturedVideoFirstFrame(channel)
    }

    override fun onPublisherQualityUpdate(streamID: String?, quality: ZegoPublishStreamQuality?) = runOnMainThread {
        listener?.onPublisherQualityUpdate(streamID, quality)
    }

    override fun onPublisherRelayCDNStateUpdate(streamID: String?, infoList: ArrayList<ZegoStreamRelayCDNInfo>?) = runOnMainThread {
        listener?.onPublisherRelayCDNStateUpdate(streamID, infoList)
    }

    /**
     * Unlike player state, publisher state is neither logged nor posted on RxBus nor recorded in
     * ZegoEngineHolder.
     */
    override fun onPublisherStateUpdate(streamID: String?, state: ZegoPublisherState?, errorCode: Int, extendedData: JSONObject?) = runOnMainThread {
        listener?.onPublisherStateUpdate(streamID, state, errorCode, extendedData)
    }

    override fun onPublisherVideoSizeChanged(width: Int, height: Int, channel: ZegoPublishChannel?) = runOnMainThread {
        listener?.onPublisherVideoSizeChanged(width, height, channel)
    }

    override fun onRemoteAudioSpectrumUpdate(audioSpectrums: HashMap<String, FloatArray>?) = runOnMainThread {
        listener?.onRemoteAudioSpectrumUpdate(audioSpectrums)
    }

    override fun onRemoteCameraStateUpdate(streamID: String?, state: ZegoRemoteDeviceState?) = runOnMainThread {
        listener?.onRemoteCameraStateUpdate(streamID, state)
    }

    override fun onRemoteMicStateUpdate(streamID: String?, state: ZegoRemoteDeviceState?) = runOnMainThread {
        listener?.onRemoteMicStateUpdate(streamID, state)
    }

    override fun onRemoteSoundLevelUpdate(soundLevels: HashMap<String, Float>?) = runOnMainThread {
        listener?.onRemoteSoundLevelUpdate(soundLevels)
    }

    override fun onRoomExtraInfoUpdate(roomID: String?, roomExtraInfoList: ArrayList<ZegoRoomExtraInfo>?) = runOnMainThread {
        listener?.onRoomExtraInfoUpdate(roomID, roomExtraInfoList)
    }

    override fun onRoomOnlineUserCountUpdate(roomID: String?, count: Int) = runOnMainThread {
        listener?.onRoomOnlineUserCountUpdate(roomID, count)
    }

    /**
     * Room state changes reach only the listener; with none set they are dropped.
     */
    override fun onRoomStateUpdate(roomID: String?, state: ZegoRoomState?, errorCode: Int, extendedData: JSONObject?) = runOnMainThread {
        listener?.onRoomStateUpdate(roomID, state, errorCode, extendedData)
    }

    override fun onRoomStreamExtraInfoUpdate(roomID: String?, streamList: ArrayList<ZegoStream>?) = runOnMainThread {
        listener?.onRoomStreamExtraInfoUpdate(roomID, streamList)
    }

    /**
     * The stream list is passed by the same reference the engine supplied, so the listener sees
     * the engine's list object.
     */
    override fun onRoomStreamUpdate(roomID: String?, updateType: ZegoUpdateType?, streamList: ArrayList<ZegoStream>?, extendedData: JSONObject?) = runOnMainThread {
        listener?.onRoomStreamUpdate(roomID, updateType, streamList, extendedData)
    }

    override fun onRoomUserUpdate(roomID: String?, updateType: ZegoUpdateType?, userList: ArrayList<ZegoUser>?) = runOnMainThread {
        listener?.onRoomUserUpdate(roomID, updateType, userList)
    }
}
