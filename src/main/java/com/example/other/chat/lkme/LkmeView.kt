package com.example.other.chat.lkme

import com.example.config.model.Girl

/** The "likes me" screen as LkmePresenter fills it. */
interface LkmeView {
    var presenter: LkmeContract

    /** The rows shown so far are replaced. */
    fun replaceList(data: List<Girl>)

    /** A further page, added below. */
    fun updateList(data: List<Girl>)

    fun showRefresh()

    fun hideRefresh()

    fun showError()

    /** The load failed: the empty state shows when nothing is listed. */
    fun checkError()

    /** A user without VIP sees the unlock tip over the list. */
    fun showNoVip()

    /** The unlock tip is hidden again. */
    fun showNormal()
}
