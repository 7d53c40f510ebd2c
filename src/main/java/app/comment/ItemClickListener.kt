package app.comment

import android.view.View

/**
 * A click listener built once per row view. On each click it reads the row's current positions
 * from the view's tags (the ids given here, set again on every bind), so a recycled view reports
 * the row it shows now.
 */
abstract class ItemClickListener(private val view: View?, private vararg val positionTagIds: Int) :
    View.OnClickListener {

    abstract fun onItemClick(v: View?, vararg positionIds: Int)

    override fun onClick(v: View?) {
        onItemClick(v, *readPositions(view, positionTagIds))
    }
}

/** The long-click form of ItemClickListener; a long click it handles is consumed. */
abstract class ItemLongClickListener(private val view: View?, private vararg val positionTagIds: Int) :
    View.OnLongClickListener {

    abstract fun onItemLongClick(v: View?, vararg positionIds: Int)

    override fun onLongClick(v: View?): Boolean {
        onItemLongClick(v, *readPositions(view, positionTagIds))
        return true
    }
}

/** The Int tags of view under ids, in order; a missing tag reads as 0. */
internal fun readPositions(view: View?, ids: IntArray): IntArray =
    IntArray(ids.size) { (view?.getTag(ids[it]) as? Int) ?: 0 }
