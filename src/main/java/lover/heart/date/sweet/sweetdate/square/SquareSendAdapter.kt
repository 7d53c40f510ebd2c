/*
 * Binds square image tiles for a three-column grid, where an item with no local image URI is drawn
 * as an add tile and every other item shows its picture with a delete button and a failure marker.
 * Delete and failure taps go through deleteItem, which keeps an add tile at the end of the list,
 * and are then forwarded as child clicks. Taps on the tile itself are forwarded as item clicks.
 */
package lover.heart.date.sweet.sweetdate.square

import android.view.View
import android.widget.ImageView
import app.constants.ScheduleStatus
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.example.config.model.square.SquareImage
import com.example.config.singleClick
import lover.heart.date.sweet.sweetdate.R

class SquareSendAdapter(resId: Int, data: MutableList<SquareImage>?) :
    BaseQuickAdapter<SquareImage, BaseViewHolder>(resId, data) {

    /**
     * Removes the tile at position, then appends a blank SquareImage when the new last tile holds
     * an image, so an add tile is restored at the end. Example: with three images and no add tile,
     * removing index 0 leaves two images and then adds the add tile; with one image followed by
     * the add tile, removing index 0 leaves only the add tile.
     */
    fun deleteItem(position: Int) {
        this.data.removeAt(position)
        if (this.data[data.size - 1].localImageUri != null) {
            this.data.add(SquareImage())
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: SquareImage) {
        // Each tile is a square one third of the screen width after 36dp is subtracted; e.g. a
        // 1080px screen at 3x density (36dp = 108px) gives 324px tiles.
        holder.itemView.layoutParams.width =
            (CommonConfig.getInstance().getScreenWidth() - DensityUtils.dpToPx(36F)) / 3
        holder.itemView.layoutParams.height = holder.itemView.layoutParams.width
        // A null localImageUri marks the add tile, which shows neither the delete button nor the
        // failure marker.
        if (item.localImageUri == null) {
            holder.setImageResource(R.id.iv_content, com.example.config.R.drawable.square_add)
            holder.getView<ImageView>(R.id.iv_delete).visibility = View.GONE
            holder.getView<ImageView>(R.id.iv_fail).visibility = View.GONE
        } else {
            val displaySizeWidth =
                holder.getView<ImageView>(R.id.iv_content).width
            val displaySzieHeight =
                holder.getView<ImageView>(R.id.iv_content).height
            // The image is sized to the ImageView's current width and height, center-cropped with
            // 5dp rounded corners, and falls back to default_icon on error.
            ImageLoader2.with(AppContextHolder.appContext)
                .load(item.localImageUri).error(com.example.config.R.drawable.default_icon)
                .override(displaySizeWidth, displaySzieHeight)
                .transform(CenterCrop(), RoundedCorners(DensityUtils.dpToPx(5F)))
                .into(holder.getView<ImageView>(R.id.iv_content))

            holder.getView<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
            // The item is removed before the child click is forwarded with the position it had.
            holder.getView<ImageView>(R.id.iv_delete).singleClick {
                val position = holder.adapterPosition
                deleteItem(position)
                setOnItemChildClick(it, position)
            }

            // Any of the failed, error, rejected or invalid schedule statuses shows the failure
            // marker; every other status hides it.
            if (item.scheduleStatus == ScheduleStatus.failedStatus() || item.scheduleStatus == ScheduleStatus.errorStatus() || item.scheduleStatus == ScheduleStatus.rejectedStatus() || item.scheduleStatus == ScheduleStatus.invalidStatus()) {
                holder.getView<ImageView>(R.id.iv_fail).visibility = View.VISIBLE
            } else {
                holder.getView<ImageView>(R.id.iv_fail).visibility = View.GONE
            }
        }

        // Tapping the failure marker removes the tile in the same way as the delete button.
        holder.getView<ImageView>(R.id.iv_fail).singleClick {
            val position = holder.adapterPosition
            deleteItem(position)
            setOnItemChildClick(it, position)
        }

        // Item taps are forwarded with the current adapter position and do not change the data.
        holder.itemView.singleClick {
            setOnItemClick(it, holder.adapterPosition)
        }
    }
}
