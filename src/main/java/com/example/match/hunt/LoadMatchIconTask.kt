/*
 * Runs the match reveal. It loads the girl's first avatar into the fragment's loading icon,
 * retrying over her other avatars, then shows her name and the loading popup with its animation.
 * Two seconds later it replaces the popup with either a chat or a call dialog chosen at random.
 * The fragment's isLoadingPopu flag links the two steps: it is set when the popup shows, and the
 * delayed step does nothing if the flag has been cleared by then.
 */
package com.example.match.hunt

import android.view.Gravity
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.AvatarLoader
import com.example.config.AppManager
import com.example.config.ThreadUtil
import com.example.config.model.Girl
import com.example.config.view.CircleCropTransform
import com.example.other.dialog.MatchCallDialog
import com.example.other.dialog.MatchChatDialog

/**
 * 加载匹配图标任务
 */
class LoadMatchIconTask(private val girl: Girl, private val fragment: MatchFragmentNew) : Runnable {
    override fun run() {
        AvatarLoader.getInstance().loadAvatarWithRetry(
            girl.avatarList?.get(0)?.url, 
            girl.authorId, 
            girl.avatarList, 
            fragment.loadingIcon!!,
             RequestOptions().transform(CircleCropTransform(AppManager.appContext)), 
             DrawableTransitionOptions()
        )

        fragment.loadingName?.text = girl.nickname
        fragment.loadingPAnimation?.playAnimation()

        // 显示加载中的 PopUp
        try {
            fragment.loadingPopu?.showAtLocation(fragment.binding?.container, Gravity.CENTER, 0, 0)
        } catch (_: Throwable) {}
        
        fragment.isLoadingPopu = true

        // 延迟显示最终的结果弹窗 (Chat 或 Call)
        ThreadUtil.runOnMainThreadDelayed(object : Runnable {
            override fun run() {
                if (!fragment.isLoadingPopu) return
                
                try {
                    fragment.loadingPopu?.dismiss()
                } catch (_: Exception) {}

                val activity = AppManager.getCurrentAppCompatActivity()
                // Showing a DialogFragment after the activity's state is saved throws, so no
                // dialog is shown when there is no current activity or its state is already saved.
                if (activity == null || activity.supportFragmentManager.isStateSaved) return
                
                // Each dialog type has an even chance.
                when ((0..1).random()) {
                    0 -> {
                        val chatDialog = MatchChatDialog.newInstance(girl)
                        chatDialog.show(activity.supportFragmentManager, "MatchChatDialog")
                    }
                    1 -> {
                        val callDialog = MatchCallDialog.newInstance(girl)
                        callDialog.show(activity.supportFragmentManager, "MatchCallDialog")
                    }
                }
            }
        }, 2000)
    }
}
