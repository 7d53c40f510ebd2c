/*
 * Adapter for a list of hobby tags in which one special entry becomes an "add tag" button and
 * every other entry shows its name. Both kinds of row share UserHobbyTagViewHolder, and the view
 * type picks the layout and what onBindViewHolder does. Taps on the add row are reported through
 * OnAddTagClickListener.
 */
package com.example.other.author

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.config.R
import com.example.config.model.TagList
import com.example.config.singleClick

class UserHobbyTagAdapter (var data:List<TagList>, var mListener: OnAddTagClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
       return data.size
    }
    // 111: "add tag" item, 222: normal tag
    override fun getItemViewType(position: Int): Int {
        // Both conditions are needed; an entry with tagId -1 but a different tagType is drawn as a
        // normal tag.
        return if (data[position].tagId == -1 && data[position].tagType == "add") 111
        else 222
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as UserHobbyTagViewHolder
        if (holder.itemViewType == 111){
            // The add row shows no text; it only forwards clicks to the listener.
            viewHolder.addTag?.singleClick {
                mListener.onAddTagClick()
            }
        } else {
            viewHolder.tagName?.text = data[position].showName
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        //获取布局创建ViewHolder
       return  if (viewType ==111){
          val  view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_add_hobby, parent,false)
                 UserHobbyTagViewHolder(view)
        } else{
           val  view =  LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_user_tag_num, parent,false)
            UserHobbyTagViewHolder(view)
       }
    }

    inner class UserHobbyTagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both lookups run for either layout, so a field is null when its layout lacks that view,
         * and the bind code reaches both fields only through safe calls.
         */
        var tagName: TextView? = view.findViewById(com.example.other.R.id.item_tag)
        var addTag: ConstraintLayout? = view.findViewById(com.example.config.R.id.add_cl)
    }

    interface OnAddTagClickListener{
        fun onAddTagClick()
    }
}
