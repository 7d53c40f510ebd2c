/*
 * Mutable Serializable holder of an Int icon plus three text fields.
 */
package com.example.config.model

import java.io.Serializable

data class TigerRulesTipsBean(var icon : Int, var fiveInLine :String,var fourInLine :String,var threeInLine :String):Serializable
