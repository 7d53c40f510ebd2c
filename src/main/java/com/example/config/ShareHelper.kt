/*
 * Shares an invite link through the system chooser and offers it through two full-screen QMUI
 * popups. The two-button popup either opens the single-share popup or hands control to the
 * caller's primary action. The single-share popup shows the stored share message and launches the
 * text share. Each popup is built fresh per call and dismisses itself after any of its buttons
 * handles a tap.
 */
package com.example.config

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups

object ShareHelper {
    /**
     * Built on each share, so the udid is that of the user current at that moment.
     */
    private val shareUrl: String get() = "http://share.example/api/third/share/app?udid=" + CommonConfig.getInstance().getUserId()
    
    fun shareText(context: Context, content: String) {
        // Without a share message the body is the bare link and content is dropped. With one, say
        // message "Join" and content "&x=1", the body is "Join", a newline, then the link followed
        // directly by "&x=1".
        var body = shareUrl
        
        val currentUser = CommonConfig.getInstance()
        if (!currentUser.shareMessage().isNullOrEmpty()) {
            body = "${currentUser.shareMessage()}\n$shareUrl$content"
        }
        
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, body)
            type = "text/plain"
        }
        
        // Wrapping the intent in a chooser makes the user pick the target app each time instead of
        // using a remembered default.
        val chooserIntent = Intent.createChooser(shareIntent, "share")
        context.startActivity(chooserIntent)
    }
    
    fun showSharingPopup(
        context: FragmentActivity, 
        content: String, 
        onClickSharingPopups: SharingPopupListener
    ) {
        val inflater = LayoutInflater.from(context)
        val popupView = inflater.inflate(R.layout.popu_recommend_sharing, null)
        
        val bt1 = popupView.findViewById<LinearLayout>(R.id.sharing_bt1_ll)
        val bt2 = popupView.findViewById<LinearLayout>(R.id.sharing_bt2_ll)
        
        // Declared before the click handlers so they can capture it. It is assigned below before
        // the popup is shown, so a later tap's dismiss reaches the live popup.
        var popup: QMUIPopup? = null
        
        bt1.singleClick {
            showSingleSharingPopup(context, content, onClickSharingPopups)
            popup?.dismiss()
        }
        
        bt2.singleClick {
            onClickSharingPopups.onPrimaryAction()
            popup?.dismiss()
        }
        
        popup = QMUIPopups.popup(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            .preferredDirection(2)
            .view(popupView)
            .dismissIfOutsideTouch(true)
            .dimAmount(0.6f)
            .arrow(false)
            .animStyle(3)
            .onDismiss {
            } as QMUIPopup
        
        // If the activity has no window or decor view, nothing is shown and the handlers never
        // run.
        context.window?.decorView?.let { decorView ->
            popup?.show(decorView)
        }
    }
    
    fun showSingleSharingPopup(
        context: FragmentActivity, 
        content: String, 
        onClickSharingPopups: SharingPopupListener
    ) {
        val inflater = LayoutInflater.from(context)
        val popupView = inflater.inflate(R.layout.popu_recommend_sharing_one, null)
        
        val bt = popupView.findViewById<LinearLayout>(R.id.sharing_one_bt)
        val close = popupView.findViewById<ImageView>(R.id.sharing_one_close)
        val sharingOneContent = popupView.findViewById<TextView>(R.id.sharing_one_content)
        
        // A null share message leaves whatever text the layout supplies.
        CommonConfig.getInstance().shareMessage()?.let { referralCode ->
            sharingOneContent.text = referralCode
        }
        
        var popup: QMUIPopup? = null
        
        bt.singleClick {
            // Sharing and closing both end in onSecondaryAction, so the caller cannot tell them
            // apart through this listener.
            shareText(context, content)
            onClickSharingPopups.onSecondaryAction()
            popup?.dismiss()
        }
        
        close.singleClick {
            onClickSharingPopups.onSecondaryAction()
            popup?.dismiss()
        }
        
        popup = QMUIPopups.popup(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            .preferredDirection(2)
            .view(popupView)
            .dismissIfOutsideTouch(true)
            .dimAmount(0.6f)
            .arrow(false)
            .animStyle(3)
            .onDismiss {
            } as QMUIPopup
        
        context.window?.decorView?.let { decorView ->
            popup?.show(decorView)
        }
    }
    
    /**
     * Callbacks for the popups: the primary action comes from the two-button popup's second
     * button, and the secondary action comes from either button of the single-share popup.
     */
    interface SharingPopupListener {
        fun onPrimaryAction()
        fun onSecondaryAction()
    }
}
