/*
 * Shows a level-to-reward rules table in a vertical list. The type argument picks either an
 * entry-effects table or an avatar-frame table. newInstance saves type in the arguments, onCreate
 * reads it back, onCreateView inflates the binding, and onViewCreated runs initView. Hosting is
 * handled as in the other rules page: inside a WealthLevelRulesBottomSheetDialog, back dismisses
 * it and the top background goes transparent; elsewhere, back finishes the activity and the top
 * bar fits the status bar. Each table has seven RulesItem rows shown by
 * WealthLevelRulesOneAdapter, with a fixed divider between rows.
 */
package com.example.other.wealthlevel

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.config.DensityUtils
import com.example.config.StatusBarHelper
import com.example.config.singleClick
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.model.RulesItem
import com.example.config.view.DividerItemDecoration
import com.example.other.R
import com.example.config.R as ConfigR
import com.example.other.databinding.FragmentWealthAvatarRulesBinding
import app.constants.ProductKeys

class WealthAvatarRulesFragment : BaseJavisFragment() {
    companion object {

        /**
         * Arguments key for the table selector.
         */
        const val PARAM_TYPE = "PARAM_TYPE"

        /**
         * The default empty type selects the avatar-frame table.
         */
        fun newInstance(type: String? = ""): WealthAvatarRulesFragment {
            val fragment = WealthAvatarRulesFragment()
            val args = Bundle()
            args.putString(PARAM_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

    private var _binding: FragmentWealthAvatarRulesBinding? = null
    private val binding get() = _binding

    private var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, type stays null, which also leads to the avatar-frame table.
        arguments?.let {
            type = it.getString(PARAM_TYPE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentWealthAvatarRulesBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {
        val parent = parentFragment
        // The hosting check uses the parent fragment only; being inside an activity alone counts
        // as the standalone case.
        if (parent != null && parent is WealthLevelRulesBottomSheetDialog) {
            binding?.back?.singleClick {
                parent.dismiss()
            }
            binding?.topBg?.visibility = View.GONE
            binding?.allCl?.setBackgroundColor(Color.TRANSPARENT)
        } else {
            activity?.let { act ->
                StatusBarHelper.fitStatusBar(act, binding?.topCl!!)
            }
            binding?.back?.singleClick {
                activity?.finish()
            }
        }

        // The list runs vertically and is not reversed.
        binding?.rulesAvatarRv?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Nested scrolling is turned off, so the list does not coordinate its scrolling with an
        // enclosing scrolling parent.
        binding?.rulesAvatarRv?.isNestedScrollingEnabled = false

        // Only an exact match with ProductKeys.entryEffects picks this table. Null, empty or any
        // other value falls to the avatar-frame table.
        if (type?.isNotEmpty() == true && type == ProductKeys.entryEffects) {
            binding?.titleTv?.text = getString(ConfigR.string.entry_effects_rule_title)

            // The first row fills both the third and fourth text fields and serves as the header.
            // The "none" rows set the fourth field to that text. Reward rows leave the fourth
            // field null and pass a drawable in the sixth instead.
            val one1 = RulesItem(null, null, "Level", "Entry effects", null, null)
            val one2 = RulesItem(null, null, "Lv1-Lv10", "none", null, null)
            val one3 = RulesItem(null, null, "Lv11-Lv20", "none", null, null)
            // Entry effects start at Lv21; the four drawables cover Lv21-30, Lv31-40, Lv41-50 and
            // Lv50+.
            val one4 = RulesItem(null, null, "Lv21-Lv30", null, null, ConfigR.drawable.entry_effect_lv1)
            val one5 = RulesItem(null, null, "Lv31-Lv40", null, null, ConfigR.drawable.entry_effect_lv2)
            val one6 = RulesItem(null, null, "Lv41-Lv50", null, null, ConfigR.drawable.entry_effect_lv3)
            val one7 = RulesItem(null, null, "Lv50+", null, null, ConfigR.drawable.entry_effect_lv4)

            binding?.rulesAvatarRv?.adapter = WealthLevelRulesOneAdapter(
                R.layout.adapter_wealth_level_rules_one,
                arrayListOf(one1, one2, one3, one4, one5, one6, one7)
            )

        } else {
            // Same row layout as the entry-effects table, but frames start at Lv6, with five
            // drawables in five-level bands up to Lv25+.
            val one1 = RulesItem(null, null, "Level", "Avatar frame", null, null)
            val one2 = RulesItem(null, null, "Lv1-Lv5", "none", null, null)
            val one3 = RulesItem(null, null, "Lv6-Lv10", null, null, ConfigR.drawable.avatar_frame_level1)
            val one4 = RulesItem(null, null, "Lv11-Lv15", null, null, ConfigR.drawable.avatar_frame_level2)
            val one5 = RulesItem(null, null, "Lv16-Lv20", null, null, ConfigR.drawable.avatar_frame_level3)
            val one6 = RulesItem(null, null, "Lv21-Lv25", null, null, ConfigR.drawable.avatar_frame_level4)
            val one7 = RulesItem(null, null, "Lv25+", null, null, ConfigR.drawable.avatar_frame_level5)

            binding?.rulesAvatarRv?.adapter = WealthLevelRulesOneAdapter(
                R.layout.adapter_wealth_level_rules_one,
                arrayListOf(one1, one2, one3, one4, one5, one6, one7)
            )
        }

        // A 2 dp divider, converted to pixels, in an opaque dark colour. initView runs once per
        // created view, against a freshly inflated RecyclerView, so decorations do not pile up
        // across view recreation.
        binding?.rulesAvatarRv?.addItemDecoration(
            DividerItemDecoration(context, 0, DensityUtils.dp2px(2f), Color.parseColor("#FF2B1C2C"))
        )
    }
}
