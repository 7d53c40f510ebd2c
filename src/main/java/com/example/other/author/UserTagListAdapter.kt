/*
 * Binds one tag group's items and toggles them in a selection list shared with the other groups'
 * adapters, with newer ids appended at the end. For the group keyed "Profession", a new pick
 * replaces the one recorded in selectProfession, which convert seeds from the shared list during
 * the first binding pass while isUpData is true. The host calls setLocation on a click and then
 * notifyDataSetChanged so convert repaints items as selected or unselected.
 */
package com.example.other.author

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.model.TagList

class UserTagListAdapter(resId: Int, data: MutableList<TagList>?,var key:String,var hobbySelectList: ArrayList<Int> ) : BaseQuickAdapter<TagList, BaseViewHolder>(resId, data) {
    /**
     * Profession ids this adapter treats as selected; index 0 is the one replaced by a new
     * profession pick.
     */
    var selectProfession=arrayListOf<Int>()
    /**
     * True while convert should record selected profession ids; the host sets it again after
     * clearing selectProfession.
     */
    var isUpData=true
    fun setLocation(location:Int) {
        // A selected tag is unselected, dropping it from both lists.
        if (hobbySelectList.contains(data[location].tagId ?: -1)) {
            //取消选中
            if (key=="Profession"){
                selectProfession.remove(data[location].tagId ?: -1)
            }
            hobbySelectList.remove(data[location].tagId ?: -1)
        } else {
            //添加选中
            if (hobbySelectList.size < CommonConfig.AccountManager.getInstance().maxTagCount?:10) {
               if (key=="Profession"&&selectProfession.size==0){
                   selectProfession.add(data[location].tagId ?: -1)
                   hobbySelectList.addAll(selectProfession)
               }else if(key=="Profession"&&selectProfession.size>0){
                   hobbySelectList.remove((selectProfession[0]))
                   selectProfession.clear()
                   selectProfession.add(data[location].tagId ?: -1)
                   hobbySelectList.addAll(selectProfession)
               }else{
                   hobbySelectList.add(data[location].tagId ?: -1)
               }

            } else {
                // At the limit the oldest id at index 0 makes room, unless a profession is
                // recorded, which is swapped instead. E.g. limit 3, list [4,9,2], picking 5 in a
                // non-profession group gives [9,2,5].
                if (key=="Profession"&&selectProfession.size==0){
                    hobbySelectList.removeAt(0)
                    selectProfession.add(data[location].tagId ?: -1)
                    hobbySelectList.addAll(selectProfession)
                }else if(key=="Profession"&&selectProfession.size>0){
                    hobbySelectList.remove((selectProfession[0]))
                    selectProfession.clear()
                    selectProfession.add(data[location].tagId ?: -1)
                    hobbySelectList.addAll(selectProfession)
                }else{
                    hobbySelectList.removeAt(0)
                    hobbySelectList.add(data[location].tagId ?: -1)
                }
            }
        }
    }

    protected override fun convert(holder: BaseViewHolder, item: TagList) {
        val view = holder.getView<TextView>(R.id.item_area)
        if (item.tagId in hobbySelectList) {
            view.setBackgroundResource(R.drawable.item_user_tag_yes_bg)
            view.setTextColor(Color.parseColor("#FF4444"))
            // Records selected professions only while isUpData holds, so later redraws do not add
            // them again.
            if (key=="Profession"&&isUpData){
                selectProfession.add(item.tagId!!)
            }
        } else {
            view.setBackgroundResource(R.drawable.item_user_tag_no_bg)
            view.setTextColor(Color.parseColor("#FF6F6F6F"))
        }
        view.text=item.showName

        // Binding the last position ends the seeding pass.
        if (holder.adapterPosition==data.size-1){
            isUpData=false
        }

    }

}
