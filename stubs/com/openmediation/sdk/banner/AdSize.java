// Stand-in for OpenMediation's AdSize (the ad SDK can't be had here).
package com.openmediation.sdk.banner;

public enum AdSize { BANNER, LEADERBOARD }
