/*
 * Binds blocked-profile rows: sets a gender icon, loads the avatar as a bordered circle, fills
 * nickname, locale and age, and reports remove-icon taps to the item-child click listener with the
 * row position.
 */
package lover.heart.date.sweet.sweetdate.profile.ui.profile

import android.graphics.Color
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.R.drawable
import com.example.config.model.Girl
import com.example.config.singleClick
import com.example.config.view.CircleCropTransform
import lover.heart.date.sweet.sweetdate.R

class BlockedGirlListAdapter(resId: Int, data: MutableList<Girl>?) :
    BaseQuickAdapter<Girl, BaseViewHolder>(resId, data) {
    override fun convert(holder: BaseViewHolder, item: Girl) {
        val sexImageview = holder.getView<ImageView>(R.id.sex)
        sexImageview.setImageResource(
            if (item.gender == "female") {
                drawable.profile_icon_female
            } else {
                drawable.profile_icon_male
            }
        )
        // Writes the first avatarList URL back into item.avatar, changing the model during
        // binding; a null or empty list keeps the avatar already set.
        if (!item.avatarList.isNullOrEmpty()) {
            item.avatar = item.avatarList?.get(0)?.url
        }

        // hunt4 is shown while loading and again when the load fails.
        Glide.with(AppContextHolder.appContext)
            .load(CacheKeyGlideUrl(item.avatar))
            .placeholder(drawable.hunt4)
            .error(drawable.hunt4)
            .transform(
                CircleCropTransform(
                    context, 3, Color.parseColor("#E4E4E4")
                )
            ).into(holder.getView<ImageView>(R.id.header))
        holder.setText(R.id.nick_name, item.nickname)
        holder.setText(R.id.location, item.locale)
        holder.setText(R.id.age, item.age.toString())
        val movie = holder.getView<ImageView>(R.id.remove_iv)
        movie?.singleClick {
            this.setOnItemChildClick(it, holder.adapterPosition)
        }
    }


}
