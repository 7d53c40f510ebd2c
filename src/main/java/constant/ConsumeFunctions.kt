package constant

object ConsumeFunctions {
    const val floatEntrance = "float_entrance"
}
