package com.example.other.chat.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.example.config.model.CpOutfitConfigBean
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet with more of the couple profile: the state of the couple nickname and what the
 * couple nickname and couple avatar outfits are.
 */
class UserProfileMoreFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val config = arguments?.getSerializable(ARG_CONFIG) as? CpOutfitConfigBean
        val context = inflater.context
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            listOfNotNull(
                config?.cpNicknameStatus?.let { "Couple nickname: $it" },
                config?.cpNicknameConfig?.description,
                config?.cpAvatarConfig?.description
            ).forEach { line ->
                addView(TextView(context).apply {
                    text = line
                    setPadding(0, padding / 2, 0, padding / 2)
                })
            }
        }
    }

    fun show(activity: FragmentActivity) {
        show(activity.supportFragmentManager, TAG)
    }

    companion object {
        private const val TAG = "UserProfileMoreFragment"
        private const val ARG_CONFIG = "ARG_CONFIG"

        fun newInstance(config: CpOutfitConfigBean): UserProfileMoreFragment =
            UserProfileMoreFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_CONFIG, config) }
            }
    }
}
