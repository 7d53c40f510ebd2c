/*
 * Shows a full-height bottom sheet listing girls fetched for a love level. A tap on a row returns
 * a girl who qualifies to the caller, and any other girl's author page is opened instead.
 * newInstance packs the love level and outfit type into the arguments, and getIntentData reads
 * them back. initView then sets the title, list and adapter and calls loadData, which fetches on
 * an IO thread and fills the adapter on the main thread. Every request is held in one
 * CompositeDisposable that is cleared in onDestroyView, and a bus event tagged UPDATE_LOVE_INFO
 * triggers another load.
 */
package com.example.other.outfit

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import app.analytics.UserSession
import app.constants.CoupleItemKeys
import app.constants.ExpiredMarker
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.singleClick
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.model.LoveInfoUpdateBean
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.author.NewAuthorFragment
import com.example.other.databinding.DialogApplicableGirlsBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ApplicableGirlsSheetDialog : BaseBottomSheetDialog() {
    private var binding: DialogApplicableGirlsBinding? = null
    private var adapter: DialogApplicableGirlsAdapter? = null
    /**
     * -1 marks that no love level was passed, and initView closes the sheet at once in that case.
     */
    private var loveLevel = -1
    private var outfitType = ""
    private val disposables = CompositeDisposable()

    /**
     * Receives the chosen girl; if it is null, a qualifying tap only dismisses the sheet.
     */
    var myListener: OnGirlSelectedListener? = null

    interface OnGirlSelectedListener {
        fun onGirlSelected(girl: Girl)
    }

    companion object {
        const val ARG_LOVE_LEVEL = "ARG_LOVE_LEVEL"
        const val ARG_OUTFIT_TYPE = "ARG_OUTFIT_TYPE"

        @JvmStatic
        fun newInstance(loveLevel: Int, outfitType: String) =
            ApplicableGirlsSheetDialog().apply {
                arguments = Bundle().apply {
                    putInt(ARG_LOVE_LEVEL, loveLevel)
                    putString(ARG_OUTFIT_TYPE, outfitType)
                }
            }
    }

    override fun getIntentData(args: Bundle?) {
        // A missing bundle and a missing key both yield -1.
        loveLevel = args?.getInt(ARG_LOVE_LEVEL, -1) ?: -1
        outfitType = args?.getString(ARG_OUTFIT_TYPE) ?: ""
    }

    override fun getLayoutResView(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): View? {
        binding = DialogApplicableGirlsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        context?.let {
            // The sheet is sized to the screen height less the status bar, for example 2400 - 80 =
            // 2320 px.
            notUseStateSettling(
                CommonConfig.getInstance().screenHeight - StatusBarHelper.getStatusBarHeight(
                    it
                )
            )
        }
        if (loveLevel == -1) {
            dismiss()
            return
        }

        // Only nickname and avatar outfit types get a specific title; any other type keeps the
        // layout's default text.
        if (outfitType == CoupleItemKeys.cpNickname) {
            binding?.titleBar?.setText(this.resources.getString(R.string.applicable_girls_title1))
        } else if (outfitType == CoupleItemKeys.cpAvatar){
            binding?.titleBar?.setText(this.resources.getString(R.string.applicable_girls_title2))
        }

        binding?.back?.singleClick {
            dismiss()
        }

        binding?.girlsList?.layoutManager = LinearLayoutManager(
            context,
            OrientationHelper.VERTICAL,
            false
        )

        // The adapter receives the required level, while this listener decides what each tap does.
        adapter = DialogApplicableGirlsAdapter(loveLevel, object : DialogApplicableGirlsAdapter.OnGirlActionListener {
            override fun onUpgradeClick(girl: Girl) {
                // Girls below the required love level or with an expired privilege open the author page instead
                if ((girl.loveInfo?.loveLevel ?: 0) < loveLevel || girl.loveInfo?.lovePrivilegeStatus == ExpiredMarker.expired) {
                    toAuthor(girl, true)
                } else {
                    // With a required level of 3, a girl at level 4 whose privilege is not expired
                    // reaches here. A girl at level 2, or one with no loveInfo (counted as 0),
                    // goes to the author page instead.
                    myListener?.onGirlSelected(girl)
                    dismiss()
                }
            }

            override fun onAvatarClick(girl: Girl) {
                // Avatar taps always open the author page, without the privilege-expired flag.
                toAuthor(girl, false)
            }

        })
        binding?.girlsList?.adapter = adapter

        activity?.let { activity ->
            val params = binding?.girlsList?.layoutParams as? ConstraintLayout.LayoutParams
            params?.let {
                // The list's bottom margin is set to the navigation bar height so the last rows
                // are not covered by it.
                it.bottomMargin = StatusBarHelper.getNavigationBarHeight(activity)
            }
            // Assigning the layout params back makes the view apply the changed margin.
            binding?.girlsList?.layoutParams = params
        }

        loadData()
    }

    @SuppressLint("CheckResult")
    private fun loadData() {
        // The type argument is always "cp"; the subscription is kept in disposables so
        // onDestroyView can cancel it.
        disposables.add(ApiProvider.getApi().getLoveGirlList(loveLevel, "cp")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (!result.itemList.isNullOrEmpty()) {
                    binding?.noData?.clRoot?.visibility = View.GONE
                    adapter?.addData(ArrayList(result.itemList))
                } else {
                    binding?.noData?.clRoot?.visibility = View.VISIBLE
                }

            }, {
                // On a load error the no-data view is shown when the list is empty
                if (adapter?.itemCount == 0) {
                    binding?.noData?.clRoot?.visibility = View.VISIBLE
                }
            }))
    }

    override fun onDestroyView() {
        // clear() disposes pending requests so a late result cannot touch the destroyed view's
        // binding, and it leaves the container usable for later loads.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * Called on the main thread for events tagged UPDATE_LOVE_INFO; the payload is ignored and the
     * list is simply requested again.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_LOVE_INFO")])
    fun loveInfoUpdate(loveInfoBean: LoveInfoUpdateBean) {
        loadData()
    }

    /**
     * Builds the extras for AuthorDetailActivity from the girl's udid, avatar, nickname and type.
     * When isPrivilege is true, it adds the expired-privilege flag and this sheet's outfit type.
     */
    private fun toAuthor(item: Girl, isPrivilege: Boolean) {
        val bundle = Bundle()
        bundle.putString(AuthorFragment.getAuthorUdidKey(), item.udid)
        bundle.putString(AuthorFragment.getAuthorAvatorKey(), item.avatar)
        bundle.putString(AuthorFragment.getAuthorNameKey(), item.nickname)
        bundle.putString(AuthorFragment.getAuthorTypeKey(), item.type)
        if (isPrivilege) {
            bundle.putBoolean(NewAuthorFragment.NEED_SHOW_PRIVILEGE_EXPIRED, true)
            bundle.putString(NewAuthorFragment.ARG_PRIVILEGE_TYPE, outfitType)
        }
        // Page names for analytics are set before launch: the current page is recorded as the
        // second, previous and default previous page, and the source page as the first and trigger
        // page.
        SensorLogReporter.setSecondPageName(UserSession.getCurrentPageName());
        SensorLogReporter.setFirstPageName(UserSession.getSourcePageName());
        SensorLogReporter.setPreviousPageAlt(UserSession.getCurrentPageName());
        SensorLogReporter.setPreviousPageDefault(UserSession.getCurrentPageName());
        SensorLogReporter.setTriggerPageDefault(UserSession.getSourcePageName());
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * The peek height is the whole screen height, so the sheet opens fully expanded.
     */
    override fun setPeekHeight(): Int {
        return CommonConfig.getInstance().screenHeight
    }

    override fun setScrollState(): Boolean {
        return false
    }
}
