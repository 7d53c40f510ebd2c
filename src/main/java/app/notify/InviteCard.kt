/*
 * Shows an invite card for one user. The avatar, name, message, play and close views are looked up
 * once in init. show fills those views, makes the root visible and sets the click handlers, and
 * hide sets the root back to GONE. The play handler passes userId to the caller's action before
 * hiding, so what playing does is left to the caller.
 */
package app.notify

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.config.AppContextHolder
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform

class InviteCard(root: View) {
    private var rootView: View? = root
    private var avatarView: ImageView? = null
    private var nameView: TextView? = null
    private var msgView: TextView? = null
    private var playButton: TextView? = null
    private var closeButton: ImageView? = null

    init {
        // The card starts hidden until show is called.
        if (root != null) root.visibility = View.GONE

        avatarView = root.findViewById(R.id.girl_avatar)
        nameView = root.findViewById(R.id.girl_name)
        msgView = root.findViewById(R.id.invite_msg)
        playButton = root.findViewById(R.id.play_button)
        closeButton = root.findViewById(R.id.close_button)
    }

    fun show(avatar: String, nickName: String, msg: String, userId: String?, playAction: (String?) -> Unit?) {
        rootView?.let {
            it.visibility = View.VISIBLE
            avatarView?.let {
                // The avatar loads through the app context, with the round default icon as both
                // placeholder and error image, and is drawn through a CircleCropTransform.
                ImageLoader2.with(AppContextHolder.appContext)
                    .load(avatar)
                    .placeholder(R.drawable.default_icon_round)
                    .error(R.drawable.default_icon_round).transform(
                        CircleCropTransform(
                            AppContextHolder.appContext,
                            1,
                            Color.parseColor("#61C1F7"),
                            Color.parseColor("#F54BE9")
                        )
                    )
                    .into(it)
            }
            nameView?.text = nickName
            msgView?.text = msg
            // Each click calls playAction with the userId captured by this show call, then hides
            // the card.
            playButton?.singleClick {
                playAction(userId)
                hide()
            }
            closeButton?.singleClick {
                hide()
            }
        }
    }

    fun hide() {
        rootView?.visibility = View.GONE
    }
}
