package track

object SlotSources {
    const val floatEntrance = "float_entrance"
}
