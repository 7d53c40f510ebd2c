package talvovik

/** Log tags of the user-entry effect. */
object UserEnterEffectLog {
    const val klog = "UserEnterEffect"
}
