/*
 * Adapts a one-argument callback to PopuWindowsHint.showPayStatus: the captured refs, handler and
 * views are passed through unchanged, and the argument is cast to TextView.
 */
package com.example.PopuWindows

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import kotlin.jvm.internal.Ref

class HintLambda(
    val hintRef: Ref.ObjectRef<*>,
    val handler: Function2<*, *, *>,
    val stateRef: Ref.ObjectRef<*>,
    val hintText: TextView,
    val progressBar: ProgressBar,
    val countText: TextView,
    val container: View?
) : Function1<Any, Any> {
    override fun invoke(p1: Any): Any {
        return PopuWindowsHint.showPayStatus(hintRef, handler, stateRef, hintText, progressBar, countText, container, p1 as TextView)
    }
}
