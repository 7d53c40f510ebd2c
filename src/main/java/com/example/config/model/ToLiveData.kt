/*
 * Serializable pair of a nullable Girl and a nullable inputChannel string.
 */
package com.example.config.model

import java.io.Serializable

data class ToLiveData(val girl: Girl?, val inputChannel: String?):Serializable
