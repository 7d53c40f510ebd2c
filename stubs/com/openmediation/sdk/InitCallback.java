// Stand-in for OpenMediation's InitCallback (the ad SDK can't be had here).
package com.openmediation.sdk;

import com.openmediation.sdk.utils.error.Error;

public interface InitCallback {
    void onSuccess();

    void onError(Error error);
}
