/*
 * Turns the fragment_user layout into one object holding typed references to its views, so callers
 * can reach them without repeated lookups. The inflate overloads build the view tree and can
 * attach it to a parent, then hand the tree to bind. bind looks up each required child by id in a
 * fixed order and passes all of them to the private constructor. If any id is not found, bind
 * stops at that id and throws with its resource name. Once built, the binding only stores the
 * references, and getRoot returns the top ConstraintLayout.
 */
package com.example.other.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.config.view.CpNicknameView;
import com.example.other.R;

/**
 * Every field is final and set once in the constructor, so a binding never changes which views it
 * points to after bind returns it.
 */
public final class FragmentUserBinding implements ViewBinding {
  /**
   * This is the view passed to bind, cast to ConstraintLayout, and it is reached only through
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView achievementRc;

  @NonNull
  public final TextView achievementTitle;

  @NonNull
  public final AppCompatTextView age;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView badgeTitle;

  @NonNull
  public final ImageView charmImg;

  @NonNull
  public final RelativeLayout charmLl;

  @NonNull
  public final TextView charmNum;

  @NonNull
  public final ImageView editIv;

  @NonNull
  public final TextView emptyTip;

  @NonNull
  public final View gapLine1;

  @NonNull
  public final ImageView genderIv;

  @NonNull
  public final AppCompatImageView giftHistory;

  @NonNull
  public final TextView giftLabel;

  @NonNull
  public final RecyclerView giftRv;

  @NonNull
  public final ConstraintLayout info1;

  @NonNull
  public final LinearLayout info2;

  @NonNull
  public final ConstraintLayout listLayout;

  @NonNull
  public final AppCompatTextView location;

  @NonNull
  public final RecyclerView medalList;

  /**
   * This holds the stub object itself. After a caller inflates the stub, the field still points at
   * that stub, not at the view it inflated into.
   */
  @NonNull
  public final ViewStub momentsListVs;

  @NonNull
  public final RecyclerView privateList;

  @NonNull
  public final AppCompatTextView privateTip;

  /**
   * This is also a stub reference, with the same rule: the view it inflates into is not tracked by
   * this binding.
   */
  @NonNull
  public final ViewStub rankVs;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final FrameLayout thumbLayout;

  @NonNull
  public final View topViewLine;

  @NonNull
  public final TextView tvCustomizeLabel;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final ImageView userDescIv;

  @NonNull
  public final CpNicknameView userName;

  @NonNull
  public final ImageView userRankIv;

  @NonNull
  public final RecyclerView userRankRc;

  @NonNull
  public final RecyclerView userTagCustomizeRv;

  @NonNull
  public final RecyclerView userTagRv;

  /**
   * Only bind calls this constructor, and only after every lookup has returned a view. So each
   * public field is non-null whenever a caller holds a binding. The argument order must match the
   * field order exactly.
   */
  private FragmentUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView achievementRc, @NonNull TextView achievementTitle,
      @NonNull AppCompatTextView age, @NonNull ImageView back, @NonNull TextView badgeTitle,
      @NonNull ImageView charmImg, @NonNull RelativeLayout charmLl, @NonNull TextView charmNum,
      @NonNull ImageView editIv, @NonNull TextView emptyTip, @NonNull View gapLine1,
      @NonNull ImageView genderIv, @NonNull AppCompatImageView giftHistory,
      @NonNull TextView giftLabel, @NonNull RecyclerView giftRv, @NonNull ConstraintLayout info1,
      @NonNull LinearLayout info2, @NonNull ConstraintLayout listLayout,
      @NonNull AppCompatTextView location, @NonNull RecyclerView medalList,
      @NonNull ViewStub momentsListVs, @NonNull RecyclerView privateList,
      @NonNull AppCompatTextView privateTip, @NonNull ViewStub rankVs, @NonNull ScrollView scroll,
      @NonNull ImageView thumb, @NonNull FrameLayout thumbLayout, @NonNull View topViewLine,
      @NonNull TextView tvCustomizeLabel, @NonNull TextView tvLabel, @NonNull ImageView userDescIv,
      @NonNull CpNicknameView userName, @NonNull ImageView userRankIv,
      @NonNull RecyclerView userRankRc, @NonNull RecyclerView userTagCustomizeRv,
      @NonNull RecyclerView userTagRv) {
    this.rootView = rootView;
    this.achievementRc = achievementRc;
    this.achievementTitle = achievementTitle;
    this.age = age;
    this.back = back;
    this.badgeTitle = badgeTitle;
    this.charmImg = charmImg;
    this.charmLl = charmLl;
    this.charmNum = charmNum;
    this.editIv = editIv;
    this.emptyTip = emptyTip;
    this.gapLine1 = gapLine1;
    this.genderIv = genderIv;
    this.giftHistory = giftHistory;
    this.giftLabel = giftLabel;
    this.giftRv = giftRv;
    this.info1 = info1;
    this.info2 = info2;
    this.listLayout = listLayout;
    this.location = location;
    this.medalList = medalList;
    this.momentsListVs = momentsListVs;
    this.privateList = privateList;
    this.privateTip = privateTip;
    this.rankVs = rankVs;
    this.scroll = scroll;
    this.thumb = thumb;
    this.thumbLayout = thumbLayout;
    this.topViewLine = topViewLine;
    this.tvCustomizeLabel = tvCustomizeLabel;
    this.tvLabel = tvLabel;
    this.userDescIv = userDescIv;
    this.userName = userName;
    this.userRankIv = userRankIv;
    this.userRankRc = userRankRc;
    this.userTagCustomizeRv = userTagCustomizeRv;
    this.userTagRv = userTagRv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This returns the same instance on every call, which is the root that was given to bind.
    return rootView;
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to resolve the layout root's layout_*
    // attributes against, so those attributes have no effect.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent. The parent is still passed so that the root gets layout params that fit it.
    View root = inflater.inflate(R.layout.fragment_user, parent, false);
    // Passing true requires a non-null parent, because the root is added to it by hand here.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookup runs on the layout root whether or not it was attached, so attaching does not change
    // which views are found.
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, because the final constructor call casts it. Any other
   * root type fails with ClassCastException only after all the lookups have succeeded.
   */
  @NonNull
  public static FragmentUserBinding bind(@NonNull View rootView) {
    // The id currently being looked up is kept outside the labeled block, so the error path can
    // name the one that failed.
    int id;
    // A break from this labeled block skips the return and falls through to the throw below, which
    // gives every missing id one shared error path.
    missingId: {
      id = R.id.achievement_rc;
      // The lookup searches beneath rootView and returns a generic View type that is cast to this
      // local's type. A view with the right id but an unrelated class fails with
      // ClassCastException, not with the missing-id error.
      RecyclerView achievementRc = ViewBindings.findChildViewById(rootView, id);
      if (achievementRc == null) {
        // The first missing id ends the search, so later ids are not checked and only one id is
        // ever reported.
        break missingId;
      }

      id = R.id.achievement_title;
      TextView achievementTitle = ViewBindings.findChildViewById(rootView, id);
      if (achievementTitle == null) {
        break missingId;
      }

      id = R.id.age;
      AppCompatTextView age = ViewBindings.findChildViewById(rootView, id);
      if (age == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.badge_title;
      TextView badgeTitle = ViewBindings.findChildViewById(rootView, id);
      if (badgeTitle == null) {
        break missingId;
      }

      id = R.id.charm_img;
      ImageView charmImg = ViewBindings.findChildViewById(rootView, id);
      if (charmImg == null) {
        break missingId;
      }

      id = R.id.charm_ll;
      RelativeLayout charmLl = ViewBindings.findChildViewById(rootView, id);
      if (charmLl == null) {
        break missingId;
      }

      id = R.id.charm_num;
      TextView charmNum = ViewBindings.findChildViewById(rootView, id);
      if (charmNum == null) {
        break missingId;
      }

      id = R.id.edit_iv;
      ImageView editIv = ViewBindings.findChildViewById(rootView, id);
      if (editIv == null) {
        break missingId;
      }

      id = R.id.empty_tip;
      TextView emptyTip = ViewBindings.findChildViewById(rootView, id);
      if (emptyTip == null) {
        break missingId;
      }

      id = R.id.gap_line1;
      // Declaring this as a plain View means any view class carrying this id is accepted.
      View gapLine1 = ViewBindings.findChildViewById(rootView, id);
      if (gapLine1 == null) {
        break missingId;
      }

      id = R.id.gender_iv;
      ImageView genderIv = ViewBindings.findChildViewById(rootView, id);
      if (genderIv == null) {
        break missingId;
      }

      id = R.id.gift_history;
      AppCompatImageView giftHistory = ViewBindings.findChildViewById(rootView, id);
      if (giftHistory == null) {
        break missingId;
      }

      id = R.id.gift_label;
      TextView giftLabel = ViewBindings.findChildViewById(rootView, id);
      if (giftLabel == null) {
        break missingId;
      }

      id = R.id.gift_rv;
      RecyclerView giftRv = ViewBindings.findChildViewById(rootView, id);
      if (giftRv == null) {
        break missingId;
      }

      id = R.id.info1;
      ConstraintLayout info1 = ViewBindings.findChildViewById(rootView, id);
      if (info1 == null) {
        break missingId;
      }

      id = R.id.info2;
      LinearLayout info2 = ViewBindings.findChildViewById(rootView, id);
      if (info2 == null) {
        break missingId;
      }

      id = R.id.list_layout;
      ConstraintLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.location;
      AppCompatTextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.medal_list;
      RecyclerView medalList = ViewBindings.findChildViewById(rootView, id);
      if (medalList == null) {
        break missingId;
      }

      id = R.id.moments_list_vs;
      // The stub can be found only while it is still in the tree. Once it has been inflated, it
      // removes itself from its parent, so binding that same tree again would report this id as
      // missing.
      ViewStub momentsListVs = ViewBindings.findChildViewById(rootView, id);
      if (momentsListVs == null) {
        break missingId;
      }

      id = R.id.private_list;
      RecyclerView privateList = ViewBindings.findChildViewById(rootView, id);
      if (privateList == null) {
        break missingId;
      }

      id = R.id.private_tip;
      AppCompatTextView privateTip = ViewBindings.findChildViewById(rootView, id);
      if (privateTip == null) {
        break missingId;
      }

      id = R.id.rank_vs;
      ViewStub rankVs = ViewBindings.findChildViewById(rootView, id);
      if (rankVs == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.thumb_layout;
      FrameLayout thumbLayout = ViewBindings.findChildViewById(rootView, id);
      if (thumbLayout == null) {
        break missingId;
      }

      id = R.id.top_view_line;
      View topViewLine = ViewBindings.findChildViewById(rootView, id);
      if (topViewLine == null) {
        break missingId;
      }

      id = R.id.tv_customize_label;
      TextView tvCustomizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomizeLabel == null) {
        break missingId;
      }

      id = R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.user_desc_iv;
      ImageView userDescIv = ViewBindings.findChildViewById(rootView, id);
      if (userDescIv == null) {
        break missingId;
      }

      id = R.id.user_name;
      // The view with this id must be a CpNicknameView or a subclass of it. A different class
      // fails the cast at this assignment.
      CpNicknameView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_rank_iv;
      ImageView userRankIv = ViewBindings.findChildViewById(rootView, id);
      if (userRankIv == null) {
        break missingId;
      }

      id = R.id.user_rank_rc;
      RecyclerView userRankRc = ViewBindings.findChildViewById(rootView, id);
      if (userRankRc == null) {
        break missingId;
      }

      id = R.id.user_tag_customize_rv;
      RecyclerView userTagCustomizeRv = ViewBindings.findChildViewById(rootView, id);
      if (userTagCustomizeRv == null) {
        break missingId;
      }

      id = R.id.user_tag_rv;
      RecyclerView userTagRv = ViewBindings.findChildViewById(rootView, id);
      if (userTagRv == null) {
        break missingId;
      }

      // The arguments are passed by position. Swapping two neighbours of the same type, such as
      // two RecyclerViews, would still compile but would bind each field to the wrong view.
      return new FragmentUserBinding((ConstraintLayout) rootView, achievementRc, achievementTitle,
          age, back, badgeTitle, charmImg, charmLl, charmNum, editIv, emptyTip, gapLine1, genderIv,
          giftHistory, giftLabel, giftRv, info1, info2, listLayout, location, medalList,
          momentsListVs, privateList, privateTip, rankVs, scroll, thumb, thumbLayout, topViewLine,
          tvCustomizeLabel, tvLabel, userDescIv, userName, userRankIv, userRankRc,
          userTagCustomizeRv, userTagRv);
    }
    // By this point id holds the first id that was not found. For example, if badge_title is
    // absent, the first four lookups succeed, id ends as R.id.badge_title, and its full resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than null being returned, so a layout that is
    // missing a required view fails at bind time, not later at the first use of that field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
