/*
 * Binds each wealth-level privilege row in a BaseQuickAdapter list. It always sets the title,
 * description and icon. Only when defaultSelected is true does it style the action button, the
 * lock overlays and the progress bar, choosing them from the item's claim status and then its
 * privilegeType. It shows the rules icon for two fixed privilege types, or whenever the item has a
 * question description. Taps on the button, the rules icon and the lock layout are all forwarded
 * through setOnItemChildClick, so the hosting screen decides what each tap does.
 */
package com.example.other.wealthlevel

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import app.constants.ClaimStateKeys
import app.constants.ProductKeys
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.AppManager
import com.example.config.LevelDrawables
import com.example.config.R as ConfigR
import com.example.config.model.WealthLevelPrivilege
import com.example.config.singleClick
import com.example.other.R

/**
 * The values are vars so the host can change them between binds. A null defaultSelected acts like
 * false, so only an explicit true shows any button styling. progressNum is pushed into the
 * progress bar as it is, in only one branch.
 */
class WealthLevelPrivilegesAdapter(layoutResId: Int, data: MutableList<WealthLevelPrivilege>,var defaultSelected: Boolean?,var progressNum:Int,var level:Int) :
    BaseQuickAdapter<WealthLevelPrivilege, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: WealthLevelPrivilege) {
        val title = holder.getView<TextView>(R.id.privileges_title)
        val desc = holder.getView<TextView>(R.id.privileges_desc)
        val btn = holder.getView<TextView>(R.id.privileges_btn)
        val lockLayout = holder.getView<ConstraintLayout>(R.id.lock_cl)
        val rules = holder.getView<ImageView>(R.id.privileges_rules)
        val allLayout = holder.getView<ConstraintLayout>(R.id.all_layout)
        val progress = holder.getView<ContentLoadingProgressBar>(R.id.privileges_progress)
        // Rows are recycled, so the bar is hidden on every bind. Only the activited upgradeAward
        // branch turns it back on, so no bar is carried over from another item.
        progress?.visibility = View.GONE


        title.text = item.title
        desc.text = item.description
        // The lock icons and the full alpha are reset before the status branches, because only the
        // nonActivited enterRide/avatarFrame case sets them again.
        holder.setGone(R.id.icon_lock,true)
        holder.setGone(R.id.lock_cl1,true)
        allLayout.alpha = 1.0f
        // A null privilegeType is looked up as an empty key, always with 0 as the second argument.
        holder.setImageResource(R.id.privileges_icon,
            LevelDrawables.instance.getWealthPrivilegeDrawable(
                item.privilegeType ?: "",0)
        )
       if(defaultSelected==true){
           // nonActivited is the locked look, with dimmed text and a lock button label. enterRide
           // and avatarFrame get lock icons and the whole row at 0.5 alpha instead of lockLayout.
           // Every other type shows the tappable lockLayout overlay.
           if(item.status==ClaimStateKeys.nonActivited){
               title.setTextColor(Color.parseColor("#4DFFFFFF"))
               desc.setTextColor(Color.parseColor("#4DFFFFFF"))
               btn.visibility = View.VISIBLE
               btn.text = AppManager.appContext.resources.getString(ConfigR.string.wealth_privileges_lock_btn1)

               if(item.privilegeType==ProductKeys.enterRide || item.privilegeType==ProductKeys.avatarFrame){
                   holder.setVisible(R.id.icon_lock,true)
                   lockLayout.visibility = View.GONE
                   btn.setBackgroundResource(ConfigR.drawable.phone_button_bg)
                   holder.setVisible(R.id.lock_cl1,true)
                   btn.setTextColor(Color.WHITE)
                   allLayout.alpha = 0.5f
               }else{
                   btn.setBackgroundResource(ConfigR.drawable.gift_empty_send_button)
                   btn.setTextColor(Color.parseColor("#FFFF4444"))
                   lockLayout.visibility = View.VISIBLE
               }

           }else if(item.status==ClaimStateKeys.none){
               title.setTextColor(Color.parseColor("#E6FFFFFF"))
               desc.setTextColor(Color.parseColor("#80FFFFFF"))
               lockLayout.visibility = View.GONE
               if(item.privilegeType==ProductKeys.enterRide || item.privilegeType==ProductKeys.avatarFrame){
                   btn.visibility = View.VISIBLE
                   btn.text = "USE"
                   btn.setBackgroundResource(ConfigR.drawable.phone_button_bg)
                   btn.setTextColor(Color.parseColor("#FFFFFFFF"))
               }
               else btn.visibility = View.GONE
           }else if(item.status== ClaimStateKeys.claimed){
               title.setTextColor(Color.parseColor("#E6FFFFFF"))
               desc.setTextColor(Color.parseColor("#80FFFFFF"))
               lockLayout.visibility = View.GONE
               btn.visibility = View.VISIBLE
               // For claimed, the five usable card and decoration types show "USE", CGAssist shows
               // a task-style label, and anything else shows a claimed label on a different
               // background.
               when(item.privilegeType){
                   ProductKeys.callDiscountCard,ProductKeys.extraCoinCard,ProductKeys.freeCallCards,ProductKeys.avatarFrame,ProductKeys.enterRide->{

                       btn.text = "USE"
                       btn.setBackgroundResource(ConfigR.drawable.phone_button_bg)
                   }
                   ProductKeys.CGAssist->{
                       btn.text = AppManager.appContext.resources.getString(ConfigR.string.seven_days_task_item_btn1)
                       btn.setBackgroundResource(ConfigR.drawable.phone_button_bg)
                   }
                   else->{
                       btn.text = AppManager.appContext.resources.getString(ConfigR.string.claimed)
                       btn.setBackgroundResource(ConfigR.drawable.msg_item_bg_new)
                   }
               }
               btn.setTextColor(Color.parseColor("#FFFFFFFF"))
           }else if(item.status== ClaimStateKeys.waitClaim){
               title.setTextColor(Color.parseColor("#E6FFFFFF"))
               desc.setTextColor(Color.parseColor("#80FFFFFF"))
               lockLayout.visibility = View.GONE
               btn.visibility = View.VISIBLE
               btn.text = AppManager.appContext.resources.getString(ConfigR.string.signin_dialog_tv2)
               btn.setBackgroundResource(ConfigR.drawable.claim_button_bg)
               btn.setTextColor(Color.parseColor("#FFFF4444"))
           }else if(item.status== ClaimStateKeys.activited){
               title.setTextColor(Color.parseColor("#E6FFFFFF"))
               desc.setTextColor(Color.parseColor("#80FFFFFF"))
               lockLayout.visibility = View.GONE
               btn.visibility = View.VISIBLE
               // For activited, orderExtraCoins and upgradeAward get a recharge label, and
               // upgradeAward also shows the progress bar. For example, progressNum 40 sets the
               // bar to 40. All other types get the task-style label.
               when(item.privilegeType){
                   ProductKeys.orderExtraCoins,ProductKeys.upgradeAward->{
                       btn.text = AppManager.appContext.resources.getString(ConfigR.string.recharge_str)
                        if(item.privilegeType==ProductKeys.upgradeAward){
                            progress?.visibility = View.VISIBLE
                            progress?.progress = progressNum
                        }
                   }
                   else->{
                       btn.text = AppManager.appContext.resources.getString(ConfigR.string.seven_days_task_item_btn1)
                   }
               }
               btn.setBackgroundResource(ConfigR.drawable.phone_button_bg)
               btn.setTextColor(Color.parseColor("#FFFFFFFF"))
           }
       }else{
           // With defaultSelected not true, the button is hidden, but the colours and lock
           // overlays keep the values set above.
           btn.visibility = View.GONE
       }

        // orderExtraCoins and threesomeCall always show the rules icon. Other types show it only
        // when questionDescription is neither null nor empty.
        when(item.privilegeType){
            ProductKeys.orderExtraCoins,ProductKeys.threesomeCall->{
                rules.visibility = View.VISIBLE
            }
            else->{
                if(!item.questionDescription.isNullOrEmpty()){
                    rules.visibility = View.VISIBLE
                }else{
                    rules.visibility = View.GONE
                }
            }
        }




        // holder.adapterPosition is read when the tap happens, not at bind time, so the position
        // matches where the row is then. It can be RecyclerView.NO_POSITION if the row has left
        // the adapter.
        btn.singleClick {
            setOnItemChildClick(it,holder.adapterPosition)
        }

        rules.singleClick {
            setOnItemChildClick(it,holder.adapterPosition)
        }

        lockLayout.singleClick {
            setOnItemChildClick(it,holder.adapterPosition)
        }


    }
}
