// Stand-in for ZEGO Express RTC's ZegoBarrageMessageInfo (the SDK can't be had here); the app only
// names the type.
package im.zego.zegoexpress.entity;

public class ZegoBarrageMessageInfo {
}
