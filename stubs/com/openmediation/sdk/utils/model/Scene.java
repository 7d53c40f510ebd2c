// Stand-in for OpenMediation's Scene (the ad SDK can't be had here); the app only names the type.
package com.openmediation.sdk.utils.model;

public class Scene {
}
