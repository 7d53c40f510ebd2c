package registry

import java.util.concurrent.ConcurrentHashMap

/**
 * App-wide services by class. register creates the service once: through its static
 * getInstance() (a Kotlin companion's @JvmStatic or a Java singleton) when it has one, else
 * through its no-argument constructor.
 */
object ServiceLocator {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun register(type: Class<*>) {
        if (services.containsKey(type)) {
            return
        }
        services[type] = create(type)
    }

    private fun create(type: Class<*>): Any {
        val getter = type.methods.firstOrNull {
            it.name == "getInstance" && it.parameterCount == 0 &&
                java.lang.reflect.Modifier.isStatic(it.modifiers)
        }
        if (getter != null) {
            return getter.invoke(null)!!
        }
        val companion = type.declaredFields.firstOrNull { it.name == "Companion" }
        if (companion != null) {
            val holder = companion.get(null)
            val viaCompanion = holder.javaClass.methods.firstOrNull {
                it.name == "getInstance" && it.parameterCount == 0
            }
            if (viaCompanion != null) {
                return viaCompanion.invoke(holder)!!
            }
        }
        val constructor = type.getDeclaredConstructor()
        constructor.isAccessible = true
        return constructor.newInstance()
    }
}
