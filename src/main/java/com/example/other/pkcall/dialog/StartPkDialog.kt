/*
 * Shows a full-width compose dialog with a girl's and the user's names and avatars plus a
 * per-minute coin amount, and offers two actions. create writes the arguments into a bundle,
 * getIntentData copies them into fields, and onCreateView hands them to
 * PopClickCallback.StartPkContent. One action only closes the dialog. The other passes a topic
 * string to selectGirlClick and then closes it.
 */
package com.example.other.pkcall.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import ui.PopClickCallback
import com.example.config.dialog.BaseDialogFragmentCompose

class StartPkDialog : BaseDialogFragmentCompose(){

    private var callingGirlId: String? = null
    private var tcallId: String? = null
    private var girlRole: String? = null
    private var girlAvatar: String? = null
    private var girlName: String? = null
    private var userAvatar: String? = null
    private var userName: String? = null
    private var coinsPerMin: Int? = null

    /**
     * Receives the topic supplied by the compose content's second callback. It is invoked before
     * the dismissal and even when the fragment is no longer added, and if it is unset when that
     * action fires, the topic is dropped.
     */
    var selectGirlClick: ((topic: String) -> Unit)? = null

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getDialogAlpha(): Float {
        return 0.4f
    }

    override fun getIntentData(bundle: Bundle?) {
        // getInt yields 0 when the key is missing, so coinsPerMin is null only when the whole
        // bundle is null. The string fields stay null for any absent key.
        bundle?.let {
            callingGirlId = it.getString(PARAM_CALLING_GIRL_ID)
            tcallId = it.getString(PARAM_T_CALL_ID)
            girlRole = it.getString(PARAM_GIRL_ROLE)
            girlAvatar = it.getString(PARAM_GIRL_AVATAR)
            girlName = it.getString(PARAM_GIRL_NAME)
            userAvatar = it.getString(PARAM_USER_AVATAR)
            userName = it.getString(PARAM_USER_NAME)
            coinsPerMin = it.getInt(PARAM_COINS_PER_MIN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The fields are read when the content is composed, so they must already hold the argument
        // values by then or the content receives nulls.
        return ComposeView(requireContext()).apply {
            setContent {
                PopClickCallback.StartPkContent(
                    girlName,
                    girlAvatar,
                    userName,
                    userAvatar,
                    coinsPerMin,
                    {
                        // Both callbacks dismiss only while the fragment is added, so a tap
                        // arriving after it has been detached does not try to dismiss it again.
                        if(isAdded) {
                            dismissAllowingStateLoss()
                        }
                    },
                    {
                        selectGirlClick?.invoke(it)
                        if(isAdded) {
                            dismissAllowingStateLoss()
                        }
                    }
                )
            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(callingGirlId: String?, tcallId: String?, girlRole: String?, girlAvatar: String?, girlName: String?, userName: String?, userAvatar: String, coinsPerMin: Int): StartPkDialog {
            return create(callingGirlId, tcallId, girlRole, girlAvatar, girlName, userName, userAvatar, coinsPerMin)
        }
        const val PARAM_CALLING_GIRL_ID = "PARAM_CALLING_GIRL_ID"
        const val PARAM_T_CALL_ID = "PARAM_T_CALL_ID"
        const val PARAM_GIRL_ROLE = "PARAM_GIRL_ROLE"
        const val PARAM_GIRL_AVATAR = "PARAM_GIRL_AVATAR"
        const val PARAM_GIRL_NAME = "PARAM_GIRL_NAME"
        const val PARAM_USER_AVATAR = "PARAM_USER_AVATAR"
        const val PARAM_USER_NAME = "PARAM_USER_NAME"
        const val PARAM_COINS_PER_MIN = "PARAM_COINS_PER_MIN"

        fun create(callingGirlId: String?, tcallId: String?, girlRole: String?, girlAvatar: String?, girlName: String?, userName: String?, userAvatar: String, coinsPerMin: Int): StartPkDialog {
            val dialogFragment = StartPkDialog()

            val bundle = Bundle().apply {
                putString(PARAM_CALLING_GIRL_ID, callingGirlId)
                putString(PARAM_T_CALL_ID, tcallId)
                putString(PARAM_GIRL_ROLE, girlRole)
                putString(PARAM_GIRL_AVATAR, girlAvatar)
                putString(PARAM_GIRL_NAME, girlName)
                putString(PARAM_USER_NAME, userName)
                putString(PARAM_USER_AVATAR, userAvatar)
                putInt(PARAM_COINS_PER_MIN, coinsPerMin)
            }

            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }
}
