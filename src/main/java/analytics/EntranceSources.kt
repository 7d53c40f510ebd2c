package analytics

object EntranceSources {
    const val floatingProfile = "floating_profile"
}
