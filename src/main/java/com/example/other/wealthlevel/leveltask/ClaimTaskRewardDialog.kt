package com.example.other.wealthlevel.leveltask

import android.app.AlertDialog
import androidx.fragment.app.Fragment
import com.example.config.model.TaskItem
import com.example.config.model.TaskRewardDisplay

/**
 * Tells the user what a claimed level task gave: one line per reward, e.g. "coin x 50".
 */
class ClaimTaskRewardDialog(
    private val task: TaskItem,
    private val rewards: List<TaskRewardDisplay>,
) {

    /** Shown only while the fragment is attached to a live activity. */
    fun show(fragment: Fragment) {
        val activity = fragment.activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        val lines = rewards.joinToString("\n") { reward ->
            val value = reward.rewardValue
            if (value != null && value > 0) "${reward.rewardType ?: ""} x $value" else reward.rewardType ?: ""
        }
        AlertDialog.Builder(activity)
            .setTitle(task.taskTitle ?: "Reward claimed")
            .setMessage(if (lines.isBlank()) "Reward claimed" else lines)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
