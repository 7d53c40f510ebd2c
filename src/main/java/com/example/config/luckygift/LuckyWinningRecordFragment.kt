package com.example.config.luckygift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.network.ApiProvider
import com.example.config.R
import com.example.config.base.fragment.BaseJavisFragment
import com.example.config.databinding.FragmentLuckyWinningRecordBinding
import com.example.config.luckygift.adapter.LuckyWinningRecordAdapter
import com.example.config.model.LuckyGiftHistory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The user's own lucky-lamp draws, newest first as the server sends them: one row per draw with
 * its lamp, the coins and gifts won and when. With no draws (or a failed load) the empty text shows.
 */
class LuckyWinningRecordFragment : BaseJavisFragment() {

    private var _binding: FragmentLuckyWinningRecordBinding? = null
    private val binding
        get() = _binding

    private val records = arrayListOf<LuckyGiftHistory>()
    private var adapter: LuckyWinningRecordAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentLuckyWinningRecordBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = LuckyWinningRecordAdapter(R.layout.adapter_lucky_winning_record, records)
        binding?.recordRv?.layoutManager = LinearLayoutManager(context)
        binding?.recordRv?.adapter = adapter
        loadRecords()
    }

    private fun loadRecords() {
        ApiProvider.getApi().getLuckyGiftHistory()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                records.clear()
                records.addAll(it.itemList)
                adapter?.notifyDataSetChanged()
                showEmpty()
            }, {
                showEmpty()
            }, { }, { d -> compositeDisposable?.add(d) })
    }

    private fun showEmpty() {
        binding?.emptyTv?.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        @JvmStatic
        fun newInstance(): LuckyWinningRecordFragment = LuckyWinningRecordFragment()
    }
}
