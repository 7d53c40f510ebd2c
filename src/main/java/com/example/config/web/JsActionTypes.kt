package com.example.config.web

/** The action names the web pages send to the app through the JavaScript bridge. */
object JsActionTypes {
    fun getBuyCoinsAction(): String = "buyCoins"
    fun getBuyPopAction(): String = "buyPop"
    fun getBuyVipAction(): String = "buyVip"
    fun getClearAction(): String = "clear"
    fun getCloseWebAction(): String = "closeWeb"
    fun getCoinsUpdateAction(): String = "coinsUpdate"
    fun getConsumeAction(): String = "consume"
    fun getConsumeFormAction(): String = "consumeForm"
    fun getGiftPanAction(): String = "giftPan"
    fun getGirlProfileAction(): String = "girlProfile"
    fun getLinkClickAction(): String = "linkClick"
    fun getLinkLookupAction(): String = "linkLookup"
    fun getLoadCompleteAction(): String = "loadComplete"
    fun getPutPrefAction(): String = "putPref"
    fun getServerInfoAction(): String = "serverInfo"
    fun getSetUserAction(): String = "setUser"
    fun getTrackAction(): String = "track"
    fun getUserDetailAction(): String = "userDetail"
    fun getVoiceOffAction(): String = "voiceOff"
    fun getWebRequestAction(): String = "webRequest"
}
