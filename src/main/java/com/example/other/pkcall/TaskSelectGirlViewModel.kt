/*
 * Holds the girl list for the select screen as Compose state and fetches it over the network with
 * RxJava. initLoad raises loading, runs the request on the IO scheduler, and applies the result or
 * the error flag on the main thread. Subscriptions are disposed when the ViewModel is cleared.
 */
package com.example.other.pkcall

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.example.config.model.ThreesomeGirlList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import network.ApiLocator

class TaskSelectGirlViewModel : ViewModel() {

    var girlData by mutableStateOf(ThreesomeGirlList())

    val loading = mutableStateOf(false)
    val loadError = mutableStateOf(false)

    private val disposables = CompositeDisposable()

    fun initLoad() {
        loading.value = true
        disposables.add(ApiLocator.getApi().getThreesomeGirlList("", 8)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loading.value = false
                loadError.value = false
                // Assigning a new copy with the fetched items and description replaces the state
                // object, which Compose observes.
                girlData = girlData.copy(it.itemList, it.description)
            }, {
                loading.value = false
                loadError.value = true
            }))
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
