package com.example.match.hunt

import com.example.config.model.Girl
import com.example.config.model.WhatsAppResponse

/** A swipe-card page, as its [HuntPresenter] drives it. */
interface HuntView {
    var presenter: HuntPresenter

    /** A page of cards arrived; [isFromLocal] when it comes from the local cache. */
    fun setData(t: ArrayList<Girl>, isFromLocal: Boolean)

    fun showList(itemList: List<Girl>)

    fun showLikeResult(s: String)

    fun updateWhatsapp(whatsAppResponse: WhatsAppResponse)

    fun initViewData(restNum: Int?)

    fun naviagteToAuthor(girl: Girl)

    fun showLoadDialog()

    fun dismissDialog()

    fun showloading()

    fun hideloading()

    fun showError()

    fun showNoData()

    fun startReal(realCost: Long)
}
