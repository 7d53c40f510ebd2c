/*
 * Loads call-history records on a background thread, keeps the first Girl of each record, and
 * passes the list to the view on the main thread. loadData sets a loading flag that blocks
 * overlapping queries. Both result branches clear that flag. A null query result is treated as a
 * failure.
 */
package com.example.other.chat.callHistory

import com.example.config.ThreadUtil
import com.example.config.model.CallHistoryDaoUtils
import com.example.config.model.Girl

class CallHistoryListPresenterImpl(private var view: CallHistoryListView) : CallHistoryListPresenter {
    private val tag = CallHistoryListPresenterImpl::class.java.simpleName
    private var loadedCount: Int = 0

    private var loading = false //防止同时发生多个加载动作

    override fun reset() {
        loadedCount = 0 //重置记录的条数
        loadData()
    }

    /**
     * 加载数据。
     */
    fun loadData() {
        if (loading) { //重复调用时，会被忽略，以防同时执行
            return
        }
        loading = true

        //在后台线程查询
        ThreadUtil.runOnSerialThread{ queryInBackground() }
    }

    /**
     * mapNotNull drops records whose girls list is null or empty, so three records, one of them
     * without girls, give a list of two.
     */
    private fun queryInBackground() {
        //查询结果
        val result = CallHistoryDaoUtils.queryDaoUtils()?.mapNotNull { it.girls?.firstOrNull() }

        //传回主线程
        ThreadUtil.runOnMainThread { dispatchResult(result) }
    }

    private fun dispatchResult(result: List<Girl>?) {
        if (result != null) {
            onLoadSucceeded(result)
        } else {
            onLoadFailed()
        }
    }

    fun onLoadSucceeded(result: List<Girl>) {
        loading = false

        view.replaceList(result)

        // An empty result leaves loadedCount unchanged, so after reset it stays 0.
        if (result.size > 0) {
            loadedCount = result.size
        }
    }

    fun onLoadFailed() {
        loading = false
        view.checkError()
    }

}
