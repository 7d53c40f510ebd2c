/*
 * Holds a nullable code, desc and udid, each defaulting to null.
 */
package com.example.config.model

data class LoginModel(var code :Int? = null,
                      var desc :String? = null,
                      var udid :String? = null)
