/*
 * Shows a horizontally scrolling preview of AI photo entries taken from the intent extras, and
 * lets the user set one as profile picture or save it to the device. onCreate reads the list, the
 * start position and the history flag before calling initView, which depends on all three. The
 * preview adapter reports button taps through PreviewListener. Saving runs on a pool thread, while
 * setting the avatar calls the profile-edit API and handles the result on the main thread.
 */
package com.example.other.aiphoto

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.constants.ResultStates
import com.example.config.AnimFileManager
import com.example.config.R
import com.example.config.StatusBarHelper
import com.example.config.ThreadUtil
import com.example.config.ToastUtils
import com.example.config.base.BaseActivity
import com.example.config.model.AIPhotoHistoryModel
import com.example.config.singleClick
import com.example.config.view.SpeedLinearLayoutManger
import com.example.other.databinding.ActivityAiphotoPreviewBinding
import com.hwangjr.rxbus.RxBus
import app.network.ApiProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AIPhotoPreviewActivity : BaseActivity() {

    private var binding: ActivityAiphotoPreviewBinding?=null
    private var data: ArrayList<AIPhotoHistoryModel>?=null
    private var index=0
    var previewLayoutManager: SpeedLinearLayoutManger?= null
    /**
     * Defaults to true when the extra is absent, and only decides whether the title is shown.
     */
    var isHistory: Boolean=true

    companion object {
        const val PARAM_DATA="param_data"
        const val PARAM_POSITION="param_position"
        const val PARAM_IS_HISTORY="param_is_history"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding= ActivityAiphotoPreviewBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        StatusBarHelper.setupStatusBar(this, binding?.barLayout)
        intent?.run {
            extras?.let{
                // A missing extra, or one of another type, gives null through the safe cast, and
                // the preview then stays empty.
                this@AIPhotoPreviewActivity.data=it.getSerializable(PARAM_DATA) as? ArrayList<AIPhotoHistoryModel>
                index=it.getInt(PARAM_POSITION, 0)
                isHistory=it.getBoolean(PARAM_IS_HISTORY, true)
            }
        }
        initView()
    }

    override fun onBackPressedCompat() {
        super.onBackPressedCompat()
    }

    private fun initView() {
        if(isHistory){
            binding?.titleTv?.visibility=View.VISIBLE
        } else {
            binding?.titleTv?.visibility=View.GONE
        }
        binding?.ivBack?.singleClick{
            finish()
        }
        binding?.list?.run {
            previewLayoutManager= SpeedLinearLayoutManger(this.context, RecyclerView.HORIZONTAL, false)
            layoutManager=previewLayoutManager
            // The adapter starts with an empty list, and the entries are added below only when
            // some were passed in.
            adapter=AIPhotoPreviewAdapter(com.example.other.R.layout.item_aiphoto_preview, arrayListOf(), object : AIPhotoPreviewAdapter.PreviewListener{
                override fun onSetAsAvatar(model: AIPhotoHistoryModel) {
                    userAsAvatar(model)
                }

                override fun onSaveImage(model: AIPhotoHistoryModel, view: ImageView) {
                    ToastUtils.showToastRes(R.string.saving)
                    ThreadUtil.runOnPoolThread {
                        context?.let{
                            // Saving uses rawPhotoUrl, whereas the adapter displays photoUrlCdn
                            // and the avatar request sends photoUrl.
                            AnimFileManager.saveImage(it, model?.rawPhotoUrl?:"") {
                                // The callback can arrive after the screen has closed, so the
                                // result toast is shown only while the activity is alive.
                                if (!this@AIPhotoPreviewActivity.isFinishing && !this@AIPhotoPreviewActivity.isDestroyed) {
                                    if (it == ResultStates.success) {
                                        ToastUtils.showToastRes(R.string.save_success)
                                    } else {
                                        ToastUtils.showToastRes(R.string.failed)
                                    }
                                }
                            }
                        }
                    }
                }
            })
            if(!data.isNullOrEmpty()){
                (adapter as? AIPhotoPreviewAdapter)?.setList(data)
                // Opens the preview at the requested entry; for example, a position of 2 shows the
                // third photo first.
                scrollToPosition(index)
            }
        }
    }

    private fun userAsAvatar(item: AIPhotoHistoryModel?) {
        item?.run {
            // Only the first argument carries a value, and the other three are sent as empty
            // strings.
            ApiProvider.getApi().editProfile(
                item.photoUrl ?: "",
                "",
                "",
                ""
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A response with a nonzero code gives the user no feedback.
                    if (it.code == 0) {
                        // The event is posted even when the activity is closing, so any listener
                        // for this tag still hears of the change. Only the toast depends on the
                        // activity being alive.
                        RxBus.get().post("UPDATE_EDIT_PROFILE", "")
                        if (!this@AIPhotoPreviewActivity.isFinishing && !this@AIPhotoPreviewActivity.isDestroyed) {
                            ToastUtils.showToast(getString(R.string.success))
                        }
                    }
                }, {
                    // errors are ignored
                })
        }
    }
}
