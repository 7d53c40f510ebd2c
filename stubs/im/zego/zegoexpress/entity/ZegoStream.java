// Stand-in for ZEGO Express RTC's ZegoStream (the SDK can't be had here): a stream published in a
// room.
package im.zego.zegoexpress.entity;

public class ZegoStream {
    public String streamID;
    public ZegoUser user;

    public ZegoStream(String streamID, ZegoUser user) {
        this.streamID = streamID;
        this.user = user;
    }
}
