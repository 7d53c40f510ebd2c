/*
 * Shows a full-height bottom sheet listing the girls available for AI couple photos at a given
 * love level, and reports the one the user picks back to its host. The level comes in through the
 * arguments built by `create`, and `getIntentData` reads it. `initView` then wires the views and
 * adapter and calls `loadData` for the first fetch. Tapping a girl's avatar or upgrade button
 * opens her author page. An `UPDATE_LOVE_INFO` bus event calls `loadData` again. The confirm
 * button passes the adapter's chosen girl to `myListener` and closes the sheet.
 */
package com.example.other.aiphoto

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.UserSession
import app.constants.CoupleFeatureKeys
import app.constants.ExpiredMarker
import network.ApiLocator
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
import com.example.other.databinding.DialogAiphotoApplicableGirlsBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AIPhotoApplicableGirlsDialog : BaseBottomSheetDialog() {

    /**
     * Required love level; -1 marks a missing or absent argument, and `initView` dismisses the
     * sheet when it sees it.
     */
    private var loveLevel: Int = -1
    private var binding : DialogAiphotoApplicableGirlsBinding? = null
    /**
     * Set by the host; it is called only from the confirm button, and only when the adapter has a
     * chosen girl.
     */
    var myListener : GirlSelectListener? = null
    private var adapter:AIPhotoApplicableGirlsAdapter? = null

    companion object {
        const val ARG_LOVE_LEVEL = "ARG_LOVE_LEVEL"
        @JvmStatic
        fun newInstance(loveLevel: Int) = create(loveLevel)

        fun create(loveLevel: Int) = AIPhotoApplicableGirlsDialog().apply {
            arguments = Bundle().apply {
                putInt(ARG_LOVE_LEVEL, loveLevel)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun loadData(){
        // Fetches the girls for this level in the "aiCouplePhoto" scene on an IO thread and
        // handles the result on the main thread; a failed request leaves the screen as it was.
        ApiLocator.getApi().getLoveGirlList(this.loveLevel,"aiCouplePhoto")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                if (list.itemList.isNullOrEmpty()){
                    // An empty or null list shows the no-data layout and leaves the adapter
                    // untouched.
                    this.binding?.noData?.clRoot?.visibility = View.VISIBLE
                }else {
                    this.binding?.noData?.clRoot?.visibility = View.GONE
                    // The adapter receives a fresh ArrayList copy of the response items, not the
                    // response list itself.
                    this.adapter?.addData(arrayListOf<Girl>().apply {
                        addAll(list.itemList)
                    })
                }
            },{ _->

            })
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogAiphotoApplicableGirlsBinding.inflate(inflater,container,false)
        return binding?.root
    }

    override fun getIntentData(arguments: Bundle?) {
        // With no arguments, or no stored key, the level falls back to -1.
        this.loveLevel = arguments?.getInt(ARG_LOVE_LEVEL,-1) ?: -1
    }

    override fun initView() {
        context?.let {
            // Passes the usable sheet height, which is the screen height minus the status bar.
            notUseStateSettling( CommonConfig.getInstance().screenHeight - StatusBarHelper.getStatusBarHeight(it))
        }

        // Without a valid level the request would have no meaning, so the sheet closes before any
        // view is wired or data is loaded.
        if (this.loveLevel == -1) {
            dismiss()
            return
        }

        binding?.ruleTip?.text = getString(R.string.ai_photo_love_level_tip,this.loveLevel.toString())
        binding?.back?.singleClick {
            dismiss()
        }

        binding?.girlsList?.layoutManager =
            LinearLayoutManager(context,RecyclerView.VERTICAL,false)

        adapter =
            AIPhotoApplicableGirlsAdapter(this.loveLevel,object : AIPhotoApplicableGirlsAdapter.GirlClickListener {
                override fun onUpgradeClick(item: Girl) {
                    // Does nothing when she already meets the required level and her privilege has
                    // not expired. For example, with a required level of 3, a girl at level 5 with
                    // a live privilege is ignored. A girl at level 2, or at level 5 with an
                    // expired privilege, opens her author page with the privilege flags set.
                    if ((item.loveInfo?.loveLevel ?: 0) >= this@AIPhotoApplicableGirlsDialog.loveLevel &&
                        item.loveInfo?.lovePrivilegeStatus != ExpiredMarker.expired){
                        return
                    }
                    toAuthor(item,true)
                }

                override fun onAvatarClick(item: Girl) {
                    toAuthor(item,false)
                }
            })
        binding?.girlsList?.adapter = this.adapter

        this.activity?.let {
            val params = binding?.girlsList?.layoutParams as? ConstraintLayout.LayoutParams
            // Pushes the list above the navigation bar so the last rows stay reachable.
            params?.bottomMargin = StatusBarHelper.getNavigationBarHeight(it)
            binding?.girlsList?.layoutParams = params
        }

        binding?.nextBtn?.singleClick {
            this.adapter?.getChooseGirl()?.let { girl ->
                myListener?.onGirlSelected(girl)
                dismiss()
            }
        }

        // Runs last, after the adapter is attached, so the result always has a list to fill.
        loadData()
    }

    @Subscribe(tags = [Tag("UPDATE_LOVE_INFO")], thread = EventThread.MAIN_THREAD)
    fun loveInfoUpdate(loveInfoBean: LoveInfoUpdateBean) {
        loadData()
    }

    /**
     * Opens the author detail page for a girl. `needPrivilege` adds flags asking that page to show
     * the expired-privilege prompt for the AI couple photo feature.
     */
    private fun toAuthor(girl:Girl,needPrivilege:Boolean){
        val bundle = Bundle()
        bundle.putString(AuthorFragment.getAuthorUdidKey(), girl.udid);
        bundle.putString(AuthorFragment.getAuthorAvatorKey(), girl.avatar);
        bundle.putString(AuthorFragment.getAuthorNameKey(), girl.nickname);
        bundle.putString(AuthorFragment.getAuthorTypeKey(), girl.type);
        if (needPrivilege){
            bundle.putBoolean(NewAuthorFragment.NEED_SHOW_PRIVILEGE_EXPIRED, true)
            bundle.putString(NewAuthorFragment.ARG_PRIVILEGE_TYPE,  CoupleFeatureKeys.aiCouplePhoto)
        }
        // Sets the analytics page context from the current user's session before the navigation.
        SensorLogReporter.setSecondPageName(UserSession.udid)
        SensorLogReporter.setFirstPageName(UserSession.gender)
        SensorLogReporter.setPreviousPageAlt(UserSession.udid)
        SensorLogReporter.setPreviousPageDefault(UserSession.udid)
        SensorLogReporter.setTriggerPageDefault(UserSession.gender)
        val authorRoute = Intent(context, AuthorDetailActivity::class.java)
        authorRoute.putExtras(bundle)
        startActivity(authorRoute)
    }

    override fun setScrollState(): Boolean {
        return false
    }

    override fun setPeekHeight(): Int {
        return CommonConfig.getInstance().screenHeight
    }

    interface GirlSelectListener{
        fun onGirlSelected(girl: Girl)
    }
}
