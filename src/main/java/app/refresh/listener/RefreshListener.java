/*
 * Callback contract for receiving a refresh request from a refresh layout.
 */
package app.refresh.listener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface RefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
