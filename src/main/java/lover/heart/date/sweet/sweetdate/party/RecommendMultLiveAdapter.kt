/*
 * Binds live-room recommendation items to card views in a RecyclerView and passes taps and the
 * empty-list case to a RecommendMultLiveListener. The adapter owns one mutable ArrayList: replace
 * swaps its contents on a refresh, and addData appends a further page. Both then call
 * notifyDataSetChanged on the whole list. Each holder caches its child views once, and binding
 * picks the background and icon drawables by position.
 */
package lover.heart.date.sweet.sweetdate.party

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.example.config.DebugLogger
import com.example.config.AppManager
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.singleClick
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.R
import com.example.config.SystemUtil
import me.jessyan.autosize.utils.AutoSizeUtils

@StabilityInferred(parameters = 0)
class RecommendMultLiveAdapter(var listener: RecommendMultLiveListener) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Reassigned from the parent's context on each onCreateViewHolder call.
     */
    var screenWidth = 0
    /**
     * getAllData returns this same instance, not a copy.
     */
    var data: ArrayList<LiveRecommendItem>
    var widthGap
            : Int
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The click handler captures the item and the position as they were when this bind ran.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        DebugLogger.debug("recommend", "onBindViewHolder: $holder")
        if (!this.data.isEmpty()) {
            val item = data[position]
            // The cast holds because onCreateViewHolder only ever creates RecommendMultLiveHolder
            // instances.
            val girl = holder as RecommendMultLiveHolder
            girl.rootView.singleClick {
                listener.onItemClick(item, it, position)
            }
            girl.titleTextView.setText(item.liveTitle)
            // Shows the user count, a space and a localized suffix, for example "12 " followed by
            // that string.
            girl.peopleNumTextView.setText(item.liveUserNum.toString() + " "+AppManager.appContext.getString(com.example.config.R.string.item_recommend_mult_live_layout_tv2))
            // card1..card5 / people1..people5 cycle by position
            val index: Int = (position % 5) + 1
            // For position 7 the index is 3, so the drawables named card3 and people3 are looked
            // up in the app package; getIdentifier yields 0 when no drawable has that name.
            girl.bgImageView.setImageResource(AppManager.appContext.resources.getIdentifier("card$index", "drawable", AppManager.appContext.packageName))
            girl.peopleImaveView.setBackgroundResource(AppManager.appContext.resources.getIdentifier("people$index", "drawable", AppManager.appContext.packageName))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context: Context = parent.getContext()
        screenWidth = SystemUtil.getScreenWidth(context)
        var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_mult_live_layout, parent, false)
        return RecommendMultLiveHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the normal layout; this method never returns TYPE_AD.
        return TYPE_NORMAL
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Refills the list in place, then notifies; an empty input also triggers showNoData after the
     * notify.
     */
    fun replace(girls: List<LiveRecommendItem>) {
        data.clear()
        data.addAll(girls)
        notifyDataSetChanged()
        if (data.size == 0) {
            listener.showNoData()
        }
    }

    fun getAllData(): ArrayList<LiveRecommendItem> {
        return data
    }

    /**
     * Assigns the two properties declared without initializers; widthGap is 0 dp converted to
     * pixels, which is 0.
     */
    init {
        data = ArrayList<LiveRecommendItem>()
        widthGap = AutoSizeUtils.dp2px(App.getInstance(), 0.0f)
    }

    interface RecommendMultLiveListener {
        fun onItemClick(girls: LiveRecommendItem, view: View?, pos: Int)

        fun showNoData()
    }

    /**
     * Appending an empty list still notifies and, unlike replace, never calls showNoData.
     */
    fun addData(newData: List<LiveRecommendItem>) {
        data.addAll(newData)
        notifyDataSetChanged()
    }

    @StabilityInferred(parameters = 0)
    class RecommendMultLiveHolder(view: View) : ViewHolder(view) {
        var rootView: View
        var bgImageView: ImageView
        var titleTextView: TextView
        var peopleImaveView: ImageView
        var peopleNumTextView: TextView

        init {
            rootView = view
            bgImageView = view.findViewById(R.id.bg_iv)
            titleTextView = view.findViewById(R.id.title_tv)
            peopleImaveView = view.findViewById(R.id.people_iv)
            peopleNumTextView = view.findViewById(R.id.people_num_tv)
        }
    }

    companion object {
        const val TYPE_NORMAL = 1
        const val TYPE_AD = 0
    }
}
