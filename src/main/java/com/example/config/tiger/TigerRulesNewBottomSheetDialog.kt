/*
 * Shows a bottom sheet of tiger rule tips laid out in a three-column grid. initView builds five
 * TigerRulesTipsBean entries, each holding a drawable id from getResId plus three fixed strings,
 * and passes them to TigerRulesTipsAdapter. The sheet takes no arguments, so getIntentData does
 * nothing.
 */
package com.example.config.tiger

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.adapter.TigerRulesTipsAdapter
import com.example.config.databinding.DialogTigerRulesNewBinding
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.TigerRulesTipsBean
import com.example.config.singleClick
class TigerRulesNewBottomSheetDialog : BaseBottomSheetDialog() {

    private var binding: DialogTigerRulesNewBinding?=null

    companion object {

        @JvmStatic
        fun newInstance(): TigerRulesNewBottomSheetDialog {
            return TigerRulesNewBottomSheetDialog()
        }
    }

    override fun setPeekHeight() = 0

    /**
     * Maps a label string to a drawable id by exact match; any string outside the seven cases
     * returns -1, which is not a valid resource id.
     */
    private fun getResId(picStr:String):Int{
        return when(picStr){
            "9"-> {
                R.drawable.tiger_10
            }
            "10"-> {
                R.drawable.tiger_j
            }
            "J"-> {
                R.drawable.tiger_q
            }
            "Q"-> {
                R.drawable.tiger_k
            }
            "K"-> {
                R.drawable.tiger_a
            }
            "F"-> {
                R.drawable.tiger_s
            }
            "W"-> {
                R.drawable.tiger_w
            }
            else -> -1
        }
    }

    override fun getIntentData(args: Bundle?) {

    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogTigerRulesNewBinding.inflate(inflater, container, false)
        return binding?.root
    }


    override fun initView() {
        //非高调
        notUseStateSettling(DensityUtils.dp2px(330f))

        binding?.back?.singleClick {
            this.dismissAllowingStateLoss()
        }

        // The three strings are shown as given; nothing here parses them as numbers.
        val tigerA = TigerRulesTipsBean(getResId("K"), "-100", "-30", "-5")
        val tigerQ = TigerRulesTipsBean(getResId("Q"), "-100", "-25", "-5")
        val tigerJ = TigerRulesTipsBean(getResId("J"), "-75", "-20", "-5")
        val tiger10 = TigerRulesTipsBean(getResId("10"), "-75", "-20", "-5")
        val tiger9 = TigerRulesTipsBean(getResId("9"), "-50", "-10", "-5")

        // List order is display order: with three columns, the five entries fill a first row of
        // three and a second row of two.
        val tigerRulesList = arrayListOf(tigerA, tigerQ, tigerJ, tiger10, tiger9)

        binding?.tigerRulesList?.also {
            // VERTICAL with reverseLayout false fills each row left to right, then moves down.
            it.layoutManager = GridLayoutManager(context, 3,GridLayoutManager.VERTICAL,false)
            it.adapter = TigerRulesTipsAdapter(R.layout.adapter_tiger_rules_tips, tigerRulesList)
        }

    }
}
