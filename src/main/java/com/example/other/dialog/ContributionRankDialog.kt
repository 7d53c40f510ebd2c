/*
 * Bottom-sheet dialog that lists who sent gifts in a live room. The companion packs the host's
 * JoinUserInfo and the live id into the fragment arguments, and getIntentData reads them back.
 * initView shows the host's avatar and name, attaches a ContributionRankAdapter and calls
 * loadData. loadData fetches the list on an IO thread and handles the result on the main thread,
 * either handing it to the adapter or showing an empty view that is inflated when first needed.
 */
package com.example.other.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiProvider
import com.bumptech.glide.Glide
import com.example.config.AppContextHolder
import com.example.config.CacheKeyGlideUrl
import com.example.config.R.drawable
import com.example.config.dialog.BaseBottomSheetDialog
import com.example.config.model.liveroom.JoinUserInfo
import com.example.config.view.CircleCropTransform
import com.example.other.databinding.DialogContributionListBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ContributionRankDialog : BaseBottomSheetDialog() {


    private var binding: DialogContributionListBinding? = null
    var userData: JoinUserInfo? = null
    var liveId: Int? = null
    var emptyView: View? = null

    companion object {
        @JvmStatic
        fun newInstance(info: JoinUserInfo, liveId: Int): ContributionRankDialog {
            return createDialog(info, liveId)
        }

        private const val USER_DATA = "USER_TYPE"
        private const val LIVE_ID = "LIVE_ID"
        fun createDialog(hostUserInfo: JoinUserInfo, liveId: Int): ContributionRankDialog {
            val fragment = ContributionRankDialog()
            val bundle = Bundle()
            bundle.putSerializable(getUserDataKey(), hostUserInfo)
            bundle.putSerializable(getLiveIdKey(), liveId)
            fragment.arguments = bundle
            return fragment
        }

        fun getUserDataKey(): String {
            return USER_DATA
        }

        fun getLiveIdKey(): String {
            return LIVE_ID
        }
    }

    var adapter: ContributionRankAdapter? = null


    /**
     * userData is assigned only when the argument is present, so a missing entry keeps the earlier
     * value; liveId is still set without its key, because getInt returns 0 for a missing key.
     */
    override fun getIntentData(hostBundle: Bundle?) {
        if (hostBundle?.getSerializable(getUserDataKey()) != null) {
            userData = hostBundle?.getSerializable(getUserDataKey()) as JoinUserInfo
        }
        hostBundle?.let {
            liveId = hostBundle.getInt(getLiveIdKey())
        }
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogContributionListBinding.inflate(inflater, container, false)
        binding?.let {
            return it.root
        }
        return null
    }

    /**
     * Reads binding and userData, so it relies on getLayoutResView and getIntentData having run
     * first; each step is skipped while binding is null.
     */
    override fun initView() {
        binding?.let { it ->
            it.hostAvatar?.let {
                Glide.with(AppContextHolder.appContext).load(CacheKeyGlideUrl(userData?.avatar))
                    .placeholder(drawable.default_icon_round)
                    .error(drawable.default_icon_round)
                    .transform(CircleCropTransform(context))
                    .into(it)
            }
        }
        binding?.let { it ->
            it.hostName?.let {
                it.text = userData?.nickname
            }
        }
        binding?.userList?.let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        // The adapter exists only if the dialog has a context; otherwise adapter stays null and
        // loadData's results are dropped.
        adapter = context?.let { ContributionRankAdapter(it) }
        binding?.userList?.adapter = adapter
        loadData()
    }

    @SuppressLint("CheckResult")
    private fun loadData() {
        // A null liveId or udid falls back to a default value instead of skipping the request.
        ApiProvider.getApi()
            .getSendCoins(liveId ?: 0, userData?.udid ?: "").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // A non-empty list hides the empty view and replaces the rows; a null or empty
                // list keeps the previous rows and only shows the empty view.
                if (!it.itemList.isNullOrEmpty()) {
                    emptyView?.visibility = View.GONE
                    adapter?.replaceData(it.itemList!!)
                } else {
                    if (emptyView == null) {
                        emptyView = binding?.noDataCl?.inflate()
                    }
                    emptyView?.visibility = View.VISIBLE
                }
            }, {
                // A failure is handled like an empty result: the empty view is inflated once if
                // needed and then shown.
                if (emptyView == null) {
                    emptyView = binding?.noDataCl?.inflate()
                }
                emptyView?.visibility = View.VISIBLE
            })
    }
}
