/*
 * Holds the account-deletion state in the Compose-observable deleteData and updates it from three
 * backend calls: initLoad fills it from getAccountDelete, while clickDelete and cancelDelete set
 * or clear deleteProcess. Each request runs on the io scheduler and delivers its result on the
 * main thread. Errors go to empty handlers, so a failed call leaves the state as it was.
 */
package lover.heart.date.sweet.sweetdate.deleteaccount

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import app.network.ApiProvider
import com.example.config.CommonConfig
import com.example.config.model.DeleteAccountData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DeleteAccountViewModel : ViewModel() {
    /**
     * The value is always replaced through copy and never mutated in place, because mutableStateOf
     * only notifies readers when a new value is assigned.
     */
    var deleteData by mutableStateOf(DeleteAccountData())

    fun cancelDelete() {
        ApiProvider.getApi().cancelAccountDelete().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // A refused cancel leaves the deletion running, as the backend still has it.
                if (it.code != 0) return@subscribe
                CommonConfig.getInstance().setAccountDeleteOffline(false)
                deleteData = deleteData.copy(deleteProcess = false)
            }) { }
    }

    fun clickDelete() {
        ApiProvider.getApi().setAccountDelete().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.code != 0) return@subscribe
                // A non-zero code has already returned, so neither the state nor the offline flag
                // changes. The flag is true only when data equals the string "offline"; any other
                // value, null included, stores false.
                CommonConfig.getInstance().setAccountDeleteOffline(it.data == "offline")
                deleteData = deleteData.copy(deleteProcess = true)
            }) { }
    }

    /**
     * 初始化加载数据。
     * 该方法通过API获取账户删除相关数据，并将数据更新到界面状态中。
     * 使用RxJava进行异步操作，确保数据获取和UI更新在正确的线程执行。
     */
    fun initLoad() {
        ApiProvider.getApi().getAccountDelete()
            .subscribeOn(Schedulers.io()) // 在IO线程执行网络请求
            .observeOn(AndroidSchedulers.mainThread()) // 在主线程观察结果
            .subscribe({
                // 更新删除数据对象的相关字段
                deleteData = deleteData.copy(
                    secretCode = it.data?.secretCode ?: "", // 更新密钥代码，如果为空则使用空字符串
                    optionDesc = it.data?.optionDesc ?: "", // 更新选项描述，如果为空则使用空字符串
                    deleteProcess = it.data?.deleteProcess ?: false // 更新删除进程状态，默认为false
                )
            }) { }
    }
}
