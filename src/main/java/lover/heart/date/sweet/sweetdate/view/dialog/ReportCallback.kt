package lover.heart.date.sweet.sweetdate.view.dialog

import com.example.config.dialog.ReportPopup

/**
 * Once the listed girls are reported, the hot-girls dialog closes.
 */
class ReportCallback(private val dialog: HotGirlsDialog) : ReportPopup.ReportCallback {
    override fun onReported() {
        dialog.dismissAllowingStateLoss()
    }
}
