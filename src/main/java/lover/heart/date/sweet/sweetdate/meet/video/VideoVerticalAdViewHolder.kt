package lover.heart.date.sweet.sweetdate.meet.video

import android.view.View

/**
 * A promoted video page of the vertical video list (item_video_ad): the same views as a video
 * page, bound with a caching player and the call button always shown.
 */
class VideoVerticalAdViewHolder(view: View) : VideoVerticalViewHolder(view)
