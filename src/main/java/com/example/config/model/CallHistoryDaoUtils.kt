/*
 * Stores call-history records, each wrapping one Girl, and keeps the table short. Inserts and
 * deletes are queued on ThreadUtil's serial thread, then post a CALL_HISTORY_NOTIFICATION event on
 * the main thread so listeners can refresh.
 */
package com.example.config.model

import android.database.sqlite.SQLiteFullException
import com.example.config.ThreadUtil
import com.example.config.model.util.GreenDaoManager
import com.hwangjr.rxbus.RxBus

object CallHistoryDaoUtils {
    /**
     * 独用返回callHistoryDao单例
     */
    val callHistoryDao: CallHistoryDao = GreenDaoManager.getInstance().getmDaoSession().callHistoryDao
    var queryIndex = 0
    /**
     * insert girl
     */
    fun insertDaoUtils(girl: Girl, contentType: String, time: String = "0") {
        val callHistory = CallHistory().apply {
            this.girls = mutableListOf(girl)
            this.contentType = contentType
            this.time = time
        }
        ThreadUtil.runOnSerialThread{
            try{
                // The first insert and every thirtieth after it prune to 50 rows, so with 30
                // inserts between prunes the table can hold up to 80 rows.
                if(queryIndex==0 || queryIndex % 30 == 0){
                    queryDaoUtils()
                }
                queryIndex++
                callHistoryDao?.insertOrReplace(callHistory)
                // Only reached when the insert succeeds; a full database drops both the row and
                // the event.
                ThreadUtil.runOnMainThread{RxBus.get().post("CALL_HISTORY_NOTIFICATION", "")}
            }catch (exception: SQLiteFullException){
                // database full: the record is dropped
            }
        }

    }

    /**
     * query the most recent 50 records, deleting older ones
     */
    fun queryDaoUtils(): MutableList<CallHistory>? {
        val mQueryBuilder=callHistoryDao?.queryBuilder()
        var list=mQueryBuilder?.orderDesc(CallHistoryDao.Properties.Id)?.list()
        if (list!= null && list.size > 50){
            val toDelete= mutableListOf<CallHistory>()
            // Rows are sorted highest Id first, so indices 50 and up are the lowest Ids; 57 rows
            // means 7 deletions.
            for (i in 50 until list.size) {
                callHistoryDao.delete(list[i])
                toDelete.add(list[i])
            }
            list.removeAll(toDelete)
        }
        return list
    }

    /**
     * delete beauty
     */
    fun deleteDaoUtils(udid: String) {
        ThreadUtil.runOnSerialThread {
            var item=callHistoryDao?.loadAll()
            if (item!=null &&(item.size> 0)){
                for (i in 0 until   item.size){
                    // Only the first girl of each record is compared, against both authorId and
                    // udid.
                    if ((item[i].girls[0].authorId==udid) || (item[i].girls[0].udid==udid)){
                        callHistoryDao.delete(item[i])
                    }
                }
                // Posted whenever the table was non-empty, even if no record matched.
                ThreadUtil.runOnMainThread{RxBus.get().post("CALL_HISTORY_NOTIFICATION", "")}
            }
        }

    }
}
