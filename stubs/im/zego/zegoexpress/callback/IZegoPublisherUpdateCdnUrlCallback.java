// Stand-in for ZEGO Express RTC's IZegoPublisherUpdateCdnUrlCallback (the SDK can't be had here):
// the result of adding or removing a CDN address, 0 for success.
package im.zego.zegoexpress.callback;

public interface IZegoPublisherUpdateCdnUrlCallback {
    void onPublisherUpdateCdnUrlResult(int errorCode);
}
