package data.callback;

import data.resource.FetchResource;

import java.util.List;

import kotlin.jvm.functions.Function1;

public interface DataCallback {
    /**
     * The callback is a raw Kotlin Function1, so its types are unchecked.
     */
    void load(FetchResource fetchResource,
              Function1 callback);

    void refresh(FetchResource fetchResource,
                 Function1 callback);

    void onItems(List items);
}
