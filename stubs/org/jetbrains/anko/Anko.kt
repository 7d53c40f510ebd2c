// Replaces the Anko helpers (org.jetbrains.anko, not served) that the code calls: view property setters and
// runOnUiThread. Like Anko's, the resource-id properties can only be set.
package org.jetbrains.anko

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

private fun noGetter(name: String): Nothing = throw UnsupportedOperationException("'$name' can only be set")

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }

var View.backgroundResource: Int
    get() = noGetter("backgroundResource")
    set(value) = setBackgroundResource(value)

var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

var ImageView.imageResource: Int
    get() = noGetter("imageResource")
    set(value) = setImageResource(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.textColorResource: Int
    get() = noGetter("textColorResource")
    set(value) = setTextColor(ContextCompat.getColor(context, value))

var TextView.textResource: Int
    get() = noGetter("textResource")
    set(value) = setText(value)

/** Runs f with this context as receiver on the main thread: at once when already on it, else posted. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}
