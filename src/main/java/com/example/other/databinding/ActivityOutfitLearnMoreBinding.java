/*
 * Holds typed references to the views of the activity_outfit_learn_more layout, whose root is a
 * ConstraintLayout. Both inflate methods build the view tree and pass it to bind. bind looks up
 * the ten child views by id in a fixed order and stops at the first one that is absent. The
 * binding is built only when all of them are found, so every public field is non-null; otherwise a
 * NullPointerException names the missing id.
 */
package com.example.other.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.config.view.AvatarFrameView;
import com.example.config.view.CpNicknameView;
import com.example.other.R;

public final class ActivityOutfitLearnMoreBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; it is cast from the View given to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AvatarFrameView avatarIcon;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ConstraintLayout barLayout;

  @NonNull
  public final CpNicknameView cpNickname;

  @NonNull
  public final TextView tipsBottom;

  @NonNull
  public final ConstraintLayout tipsBottomCl;

  @NonNull
  public final AppCompatImageView tipsIv;

  @NonNull
  public final ConstraintLayout tipsIvCl;

  @NonNull
  public final TextView tipsTop;

  @NonNull
  public final TextView titleBar;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ActivityOutfitLearnMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull AvatarFrameView avatarIcon, @NonNull ImageView back,
      @NonNull ConstraintLayout barLayout, @NonNull CpNicknameView cpNickname,
      @NonNull TextView tipsBottom, @NonNull ConstraintLayout tipsBottomCl,
      @NonNull AppCompatImageView tipsIv, @NonNull ConstraintLayout tipsIvCl,
      @NonNull TextView tipsTop, @NonNull TextView titleBar) {
    this.rootView = rootView;
    this.avatarIcon = avatarIcon;
    this.back = back;
    this.barLayout = barLayout;
    this.cpNickname = cpNickname;
    this.tipsBottom = tipsBottom;
    this.tipsBottomCl = tipsBottomCl;
    this.tipsIv = tipsIv;
    this.tipsIvCl = tipsIvCl;
    this.tipsTop = tipsTop;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOutfitLearnMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOutfitLearnMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view afterwards. This way the inflated
    // root, not the parent, is what gets bound. Precondition: parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_outfit_learn_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOutfitLearnMoreBinding bind(@NonNull View rootView) {
    // The id of the view being looked up is kept so a missing one can be reported.
    int id;
    // Labelled block: any failed lookup breaks out to the error path below and skips the
    // constructor.
    missingId: {
      id = R.id.avatar_icon;
      // A null result means no descendant carries this id. Because the lookups run in this order,
      // the first absent id is the one reported when several are missing.
      AvatarFrameView avatarIcon = ViewBindings.findChildViewById(rootView, id);
      if (avatarIcon == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bar_layout;
      ConstraintLayout barLayout = ViewBindings.findChildViewById(rootView, id);
      if (barLayout == null) {
        break missingId;
      }

      id = R.id.cp_nickname;
      CpNicknameView cpNickname = ViewBindings.findChildViewById(rootView, id);
      if (cpNickname == null) {
        break missingId;
      }

      id = R.id.tips_bottom;
      TextView tipsBottom = ViewBindings.findChildViewById(rootView, id);
      if (tipsBottom == null) {
        break missingId;
      }

      id = R.id.tips_bottom_cl;
      ConstraintLayout tipsBottomCl = ViewBindings.findChildViewById(rootView, id);
      if (tipsBottomCl == null) {
        break missingId;
      }

      id = R.id.tips_iv;
      AppCompatImageView tipsIv = ViewBindings.findChildViewById(rootView, id);
      if (tipsIv == null) {
        break missingId;
      }

      id = R.id.tips_iv_cl;
      ConstraintLayout tipsIvCl = ViewBindings.findChildViewById(rootView, id);
      if (tipsIvCl == null) {
        break missingId;
      }

      id = R.id.tips_top;
      TextView tipsTop = ViewBindings.findChildViewById(rootView, id);
      if (tipsTop == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TextView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast assumes the layout's root view is a ConstraintLayout, which matches the rootView
      // field.
      return new ActivityOutfitLearnMoreBinding((ConstraintLayout) rootView, avatarIcon, back,
          barLayout, cpNickname, tipsBottom, tipsBottomCl, tipsIv, tipsIvCl, tipsTop, titleBar);
    }
    // id still holds the last id tried. For example, if tips_iv is absent, the resource name for
    // R.id.tips_iv, in the package:id/tips_iv form, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
