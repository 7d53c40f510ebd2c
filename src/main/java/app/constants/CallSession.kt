package app.constants

import com.example.config.CommonConfig

/** The call in progress, as the coin consumption reports it. */
object CallSession {
    /** Id of the call that the call screen set when it started. */
    @JvmStatic
    fun sessionId(): String = CommonConfig.getInstance().getCurrentCallId()
}
