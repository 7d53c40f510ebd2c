/*
 * Binds each Girl in a ranked list to one row showing a rank number colored by place, a gender
 * icon, a circular avatar loaded with Glide, profile text, an intimacy value, an optional remove
 * button and a live or online badge. The only mutable state is modifyStatus, which is read on
 * every bind. Remove clicks go to the base adapter's item-child click handling with the row's
 * position.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.rank

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.DensityUtils
import com.example.config.LoveValueFormatter
import com.example.config.R
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import com.example.config.view.RoundImageView
import lover.heart.date.sweet.sweetdate.R.id

class CloseRankListAdapter(resId:Int,data: MutableList<Girl>?) :
    BaseQuickAdapter<Girl, BaseViewHolder>(resId,data) {

    /**
     * When true, each bound row shows the remove icon; rows already on screen change only after
     * they are rebound.
     */
    var modifyStatus = false

    override fun convert(helper: BaseViewHolder, item: Girl) {
        val rankPosition = helper.getView<TextView>(id.rank_position)
        // The rank is the position plus one, zero-padded below 10: position 4 gives "05." and
        // position 11 gives "12.".
        if ((helper.adapterPosition + 1) < 10) {
            rankPosition.text = "0${helper.adapterPosition  + 1}."
        } else {
            rankPosition.text = "${helper.adapterPosition  + 1}."
        }
        // The first three places get their own colors and every other row gets grey; the else
        // branch also resets the color on recycled views.
        when(helper.adapterPosition){
            0 ->{
                rankPosition.setTextColor(Color.parseColor("#FFC413"))
            }

            1 ->{
                rankPosition.setTextColor(Color.parseColor("#59D6FF"))
            }

            2 ->{
                rankPosition.setTextColor(Color.parseColor("#E66DFF"))
            }

            else ->{
                rankPosition.setTextColor(Color.parseColor("#88858C"))
            }
        }

        // 性别
        val sex = helper.getView<ImageView>(id.sex)
        // Any gender other than exactly "female", including null, shows the male icon.
        val sexValue = if (item.gender == "female"){
            R.drawable.profile_icon_female
        }else{
            R.drawable.profile_icon_male
        }
        sex.setImageResource(sexValue)


        val avatarList = item.avatarList
        // The first avatarList entry overwrites item.avatar, so the model itself is changed before
        // loading.
        if (avatarList != null && avatarList.isNotEmpty()){
            item.avatar = item.avatarList?.get(0)?.url
        }
        val header = helper.getView<RoundImageView>(id.header)
        Glide.with(AppContextHolder.appContext).load(CacheKeyGlideUrl(item.avatar))
            .placeholder(R.drawable.hunt4).error(R.drawable.hunt4).transform(CircleCropTransform(AppContextHolder.appContext)).into(header)
        helper.setText(id.nick_name, item.nickname)
        helper.setText(id.location, item.locale)
        helper.setText(id.age, item.age.toString())
        // A missing loveInfo or loveValue is shown as the formatted value of 0.
        helper.setText(id.intimacy_num_tv, LoveValueFormatter.format(item.loveInfo?.loveValue?:(0.toInt())))

        if (modifyStatus){
            helper.setVisible(id.remove_iv, true)
        }else{
            helper.setVisible(id.remove_iv, false)
        }

        val removeIv = helper.getView<ImageView>(id.remove_iv)
        // adapterPosition is read when the click happens rather than at bind time, so the index
        // matches the row's current place.
        removeIv?.singleClick {
            setOnItemChildClick(it,helper.adapterPosition)
        }

        // 在线样式
        val livingImg = helper.getView<ImageView>(id.iv_live)
        val chatLL = helper.getView<LinearLayout>(id.chat_play_ll)
        val chatImg = helper.getView<AppCompatImageView>(id.chat_play_img)
        val chatTxt = helper.getView<AppCompatTextView>(id.chat_play_txt)


        // A living girl gets a gradient border and the live icon, and the chat badge is hidden;
        // otherwise the border color is cleared and girlOnlineStatus picks the badge.
        if (item.living) {
            chatLL.visibility = View.GONE
            livingImg.visibility = View.VISIBLE
            header.isGradient(true)
            header.setGradientColor(
                Color.parseColor("#FF6B44"),
                Color.parseColor("#FF4444")
            )
            header.setBorderWidth(DensityUtils.dp2px(2f))
        } else {
            header.isGradient(false)
            livingImg.visibility = View.GONE
            header.setBorderColor(0)
            header.setBorderWidth(DensityUtils.dp2px(2f))
            // "Living" shows the busy label, "Online" shows the status text itself, and any other
            // value hides the badge.
            if (item.girlOnlineStatus == "Living") {
                chatImg.setImageResource(R.drawable.living_image)
                chatLL.visibility = View.VISIBLE
                chatTxt.text =
                    AppContextHolder.appContext.getString(R.string.busy_status)
            } else if (item.girlOnlineStatus == "Online") {
                chatImg.setImageResource(R.drawable.online)
                chatLL.visibility = View.VISIBLE
                chatTxt.text = item.girlOnlineStatus
            } else {
                chatLL.visibility = View.GONE
            }
        }
    }
}
