/*
 * Shows a bottom sheet that lists games from the shared account config in a three-column grid, and
 * passes the tapped game to a listener set through setOnClickGameCenter. Both the content height
 * and the peek height are 360 dp when there are more than three games and 244 dp otherwise.
 * setEnableBus returns true, and upDateGameCenterList subscribes to the UPDATE_GAME_CENTER_LIST
 * tag on the main thread. That subscriber reloads the list from config, or closes the sheet when
 * the list is empty.
 */
package com.example.config.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.example.config.CommonConfig
import com.example.config.DensityUtils
import com.example.config.R
import com.example.config.adapter.GameCenterAdapter
import com.example.config.databinding.DialogGameCenterBinding
import com.example.config.model.GameInfo
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

import kotlin.jvm.JvmStatic

class GameCenterBottomSheetDialog : BaseBottomSheetDialog() {
    private var binding: DialogGameCenterBinding? = null
    var myAdapter: GameCenterAdapter? = null
    private var onClickGameCenter: OnGameCenterClickListener? = null

    fun setOnClickGameCenter(listener: OnGameCenterClickListener?) {
        onClickGameCenter = listener
    }

    override fun getIntentData(args: Bundle?) {
    }
    override fun setEnableBus(): Boolean {
        return true
    }


    override fun getLayoutResView(inflater: LayoutInflater, container: ViewGroup?): View? {
        binding = DialogGameCenterBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun initView() {
        binding?.gameList?.layoutManager = GridLayoutManager(context, 3)

        val config = CommonConfig.AccountManager.getInstance()
        //设置配置的高度
        val height = if (config.gameList != null && config.gameList!!.size > 3) 360f else 244f

        val heightPx = DensityUtils.dp2px(height)
        var layoutParams = binding?.gameCenterCl?.layoutParams
        if (layoutParams != null) {
            layoutParams.height = heightPx
        }
        // Assigning the params back makes the view apply the new height on its next layout.
        binding?.gameCenterCl?.layoutParams = layoutParams

        myAdapter = GameCenterAdapter(R.layout.adapter_game_center_layout, config.gameList.toMutableList())
        binding?.gameList?.adapter = myAdapter
        // The sheet is dismissed before the listener is called with the game at the tapped
        // position. That game is read from the adapter's current data, so it reflects any list
        // refresh from the bus.
        myAdapter?.setOnItemChildClickListener { adapter, view, position ->
            dismiss()
            onClickGameCenter?.onGameSelected(adapter.data[position] as GameInfo)

        }
    }

    override fun setPeekHeight(): Int {
        val config = CommonConfig.AccountManager.getInstance()

        val height = if (config.gameList != null && config.gameList!!.size > 3) 360f else 244f

        return  DensityUtils.dp2px(height)
    }



    interface OnGameCenterClickListener{
        fun onGameSelected(item:GameInfo)
    }
    @Subscribe(tags = [Tag("UPDATE_GAME_CENTER_LIST")], thread = EventThread.MAIN_THREAD)
    fun upDateGameCenterList(string:String) {
        val config = CommonConfig.AccountManager.getInstance()
        val configGameList = config.gameList
        // A null or empty config list closes the sheet. Otherwise the adapter's data is cleared
        // and refilled with the current config list.
        if (configGameList.isNullOrEmpty()) {
            //为空,关闭弹框
            dismiss()
        } else {
            //不为空,更新游戏列表
            myAdapter?.data?.clear()
            configGameList?.let { myAdapter?.addData(it) }

        }

    }

    companion object GameCenterBottomSheetDialogFactory {
        /**
         * Both factory methods return a new sheet with no arguments, so the click listener has to
         * be set on it separately.
         */
        @JvmStatic
        fun newInstance(): GameCenterBottomSheetDialog {
            return create()
        }

        fun create(): GameCenterBottomSheetDialog {
            return GameCenterBottomSheetDialog()
        }
    }
}
