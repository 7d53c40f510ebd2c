package constant

object LinkTypes {
    const val floatEntrance = "float_entrance"
}
