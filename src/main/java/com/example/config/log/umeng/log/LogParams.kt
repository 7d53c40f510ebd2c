package com.example.config.log.umeng.log

/**
 * The page history used by consumption reports: the page before the current one and the one
 * before that, and the three pages a consumption report names. The consumption pages are the
 * ones SensorLogReporter sends.
 */
object LogParams {
    private var previousPage: String = ""
    private var secondPreviousPage: String = ""

    fun getPreviousPage(): String = previousPage
    fun setPreviousPage(page: String?) { previousPage = page ?: "" }

    /** The page shown last, before the current one. */
    fun getLastPage(): String = previousPage

    fun getSecondPreviousPage(): String = secondPreviousPage
    fun setSecondPreviousPage(page: String?) { secondPreviousPage = page ?: "" }

    fun setConsumptionPreviousPage(page: String?) = SensorLogReporter.setPreviousPageDefault(page)
    fun setConsumptionSecondPreviousPage(page: String?) = SensorLogReporter.setPreviousPageAlt(page)
    fun setConsumptionTriggerPage(page: String?) = SensorLogReporter.setTriggerPageDefault(page)
}
