/*
 * Shows the participant list for a box as a centred 312 dp Compose dialog. create stores the type
 * and an optional id in the arguments, and getIntentData restores them. onCreateView hands the
 * type and a fragment-scoped view model to winnerListDialog, and onResume asks the view model to
 * load data for the id.
 */
package com.example.config.dialog.treasurebox

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.constants.BoxTypeConstants
import com.example.config.DensityUtils
import com.example.config.dialog.BaseDialogFragmentCompose

/**
 * 参与者弹窗 (LuckyBoxUsersDialog)
 *
 * 展示参与者列表。
 */
class LuckyBoxUsersDialog : BaseDialogFragmentCompose() {

    private var type: String? = null
    private var id: Int? = null

    /**
     * Created by viewModels(), so it is scoped to this fragment and kept across configuration
     * changes.
     */
    private val viewModel: LuckyBoxUsersViewModel by viewModels()

    /**
     * 弹窗宽度 312dp
     */
    override fun getDialogWidth(): Int {
        return DensityUtils.dp2px(312f)
    }

    /**
     * 遮罩透明度 0.4f
     */
    override fun getDialogAlpha(): Float {
        return 0.4f
    }

    /**
     * 居中显示
     */
    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    /**
     * 获取 type + id。
     */
    override fun getIntentData(intent: Bundle?) {
        if (intent != null) {
            type = intent.getString(PARAM_TYPE)
            // A missing PARAM_ID reads as null.
            id = if (intent.containsKey(PARAM_ID)) intent.getInt(PARAM_ID) else null
        }
    }

    /**
     * compose 视图挂载。
     * 渲染参与者列表。
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        return ComposeView(context).apply {
            setContent {
                winnerListDialog(
                    viewModel = viewModel,
                    type = type ?: BoxTypeConstants.defaultType(),
                    onCloseClick = { dismissAllowingStateLoss() },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading runs on every resume, so coming back to the dialog reloads the list; with a null
        // id nothing is loaded.
        id?.let { viewModel.loadData(it) }
    }

    companion object {
        const val PARAM_TYPE = "PARAM_TYPE"
        const val PARAM_ID = "PARAM_ID"

        @JvmStatic
        fun newInstance(type: String, id: Int?): LuckyBoxUsersDialog {
            // Delegates to create, so both factories build identical arguments.
            return create(type, id)
        }

        fun create(type: String, id: Int?): LuckyBoxUsersDialog {
            val dialog = LuckyBoxUsersDialog()
            val args = Bundle()
            args.putString(PARAM_TYPE, type)
            // A bundle cannot hold a null Int, so a null id is left out of the arguments.
            if (id != null) {
                args.putInt(PARAM_ID, id)
            }
            dialog.arguments = args
            return dialog
        }
    }
}
