package com.example.other.author

import app.analytics.LogKeys
import android.animation.ObjectAnimator
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.adapter.CardDetailFragmentAdapter
import com.example.config.base.fragment.BasePayFragment
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.Girl
import com.example.config.model.SwipeDetialModel
import com.example.config.setClickInterval
import com.example.other.swipecard2.SwipeDetailItemFragment
import com.hwangjr.rxbus.RxBus
import org.json.JSONObject

class AuthorFragment : BasePayFragment(), AuthorView {

    private var showAvatarFirst :Boolean? = null
    private var swipePos =0
    private var cardDetailFragmentAdapter : CardDetailFragmentAdapter? = null
    private var swipeVideoUrl :String? = null
    private fun setTopVp(girl: Girl?) {
        // The pager is built only once: after an adapter exists, later calls return without
        // reading the new girl.
        if(cardDetailFragmentAdapter != null) return
        val videoUrl = mutableListOf<SwipeDetialModel>()
        // When showAvatarFirst is false the video page comes first. When it is null or true the
        // avatar page comes first.
        if(showAvatarFirst == false){
            // The first play URL of the first resource is used. If it is null or empty,
            // swipeVideoUrl fills the video slot instead.
            val playUrl = girl?.resourceList?.get(0)?.playUrlList?.get(0)
            if(!playUrl.isNullOrEmpty()){
                videoUrl.add(SwipeDetialModel(playUrl,true,girl))
            }else{
                if (!swipeVideoUrl.isNullOrEmpty()){
                    videoUrl.add(SwipeDetialModel(swipeVideoUrl,true,girl))
                }
            }
            val avatarUrl = girl?.avatarList?.get(0)?.url
            if(!avatarUrl.isNullOrEmpty()){
                videoUrl.add(SwipeDetialModel(avatarUrl,false,girl))
            }
        }else{
            val avatarUrl = girl?.avatarList?.get(0)?.url
            if(!avatarUrl.isNullOrEmpty()){
                videoUrl.add(SwipeDetialModel(avatarUrl,false,girl))
            }
            val playUrl = girl?.resourceList?.get(0)?.playUrlList?.get(0)
            if(!playUrl.isNullOrEmpty()){
                videoUrl.add(SwipeDetialModel(playUrl,true,girl))
            }else{
                if (!swipeVideoUrl.isNullOrEmpty()){
                    videoUrl.add(SwipeDetialModel(swipeVideoUrl,true,girl))
                }
            }
        }
        // With no usable URL nothing is built and the adapter stays null, so a later call can
        // still fill the pager.
        if(videoUrl.isNotEmpty()){
            binding?.indicatorContainer?.removeAllViews()
            val size = videoUrl.size
            // Indicator dots are shown only when there are two or more pages.
            if(size>1){
                binding?.indicatorContainer?.visibility = View.VISIBLE
            }else{
                binding?.indicatorContainer?.visibility = View.GONE
            }
            val fragments = mutableListOf<Fragment>()
            val dotViews = mutableListOf<View>()
            for (i in 0 until size) {
                val dotView = View(context)
                binding?.indicatorContainer?.addView(dotView)
                dotView.setBackgroundResource(R.drawable.small_coner_white_33)
                // Weight 1 gives every dot an equal share of the container width.
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1f
                )
                layoutParams.marginEnd = DensityUtils.dp(10f)
                dotView.layoutParams = layoutParams
                dotViews.add(dotView)
                fragments.add(
                    SwipeDetailItemFragment.createInstance(
                        videoUrl[i],
                        0,
                        true,
                        if (girl?.resourceList.isNullOrEmpty().not() && (girl?.resourceList?.size?:0) >0 && girl?.resourceList?.get(0)?.coverList.isNullOrEmpty().not() && (girl?.resourceList?.get(0)?.coverList?.size?:0) >0) girl?.resourceList?.get(0)?.coverList?.get(0)?:"" else ""
                    )
                )
            }
            cardDetailFragmentAdapter = CardDetailFragmentAdapter(fragments, this)
            // Swiping is turned off, so pages change only through clickLeft and clickRight.
            binding?.personalVp?.isUserInputEnabled = false
            binding?.personalVp?.adapter = cardDetailFragmentAdapter
            binding?.personalVp?.registerOnPageChangeCallback(
                TopVpPageChangeCallback(
                    videoUrl,
                    this
                )
            )
            binding?.personalVp?.setCurrentItem(swipePos,false)
            // pos is shared by both click listeners and must stay in step with the pager's current
            // item.
            var pos = swipePos
            // The bounds check skips highlighting when swipePos is not a valid page index.
            if(pos < dotViews.size) dotViews[pos].setBackgroundResource(R.drawable.white_20_corner)
            // Past the first page, the pager shakes instead of moving and pos is clamped back to
            // 0. For example, with 2 pages and pos 0, a tap makes pos -1, starts the animation,
            // then resets pos to 0.
            binding?.clickLeft?.setOnClickListener {
                pos -= 1
                if (pos < 0) {
                    val animator = ObjectAnimator.ofFloat(binding?.personalVp!!, "translationX", 0f, -30f)
                    animator.duration = 200 // 设置动画持续时间
                    animator.addListener(LeftAnimatorListener(this@AuthorFragment,animator))
                    animator.start()
                    pos = 0
                } else {
                    binding?.personalVp?.setCurrentItem(pos)
                    // Every dot is reset before the current one is highlighted, so exactly one dot
                    // stays marked.
                    for (i in 0 until dotViews.size){
                        dotViews[i].setBackgroundResource(R.drawable.small_coner_white_33)
                    }
                    if(pos<dotViews.size) dotViews[pos].setBackgroundResource(R.drawable.white_20_corner)
                }
            }
            binding?.clickRight?.setOnClickListener {
                pos += 1
                // Past the last page, the pager shakes the other way and pos is clamped to
                // dotViews.size - 1.
                if (pos >= dotViews.size) {
                    val animator = ObjectAnimator.ofFloat(binding?.personalVp!!, "translationX", 0f, 30f)
                    animator.duration = 200 // 设置动画持续时间
                    animator.addListener(RightAnimatorListener(this@AuthorFragment,animator))
                    animator.start()
                    pos = dotViews.size -1
                } else {
                    binding?.personalVp?.setCurrentItem(pos)
                    for (i in 0 until dotViews.size){
                        dotViews[i].setBackgroundResource(R.drawable.small_coner_white_33)
                    }
                    if(pos<dotViews.size) dotViews[pos].setBackgroundResource(R.drawable.white_20_corner)
                }
            }

            binding?.playControl?.setClickInterval {
                RxBus.get().post("SWIPE_VIDEO_PLAY_CONTAINER_CLICK", "0")
            }
        }
    }

    private var adRequestPopu : PopupWindow? = null
    private fun showAdRequestPopu(id: String) {
        // The popup and its listeners are created on the first call only. The button handlers
        // therefore keep the id passed on that first call.
        if(adRequestPopu == null) {
            val inflate =
                LayoutInflater.from(context)
                    .inflate(R.layout.popu_show_ad_request_author, null)
            adRequestPopu = PopupWindow(
                inflate,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )
            val hint = inflate.findViewById<AppCompatTextView>(R.id.buy_number_et)
            hint.text = resources.getString(R.string.fragment_author_tv14)
            inflate.findViewById<View>(R.id.ok).setClickInterval {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put(LogKeys.elementTypeKey, "BUTTON")
                    jsonObject.put(LogKeys.elementNameKey, "Watch_Videos")
                    jsonObject.put(LogKeys.actionKey, "REDIRECT")
                    jsonObject.put("page_url", pageUrl)
                    jsonObject.put("task_name", "unlock_more_works_pop")
                    UiLogHandler.getInstance().reportClick(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                adRequestPopu!!.dismiss()
            }
            inflate.findViewById<View>(R.id.btn_chat).setClickInterval {
                // With enough to unlock, the work is unlocked directly. Otherwise toAdd() is
                // called. The popup is dismissed either way.
                if (presenter.canUnlock()) {
                    presenter.unlock(id)
                } else {
                    toAdd()
                }
                val jsonObject = JSONObject()
                try {
                    jsonObject.put(LogKeys.elementTypeKey, "BUTTON")
                    jsonObject.put(LogKeys.elementNameKey, "Use_Coins")
                    jsonObject.put(LogKeys.actionKey, "REDIRECT")
                    jsonObject.put("page_url", pageUrl)
                    jsonObject.put("task_name", "unlock_more_works_pop")
                    UiLogHandler.getInstance().reportClick(jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                adRequestPopu!!.dismiss()
            }
            // Taps outside do not close the popup. Only its buttons dismiss it.
            adRequestPopu!!.isOutsideTouchable = false
            adRequestPopu!!.setOnDismissListener {
            }
            adRequestPopu!!.setBackgroundDrawable(ColorDrawable(0))
        }
        // The popup is centred over binding.list, which must be non-null here.
        adRequestPopu!!.showAtLocation(
            binding?.list!!,
            Gravity.CENTER,
            0,
            0
        )
        // The popup exposure is reported on every show, not just the first.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("page_url", pageUrl)
            UiLogHandler.getInstance().reportTask(SensorsLogConst.Tasks.UNLOCK_MORE_WORKS_POP, jsonObject)
        }catch (e :Exception){
            e.printStackTrace()
        }
    }
}
