package constants

object Type {
    const val NEW_SVIP_ENABLE = "new_svip_enable"
}
