/*
 * Shows an endless strip of video cover thumbnails: the item count is effectively unlimited and
 * each position wraps onto the images list. Each bind starts a Glide load of the item's first
 * cover into the holder's thumb, with an ImageRetryListener attached. When a load fails, that
 * listener waits 100 ms and calls loadCover with the next URL, stepping down the cover list until
 * a load succeeds or the list runs out.
 */
package com.example.other.call

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.example.config.AppManager
import com.example.config.CacheKeyGlideUrl
import com.example.config.ImageLoadListener
import com.example.config.ImageLoader2
import com.example.config.ThreadUtil
import com.example.config.model.Video
import com.example.other.R

class AuthorImagesAdapter(images: List<Video>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var images: List<Video>

    init {
        this.images = images
    }

    /**
     * Does nothing unless both the URL and the cover list are non-empty; the list goes to the
     * retry listener so it knows which covers remain.
     */
    private fun loadCover(
        url: String?,
        list: ArrayList<String>?,
        id: Long?,
        holder: AuthorImageViewHolder
    ) {
        if (!url.isNullOrEmpty() && !list.isNullOrEmpty()){
            ImageLoader2.with(AppManager.appContext)
                .load(CacheKeyGlideUrl(url))
                .listener(
                    ImageRetryListener(url, list, this, id, holder, id?:0)
                )
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumb)
        }
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as AuthorImageViewHolder
        // getItemCount is Int.MAX_VALUE, so positions run far past the list and the modulo maps
        // them back, e.g. position 7 with 3 images shows images[1].
        val item = images[position % images.size]
        if (item.coverList == null){
            return
        }

        // Any exception thrown while starting the load is caught and dropped, so binding carries
        // on with the thumb unchanged.
        try {
            loadCover(
                item.coverList?.get(0),
                item.coverList,
                item.id?.toLong()
                ,holder
            )
        }catch (err : Exception){}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AuthorImageViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_author_scroll_girl, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }


    // Retries loading with the next cover in the list whenever one fails
    class ImageRetryListener(
        imageUrl : String?,
        private val coverList: ArrayList<String>,
        private val adapter: AuthorImagesAdapter,
        private val videoId: Long?,
        private val holder: AuthorImageViewHolder,
        resourceId: Long,
    ) : ImageLoadListener(
        resourceId,
        imageUrl ?: "",
        null
    ) {

        private var failCount: Int = 0


        private fun retryCover(
            owner : AuthorImagesAdapter,
            list : ArrayList<String>,
            listener : ImageRetryListener,
            id: Long?,
            holder: AuthorImageViewHolder,
        ){
            owner.loadCover(list[listener.failCount],ArrayList(list.subList(listener.failCount, list.size)),id,holder)
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Each retry builds a new listener over a trimmed list, so each listener fails at most
            // once. With covers [a,b,c]: a fails, 1 < 3, so b loads with [b,c]; b fails, 1 < 2, so
            // c loads with [c]; c fails, 1 >= 1, and the chain stops by returning false.
            failCount ++
            if (failCount >= coverList.size){
                return false
            }
            val listener = this@ImageRetryListener
            val owner = adapter
            val list = coverList
            val curId = videoId
            val curHolder = holder
            // The next attempt runs 100 ms later on the main thread, where Glide's into() has to
            // be called.
            ThreadUtil.runOnMainThreadDelayed(
                {
                    retryCover(owner,list,listener,curId,curHolder)
                }
                ,100
            )

            return super.onLoadFailed(e, model, target, isFirstResource)
        }
    }

}
