/*
 * Supplies an RxJava ObservableTransformer that runs upstream work on the IO scheduler and
 * delivers results on the Android main thread.
 */
package com.example.config

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * RxJava 线程切换工具：[ioToMainTransformer] 返回的 transformer 会在 IO 线程执行上游，在主线程投递结果。
 */
object SchedulerTransformers {

    /**
     * 返回一个 transformer：upstream 在 Schedulers.io() 执行，结果在主线程(AndroidSchedulers.mainThread())投递。
     * 适用于网络等耗时操作 + 主线程更新 UI 的链式调用。
     */
    @JvmStatic
    fun ioToMainTransformer(): ObservableTransformer<Any, Any> {
        return ObservableTransformer<Any, Any> { upstream ->
            applyIoToMain(upstream)
        }
    }

    /**
     * subscribeOn sets where subscription and upstream emission run, whatever its position in the
     * chain. observeOn moves only what comes downstream of it onto the main thread.
     */
    private fun applyIoToMain(upstream: Observable<Any>): ObservableSource<Any> {
        return upstream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
