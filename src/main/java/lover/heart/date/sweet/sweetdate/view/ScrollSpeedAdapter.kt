/*
 * Feeds a RecyclerView an effectively endless list that cycles through the given drawable ids.
 * Each -1 entry stands for the remote image whose URL setImageUrl stores. setImageUrl also starts
 * a load of that URL and picks a random offset from 0 to 9 that shifts which drawable each local
 * slot shows. notify moves a target position; positions more than one full cycle before it are not
 * bound.
 */
package lover.heart.date.sweet.sweetdate.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoader2

import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R

class ScrollSpeedAdapter(private val girls: ArrayList<Int>) :
    RecyclerView.Adapter<ScrollSpeedAdapter.ViewHolder>() {
    private var targetPos = girls.size
    private var imageUrl = ""
    fun notify(position: Int) {
        targetPos = position
    }

    fun setImageUrl(url: String?) {
        url?.let {
            imageUrl = it
            ImageLoader2.withContext(App.getInstance())
                .load(CacheKeyGlideUrl(it))
            random = (Math.random() * 10).toInt()
        }

    }

    private var random = 0

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val spinGirl: ConstraintLayout = view.findViewById(R.id.spin_girl)
        val thumb: ImageView = view.findViewById(R.id.thumb)
        val bgView: AppCompatImageView = view.findViewById(R.id.bg_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_spin_girl_new, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Example: with 5 entries and targetPos 100, positions below 95 return early and keep
        // whatever the recycled holder last showed.
        if (position<targetPos-girls.size){
            return
        }
        val index = position % girls.size
        // -1 marks the slot that shows the remote image
        if (girls[index] != -1) {
            val shifted = (index + random) % girls.size
            // If the shifted slot is the -1 entry, the drawable three slots earlier is used; with
            // 5 entries, index 1 and random 3, shifted is 4, and if girls[4] is -1 the target is
            // 1.
            val target = if (girls[shifted] == -1) shifted - 3 else shifted
            ImageLoader2.withView(holder.thumb).load(girls[target]).into(holder.thumb)
            holder.bgView.visibility = View.GONE
            return
        }

        ImageLoader2.withView(holder.thumb)
            .load(CacheKeyGlideUrl(imageUrl))
            .into(holder.thumb)
        holder.bgView.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }
}
