// Stand-in for ZEGO Express RTC's IZegoEventHandler (the SDK can't be had here): the events the app
// overrides, each a no-op until overridden. The stand-in engine calls them on the main thread.
package im.zego.zegoexpress.callback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import im.zego.zegoexpress.constants.ZegoEngineState;
import im.zego.zegoexpress.constants.ZegoPlayerMediaEvent;
import im.zego.zegoexpress.constants.ZegoPlayerState;
import im.zego.zegoexpress.constants.ZegoPublishChannel;
import im.zego.zegoexpress.constants.ZegoPublisherState;
import im.zego.zegoexpress.constants.ZegoRemoteDeviceState;
import im.zego.zegoexpress.constants.ZegoRoomState;
import im.zego.zegoexpress.constants.ZegoUpdateType;
import im.zego.zegoexpress.entity.ZegoBarrageMessageInfo;
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo;
import im.zego.zegoexpress.entity.ZegoPlayStreamQuality;
import im.zego.zegoexpress.entity.ZegoPublishStreamQuality;
import im.zego.zegoexpress.entity.ZegoRoomExtraInfo;
import im.zego.zegoexpress.entity.ZegoStream;
import im.zego.zegoexpress.entity.ZegoStreamRelayCDNInfo;
import im.zego.zegoexpress.entity.ZegoUser;

public abstract class IZegoEventHandler {
    public void onCapturedAudioSpectrumUpdate(float[] audioSpectrum) {}
    public void onCapturedSoundLevelUpdate(float soundLevel) {}
    public void onDebugError(int errorCode, String funcName, String info) {}
    public void onEngineStateUpdate(ZegoEngineState state) {}
    public void onIMRecvBarrageMessage(String roomID, ArrayList<ZegoBarrageMessageInfo> messageList) {}
    public void onIMRecvBroadcastMessage(String roomID, ArrayList<ZegoBroadcastMessageInfo> messageList) {}
    public void onIMRecvCustomCommand(String roomID, ZegoUser fromUser, String command) {}
    public void onMixerRelayCDNStateUpdate(String taskID, ArrayList<ZegoStreamRelayCDNInfo> infoList) {}
    public void onMixerSoundLevelUpdate(HashMap<Integer, Float> soundLevels) {}
    public void onPlayerMediaEvent(String streamID, ZegoPlayerMediaEvent event) {}
    public void onPlayerQualityUpdate(String streamID, ZegoPlayStreamQuality quality) {}
    public void onPlayerRecvAudioFirstFrame(String streamID) {}
    public void onPlayerRecvSEI(String streamID, byte[] data) {}
    public void onPlayerRecvVideoFirstFrame(String streamID) {}
    public void onPlayerRenderVideoFirstFrame(String streamID) {}
    public void onPlayerStateUpdate(String streamID, ZegoPlayerState state, int errorCode, JSONObject extendedData) {}
    public void onPlayerVideoSizeChanged(String streamID, int width, int height) {}
    public void onPublisherCapturedAudioFirstFrame() {}
    public void onPublisherCapturedVideoFirstFrame(ZegoPublishChannel channel) {}
    public void onPublisherQualityUpdate(String streamID, ZegoPublishStreamQuality quality) {}
    public void onPublisherRelayCDNStateUpdate(String streamID, ArrayList<ZegoStreamRelayCDNInfo> infoList) {}
    public void onPublisherStateUpdate(String streamID, ZegoPublisherState state, int errorCode, JSONObject extendedData) {}
    public void onPublisherVideoSizeChanged(int width, int height, ZegoPublishChannel channel) {}
    public void onRemoteAudioSpectrumUpdate(HashMap<String, float[]> audioSpectrums) {}
    public void onRemoteCameraStateUpdate(String streamID, ZegoRemoteDeviceState state) {}
    public void onRemoteMicStateUpdate(String streamID, ZegoRemoteDeviceState state) {}
    public void onRemoteSoundLevelUpdate(HashMap<String, Float> soundLevels) {}
    public void onRoomExtraInfoUpdate(String roomID, ArrayList<ZegoRoomExtraInfo> roomExtraInfoList) {}
    public void onRoomOnlineUserCountUpdate(String roomID, int count) {}
    public void onRoomStateUpdate(String roomID, ZegoRoomState state, int errorCode, JSONObject extendedData) {}
    public void onRoomStreamExtraInfoUpdate(String roomID, ArrayList<ZegoStream> streamList) {}
    public void onRoomStreamUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoStream> streamList, JSONObject extendedData) {}
    public void onRoomUserUpdate(String roomID, ZegoUpdateType updateType, ArrayList<ZegoUser> userList) {}
}
