/*
 * Holds temporary storage credentials with their expiry and bucket details, and prints them
 * without exposing secrets.
 */
package com.example.config.model

import java.io.Serializable

class GetAliTokenResult : Serializable {
    var accessKeyId: String? = null
        /**
         * The four credential fields can be assigned only from inside the same module; code
         * elsewhere can only read them.
         */
        internal set
    var accessKeySecret: String? = null
        internal set
    var securityToken: String? = null
        internal set
    var expiration: String? = null
        internal set
    var expirationTime: Long? = -1
    var ossBucket: String? = null
    var ossHostUrl: String? = null


    override fun toString(): String {
        // The token and secret print as **** when set and "null" when absent, while accessKeyId
        // prints as is; expiry and bucket fields are left out.
        return "GetAliTokenResult{ securityToken='" + (if (this.securityToken == null) "null" else "****") + '\'' + ", accessKeySecret='" + (if (this.accessKeySecret == null) "null" else "****") + '\'' + ", accessKeyId=" + this.accessKeyId + '}'
    }

}
