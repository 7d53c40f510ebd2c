/*
 * Serializable wrapper holding one optional nested ConfigBean, null until assigned.
 */
package com.example.config.model

import java.io.Serializable

class LoadModel :Serializable{
    var config: SettingsBean.DataBean.ConfigBean?=null
}
