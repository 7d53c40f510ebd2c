/*
 * Lists the girls for one love level, passed as the ARG_LOVE_LEVEL int extra. onCreate finishes at
 * once when the extra is missing or -1. Otherwise loadData fetches the list on the io scheduler
 * and renders it on the main thread. An empty result shows the no-data layout. Tapping a row
 * records page names for logging and opens the author detail screen. A delivered
 * "UPDATE_LOVE_INFO" event runs the whole load again.
 */
package com.example.other.outfit

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.UserSession
import app.network.ApiProvider
import com.example.config.StatusBarHelper
import com.example.config.base.BaseActivity
import com.example.config.log.umeng.log.SensorLogReporter
import com.example.config.model.Girl
import com.example.config.model.LoveInfoUpdateBean
import com.example.config.singleClick
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.author.NewAuthorFragment
import com.example.other.databinding.ActivityApplicableGirlsBinding
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ApplicableGirlsActivity:BaseActivity() {
    private var binding: ActivityApplicableGirlsBinding? = null

    /**
     * -1 marks "no level given"; onCreate finishes the activity in that case.
     */
    private var loveLevel: Int = -1

    @SuppressLint("CheckResult")
    private fun initView() {
        StatusBarHelper.setupStatusBar(this, binding?.barLayout)
        binding?.back?.singleClick {
            finish()
        }
        loadData()
    }

    /**
     * The returned Disposable is not kept, hence the lint suppression.
     */
    @SuppressLint("CheckResult")
    private fun loadData() {
        ApiProvider.getApi().getLoveGirlList(loveLevel,"")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val girlList = it.itemList
                // The adapter is cleared on an empty result so the error branch below can tell
                // that nothing is shown.
                if (girlList.isNullOrEmpty()){
                    binding?.girlsList?.adapter = null
                    binding?.noData?.clRoot?.visibility = View.VISIBLE
                }else{
                    binding?.noData?.clRoot?.visibility = View.GONE
                    // Each successful load builds a new layout manager and adapter, so a reload
                    // replaces the whole list rather than merging into it.
                    val layoutManager1 = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                    binding?.girlsList?.layoutManager = layoutManager1
                    // The adapter gets its own ArrayList copy of the response list.
                    val girlsAdapter = ApplicableGirlsAdapter(ArrayList(girlList),
                        object : ApplicableGirlsAdapter.GirlClickListener {
                            override fun onGirlClick(myItem: Girl) {
                                toAuthor(myItem)
                            }
                        })
                    binding?.girlsList?.adapter = girlsAdapter
                }
            },{
                // On failure the no-data view appears only when no list is currently shown, so
                // rows from an earlier load stay visible.
                if (binding?.girlsList?.adapter == null) {
                    binding?.noData?.clRoot?.visibility = View.VISIBLE
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityApplicableGirlsBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // The extra defaults to -1, so a missing value takes the same exit as an explicit -1.
        loveLevel = intent.getIntExtra(ARG_LOVE_LEVEL,-1)
        if (loveLevel == -1){
            finish()
            return
        }
        initView()
    }


    companion object{
        const val ARG_LOVE_LEVEL = "ARG_LOVE_LEVEL"
    }

    private fun toAuthor(myItem: Girl) {
        val bundle = Bundle()
        // The bundle keys come from AuthorFragment, so the detail screen can read udid, avatar,
        // nickname and type; isFromSwipe is always true from here.
        bundle.putString(AuthorFragment.getAuthorUdidKey(), myItem.udid)
        bundle.putString(AuthorFragment.getAuthorAvatorKey(), myItem.avatar)
        bundle.putString(AuthorFragment.getAuthorNameKey(), myItem.nickname)
        bundle.putString(AuthorFragment.getAuthorTypeKey(), myItem.type)
        bundle.putBoolean(NewAuthorFragment.isFromSwipe, true)
        // The page names are set before the activity starts, so logging on the detail screen sees
        // this navigation path.
        SensorLogReporter.setSecondPageName(UserSession.getPrimaryPage())
        SensorLogReporter.setFirstPageName(UserSession.secondaryPage)
        SensorLogReporter.setPreviousPageAlt(UserSession.getPrimaryPage())
        SensorLogReporter.setPreviousPageDefault(UserSession.getPrimaryPage())
        SensorLogReporter.setTriggerPageDefault(UserSession.secondaryPage)
        val intent = Intent(this, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    @Subscribe(
        tags = [Tag("UPDATE_LOVE_INFO")], thread = EventThread.MAIN_THREAD
    )
    /**
     * The event's content is ignored; any update triggers a full reload.
     */
    fun loveInfoUpdate(loveInfoBean: LoveInfoUpdateBean) {
        loadData()
    }
}
