/*
 * A single listener type that combines the refresh, load-more and refresh-state callbacks.
 */
package app.refresh.listener;

public interface RefreshLayoutListener extends RefreshLoadMoreListener, StateChangeListener {
}
