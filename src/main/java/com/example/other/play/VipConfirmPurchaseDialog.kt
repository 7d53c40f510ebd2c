package com.example.other.play

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import com.example.coin.ui.add.AddVipActivity

/**
 * Tells a non-VIP user that what they tapped needs VIP, and opens the VIP page on confirm.
 * [textId] names the feature ("videoCall"), passed on as the purchase reason.
 */
class VipConfirmPurchaseDialog(
    private val context: Context,
    private val textId: String
) {
    fun show() {
        AlertDialog.Builder(context)
            .setMessage("This needs VIP. Become VIP now?")
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                val intent = Intent(context, AddVipActivity::class.java)
                intent.putExtra("PARAMS_ARG1", textId)
                context.startActivity(intent)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
