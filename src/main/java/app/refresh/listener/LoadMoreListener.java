/*
 * Callback contract for receiving a load-more request from a refresh layout.
 */
package app.refresh.listener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface LoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
