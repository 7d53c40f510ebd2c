package com.example.config.royalpass

import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AnimationUtil
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.RoyalPassRewardIcons
import com.example.config.model.PassRewardsBean
import com.example.config.model.RoyalPassModel
import com.example.config.singleClick

/**
 * The royal pass track: one row per level with its free, elite and royal reward. A reward of a
 * level not reached yet tells [RoyalPassListener.onLevelLocked]; a reward of a locked pass asks
 * to unlock it; any other reward of a reached level asks to claim. While [setAnimation] is on,
 * the rewards that can be claimed pulse.
 */
class RoyalPassAdapter(private val listener: RoyalPassListener) : RecyclerView.Adapter<RoyalPassAdapter.Holder>() {

    interface RoyalPassListener {
        fun onUnlockClick()
        fun onLevelLocked()
        fun onRewardClaim()
    }

    class Holder(val row: LinearLayout, val level: TextView, val cells: List<View>) : RecyclerView.ViewHolder(row) {
        val animators = ArrayList<ObjectAnimator>()
    }

    private val levels = ArrayList<RoyalPassModel.PassLevelRewards>()
    private var eliteLocked = true
    private var royalLocked = true
    private var currentLevel = 0
    private var animate = false

    fun addData(list: List<RoyalPassModel.PassLevelRewards>, eliteLocked: Boolean, royalLocked: Boolean, currentLevel: Int) {
        levels.clear()
        levels.addAll(list)
        this.eliteLocked = eliteLocked
        this.royalLocked = royalLocked
        this.currentLevel = currentLevel
        notifyDataSetChanged()
    }

    fun setAnimation(enabled: Boolean) {
        if (animate == enabled) return
        animate = enabled
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val pad = DensityUtils.dp2px(8f)
            setPadding(pad, pad, pad, pad)
        }
        val level = TextView(context).apply {
            setTextColor(Color.WHITE)
            textSize = 14f
            gravity = Gravity.CENTER
        }
        row.addView(level, LinearLayout.LayoutParams(DensityUtils.dp2px(48f), ViewGroup.LayoutParams.WRAP_CONTENT))
        val inflater = LayoutInflater.from(context)
        val cells = (0 until 3).map {
            inflater.inflate(R.layout.item_royal_pass_rewards, row, false).also { cell ->
                row.addView(cell, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        return Holder(row, level, cells)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = levels[position]
        val level = item.level ?: 0
        holder.level.text = "Lv$level"
        holder.animators.forEach { it.cancel() }
        holder.animators.clear()
        val rewards = listOf(item.freeReward, item.eliteReward, item.royalReward)
        val locked = listOf(false, eliteLocked, royalLocked)
        holder.cells.forEachIndexed { index, cell ->
            val reward: PassRewardsBean? = rewards[index]
            val icon = cell.findViewById<ImageView>(R.id.reward_bg)
            val num = cell.findViewById<TextView>(R.id.reward_num)
            cell.scaleX = 1f
            cell.scaleY = 1f
            if (reward == null) {
                cell.visibility = View.INVISIBLE
                return@forEachIndexed
            }
            cell.visibility = View.VISIBLE
            RoyalPassRewardIcons.loadRewardIcon(reward, icon)
            num.text = "x${reward.num}"
            cell.alpha = if (locked[index]) 0.5f else 1f
            cell.singleClick {
                when {
                    locked[index] -> listener.onUnlockClick()
                    level > currentLevel -> listener.onLevelLocked()
                    else -> listener.onRewardClaim()
                }
            }
            if (animate && !locked[index] && level <= currentLevel) {
                AnimationUtil.createAnimator(cell, 1f)?.apply {
                    repeatCount = ObjectAnimator.INFINITE
                    start()
                    holder.animators.add(this)
                }
            }
        }
    }

    override fun onViewRecycled(holder: Holder) {
        holder.animators.forEach { it.cancel() }
        holder.animators.clear()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = levels.size
}
