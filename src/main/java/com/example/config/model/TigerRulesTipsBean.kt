package com.example.config.model

import java.io.Serializable

/**
 * Properties are var, so mutating one changes equals and hashCode after hashing.
 */
data class TigerRulesTipsBean(var icon : Int, var desc :String,var desc1 :String,var desc2 :String):Serializable
