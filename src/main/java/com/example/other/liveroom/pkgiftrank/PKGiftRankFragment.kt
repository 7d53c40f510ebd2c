/*
 * Loads and lists the gift rank for one id on one page of the PK gift rank sheet. The id comes
 * from the arguments written by create. Once the view exists, initView hides the title views, sets
 * up the list and starts one request. Its result either fills the adapter or shows an empty view
 * that is inflated on first use. The request is disposed in onDestroyView, so it cannot update a
 * view that is gone.
 */
package com.example.other.liveroom.pkgiftrank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.network.ApiProvider

import com.example.config.DensityUtils
import com.example.config.base.fragment.BaseJavisFragment
import com.example.other.databinding.FragmentPkWinsRankBinding

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

class PKGiftRankFragment : BaseJavisFragment() {
    var id = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, before onViewCreated starts the request. A missing key gives an empty
        // id, which is still sent.
        id = arguments?.getString(ARG_ID) ?: ""
    }

    private var _binding: FragmentPkWinsRankBinding? = null

    private val binding get() = _binding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        _binding = FragmentPkWinsRankBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }


    var adapter: PKGiftRankAdapter? = null
    var emptyView: View? = null
    private var disposable: Disposable? = null

    override fun onDestroyView() {
        disposable?.dispose()
        disposable = null
        super.onDestroyView()
    }

    private fun initView() {
        binding?.rankTitle?.visibility = View.GONE
        binding?.supporterTitle?.visibility = View.GONE
        binding?.supporterRewardsTitle?.visibility = View.GONE
        binding?.pkWinsRankRl?.setPadding(0, DensityUtils.dpToPx(15f), 0, 0)
        binding?.pkWinsRankRl?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = context?.let { PKGiftRankAdapter(it, PKGiftRankItemListener()) }
        binding?.pkWinsRankRl?.adapter = adapter
        // The network work runs on the io scheduler and results arrive on the main thread, because
        // both branches touch views.
        disposable = ApiProvider.getApi().girlPkGiftRank(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // A null or empty itemList shows the empty view and leaves any rows already in the
                // adapter untouched.
                if (it.itemList.isNullOrEmpty()) {
                    // noDataCl is inflated at most once and kept in emptyView, so later results
                    // only switch its visibility.
                    if (emptyView == null) emptyView = binding?.noDataCl?.inflate()
                    emptyView?.visibility = View.VISIBLE
                } else {
                    emptyView?.visibility = View.GONE
                    adapter?.replaceData(it.itemList)
                }
            }, {
                if (emptyView == null) emptyView = binding?.noDataCl?.inflate()
                emptyView?.visibility = View.VISIBLE
            })

    }

    companion object {
        private const val ARG_ID = "ARG_ID"

        fun create(
            id: String,
        ) = PKGiftRankFragment().apply {
            arguments = Bundle().apply {
                putString(getIdKey(), id)
            }
        }

        fun getIdKey() = ARG_ID

        @JvmStatic
        fun newInstance(id: String) = create(id)
    }
}
