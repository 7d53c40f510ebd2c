/*
 * Shows a full-height bottom sheet where the user picks tags grouped by category, then saves them
 * to the server. onCreateDialog inflates the layout and stores the container, the save button and
 * the sheet behavior. onActivityCreated then calls updateData, which builds one titled flexbox
 * list per entry of AccountManager.tagGroups into that container. Every group's UserTagListAdapter
 * edits the same selectList, a copy of the stored selected ids, so a pick in one group can evict a
 * tag of another, and the save count covers all groups. The save button writes that list back to
 * AccountManager and sends it as comma-separated ids; on success it reports the chosen names,
 * posts a profile-refresh event and hides the sheet.
 */
package com.example.other.author

import com.example.config.singleClick
import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import network.ApiLocator
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.ViewClickUtils
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.other.R
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class UserTagBottomSheetDialogFragment : BottomSheetDialogFragment() {
    /**
     * Behavior of the sheet's container, assigned in onCreateDialog and used by onStart, the back
     * button and the save callback, so it must not be read before the dialog exists.
     */
    lateinit var mBehavior: BottomSheetBehavior<View>
    var tag_ll:LinearLayout?=null
    var confirm:TextView?=null
    /**
     * Working selection passed by reference to every group adapter; null until updateData runs.
     */
    var selectList:ArrayList<Int>?=null
    /**
     * Adapters keyed by group title, so a click in one group can reach the Profession adapter and
     * redraw every group.
     */
    var adapterList = ArrayMap<String,UserTagListAdapter>()

    companion object {
        private const val DATA_PARM = "DATA_PARM"
        @JvmStatic
        fun newInstance(): UserTagBottomSheetDialogFragment = create()

        fun create(): UserTagBottomSheetDialogFragment {
            return UserTagBottomSheetDialogFragment()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateDialog, so tag_ll and confirm are already set when the lists are
        // built.
        updateData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.error("---", "data pull")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = BottomSheetDialog(
            activity!!,
            com.example.config.R.style.BottomSheetDialog
        )
        val view = View.inflate(context, R.layout.user_tag_list_bottom_layout, null)
        dialog.setContentView(view)
        view.findViewById<ImageView>(R.id.back)?.singleClick {
            // Hiding the sheet is how it closes here, both on back and after a successful save.
            mBehavior.state= BottomSheetBehavior.STATE_HIDDEN
        }
        dialog.setDismissWithAnimation(true)
        confirm=view.findViewById<TextView>(R.id.confirm)
        confirm?.singleClick {
            // An empty or never-built list is saved as an empty list rather than skipped, so
            // clearing all tags is persisted too.
            if (selectList!=null&&selectList!!.isNotEmpty()){
                CommonConfig.AccountManager.getInstance().saveSelectedTags(selectList!!)
            }else{
                CommonConfig.AccountManager.getInstance().saveSelectedTags(arrayListOf())
            }
            val get = CommonConfig.AccountManager.getInstance()
            val length = get.selectedTagIds.size
            var paramString =""
            // Joins ids with commas and no trailing comma, e.g. [3, 7, 12] becomes "3,7,12".
            get.selectedTagIds.forEachIndexed { index, it ->
                paramString += if (index==length-1) it else "$it,"
            }

            ApiLocator.getApi().getAddHobby(paramString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        if (result.code == 0) {
                            var label=""
                            // Builds the event label from the display names of every selected tag
                            // across all groups, each followed by a slash, e.g. "Music/Travel/".
                            CommonConfig.AccountManager.getInstance().tagGroups?.entries?.forEach { entity->
                                entity.value?.forEach {
                                    if (it.tagId in CommonConfig.AccountManager.getInstance().selectedTagIds){
                                        label+="${it.showName}/"
                                    }
                                }

                            }

                            val reportJson = JSONObject()
                            reportJson.put("label", label)
                            UiLogHandler.getInstance().reportEvent(
                                SensorsLogSender.Events.submit_label,
                                reportJson)

                            RxBus.get().post("UPDATE_EDIT_PROFILE","")

                            mBehavior.state=BottomSheetBehavior.STATE_HIDDEN
                        }
                    }, { error ->
                        AppLogger.error("---", "add hobby failed: ${error.message}")
                        // The fragment may be detached by the time the request fails, so the toast
                        // is shown only while a context exists.
                        context?.let { ctx ->
                            Toast.makeText(ctx, "Could not save tags. Please try again.", Toast.LENGTH_SHORT).show()
                        }
                    }
                )
        }
        tag_ll=view.findViewById<LinearLayout>(R.id.tag_ll)

        // The parent exists only after setContentView; stretching it to MATCH_PARENT makes the
        // sheet full height, and the behavior is read from that same container.
        val parent = view.parent as View
        val params = parent.layoutParams
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        mBehavior = BottomSheetBehavior.from(parent)
        return dialog

    }


    override fun onStart() {
        super.onStart()
        // Opens fully expanded instead of at the peek height.
        mBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }



    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }
    @SuppressLint("SetTextI18n")
    fun updateData(){
        // Copies the stored ids so picks stay local until save; every adapter built below gets
        // this same instance.
        selectList =ArrayList( CommonConfig.AccountManager.getInstance().selectedTagIds?:ArrayList())
        // Without the container no lists are built and only the save label is set.
        if (tag_ll!=null){
            var professionList = ArrayList<Int>()
            CommonConfig.AccountManager.getInstance().tagGroups?.entries?.forEach { entity->
                val context = context ?: return
                val tagView= LayoutInflater.from(context).inflate(R.layout.layout_user_tag_bottom_item,null)
                val tag_title=tagView.findViewById<TextView>(R.id.tag_title)
                tag_title.text=entity.key
                val tag_recyclerView = tagView.findViewById<RecyclerView>(R.id.recyclerview)

                val newManager = FlexboxLayoutManager(context)
                newManager.flexDirection = FlexDirection.ROW
                newManager.justifyContent =JustifyContent.FLEX_START
                tag_recyclerView.isNestedScrollingEnabled = false
                tag_recyclerView.isFocusable = false
                tag_recyclerView.layoutManager=newManager


                // Collects the ids of the group titled "Profession", with null ids as -1, for the
                // eviction check on clicks.
                if ("Profession"==entity.key){
                    entity.value?.forEach {
                        professionList.add(it.tagId?:-1)
                    }
                }
                val mAdapter = UserTagListAdapter( R.layout.item_user_tag_list_layout, entity.value,
                    entity.key,
                    selectList!!
                )
                tag_recyclerView.adapter=mAdapter

                adapterList.put(entity.key,mAdapter)
                mAdapter.setOnItemClickListener { adapter, view, position ->
                    // when the limit is reached and the first selected tag is a profession, reset the profession selection
                    adapterList.keys.forEach {
                        // At the limit a new pick evicts the oldest id at index 0; if that id is a
                        // profession, the Profession adapter's record is cleared and isUpData set
                        // so its next bind rebuilds the record from the list.
                        if ("Profession"==it&&selectList!!.size>=CommonConfig.AccountManager.getInstance().maxTagCount?:10&&professionList.contains(mAdapter.hobbySelectList[0])){
                            adapterList[it]?.isUpData=true
                            adapterList[it]?.selectProfession?.clear()
                        }
                    }
                    mAdapter.setLocation(position)

                    // Checked after setLocation: at the limit an id from another group may have
                    // been evicted, so every group redraws; otherwise only this group changed.
                    // E.g. with a limit of 10 and 10 ids, picking a new tag drops the first,
                    // appends the new one, size stays 10 and all adapters refresh.
                    if (selectList!!.size>=CommonConfig.AccountManager.getInstance().maxTagCount?:10){
                        adapterList.values.forEach {adapter->
                            adapter.notifyDataSetChanged()
                        }
                    }else{
                        mAdapter.notifyDataSetChanged()
                    }

                    // The count covers every group because the list is shared; the limit falls
                    // back to 10 when unset.
                    confirm?.text="Save(${selectList?.size}/${CommonConfig.AccountManager.getInstance().maxTagCount?:10})"

                }
                tag_ll?.addView(tagView)
            }
        }
        // Shows the stored count, which matches selectList's size right after the copy above.
        confirm?.text="Save(${CommonConfig.AccountManager.getInstance().selectedTagIds.size}/${CommonConfig.AccountManager.getInstance().maxTagCount?:10})"
    }
}
