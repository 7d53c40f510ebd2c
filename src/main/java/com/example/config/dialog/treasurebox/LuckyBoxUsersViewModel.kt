package com.example.config.dialog.treasurebox

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import app.network.ApiProvider
import com.example.config.model.liveroom.LuckyBoxRewardUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The winners of one treasure box that [winnerListDialog] lists. [loadData] asks the backend for
 * them; a failed request leaves the list as it was.
 */
class LuckyBoxUsersViewModel : ViewModel() {
    var usersList: List<LuckyBoxRewardUser?> by mutableStateOf(emptyList())
        private set

    private val disposables = CompositeDisposable()

    fun loadData(id: Int) {
        disposables.add(
            ApiProvider.getApi().getLuckyBoxUsers(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ usersList = it.itemList }, { it.printStackTrace() })
        )
    }

    override fun onCleared() {
        disposables.clear()
    }
}
