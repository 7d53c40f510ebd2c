/*
 * Holds one shared Singleton, created the first time instance is read and returned from
 * cachedInstance on every later read.
 */
package com.example.other.play

class Singleton {
    private var items = ArrayList<Any>()

    companion object {
        private var cachedInstance: Singleton? = null
        private const val TYPE_SECOND: Int = 2
        private const val TYPE_FIRST: Int = 1

        val instance: Singleton
            get() {
                var instance = cachedInstance
                if (instance == null) {
                    instance = Singleton()
                    cachedInstance = instance
                }
                return instance
            }
    }
}
