/*
 * Shows a full-screen dialog for one reward card held in a LuckyBoxModel. newInstance serializes
 * the model into the arguments under PARAM_DATA, and getIntentData reads it back into data.
 * initView chooses the title, image and button text from the card type. It then fills the
 * description and tip, and wires two buttons: confirm passes the model to myListener and
 * dismisses, while close only dismisses. myListener is a plain field that is not put in the
 * arguments, so the caller must set it on the instance it shows.
 */
package com.example.other.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import com.example.config.AppContextHolder
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.databinding.PopPkWinsRewardsLayoutBinding
import com.example.config.dialog.BaseDialogFragment
import com.example.config.model.LuckyBoxModel
import com.example.config.singleClick
import app.constants.CardTypes

@StabilityInferred(parameters = 0)
class PKWinsRewardsDialog : BaseDialogFragment() {
    private var binding: PopPkWinsRewardsLayoutBinding? = null
    var data: LuckyBoxModel? = null
    var myListener: OnRewardConfirmedListener? = null

    override fun getIntentData(data: Bundle?) {
        // The safe cast leaves data null when the key is missing or holds another type, instead of
        // throwing.
        this.data = data?.getSerializable(PARAM_DATA) as? LuckyBoxModel
    }

    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = PopPkWinsRewardsLayoutBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        // Default button text; only the two boost-card branches replace it, so a discount card
        // keeps it.
        binding?.popBtn?.text = resources.getString(R.string.ok)
        // A card type matching none of the three branches leaves the title and image as the layout
        // defines them.
        if (this.data?.card?.cardType == CardTypes.discount) {
            binding?.popTitle?.text = resources.getString(R.string.pop_rewards_title, this.data?.card?.cardName)
            binding?.popRewardsIv?.setImageResource(R.drawable.image_pk_discount_card)
        } else if (this.data?.card?.cardType == CardTypes.pkBoostCard) {
            binding?.popTitle?.text = resources.getString(R.string.pop_rewards_title1, this.data?.card?.cardName)
            binding?.popRewardsIv?.setImageResource(R.drawable.image_pk_boost_card)
            binding?.popBtn?.text = resources.getString(R.string.go_to_use)
        } else if (this.data?.card?.cardType == CardTypes.pkBoostMiniCard) {
            binding?.popRewardsIv?.setImageResource(R.drawable.image_pk_boost_mini_card)
            binding?.popTitle?.text = resources.getString(R.string.pop_rewards_title1, this.data?.card?.cardName)
            binding?.popBtn?.text = resources.getString(R.string.go_to_use)
        }
        binding?.popBtn?.singleClick {
            // The non-null assertion throws if data is null when the button is clicked. The
            // listener runs before dismiss, and nothing is notified when no listener is set.
            myListener?.onRewardConfirmed(data!!)
            dismiss()
        }
        // Set for every card type; a null value leaves the TextView empty.
        binding?.popRewardsDesc?.text = this.data?.card?.desc
        binding?.popBtnTips?.text = this.data?.card?.restrictionTip
        binding?.popClose?.singleClick {
            dismiss()
        }
    }

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getDialogHeight(): Int {
        return DensityUtils.getScreenHeight(AppContextHolder.appContext)
    }

    /**
     * Callback the host implements to act on the confirmed reward.
     */
    interface OnRewardConfirmedListener {
        fun onRewardConfirmed(data: LuckyBoxModel)
    }

    companion object {
        /**
         * The single key shared by newInstance and getIntentData; both must use it for the model
         * to arrive.
         */
        val PARAM_DATA = "PARAM_DATA"

        @JvmStatic
        fun newInstance(model: LuckyBoxModel): PKWinsRewardsDialog {
            val pkRewardsDialog = PKWinsRewardsDialog()
            val bundle = Bundle()
            bundle.putSerializable(PARAM_DATA, model)
            pkRewardsDialog.arguments = bundle
            return pkRewardsDialog
        }
    }
}
