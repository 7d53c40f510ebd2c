/*
 * Lists the account's languages and shows the selected one in red and the rest in black. The init
 * block copies CommonConfig.AccountManager's language list into LanguageBean items, none selected,
 * and then selects the first. lastSelected starts at 0 to match. A click moves the selection,
 * passes that language string to the listener and redraws every row so the colours follow the
 * flags.
 */
package com.brasabex.video.live.live

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.model.LanguageBean
import com.brasabex.video.live.R
import org.jetbrains.anko.textColor

class LanguageAdapter(var listener: LanguageListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var data : ArrayList<LanguageBean> = ArrayList()
    /**
     * This is the index of the single selected row. Each click first clears this row, so at most
     * one row is ever flagged.
     */
    var lastSelected = 0
    init {
        CommonConfig.AccountManager.getInstance().getLanguageList()?.forEach {
            data.add(LanguageBean(it, false))
        }
        if (data.isNotEmpty()) {
            data[0].isSelected = true
        }
    }
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       holder as LanguageViewHolder
       // If anything fails while binding, the stack trace is printed and the row keeps whatever it
       // already showed.
       try {
           holder.text.text = data[position].text.toString()
           holder.itemView?.setOnClickListener{
               // For example, clicking row 2 while lastSelected is 0 clears row 0, flags row 2 and
               // sets lastSelected to 2.
               data[lastSelected].isSelected = false
               data[position].isSelected = true
               lastSelected = position
               listener?.let {
                   // The language list is read again here, at click time, and indexed by the row
                   // position. It must still line up with data as built in init. A null list
                   // throws at this point, outside the try block.
                   it.onLanguageSelected(CommonConfig.AccountManager.getInstance().getLanguageList()!![position])
               }
               // Every row is rebound, so both the old row and the new row change colour.
               notifyDataSetChanged()
           }
           // Both branches set a colour because a recycled view keeps the colour from its last
           // bind.
           if (data[position].isSelected) {
               holder.text?.textColor = Color.RED
           } else {
               holder.text?.textColor = Color.BLACK
           }
       } catch (t: Throwable) {
           t.printStackTrace()
       }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LanguageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_language,parent, false))
    }

    interface LanguageListener{
        fun onLanguageSelected(language : String)
    }

    class LanguageViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        val text = view.findViewById<TextView>(R.id.language)
    }


}
