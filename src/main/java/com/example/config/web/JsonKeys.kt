package com.example.config.web

/** The field names of the messages between the web pages and the app. */
object JsonKeys {
    fun getActionKey(): String = "action"
    fun getAvatarKey(): String = "avatar"
    fun getChannelKey(): String = "channel"
    fun getCountKey(): String = "count"
    fun getEventNameKey(): String = "eventName"
    fun getFunctionKey(): String = "function"
    fun getItemsKey(): String = "items"
    fun getLinkTypeKey(): String = "linkType"
    fun getLinkValueKey(): String = "linkValue"
    fun getMethodKey(): String = "method"
    fun getNameKey(): String = "name"
    fun getNumKey(): String = "num"
    fun getPageUrlKey(): String = "pageUrl"
    fun getParamsKey(): String = "params"
    fun getPathKey(): String = "path"
    fun getPayloadKey(): String = "payload"
    fun getPriceKey(): String = "price"
    fun getRequestBodyKey(): String = "requestBody"
    fun getRequestUrlKey(): String = "requestUrl"
    fun getSourceKey(): String = "source"
    fun getTypeKey(): String = "type"
    fun getUserIdKey(): String = "userId"
}
