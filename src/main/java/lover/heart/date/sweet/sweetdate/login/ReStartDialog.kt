/*
 * Shows a 350 by 300 dp dialog whose confirm button calls AppContextHolder.finishAllActivities.
 * getLayoutResView stores the binding that initView reads to attach that click, so initView finds
 * no button if it runs before inflation.
 */
package lover.heart.date.sweet.sweetdate.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import com.example.config.AppContextHolder
import com.example.config.DensityUtils
import com.example.config.dialog.BaseDialogFragment
import com.example.config.singleClick
import lover.heart.date.sweet.sweetdate.databinding.DialogRestartLayoutBinding

@StabilityInferred(parameters = 0)
class ReStartDialog : BaseDialogFragment() {

    private var binding: DialogRestartLayoutBinding? = null
    override fun getDialogHeight() = DensityUtils.dpToPx(300f)

    override fun getDialogWidth() = DensityUtils.dpToPx(350f)

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        // With attachToRoot false, the root is returned unattached and the caller adds it to the
        // container.
        binding = DialogRestartLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.let {
            it.btnConfirm?.let { view ->
                view.singleClick {
                    AppContextHolder.finishAllActivities()
                }
            }
        }
    }

    /**
     * Reads nothing from its arguments, so the dialog needs no Bundle data.
     */
    override fun getIntentData(args: Bundle?) {}
    override fun setOnKeyEnable(): Boolean = false
}
