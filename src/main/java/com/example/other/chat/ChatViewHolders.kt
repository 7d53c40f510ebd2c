package com.example.other.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.example.cache.NoLoadVideo
import com.example.config.view.AvatarFrameView
import com.example.config.view.svgaframe.AvatarFrameHolder
import com.example.other.R
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder

/*
 * The rows of ChatAdapter (and of PlayChatAdapter's voice and love-upgrade rows). Each holder
 * looks its views up once; rows with a framed avatar implement AvatarFrameHolder so the adapter
 * can start, stop and release the frame animation.
 */

/** A text, image or video message (item_msg for the user's side, item_msg_left(_en) for hers). */
class ChatViewHolder(view: View) : RecyclerView.ViewHolder(view), AvatarFrameHolder {
    val icon: AvatarFrameView = view.findViewById(R.id.icon)
    val msg_layout: View = view.findViewById(R.id.msg_layout)
    val msg: TextView = view.findViewById(R.id.msg)
    val img: ImageView = view.findViewById(R.id.img)
    val reply_hint: TextView = view.findViewById(R.id.reply_hint)
    val translate_layout: View? = view.findViewById(R.id.translate_layout)
    val translate_switch: TextView = view.findViewById(R.id.translate_switch)
    val translate_progress: View = view.findViewById(R.id.translate_progress)
    val translate_icon: ImageView = view.findViewById(R.id.translate_icon)

    /** Shown while the message is being sent. */
    val progress: View = view.findViewById(R.id.progress)

    /** Shown when sending failed; a tap sends again. */
    val cancel: View = view.findViewById(R.id.cancel)

    override fun getAvatarView(): AvatarFrameView = icon
}

/** A time marker between messages (item_timeline) or the girl's last active time. */
class GapLineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val time: TextView = view.findViewById(R.id.time)
}

/** The author's profile card at the top of the chat. */
class MsgProfileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val profileIcon: ImageView = view.findViewById(R.id.profile_icon)
    val name: TextView = view.findViewById(R.id.name)
    val desc: TextView = view.findViewById(R.id.desc)
}

/** The girl's WhatsApp card: locked until paid for, then her number. */
class MsgWhatsAppViewHolder(view: View) : RecyclerView.ViewHolder(view), AvatarFrameHolder {
    val icon: AvatarFrameView = view.findViewById(R.id.icon)
    val whatsappIcon: ImageView = view.findViewById(R.id.whatsapp_icon)
    val msg: TextView = view.findViewById(R.id.msg)
    val whatsapp: TextView = view.findViewById(R.id.whatsapp)

    override fun getAvatarView(): AvatarFrameView = icon
}

/** A gift sent in the chat, withdrawable while it is pending. */
class ChatViewGiftHolder(view: View) : RecyclerView.ViewHolder(view), AvatarFrameHolder {
    val icon: AvatarFrameView = view.findViewById(R.id.icon)
    val gift_iv: ImageView = view.findViewById(R.id.gift_iv)
    val msg: TextView = view.findViewById(R.id.msg)
    val cancel_gift_iv: ImageView = view.findViewById(R.id.cancel_gift_iv)

    override fun getAvatarView(): AvatarFrameView = icon
}

/** A video call record. */
class ChatVideoCallViewHolder(view: View) : RecyclerView.ViewHolder(view), AvatarFrameHolder {
    val icon: AvatarFrameView = view.findViewById(R.id.icon)
    val msg: TextView = view.findViewById(R.id.msg)

    override fun getAvatarView(): AvatarFrameView = icon
}

/** A voice message: a tap plays it through the hidden player while the animation runs. */
class ChatVoiceHolder(view: View) : RecyclerView.ViewHolder(view) {
    val voice_animation: LottieAnimationView = view.findViewById(R.id.voice_animation)
    val player: NoLoadVideo = view.findViewById(R.id.player)
    val duration: TextView = view.findViewById(R.id.duration)
}

/** A voice message of the live chat (item_live_chat_vocie). */
class LiveChatVoiceHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.name)
    val duration: TextView = view.findViewById(R.id.duration)
    val voice_animation: LottieAnimationView = view.findViewById(R.id.voice_animation)
    val player: NoLoadVideo = view.findViewById(R.id.player)

    /** Built afresh on each bind, so a recycled row plays its own URL. */
    var gsyVideoOptionBuilder: GSYVideoOptionBuilder? = null
}

/** A system line or tip in the middle of the chat. */
class SystemLineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val msg: TextView = view.findViewById(R.id.msg)
}

/** A feedback question with its answer options. */
class FeedBackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val msg: TextView = view.findViewById(R.id.msg)
    val feedback_rv: RecyclerView = view.findViewById(R.id.feedback_rv)
}

/** A moment the girl shared; a tap opens it. */
class ChatMomentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val view_add: ConstraintLayout = view.findViewById(R.id.view_add)
    val msg: TextView = view.findViewById(R.id.msg)
    val img: ImageView = view.findViewById(R.id.img)
}

/** A recharge offer; a tap opens its payment link. */
class ChatRechargeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val recharge_layout: ConstraintLayout = view.findViewById(R.id.recharge_layout)
    val msg: TextView = view.findViewById(R.id.msg)
}

/** The girl thanks the user for assisting her. */
class ChatAssistHolder(view: View) : RecyclerView.ViewHolder(view) {
    val msg: TextView = view.findViewById(R.id.msg)
}

/** The girl asks for assistance; the button assists her. */
class ChatAskAssistHolder(view: View) : RecyclerView.ViewHolder(view) {
    val msg: TextView = view.findViewById(R.id.msg)
    val assist_btn: AppCompatTextView = view.findViewById(R.id.assist_btn)
}

/** The love level went up (item_love_upgrade_msg, and the small one of the live chat). */
class LoveUpgradeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val contentTv: TextView = view.findViewById(R.id.content_tv)
}

/** One of the girl's fans contents; a tap opens it. */
class FansContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val cover: ImageView = view.findViewById(R.id.cover)
    val msg: TextView = view.findViewById(R.id.msg)
}

/** The girl invites the user to guard her. */
class GuardMessageViewHolder(view: View) : RecyclerView.ViewHolder(view), AvatarFrameHolder {
    val icon: AvatarFrameView = view.findViewById(R.id.icon)
    val msg: TextView = view.findViewById(R.id.msg)
    val btn: TextView = view.findViewById(R.id.btn)

    override fun getAvatarView(): AvatarFrameView = icon
}

/** The girl asks for a moment of the fans contents. */
class ChatAskFansMomentViewHolder(view: View) : RecyclerView.ViewHolder(view), AvatarFrameHolder {
    val icon: AvatarFrameView = view.findViewById(R.id.icon)
    val msg: TextView = view.findViewById(R.id.msg)
    val btn: TextView = view.findViewById(R.id.btn)

    override fun getAvatarView(): AvatarFrameView = icon
}

/** A couple nickname invitation, or the girl wearing the couple nickname. */
class ChatCpNicknameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val msg: TextView = view.findViewById(R.id.msg)
    val btn_cp_name: TextView? = view.findViewById(R.id.btn_cp_name)
}

/** The admin's WhatsApp message, translatable like a text message. */
class ChatAdminWhatsAppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val msg: TextView = view.findViewById(R.id.msg)
    val translate_layout: View? = view.findViewById(R.id.translate_layout)
    val translate_msg: TextView = view.findViewById(R.id.translate_msg)
    val translate_whatsapp_tv: TextView? = view.findViewById(R.id.translate_whatsapp_tv)
    val translate_progress: View = view.findViewById(R.id.translate_progress)
    val translate_icon: ImageView = view.findViewById(R.id.translate_icon)
}
