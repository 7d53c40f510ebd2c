// Stand-in for ZEGO Express RTC's ZegoBroadcastMessageInfo (the SDK can't be had here): a room
// broadcast message.
package im.zego.zegoexpress.entity;

public class ZegoBroadcastMessageInfo {
    public String message;
}
