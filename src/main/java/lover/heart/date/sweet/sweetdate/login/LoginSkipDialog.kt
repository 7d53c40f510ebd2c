/*
 * A dialog of fixed size (320 by 400 dp) shown during login. Cancel finishes the host activity.
 * Submit posts the "NAVIGATE_TO_LOGIN_INFO" event on RxBus and then closes the dialog.
 */
package lover.heart.date.sweet.sweetdate.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.config.DensityUtils
import com.example.config.dialog.BaseDialogFragment
import com.example.config.singleClick
import com.hwangjr.rxbus.RxBus
import lover.heart.date.sweet.sweetdate.databinding.DialogLoginSkipLayoutBinding

class LoginSkipDialog : BaseDialogFragment() {
    private var binding: DialogLoginSkipLayoutBinding? = null

    companion object {
        @JvmStatic
        fun newInstance(): LoginSkipDialog {
            return LoginSkipDialog()
        }
    }

    override fun getDialogWidth(): Int {
        // The size is given in dp and converted to pixels so the dialog looks the same on every
        // screen density.
        return DensityUtils.dpToPx(320f)
    }

    override fun getDialogHeight(): Int {
        return DensityUtils.dpToPx(400f)
    }

    override fun setOnKeyEnable(): Boolean {
        return false
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogLoginSkipLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun getIntentData(args: Bundle?) {
    }

    override fun initView() {
        binding?.tvCancel?.singleClick {
            activity?.finish()
        }
        binding?.tvSubmit?.singleClick {
            // Any RxBus subscriber listening for this tag gets an empty-string payload. Navigation
            // itself is left to that subscriber.
            RxBus.get().post("NAVIGATE_TO_LOGIN_INFO", "")
            dismiss()
        }
    }
}
