package com.example.other.outfit

import com.example.config.model.Girl
import com.example.config.model.OutfitItemModel

/**
 * A couple outfit is bought for one girl: once she is picked in the applicable-girls sheet, the
 * buy sheet for [item] opens for her.
 */
class ApplicableGirlsListener(
    private val item: OutfitItemModel,
    private val fragment: OutfitStoreItemFragment
) : ApplicableGirlsSheetDialog.OnGirlSelectedListener {
    override fun onGirlSelected(girl: Girl) {
        if (!fragment.isAdded) return
        BuyOutfitBottomSheetDialog.newInstance(item, girl)
            .show(fragment.childFragmentManager, "BuyOutfitBottomSheetDialog")
    }
}
