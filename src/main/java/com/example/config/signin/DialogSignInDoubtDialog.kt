/*
 * Shows a full-screen dialog that lists the sign-in rewards from CommonConfig's current signModel.
 * It uses DialogSignInDoubtAdapter in a vertical list. Both the OK button and the close icon
 * dismiss it.
 */
package com.example.config.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.databinding.SigninDoubtLayoutBinding
import com.example.config.dialog.BaseDialogFragment
import com.example.config.singleClick

class DialogSignInDoubtDialog : BaseDialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): DialogSignInDoubtDialog {
            // Delegates to createInstance. @JvmStatic lets Java callers use
            // DialogSignInDoubtDialog.newInstance() directly.
            return createInstance()
        }

        fun createInstance(): DialogSignInDoubtDialog {
            return DialogSignInDoubtDialog()
        }
    }

    /**
     * Set when the layout is inflated in getLayoutResView. initView reaches it only through safe
     * calls, so nothing is bound while it is null.
     */
    private var binding : SigninDoubtLayoutBinding? = null

    override fun getIntentData(bundle: Bundle?) {

    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = SigninDoubtLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.signinDoubtRl?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Stops the list from dispatching nested scroll events to a scrolling parent.
        binding?.signinDoubtRl?.isNestedScrollingEnabled = false
        // The list is read from the shared config once, when the view is set up. Later changes to
        // signModel do not rebind it.
        binding?.signinDoubtRl?.adapter = DialogSignInDoubtAdapter(R.layout.adapter_signin_doubt_layout, CommonConfig.getInstance().signModel?.itemList)

        // singleClick wraps both dismiss actions.
        binding?.dialogOkBtn?.singleClick { dismiss() }
        binding?.dialogCloseIv?.singleClick { dismiss() }
    }

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
}
