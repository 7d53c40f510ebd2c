package com.example.other.wealthlevel.leveltask

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import app.network.ApiProvider
import com.example.config.model.TaskItem
import com.example.config.model.TaskRewardDisplay
import com.google.gson.Gson
import com.google.gson.JsonParser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import java.io.Serializable

/** The level-task page: groups of tasks, one group per period (daily, weekly, ...). */
data class WealthTaskList(
    var itemList: List<WealthTaskGroup>? = null,
) : Serializable

/**
 * One period's tasks. countDown is the end of the period in epoch millis (0 or null: no timer);
 * tips is the line shown under the weekly milestone bar.
 */
data class WealthTaskGroup(
    var periodType: String? = null,
    var taskList: List<TaskItem>? = null,
    var tips: String? = null,
    var countDown: Long? = null,
) : Serializable

/**
 * State of the wealth-level task page. The list is Compose state, so TaskListScreen redraws when a
 * load finishes; a successful claim is announced once on showDialogFlow with the claimed task and
 * its rewards, and the list is then loaded again.
 */
class WealthLevelTaskViewModel : ViewModel() {

    var taskList: WealthTaskList? by mutableStateOf(null)
        private set

    private val _showDialogFlow = MutableSharedFlow<Pair<TaskItem, List<TaskRewardDisplay>>>(extraBufferCapacity = 1)
    val showDialogFlow: SharedFlow<Pair<TaskItem, List<TaskRewardDisplay>>> = _showDialogFlow

    private val disposables = CompositeDisposable()
    private val gson = Gson()
    private var fromLive = false

    /** Loads the task groups. A failed or refused request keeps the list shown before. */
    fun initLoad(fromLive: Boolean) {
        this.fromLive = fromLive
        disposables.add(
            ApiProvider.getApi().webGamePostForm(TASK_LIST_PATH, mapOf("fromLive" to fromLive))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ body ->
                    val data = dataOf(body.string()) ?: return@subscribe
                    taskList = gson.fromJson(data, WealthTaskList::class.java)
                }, { it.printStackTrace() })
        )
    }

    /**
     * Claims the reward of a task waiting to be claimed. On success the reward dialog is
     * requested and the list reloaded, so the task shows as claimed.
     */
    fun initClaim(item: TaskItem) {
        disposables.add(
            ApiProvider.getApi().webGamePostForm(CLAIM_PATH, mapOf("taskType" to (item.taskType ?: "")))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ body ->
                    if (dataOf(body.string()) == null) return@subscribe
                    _showDialogFlow.tryEmit(item to (item.rewardDisplay ?: emptyList()))
                    initLoad(fromLive)
                }, { it.printStackTrace() })
        )
    }

    /** The "data" of a {code, data} answer, or null when code is not 0 or the body is not JSON. */
    private fun dataOf(json: String): com.google.gson.JsonElement? = try {
        val root = JsonParser.parseString(json).asJsonObject
        if (root.get("code")?.asInt == 0) root.get("data") else null
    } catch (e: Exception) {
        null
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    companion object {
        // The backend paths of the level tasks (relative to the API base URL).
        const val TASK_LIST_PATH = "getWealthLevelTaskList"
        const val CLAIM_PATH = "claimWealthLevelTask"
    }
}
