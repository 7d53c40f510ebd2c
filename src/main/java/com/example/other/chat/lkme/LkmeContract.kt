package com.example.other.chat.lkme

import com.example.config.model.GirlList

/** Loads the girls who liked the user; results may also arrive over the bus. */
interface LkmeContract {
    /** Starts again from the first page. */
    fun reset()

    fun onDataLoaded(t: GirlList)

    fun onLoadError()
}
