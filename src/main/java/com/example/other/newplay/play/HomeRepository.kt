/*
 * Holds one shared HomeRepository, created on the first getInstance call and returned on every
 * later call.
 */
package com.example.other.newplay.play

/**
 *
 * 首页仓库
 */



class HomeRepository {
    companion object {
        private var instance: HomeRepository? = null
        fun getInstance() =
            instance ?: run {
                val instance = HomeRepository()
                Companion.instance = instance
                instance
            }
    }
}
