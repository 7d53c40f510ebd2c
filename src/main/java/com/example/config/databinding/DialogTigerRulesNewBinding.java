/*
 * Holds typed references to the views of the dialog_tiger_rules_new layout, whose root is a
 * ConstraintLayout. inflate builds the layout and passes its root to bind. bind resolves each
 * required child by id and constructs the binding; it can also be called on a view inflated
 * elsewhere. Callers read the public final fields directly and get the root through getRoot. The
 * first missing child stops binding with a NullPointerException that names that child's resource.
 */
package com.example.config.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.config.R;

public final class DialogTigerRulesNewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView back;
    @NonNull
    public final ImageView ivTopBg;
    @NonNull
    public final ImageView popTitle;
    @NonNull
    public final TextView ruleTv;
    @NonNull
    public final ConstraintLayout sCl;
    @NonNull
    public final ImageView sImage;
    @NonNull
    public final RecyclerView tigerRulesList;
    @NonNull
    public final TextView tigerSTips;
    @NonNull
    public final TextView tigerSTips1;
    @NonNull
    public final TextView tigerSTips2;
    @NonNull
    public final TextView tigerSTips3;
    @NonNull
    public final TextView tigerSTips4;
    @NonNull
    public final ImageView title;
    @NonNull
    public final ImageView wImage;
    @NonNull
    public final LinearLayout wLl;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null.
     */
    private DialogTigerRulesNewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
            @NonNull ImageView ivTopBg, @NonNull ImageView popTitle, @NonNull TextView ruleTv,
            @NonNull ConstraintLayout sCl, @NonNull ImageView sImage, @NonNull RecyclerView tigerRulesList,
            @NonNull TextView tigerSTips, @NonNull TextView tigerSTips1, @NonNull TextView tigerSTips2,
            @NonNull TextView tigerSTips3, @NonNull TextView tigerSTips4, @NonNull ImageView title,
            @NonNull ImageView wImage, @NonNull LinearLayout wLl) {
        this.rootView = rootView;
        this.back = back;
        this.ivTopBg = ivTopBg;
        this.popTitle = popTitle;
        this.ruleTv = ruleTv;
        this.sCl = sCl;
        this.sImage = sImage;
        this.tigerRulesList = tigerRulesList;
        this.tigerSTips = tigerSTips;
        this.tigerSTips1 = tigerSTips1;
        this.tigerSTips2 = tigerSTips2;
        this.tigerSTips3 = tigerSTips3;
        this.tigerSTips4 = tigerSTips4;
        this.title = title;
        this.wImage = wImage;
        this.wLl = wLl;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogTigerRulesNewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogTigerRulesNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false and added by hand, so the parent still supplies layout
        // params while attaching stays optional. attachToParent true with a null parent throws at
        // addView.
        View root = inflater.inflate(R.layout.dialog_tiger_rules_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogTigerRulesNewBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // id always holds the id currently being looked up, so a break out of this labeled block
        // leaves it naming the missing view for the error below.
        missingId: {
            id = R.id.back;
            // Each lookup searches below rootView. A null result breaks out at once, so later ids
            // are not checked.
            ImageView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = R.id.iv_top_bg;
            ImageView ivTopBg = ViewBindings.findChildViewById(rootView, id);
            if (ivTopBg == null) {
                break missingId;
            }

            id = R.id.pop_title;
            ImageView popTitle = ViewBindings.findChildViewById(rootView, id);
            if (popTitle == null) {
                break missingId;
            }

            id = R.id.rule_tv;
            TextView ruleTv = ViewBindings.findChildViewById(rootView, id);
            if (ruleTv == null) {
                break missingId;
            }

            id = R.id.s_cl;
            ConstraintLayout sCl = ViewBindings.findChildViewById(rootView, id);
            if (sCl == null) {
                break missingId;
            }

            id = R.id.s_image;
            ImageView sImage = ViewBindings.findChildViewById(rootView, id);
            if (sImage == null) {
                break missingId;
            }

            id = R.id.tiger_rules_list;
            RecyclerView tigerRulesList = ViewBindings.findChildViewById(rootView, id);
            if (tigerRulesList == null) {
                break missingId;
            }

            id = R.id.tiger_s_tips;
            TextView tigerSTips = ViewBindings.findChildViewById(rootView, id);
            if (tigerSTips == null) {
                break missingId;
            }

            id = R.id.tiger_s_tips1;
            TextView tigerSTips1 = ViewBindings.findChildViewById(rootView, id);
            if (tigerSTips1 == null) {
                break missingId;
            }

            id = R.id.tiger_s_tips2;
            TextView tigerSTips2 = ViewBindings.findChildViewById(rootView, id);
            if (tigerSTips2 == null) {
                break missingId;
            }

            id = R.id.tiger_s_tips3;
            TextView tigerSTips3 = ViewBindings.findChildViewById(rootView, id);
            if (tigerSTips3 == null) {
                break missingId;
            }

            id = R.id.tiger_s_tips4;
            TextView tigerSTips4 = ViewBindings.findChildViewById(rootView, id);
            if (tigerSTips4 == null) {
                break missingId;
            }

            id = R.id.title;
            ImageView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.w_image;
            ImageView wImage = ViewBindings.findChildViewById(rootView, id);
            if (wImage == null) {
                break missingId;
            }

            id = R.id.w_ll;
            LinearLayout wLl = ViewBindings.findChildViewById(rootView, id);
            if (wLl == null) {
                break missingId;
            }

            // Reached only when all fifteen children were found; the cast throws
            // ClassCastException if rootView is not a ConstraintLayout.
            return new DialogTigerRulesNewBinding((ConstraintLayout) rootView, back, ivTopBg,
                    popTitle, ruleTv, sCl, sImage, tigerRulesList, tigerSTips, tigerSTips1,
                    tigerSTips2, tigerSTips3, tigerSTips4, title, wImage, wLl);
        }
        // Turns the failing id into its resource name, so the message identifies the view instead
        // of showing a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as NullPointerException, so callers that handle binding failures
        // must expect this type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
