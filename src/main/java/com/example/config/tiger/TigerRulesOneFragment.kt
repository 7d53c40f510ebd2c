package com.example.config.tiger

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.config.DensityUtils

/** A page of the slot machine rules: a scrolling text. */
open class TigerRulesTextFragment(private val rules: String) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pad = DensityUtils.dp2px(16f)
        return ScrollView(inflater.context).apply {
            addView(TextView(inflater.context).apply {
                text = rules
                setTextColor(Color.WHITE)
                textSize = 14f
                setPadding(pad, pad, pad, pad)
            })
        }
    }
}

/** How the game is played. */
class TigerRulesOneFragment : TigerRulesTextFragment(
    "1. Choose your bet and tap Spin.\n" +
        "2. The reels stop one after another; symbols in a line from the left pay as shown on the next page.\n" +
        "3. Free spins use the bet of the spin that won them.\n" +
        "4. Winnings are added to your coins at once."
) {
    companion object {
        @JvmStatic
        fun newInstance(): TigerRulesOneFragment = TigerRulesOneFragment()
    }
}

/** What the lines pay. */
class TigerRulesTwoFragment : TigerRulesTextFragment(
    "Three, four or five equal symbols in a line pay a multiple of the bet.\n" +
        "The higher the symbol, the more it pays; the jackpot symbol pays the jackpot on five in a line.\n" +
        "Wins on several lines are added together."
) {
    companion object {
        @JvmStatic
        fun newInstance(): TigerRulesTwoFragment = TigerRulesTwoFragment()
    }
}
