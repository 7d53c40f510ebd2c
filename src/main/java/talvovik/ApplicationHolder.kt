package talvovik

/** Log tags of the user-entry effect. */
object ApplicationHolder {
    const val klog = "UserEnterEffect"
}
