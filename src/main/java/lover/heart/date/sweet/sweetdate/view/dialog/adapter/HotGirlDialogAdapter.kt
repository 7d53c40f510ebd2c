package lover.heart.date.sweet.sweetdate.view.dialog.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2
import com.example.config.R
import com.example.config.model.Girl
import lover.heart.date.sweet.sweetdate.R as AppR

/**
 * The girls of the hot-girls dialog, one card each with her avatar and name and buttons to call
 * her or message her (reported through the item child click listener).
 */
class HotGirlDialogAdapter(layoutResId: Int, data: MutableList<Girl>?) :
    BaseQuickAdapter<Girl, BaseViewHolder>(layoutResId, data) {

    init {
        addChildClickViewIds(AppR.id.iv_hot_girl_call, AppR.id.iv_hot_girl_message)
    }

    override fun convert(holder: BaseViewHolder, item: Girl) {
        holder.setText(AppR.id.tv_hot_girl_name, item.nickname ?: "")
        val avatar = holder.getView<ImageView>(AppR.id.iv_hot_girl_avatar)
        ImageLoader2.with(avatar)
            .load(CacheKeyGlideUrl(item.avatarList?.firstOrNull()?.url ?: ""))
            .placeholder(R.drawable.default_icon_round)
            .error(R.drawable.default_icon_round)
            .circleCrop()
            .into(avatar)
    }

    /** The dialog is gone: the cards are dropped with it. */
    fun onDestroy() {
        data.clear()
        notifyDataSetChanged()
    }
}
