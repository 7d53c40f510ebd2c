/*
 * Wraps the inflated chat-list layout in an object whose public final fields hold its required
 * child views, so callers reach views without repeated lookups. Every instance is built by bind.
 * Callers either pass bind a root they already inflated, or use an inflate overload, which
 * inflates fragment_chat_list_layout and then delegates to bind. bind fetches the child views in a
 * fixed order and calls the private constructor only once every one was found. The first absent id
 * stops it with a NullPointerException naming that id. The root must be a ConstraintLayout, and no
 * field changes after construction.
 */
package com.example.other.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.other.R;
import com.example.other.XYRecyclerView;
import com.opensource.svgaplayer.SVGAImageView;

public final class FragmentChatListLayoutBinding implements ViewBinding {
  /**
   * Kept private and typed as the layout's top-level ConstraintLayout; callers reach it only
   * through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ViewStub field keeps pointing at the stub object. Once inflate() is called on the stub, it
   * is replaced in the hierarchy, so this field no longer refers to an attached view. The inflated
   * layout must be taken from the value that inflate() returns.
   */
  @NonNull
  public final ViewStub admobBanner;

  @NonNull
  public final TextView aiPhotoBtn;

  @NonNull
  public final ImageView backPackIv;

  @NonNull
  public final AppCompatTextView backpackUnread;

  @NonNull
  public final ConstraintLayout bar;

  @NonNull
  public final View barLine;

  @NonNull
  public final ConstraintLayout buttonLayout;

  @NonNull
  public final ImageView callHistory;

  @NonNull
  public final ImageView callHistoryIv;

  @NonNull
  public final LinearLayout callHistoryOld;

  @NonNull
  public final TextView callHistoryTv;

  @NonNull
  public final ImageView callSetting;

  @NonNull
  public final TextView chatFreeBtn;

  @NonNull
  public final ImageView closeGirlIv;

  @NonNull
  public final LinearLayout closeGirlLl;

  @NonNull
  public final TextView closeGirlTv;

  @NonNull
  public final TextView coinNum;

  @NonNull
  public final LinearLayout coins;

  @NonNull
  public final ComposeView composeView;

  /**
   * Same ViewStub rule as admobBanner: after inflation, use the view returned by inflate(), not
   * this field.
   */
  @NonNull
  public final ViewStub emptyTipVs;

  @NonNull
  public final FrameLayout flLikeMe;

  @NonNull
  public final ImageView followIv;

  @NonNull
  public final LinearLayout followLl;

  @NonNull
  public final TextView followTv;

  @NonNull
  public final LinearLayout giftWall;

  @NonNull
  public final ImageView giftWallIv;

  @NonNull
  public final TextView giftWallTv;

  @NonNull
  public final ImageView information;

  @NonNull
  public final ImageView invisibleIv;

  @NonNull
  public final LinearLayout invisibleLl;

  @NonNull
  public final TextView invisibleTv;

  @NonNull
  public final ImageView ivAssistant;

  @NonNull
  public final ImageView ivRedDot;

  @NonNull
  public final ImageView likeMeIv;

  @NonNull
  public final LinearLayout likeMeLl;

  @NonNull
  public final TextView likeMeTv;

  @NonNull
  public final View line;

  /**
   * Declared with the XYRecyclerView type rather than plain RecyclerView, so the view bind finds
   * under R.id.list must be an XYRecyclerView or the assignment in bind fails its cast.
   */
  @NonNull
  public final XYRecyclerView list;

  @NonNull
  public final RecyclerView liveList;

  @NonNull
  public final ImageView rankIv;

  @NonNull
  public final LinearLayout rankLl;

  @NonNull
  public final TextView rankTv;

  @NonNull
  public final SVGAImageView svgaAssistant;

  @NonNull
  public final SwipeRefreshLayout swipe;

  @NonNull
  public final TextView tipSetting;

  @NonNull
  public final TextView title;

  @NonNull
  public final AppCompatTextView unreadNum;

  /**
   * Another ViewStub, so after it is inflated this field refers to the detached stub, not the
   * inflated content.
   */
  @NonNull
  public final ViewStub vsAllStationNotify;

  private FragmentChatListLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewStub admobBanner, @NonNull TextView aiPhotoBtn, @NonNull ImageView backPackIv,
      @NonNull AppCompatTextView backpackUnread, @NonNull ConstraintLayout bar,
      @NonNull View barLine, @NonNull ConstraintLayout buttonLayout, @NonNull ImageView callHistory,
      @NonNull ImageView callHistoryIv, @NonNull LinearLayout callHistoryOld,
      @NonNull TextView callHistoryTv, @NonNull ImageView callSetting, @NonNull TextView chatFreeBtn,
      @NonNull ImageView closeGirlIv, @NonNull LinearLayout closeGirlLl,
      @NonNull TextView closeGirlTv, @NonNull TextView coinNum, @NonNull LinearLayout coins,
      @NonNull ComposeView composeView, @NonNull ViewStub emptyTipVs, @NonNull FrameLayout flLikeMe,
      @NonNull ImageView followIv, @NonNull LinearLayout followLl, @NonNull TextView followTv,
      @NonNull LinearLayout giftWall, @NonNull ImageView giftWallIv, @NonNull TextView giftWallTv,
      @NonNull ImageView information, @NonNull ImageView invisibleIv,
      @NonNull LinearLayout invisibleLl, @NonNull TextView invisibleTv,
      @NonNull ImageView ivAssistant, @NonNull ImageView ivRedDot, @NonNull ImageView likeMeIv,
      @NonNull LinearLayout likeMeLl, @NonNull TextView likeMeTv, @NonNull View line,
      @NonNull XYRecyclerView list, @NonNull RecyclerView liveList, @NonNull ImageView rankIv,
      @NonNull LinearLayout rankLl, @NonNull TextView rankTv, @NonNull SVGAImageView svgaAssistant,
      @NonNull SwipeRefreshLayout swipe, @NonNull TextView tipSetting, @NonNull TextView title,
      @NonNull AppCompatTextView unreadNum, @NonNull ViewStub vsAllStationNotify) {
    this.rootView = rootView;
    this.admobBanner = admobBanner;
    this.aiPhotoBtn = aiPhotoBtn;
    this.backPackIv = backPackIv;
    this.backpackUnread = backpackUnread;
    this.bar = bar;
    this.barLine = barLine;
    this.buttonLayout = buttonLayout;
    this.callHistory = callHistory;
    this.callHistoryIv = callHistoryIv;
    this.callHistoryOld = callHistoryOld;
    this.callHistoryTv = callHistoryTv;
    this.callSetting = callSetting;
    this.chatFreeBtn = chatFreeBtn;
    this.closeGirlIv = closeGirlIv;
    this.closeGirlLl = closeGirlLl;
    this.closeGirlTv = closeGirlTv;
    this.coinNum = coinNum;
    this.coins = coins;
    this.composeView = composeView;
    this.emptyTipVs = emptyTipVs;
    this.flLikeMe = flLikeMe;
    this.followIv = followIv;
    this.followLl = followLl;
    this.followTv = followTv;
    this.giftWall = giftWall;
    this.giftWallIv = giftWallIv;
    this.giftWallTv = giftWallTv;
    this.information = information;
    this.invisibleIv = invisibleIv;
    this.invisibleLl = invisibleLl;
    this.invisibleTv = invisibleTv;
    this.ivAssistant = ivAssistant;
    this.ivRedDot = ivRedDot;
    this.likeMeIv = likeMeIv;
    this.likeMeLl = likeMeLl;
    this.likeMeTv = likeMeTv;
    this.line = line;
    this.list = list;
    this.liveList = liveList;
    this.rankIv = rankIv;
    this.rankLl = rankLl;
    this.rankTv = rankTv;
    this.svgaAssistant = svgaAssistant;
    this.swipe = swipe;
    this.tipSetting = tipSetting;
    this.title = title;
    this.unreadNum = unreadNum;
    this.vsAllStationNotify = vsAllStationNotify;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to LayoutInflater, so the parent serves only to build the root's layout
    // params. Attaching is done separately below, so the view handed to bind is the inflated root
    // itself and not the parent.
    View root = inflater.inflate(R.layout.fragment_chat_list_layout, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly; with
    // false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run against the freshly inflated root, so a layout file that lacks any expected id
    // fails here with the exception thrown by bind.
    return bind(root);
  }

  @NonNull
  public static FragmentChatListLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in 'id' for the error message.
    int id;
    // The labeled block lets each failed check jump past the constructor call straight to the
    // error path below. Leaving the block without returning is possible only through one of these
    // breaks.
    missingId: {
      id = R.id.admob_banner;
      // findChildViewById is generic, so the result is cast to the declared type at this
      // assignment. A view with this id but of another class throws ClassCastException here
      // instead of producing the missing-view error.
      ViewStub admobBanner = ViewBindings.findChildViewById(rootView, id);
      if (admobBanner == null) {
        break missingId;
      }

      id = R.id.ai_photo_btn;
      TextView aiPhotoBtn = ViewBindings.findChildViewById(rootView, id);
      if (aiPhotoBtn == null) {
        break missingId;
      }

      id = R.id.back_pack_iv;
      ImageView backPackIv = ViewBindings.findChildViewById(rootView, id);
      if (backPackIv == null) {
        break missingId;
      }

      id = R.id.backpack_unread;
      AppCompatTextView backpackUnread = ViewBindings.findChildViewById(rootView, id);
      if (backpackUnread == null) {
        break missingId;
      }

      // Matches are not limited to direct children. Each child's subtree is searched, so nested
      // views such as those inside bar are found the same way.
      id = R.id.bar;
      ConstraintLayout bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.bar_line;
      View barLine = ViewBindings.findChildViewById(rootView, id);
      if (barLine == null) {
        break missingId;
      }

      id = R.id.button_layout;
      ConstraintLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.call_history;
      ImageView callHistory = ViewBindings.findChildViewById(rootView, id);
      if (callHistory == null) {
        break missingId;
      }

      id = R.id.call_history_iv;
      ImageView callHistoryIv = ViewBindings.findChildViewById(rootView, id);
      if (callHistoryIv == null) {
        break missingId;
      }

      id = R.id.call_history_old;
      LinearLayout callHistoryOld = ViewBindings.findChildViewById(rootView, id);
      if (callHistoryOld == null) {
        break missingId;
      }

      id = R.id.call_history_tv;
      TextView callHistoryTv = ViewBindings.findChildViewById(rootView, id);
      if (callHistoryTv == null) {
        break missingId;
      }

      id = R.id.call_setting;
      ImageView callSetting = ViewBindings.findChildViewById(rootView, id);
      if (callSetting == null) {
        break missingId;
      }

      id = R.id.chat_free_btn;
      TextView chatFreeBtn = ViewBindings.findChildViewById(rootView, id);
      if (chatFreeBtn == null) {
        break missingId;
      }

      id = R.id.close_girl_iv;
      ImageView closeGirlIv = ViewBindings.findChildViewById(rootView, id);
      if (closeGirlIv == null) {
        break missingId;
      }

      id = R.id.close_girl_ll;
      LinearLayout closeGirlLl = ViewBindings.findChildViewById(rootView, id);
      if (closeGirlLl == null) {
        break missingId;
      }

      id = R.id.close_girl_tv;
      TextView closeGirlTv = ViewBindings.findChildViewById(rootView, id);
      if (closeGirlTv == null) {
        break missingId;
      }

      id = R.id.coin_num;
      TextView coinNum = ViewBindings.findChildViewById(rootView, id);
      if (coinNum == null) {
        break missingId;
      }

      id = R.id.coins;
      LinearLayout coins = ViewBindings.findChildViewById(rootView, id);
      if (coins == null) {
        break missingId;
      }

      // The ComposeView is only located here; nothing in this class sets its content.
      id = R.id.composeView;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.empty_tip_vs;
      ViewStub emptyTipVs = ViewBindings.findChildViewById(rootView, id);
      if (emptyTipVs == null) {
        break missingId;
      }

      id = R.id.fl_like_me;
      FrameLayout flLikeMe = ViewBindings.findChildViewById(rootView, id);
      if (flLikeMe == null) {
        break missingId;
      }

      id = R.id.follow_iv;
      ImageView followIv = ViewBindings.findChildViewById(rootView, id);
      if (followIv == null) {
        break missingId;
      }

      id = R.id.follow_ll;
      LinearLayout followLl = ViewBindings.findChildViewById(rootView, id);
      if (followLl == null) {
        break missingId;
      }

      id = R.id.follow_tv;
      TextView followTv = ViewBindings.findChildViewById(rootView, id);
      if (followTv == null) {
        break missingId;
      }

      id = R.id.gift_wall;
      LinearLayout giftWall = ViewBindings.findChildViewById(rootView, id);
      if (giftWall == null) {
        break missingId;
      }

      id = R.id.gift_wall_iv;
      ImageView giftWallIv = ViewBindings.findChildViewById(rootView, id);
      if (giftWallIv == null) {
        break missingId;
      }

      id = R.id.gift_wall_tv;
      TextView giftWallTv = ViewBindings.findChildViewById(rootView, id);
      if (giftWallTv == null) {
        break missingId;
      }

      id = R.id.information;
      ImageView information = ViewBindings.findChildViewById(rootView, id);
      if (information == null) {
        break missingId;
      }

      id = R.id.invisible_iv;
      ImageView invisibleIv = ViewBindings.findChildViewById(rootView, id);
      if (invisibleIv == null) {
        break missingId;
      }

      id = R.id.invisible_ll;
      LinearLayout invisibleLl = ViewBindings.findChildViewById(rootView, id);
      if (invisibleLl == null) {
        break missingId;
      }

      id = R.id.invisible_tv;
      TextView invisibleTv = ViewBindings.findChildViewById(rootView, id);
      if (invisibleTv == null) {
        break missingId;
      }

      id = R.id.iv_assistant;
      ImageView ivAssistant = ViewBindings.findChildViewById(rootView, id);
      if (ivAssistant == null) {
        break missingId;
      }

      id = R.id.iv_red_dot;
      ImageView ivRedDot = ViewBindings.findChildViewById(rootView, id);
      if (ivRedDot == null) {
        break missingId;
      }

      id = R.id.like_me_iv;
      ImageView likeMeIv = ViewBindings.findChildViewById(rootView, id);
      if (likeMeIv == null) {
        break missingId;
      }

      id = R.id.like_me_ll;
      LinearLayout likeMeLl = ViewBindings.findChildViewById(rootView, id);
      if (likeMeLl == null) {
        break missingId;
      }

      id = R.id.like_me_tv;
      TextView likeMeTv = ViewBindings.findChildViewById(rootView, id);
      if (likeMeTv == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      // Must resolve to an XYRecyclerView instance; see the field's type.
      id = R.id.list;
      XYRecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.live_list;
      RecyclerView liveList = ViewBindings.findChildViewById(rootView, id);
      if (liveList == null) {
        break missingId;
      }

      id = R.id.rank_iv;
      ImageView rankIv = ViewBindings.findChildViewById(rootView, id);
      if (rankIv == null) {
        break missingId;
      }

      id = R.id.rank_ll;
      LinearLayout rankLl = ViewBindings.findChildViewById(rootView, id);
      if (rankLl == null) {
        break missingId;
      }

      id = R.id.rank_tv;
      TextView rankTv = ViewBindings.findChildViewById(rootView, id);
      if (rankTv == null) {
        break missingId;
      }

      id = R.id.svga_assistant;
      SVGAImageView svgaAssistant = ViewBindings.findChildViewById(rootView, id);
      if (svgaAssistant == null) {
        break missingId;
      }

      // The SwipeRefreshLayout is found by id like the rest, regardless of where it sits among the
      // other children.
      id = R.id.swipe;
      SwipeRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      id = R.id.tip_setting;
      TextView tipSetting = ViewBindings.findChildViewById(rootView, id);
      if (tipSetting == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.unread_num;
      AppCompatTextView unreadNum = ViewBindings.findChildViewById(rootView, id);
      if (unreadNum == null) {
        break missingId;
      }

      // Last check. The order of the checks decides only which id is reported when several are
      // missing; it does not affect which view ends up in which field.
      id = R.id.vs_all_station_notify;
      ViewStub vsAllStationNotify = ViewBindings.findChildViewById(rootView, id);
      if (vsAllStationNotify == null) {
        break missingId;
      }

      // Reached only when no check broke out. The cast assumes the layout root is a
      // ConstraintLayout, so a different root type throws ClassCastException. The arguments follow
      // the constructor's parameter order one to one.
      return new FragmentChatListLayoutBinding((ConstraintLayout) rootView, admobBanner, aiPhotoBtn,
          backPackIv, backpackUnread, bar, barLine, buttonLayout, callHistory, callHistoryIv,
          callHistoryOld, callHistoryTv, callSetting, chatFreeBtn, closeGirlIv, closeGirlLl,
          closeGirlTv, coinNum, coins, composeView, emptyTipVs, flLikeMe, followIv, followLl,
          followTv, giftWall, giftWallIv, giftWallTv, information, invisibleIv, invisibleLl,
          invisibleTv, ivAssistant, ivRedDot, likeMeIv, likeMeLl, likeMeTv, line, list, liveList,
          rankIv, rankLl, rankTv, svgaAssistant, swipe, tipSetting, title, unreadNum,
          vsAllStationNotify);
    }
    // id still holds the failed lookup's value, because each step assigns it just before
    // searching. getResourceName turns it into a readable name, and it throws
    // Resources.NotFoundException itself if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers are not forced to catch it; it signals that
    // the layout no longer matches this class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
