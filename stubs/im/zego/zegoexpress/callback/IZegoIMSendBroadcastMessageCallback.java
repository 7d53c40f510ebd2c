// Stand-in for ZEGO Express RTC's IZegoIMSendBroadcastMessageCallback (the SDK can't be had here).
package im.zego.zegoexpress.callback;

public interface IZegoIMSendBroadcastMessageCallback {
    void onIMSendBroadcastMessageResult(int errorCode, long messageID);
}
