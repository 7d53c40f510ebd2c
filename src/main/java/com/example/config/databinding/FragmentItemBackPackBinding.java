/*
 * Binds the fragment_item_back_pack layout: a ConstraintLayout root holding a RecyclerView, a
 * SwipeRefreshLayout, a ViewStub, a TextView and a nested ConstraintLayout. inflate creates the
 * layout, optionally adds it to a parent and passes the root to bind. bind looks up the five
 * children in field order and fails on the first one that is absent.
 */
package com.example.config.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.config.R;

public final class FragmentItemBackPackBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final RecyclerView backpackItemList;
    @NonNull
    public final SwipeRefreshLayout backpackRefresh;
    /**
     * Refers to the stub itself, not to its inflated content; once inflated, a ViewStub leaves the
     * hierarchy, so this field no longer points at a live view.
     */
    @NonNull
    public final ViewStub emptyData;
    @NonNull
    public final TextView hintTv;
    @NonNull
    public final ConstraintLayout itemHint;

    private FragmentItemBackPackBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView backpackItemList, @NonNull SwipeRefreshLayout backpackRefresh,
            @NonNull ViewStub emptyData, @NonNull TextView hintTv,
            @NonNull ConstraintLayout itemHint) {
        this.rootView = rootView;
        this.backpackItemList = backpackItemList;
        this.backpackRefresh = backpackRefresh;
        this.emptyData = emptyData;
        this.hintTv = hintTv;
        this.itemHint = itemHint;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentItemBackPackBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so no layout params are generated for the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentItemBackPackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params; attaching is a separate step and needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_item_back_pack, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentItemBackPackBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // id always holds the id under lookup, so leaving this block by break means that id was
        // not found.
        missingId: {
            id = R.id.backpack_item_list;
            RecyclerView backpackItemList = ViewBindings.findChildViewById(rootView, id);
            if (backpackItemList == null) {
                break missingId;
            }

            id = R.id.backpack_refresh;
            SwipeRefreshLayout backpackRefresh = ViewBindings.findChildViewById(rootView, id);
            if (backpackRefresh == null) {
                break missingId;
            }

            id = R.id.empty_data;
            // A ViewStub is found only until it is inflated, so calling bind after the stub has
            // been inflated fails here.
            ViewStub emptyData = ViewBindings.findChildViewById(rootView, id);
            if (emptyData == null) {
                break missingId;
            }

            id = R.id.hint_tv;
            TextView hintTv = ViewBindings.findChildViewById(rootView, id);
            if (hintTv == null) {
                break missingId;
            }

            id = R.id.item_hint;
            ConstraintLayout itemHint = ViewBindings.findChildViewById(rootView, id);
            if (itemHint == null) {
                break missingId;
            }

            // Reached only when all five lookups succeeded; the root must be a ConstraintLayout or
            // the cast throws.
            return new FragmentItemBackPackBinding((ConstraintLayout) rootView, backpackItemList,
                    backpackRefresh, emptyData, hintTv, itemHint);
        }
        // Reports the missing child by resource name in a NullPointerException rather than by its
        // numeric id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
