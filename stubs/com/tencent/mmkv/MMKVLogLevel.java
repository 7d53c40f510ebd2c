// Stand-in for MMKV's MMKVLogLevel (com.tencent:mmkv loads a native library that can't run on
// this JVM); see MMKV.
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelError
}
