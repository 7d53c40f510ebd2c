/*
 * Shows the user's past AI photo generations in a three-column grid. It loads them once in
 * `onCreate` and can load them again through a retry on the empty state. `loadData` either fills
 * the adapter or calls `showEmpty`. `showEmpty` inflates the empty layout only once, and that
 * layout's image triggers `loadData` again. Tapping a finished item opens the preview screen for
 * that single photo.
 */
package com.example.other.aiphoto

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.constants.GenerateStatus
import network.ApiLocator
import com.example.config.StatusBarHelper
import com.example.config.singleClick
import com.example.config.base.BaseActivity
import com.example.config.model.AIPhotoHistoryModel
import com.example.other.R
import com.example.other.databinding.ActivityAiPhotoHistoryBinding
import com.example.other.databinding.OthterCommonNoDataLayoutBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AIPhotoHistoryActivity : BaseActivity() {

    private var binding:ActivityAiPhotoHistoryBinding? = null
    /**
     * Stays null until the first `showEmpty` call inflates the stub.
     */
    var emptyBinding: OthterCommonNoDataLayoutBinding? = null
    private var adapter: AIPhotoHistoryAdapter? = null

    companion object

    private fun initView() {
        binding?.backBtn?.singleClick {
            finish()
        }

        adapter = AIPhotoHistoryAdapter(R.layout.item_ai_photo, arrayListOf())
        // Child clicks are bounds-checked against the adapter's current data before it is indexed.
        adapter?.setOnItemChildClickListener { _, _, position ->
            val data = adapter?.data ?: return@setOnItemChildClickListener
            if (position < 0 || position >= data.size) {
                return@setOnItemChildClickListener
            }
            val item = data[position]

            // Only successfully generated items open a preview; taps on other statuses are
            // ignored.
            if (item.status == GenerateStatus.success) {
                val list = arrayListOf<AIPhotoHistoryModel>()
                list.add(item)
                val intent = Intent(this@AIPhotoHistoryActivity, AIPhotoPreviewActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("param_data", list)
                // the preview only receives the tapped item, so it always starts at index 0
                bundle.putSerializable("param_position", 0)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }

        binding?.historyRv?.layoutManager = GridLayoutManager(this,3)
        binding?.historyRv?.adapter = adapter
    }

    private fun loadData() {
        // Both an empty result and a failed request lead to the empty state, so the retry tap
        // covers both cases.
        ApiLocator.getApi().getAiPhotoHistory()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                if (data.itemList.isNullOrEmpty()) {
                    showEmpty()
                } else {
                    hideEmpty()
                    adapter?.setList(data.itemList)
                }
            },{ _ ->
                showEmpty()
            })
    }

    fun showEmpty() {
        // A ViewStub leaves its parent once inflated. The parent check therefore keeps it from
        // being inflated a second time when `emptyBinding` was never bound.
        if (emptyBinding == null && binding?.emptyLayout?.parent != null)
            emptyBinding = binding?.emptyLayout?.inflate()?.let { OthterCommonNoDataLayoutBinding.bind(it) }

        emptyBinding?.root?.visibility = View.VISIBLE
        // Re-registered on every call; tapping the image reloads the history.
        emptyBinding?.noDataIv?.singleClick {
            loadData()
        }

        binding?.historyRv?.visibility = View.GONE
    }

    fun hideEmpty() {
        // If the empty layout was never inflated, only the list is made visible.
        emptyBinding?.root?.visibility = View.GONE
        binding?.historyRv?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before `setupBarLayout` and `initView`, since both read its
        // views.
        binding = ActivityAiPhotoHistoryBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        StatusBarHelper.setupBarLayout(this,binding?.barLayout)
        initView()

        // Loads after `initView` so the adapter is attached before results arrive.
        loadData()
    }

    override fun onBackPressedCompat() {
        super.onBackPressedCompat()
    }
}
