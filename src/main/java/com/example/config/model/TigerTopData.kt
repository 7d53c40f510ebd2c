/*
 * Serializable wrapper whose single non-null data field holds a TigerTopDataList.
 */
package com.example.config.model

import java.io.Serializable

data class TigerTopData (
    val data: TigerTopDataList
): Serializable
