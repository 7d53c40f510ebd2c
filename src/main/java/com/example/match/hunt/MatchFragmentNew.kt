package com.example.match.hunt

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.example.config.R
import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.config.view.CircleCropTransform
import com.example.match.databinding.FragmentMatchNewBinding
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.disposables.CompositeDisposable

/**
 * Match page: while a strip of faces scrolls, it fetches the match list; the first girl found is
 * shown in a "matching" popup (her avatar, name and an animation), and after it a chat or call
 * invitation with her opens (LoadMatchIconTask). Matching then pauses for 30 seconds
 * (MatchCountdownTimer). Closing the invitation matches the next girl.
 */
class MatchFragmentNew : Fragment() {
    var binding: FragmentMatchNewBinding? = null
    var loadingPopu: PopupWindow? = null
    var loadingIcon: ImageView? = null
    var loadingName: TextView? = null
    var loadingPAnimation: LottieAnimationView? = null
    /** True while the matching popup is up; clearing it cancels the invitation that follows. */
    var isLoadingPopu = false

    private val disposables = CompositeDisposable()
    private val matched = HashSet<String?>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentMatchNewBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.huntIcons?.let {
            it.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = HuntIconAdatper(view.context, 1)
            it.start()
        }
        loadingPopu = PopupWindow(createLoadingView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        RxBus.get().register(this)
        loadNext()
    }

    /** The chat or call invitation was closed: the next girl is matched. */
    @Subscribe(tags = [Tag("MATCH_SWITCH_NEXT")], thread = EventThread.MAIN_THREAD)
    fun switchNext(any: String) {
        if (binding != null) loadNext()
    }

    /** Matches the first girl of the list not matched yet (the first one again once all were). */
    private fun loadNext() {
        MatchRepository.create(disposables).loadGirlList(object : MatchRepository.RepositoryCallback {
            override fun onSuccess(data: GirlList?) {
                val girl = data?.itemList?.firstOrNull { it.udid !in matched } ?: data?.itemList?.firstOrNull()
                if (girl == null) {
                    showFailed()
                    return
                }
                matched.add(girl.udid)
                binding?.container?.post(LoadMatchIconTask(girl, this@MatchFragmentNew))
                MatchCountdownTimer().start()
            }

            override fun onError2() {
                showFailed()
            }

            override fun onComplete() {}
        })
    }

    /** Loads [url] as the matched girl's avatar, trying the next of [list] when it fails. */
    fun loadIcon(url: String?, girl: Girl, list: ArrayList<Girl.AvatarBean>?) {
        val icon = loadingIcon ?: return
        Glide.with(icon)
            .load(url)
            .apply(RequestOptions().transform(CircleCropTransform(icon.context)))
            .listener(GlideRetryListener(url ?: "", list, this, girl, System.currentTimeMillis()))
            .into(icon)
    }

    private fun createLoadingView(): View {
        val context = requireContext()
        val size = (96 * resources.displayMetrics.density).toInt()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(size / 4, size / 4, size / 4, size / 4)
            loadingIcon = ImageView(context).also { addView(it, LinearLayout.LayoutParams(size, size)) }
            loadingName = TextView(context).apply {
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            }.also { addView(it) }
            loadingPAnimation = LottieAnimationView(context).apply {
                repeatCount = -1
            }.also { addView(it, LinearLayout.LayoutParams(size, size / 2)) }
        }
    }

    private fun showFailed() {
        context?.let { Toast.makeText(it, R.string.try_again, Toast.LENGTH_SHORT).show() }
    }

    override fun onDestroyView() {
        RxBus.get().unregister(this)
        isLoadingPopu = false
        loadingPopu?.dismiss()
        disposables.clear()
        binding = null
        super.onDestroyView()
    }
}
