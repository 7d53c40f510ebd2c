/*
 * Holds typed references to the views of the item_coin layout, so callers can reach them without
 * their own lookups. Use one of the inflate methods, which end in bind, or call bind on a view
 * tree that is already inflated. bind looks up each required child by ID in a fixed order and
 * builds an instance only when all of them are found. The first missing child stops binding with a
 * NullPointerException naming its ID. The root must be a ConstraintLayout, and it is exposed both
 * through getRoot and as itemCoinCl.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.config.R;

public final class ItemCoinBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView buy;

  @NonNull
  public final TextView countdown;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ConstraintLayout itemCoinCl;

  @NonNull
  public final TextView itemLabel;

  @NonNull
  public final AppCompatTextView name;

  @NonNull
  public final AppCompatTextView name1;

  @NonNull
  public final View passHint;

  @NonNull
  public final ImageView rateUsStar;

  @NonNull
  public final TextView rewardsNum;

  @NonNull
  public final LinearLayout rewardsTipsLl;

  @NonNull
  public final AppCompatTextView showTips;

  /**
   * Private, so instances come only from bind, which has already rejected every null lookup; every
   * field is therefore non-null once an instance exists.
   */
  private ItemCoinBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView buy,
      @NonNull TextView countdown, @NonNull ImageView icon, @NonNull ConstraintLayout itemCoinCl,
      @NonNull TextView itemLabel, @NonNull AppCompatTextView name,
      @NonNull AppCompatTextView name1, @NonNull View passHint, @NonNull ImageView rateUsStar,
      @NonNull TextView rewardsNum, @NonNull LinearLayout rewardsTipsLl,
      @NonNull AppCompatTextView showTips) {
    this.rootView = rootView;
    this.buy = buy;
    this.countdown = countdown;
    this.icon = icon;
    this.itemCoinCl = itemCoinCl;
    this.itemLabel = itemLabel;
    this.name = name;
    this.name1 = name1;
    this.passHint = passHint;
    this.rateUsStar = rateUsStar;
    this.rewardsNum = rewardsNum;
    this.rewardsTipsLl = rewardsTipsLl;
    this.showTips = showTips;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCoinBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the root is left detached and its XML layout
    // parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than the parent, while
    // the parent still shapes the root's layout parameters. When attachToParent is true, parent
    // must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_coin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCoinBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up at each step, so that after a break out of the labelled block
    // it names the first view that was not found.
    int id;
    missingId: {
      id = R.id.buy;
      AppCompatTextView buy = ViewBindings.findChildViewById(rootView, id);
      if (buy == null) {
        break missingId;
      }

      id = R.id.countdown;
      TextView countdown = ViewBindings.findChildViewById(rootView, id);
      if (countdown == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // findChildViewById searches only the root's children, so this reference comes from casting
      // rootView itself. It is the same object as rootView, and the cast throws ClassCastException
      // if the root is another type.
      ConstraintLayout itemCoinCl = (ConstraintLayout) rootView;

      id = R.id.item_label;
      TextView itemLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemLabel == null) {
        break missingId;
      }

      id = R.id.name;
      AppCompatTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.name1;
      AppCompatTextView name1 = ViewBindings.findChildViewById(rootView, id);
      if (name1 == null) {
        break missingId;
      }

      id = R.id.pass_hint;
      View passHint = ViewBindings.findChildViewById(rootView, id);
      if (passHint == null) {
        break missingId;
      }

      id = R.id.rate_us_star;
      ImageView rateUsStar = ViewBindings.findChildViewById(rootView, id);
      if (rateUsStar == null) {
        break missingId;
      }

      id = R.id.rewards_num;
      TextView rewardsNum = ViewBindings.findChildViewById(rootView, id);
      if (rewardsNum == null) {
        break missingId;
      }

      id = R.id.rewards_tips_ll;
      LinearLayout rewardsTipsLl = ViewBindings.findChildViewById(rootView, id);
      if (rewardsTipsLl == null) {
        break missingId;
      }

      id = R.id.show_tips;
      AppCompatTextView showTips = ViewBindings.findChildViewById(rootView, id);
      if (showTips == null) {
        break missingId;
      }

      return new ItemCoinBinding((ConstraintLayout) rootView, buy, countdown, icon, itemCoinCl,
          itemLabel, name, name1, passHint, rateUsStar, rewardsNum, rewardsTipsLl, showTips);
    }
    // getResourceName gives the ID in package:type/entry form. For example, if buy, countdown and
    // icon exist but item_label does not, id still holds R.id.item_label and the message ends in
    // :id/item_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
