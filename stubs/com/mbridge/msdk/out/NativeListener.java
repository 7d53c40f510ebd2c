// Stand-in for Mintegral's NativeListener (the Mintegral ad SDK isn't served here): only the
// tracking listener that the vendored MBMediaView parts implement.
package com.mbridge.msdk.out;

public interface NativeListener {
    interface NativeTrackingListener {
        boolean onInterceptDefaultLoadingDialog();

        void onShowLoading(Campaign campaign);

        void onDismissLoading(Campaign campaign);

        void onStartRedirection(Campaign campaign, String url);

        void onFinishRedirection(Campaign campaign, String url);

        void onRedirectionFailed(Campaign campaign, String url);

        void onDownloadStart(Campaign campaign);

        void onDownloadFinish(Campaign campaign);

        void onDownloadProgress(int progress);
    }
}
