package com.example.config.log.umeng.log

/**
 * The pages the recharge screen reports as where the user came from: the previous page and the
 * page element that opened it. They are the consumption pages of SensorLogReporter.
 */
object RechargePageTracker {
    private const val ROYAL_PASS_PAGE = "royal_pass"

    fun setPreviousPage(page: String?) = SensorLogReporter.setPreviousPageDefault(page)
    fun getPreviousPage(): String = SensorLogReporter.getPreviousPageDefault()

    fun setTriggerPage(page: String?) = SensorLogReporter.setTriggerPageDefault(page)
    fun getTriggerPage(): String = SensorLogReporter.getTriggerPageDefault()

    /** The page the recharge flow was entered from. */
    fun setEntryPage(page: String?) = SensorLogReporter.setSourcePageName(page)

    /** The trigger page name used when the royal pass opened the recharge screen. */
    fun getRoyalPassPage(): String = ROYAL_PASS_PAGE
}
