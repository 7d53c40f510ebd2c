package com.example.config

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The app's entry to Glide: a RequestManager bound to a context, activity, fragment or view, and
 * the Glide instance for memory trimming. A null context falls back to the application context.
 */
object ImageLoader2 {
    fun get(context: Context): Glide = Glide.get(context)

    fun with(context: Context?): RequestManager = Glide.with(context ?: AppContextHolder.appContext)

    fun with(activity: FragmentActivity): RequestManager = Glide.with(activity)

    fun with(fragment: Fragment): RequestManager = Glide.with(fragment)

    fun with(view: View): RequestManager = Glide.with(view)

    fun withApp(context: Context?): RequestManager = with(context)

    fun withContext(context: Context?): RequestManager = with(context)

    fun fromContext(context: Context?): RequestManager = with(context)

    fun request(context: Context?): RequestManager = with(context)

    fun requestManagerOf(context: Context?): RequestManager = with(context)

    fun getRequestManager(context: Context?): RequestManager = with(context)

    fun requestManager(context: Context?): RequestManager = with(context)

    fun requestManager(view: View): RequestManager = with(view)

    fun requestFor(context: Context?): RequestManager = with(context)

    fun requestFor(view: View?): RequestManager = if (view == null) with(null as Context?) else with(view)

    fun withView(view: View): RequestManager = with(view)

    fun withActivity(activity: FragmentActivity): RequestManager = with(activity)

    fun withFragment(fragment: Fragment): RequestManager = with(fragment)

    fun fromFragment(fragment: Fragment): RequestManager = with(fragment)
}
