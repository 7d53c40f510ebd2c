/*
 * Binds each privilege key in the list to one row. Each row gets a title from a string resource,
 * an icon, and a text colour and opacity that depend on whether the `privilege` string contains
 * that key. `type` names at most one key whose row is highlighted after a delay, and only if that
 * key is also in `privilege`. `vipType` picks the entry of the shared VIP discount map that the
 * callDiscount row shows. String.contains is a substring test, so a key counts as owned whenever
 * its text appears anywhere inside `privilege`.
 */
package com.example.coin.ui.add

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppContextHolder
import com.example.config.ThreadUtil
import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R

import app.constants.VipPrivilegeKeys

import org.jetbrains.anko.backgroundResource

/**
 * privilege, type and vipType are mutable vars and are read only inside convert, so a change to
 * them shows only on rows bound afterwards.
 */
class BuyEasyVipAdapter(resId: Int, data: ArrayList<String>, var privilege:String, var type:String, var vipType: String) : BaseQuickAdapter<String, BaseViewHolder>(
    resId,
    data
) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // The title is made visible again on every bind because a recycled holder may still be
        // GONE from an earlier callDiscount bind.
        val tv = holder.getView<TextView>(R.id.item_title)
        tv.visibility = View.VISIBLE
        // The background view is tagged with the item it now shows, so the delayed highlight below
        // can tell whether the holder was recycled in the meantime.
        holder.getView<View>(R.id.buy_easy_vip_bg).setTag(R.id.buy_easy_vip_bg, item)
        // The highlight needs both conditions: the item equals type, and privilege contains type.
        // Every other row is cleared to transparent at once.
        if (item == type && privilege.contains(type)){
            // The background is swapped only after the delay of 2 * 1000 passed to
            // runOnMainThreadDelayed, not during the bind.
            ThreadUtil.runOnMainThreadDelayed({
                val view = holder.getView<View>(R.id.buy_easy_vip_bg)
                // If the holder was rebound to a different item during the delay, its tag no
                // longer matches and the stale highlight is skipped.
                if (view.getTag(R.id.buy_easy_vip_bg) == item) {
                    view.backgroundResource = R.drawable.selected_vip_privilege_bg
                }
            }, 2 * 1000)
        }else{
            val view = holder.getView<ConstraintLayout>(R.id.buy_easy_vip_bg)
            // The clear happens right away, so a recycled row never keeps a highlight from an
            // earlier item.
            view.setBackgroundColor(Color.TRANSPARENT)
        }

        // Each known key maps to a fixed title string and icon. About half the keys switch to a
        // "_no" icon variant when the key is not in privilege. unlimitedMatch, flipCamera,
        // vipLogo, vipCustomerService, smsReminder, batchTranslate, hdQuality and privateCall
        // always use the same icon.
        if (item == VipPrivilegeKeys.unlimitedMsg){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv1)
            if (privilege.contains(item)){
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_messages)
            }else{
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_messages_no)
            }
        }else if (item == VipPrivilegeKeys.unlimitedMatch){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv2)
            holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_match)
        }else if (item == VipPrivilegeKeys.unlockProfileSecret){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv3)
            if (privilege.contains(item)){
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_unlock_secret)
            }else{
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_unlock_secret_no)
            }
        }else if (item == VipPrivilegeKeys.flipCamera){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv4)
            holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_flip_camera)
        }else if (item == VipPrivilegeKeys.whoLikeMe){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv5)
            if (privilege.contains(item)){
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_check_likeme)
            }else{
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_check_likeme_no)
            }
        }else if (item == VipPrivilegeKeys.vipLogo){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv6)
            holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_exclusive_logo)
        }else if (item == VipPrivilegeKeys.vipCustomerService){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv7)
            holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_customer_service)
        }else if (item == VipPrivilegeKeys.smsReminder){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv8)
            holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_sms_reminder)
        }else if (item == VipPrivilegeKeys.invisibleStatus){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv9)
            if (privilege.contains(item)){
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_invisible)
            }else{
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_invisible_no)
            }
        }else if (item == VipPrivilegeKeys.vipGift){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv10)
            if (privilege.contains(item)){
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_gift)
            }else{
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_gift_no)
            }
        }else if (item == VipPrivilegeKeys.sendPhotoInMsg){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv11)
            if (privilege.contains(item)){
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_send_photo)
            }else{
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_send_photo_no)
            }
        }else if (item == VipPrivilegeKeys.savePhotos){
            // savePhotos uses its own title (tv18) but shares the send-photo icons with
            // sendPhotoInMsg.
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv18)
            if (privilege.contains(item)){
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_send_photo)
            }else{
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_send_photo_no)
            }
        }else if (item == VipPrivilegeKeys.dailyCheckInReward){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv12)
            if (privilege.contains(item)){
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_checkin)
            }else{
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_checkin_no)
            }
        }else if (item == VipPrivilegeKeys.batchTranslate){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv14)
            holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_translate)
        }else if (item == VipPrivilegeKeys.hdQuality){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv15)
            holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_quality)
        }else if (item == VipPrivilegeKeys.freeCallCardEachDay){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv13)
            if (privilege.contains(item)){
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_freecall)
            }else{
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_freecall_no)
            }
        }else if (item == VipPrivilegeKeys.privateCall){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv19)
            holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_private_call)
        }else if (item == VipPrivilegeKeys.liveConnect){
            tv.text = AppContextHolder.appContext.getString(R.string.vip_privilege_tv20)
            if (privilege.contains(item)){
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_connect)
            }else{
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_connect_no)
            }
        }else if (item == VipPrivilegeKeys.callDiscount){
            // The callDiscount title shows only when the shared discount map is non-empty and has
            // an entry for vipType; otherwise the title is hidden. For example, if vipType "X"
            // maps to "10", the text becomes the tv16 string, a newline, "10", a 12dp coin image,
            // and then the tv17 string.
            val multiAccountManager = CommonConfig.getInstance()
            // Comparing with `!= true` treats both a null map and an empty map as having no
            // discount.
            if (multiAccountManager.getVipDiscountMap()?.isNotEmpty() != true){
                tv.visibility = View.GONE
            }else{
                if (multiAccountManager.getVipDiscountMap()!![vipType] != null) {
                    val builder = SpannableStringBuilder()
                    val leadText = AppContextHolder.appContext.resources.getString(R.string.vip_privilege_tv16)
                    val spannableString = SpannableString(leadText + "\n" + multiAccountManager.getVipDiscountMap()!![vipType])
                    builder.append(spannableString)
                    // startIndex and endIndex mark where the "[GIFT]" placeholder sits in the
                    // builder. The ImageSpan covers exactly those six characters, so the image is
                    // drawn in their place.
                    val startIndex = builder.length
                    val imageText = "[GIFT]"
                    val spannableString1 = SpannableString(imageText)
                    builder.append(spannableString1)
                    val endIndex = builder.length
                    val imageDrawable = AppContextHolder.appContext.resources.getDrawable(R.drawable.recommend_coins)
                    // ImageSpan draws the drawable at its bounds, so the size has to be set here.
                    // Without it the icon would have no size to draw at.
                    imageDrawable.setBounds(0, 0, DensityUtils.dpToPx(12f), DensityUtils.dpToPx(12f))
                    // With INCLUSIVE_EXCLUSIVE, text appended at endIndex falls outside the span,
                    // so the tv17 text that follows stays plain text.
                    builder.setSpan(ImageSpan(imageDrawable, ImageSpan.ALIGN_BASELINE), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    val lastText = AppContextHolder.appContext.resources.getString(R.string.vip_privilege_tv17)
                    val spannableString2 = SpannableString(lastText)
                    builder.append(spannableString2)
                    tv.text = builder
                }
                else{
                    tv.visibility = View.GONE
                }

            }
            // The callDiscount row uses the free-call icons, whether or not its title is shown.
            if (privilege.contains(item)){
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_freecall)
            }else{
                holder.getView<ImageView>(R.id.vip_image).setImageResource(R.drawable.vip_freecall_no)
            }

        }
        // This runs for every item, including keys matched by none of the branches above. Owned
        // keys get the normal colour at full opacity, and the rest get the "no" colour at 0.4
        // alpha.
        if (privilege.contains(item)){
            tv.setTextColor(ContextCompat.getColor(AppContextHolder.appContext,R.color.vip_privilege_tv_color))
            tv.alpha = 1.0F
        }else{
            tv.setTextColor(ContextCompat.getColor(AppContextHolder.appContext,R.color.vip_privilege_tv_no_color))
            tv.alpha = 0.4F
        }
    }
}
