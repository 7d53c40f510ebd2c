/*
 * Binds the recharge_coin_new_layout layout. Its inflate methods inflate the layout and hand the
 * root to bind, which finds three required child views by ID and wraps them together with the
 * ConstraintLayout root. A missing child stops binding with a NullPointerException naming that ID.
 */
package com.example.config.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.config.R;

public final class RechargeCoinNewLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView countDownTv;

  @NonNull
  public final TextView extraCoins;

  @NonNull
  public final ImageView rechargeIv;

  private RechargeCoinNewLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView countDownTv, @NonNull TextView extraCoins, @NonNull ImageView rechargeIv) {
    this.rootView = rootView;
    this.countDownTv = countDownTv;
    this.extraCoins = extraCoins;
    this.rechargeIv = rechargeIv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RechargeCoinNewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RechargeCoinNewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to build layout parameters; attaching happens afterwards through
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.recharge_coin_new_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RechargeCoinNewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the view being sought. This
    // skips the constructor and reaches the throw below.
    missingId: {
      id = R.id.count_down_tv;
      TextView countDownTv = ViewBindings.findChildViewById(rootView, id);
      if (countDownTv == null) {
        break missingId;
      }

      id = R.id.extra_coins;
      TextView extraCoins = ViewBindings.findChildViewById(rootView, id);
      if (extraCoins == null) {
        break missingId;
      }

      id = R.id.recharge_iv;
      ImageView rechargeIv = ViewBindings.findChildViewById(rootView, id);
      if (rechargeIv == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout. Any other root type fails here
      // with ClassCastException, even after all three children were found.
      return new RechargeCoinNewLayoutBinding((ConstraintLayout) rootView, countDownTv, extraCoins,
          rechargeIv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
