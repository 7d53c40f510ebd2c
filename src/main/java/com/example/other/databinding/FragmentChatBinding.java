/*
 * Wraps the inflated chat screen layout in one object that holds a typed reference to each
 * required child view and to the bindings of the included sub-layouts. Callers either inflate the
 * layout through one of the two inflate overloads, which both end in bind, or pass a root they
 * inflated themselves straight to bind. bind looks up each child by resource id in a fixed order
 * and leaves its labeled block at the first id that finds nothing. That id becomes the message of
 * a NullPointerException, so a binding object exists only when every lookup has succeeded. The
 * root is exposed both through getRoot and through the public view field, which refer to the same
 * ConstraintLayout.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.example.config.databinding.SayhelloMsgReplyV2Binding;
import com.example.config.databinding.StrategyMsgReplyBinding;
import com.example.config.view.AvatarFrameView;
import com.example.config.view.CpNicknameView;
import com.example.other.R;

public final class FragmentChatBinding implements ViewBinding {
  /**
   * Root of the inflated layout and the value getRoot returns. bind fills it by casting the view
   * it was given, not by an id lookup, so it is the same object as the public view field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView adminWhatsapp;

  @NonNull
  public final AppCompatTextView age;

  @NonNull
  public final LinearLayout ageLayout;

  @NonNull
  public final ImageView back;

  /**
   * Holds the ViewStub itself, not the layout it stands for. Once ViewStub.inflate runs, the stub
   * removes itself from the hierarchy and the inflated view takes its place. From then on this
   * field points at a detached stub, and the inflated content must be taken from the value inflate
   * returns. A second inflate call on the same stub throws, because the stub no longer has a
   * parent.
   */
  @NonNull
  public final ViewStub bannerAdContainer;

  @NonNull
  public final ConstraintLayout bar;

  @NonNull
  public final AppCompatImageView btnCpName;

  /**
   * A ComposeView that hosts Compose UI inside this classic view tree. Nothing in this class gives
   * it content, so it draws nothing until a user of the binding calls setContent on it.
   */
  @NonNull
  public final ComposeView chatCallTipsComp;

  @NonNull
  public final ConstraintLayout chatLayout;

  @NonNull
  public final View chatLine;

  @NonNull
  public final RecyclerView chatTag;

  @NonNull
  public final RecyclerView chatTipRecyclerView;

  @NonNull
  public final ConstraintLayout clSms;

  @NonNull
  public final ImageView closeTip;

  @NonNull
  public final ImageView cpZone;

  @NonNull
  public final ConstraintLayout discountCl;

  @NonNull
  public final ImageView discountImage;

  @NonNull
  public final TextView discountTv;

  @NonNull
  public final View divide;

  @NonNull
  public final TextView doubleLove;

  @NonNull
  public final TextView doubleLoveDays;

  @NonNull
  public final AppCompatEditText editMsg;

  @NonNull
  public final TextView failTipTv;

  @NonNull
  public final LinearLayout fansContnt;

  @NonNull
  public final LinearLayout fansGroupChat;

  @NonNull
  public final ImageView faqHideShow;

  @NonNull
  public final RecyclerView faqTipRecyclerView;

  @NonNull
  public final ImageView genderIv;

  @NonNull
  public final TextView getCoin;

  @NonNull
  public final ConstraintLayout getLayout;

  @NonNull
  public final ConstraintLayout getLayoutAll;

  @NonNull
  public final TextView getVip;

  @NonNull
  public final ImageView gift;

  @NonNull
  public final ImageView giftAnimationIv;

  @NonNull
  public final AvatarFrameView icon;

  /**
   * Binding object for an included sub-layout, not the raw included view. bind creates it by
   * passing the included root to AuthorLiveLayoutBinding.bind, so the views inside that include
   * are reached through this object and get no fields of their own here.
   */
  @NonNull
  public final AuthorLiveLayoutBinding includeAuthorLive;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final ImageView ivFreeArrowRight;

  @NonNull
  public final ImageView ivGiftLucky;

  @NonNull
  public final ImageView ivGiftMenuClose;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final ImageView ivSmsClose;

  @NonNull
  public final ImageView ivSmsHint;

  @NonNull
  public final ImageView ivSmsQuestion;

  @NonNull
  public final ImageView ivTranslateSwitch;

  @NonNull
  public final ImageView ivVipFreeText;

  /**
   * Only a reference to the Lottie animation view is held here. Loading, playing and stopping the
   * animation are left to whoever uses the binding.
   */
  @NonNull
  public final LottieAnimationView lavInputing;

  /**
   * A ConstraintLayout Group is a helper and draws nothing itself. Setting its visibility or
   * elevation is applied during layout to every view it references by id. That can override
   * visibility a caller has set directly on one of those views.
   */
  @NonNull
  public final Group levelGroup;

  @NonNull
  public final ImageView levelIv;

  @NonNull
  public final TextView levelIvOne;

  @NonNull
  public final ConstraintLayout levelLl;

  @NonNull
  public final TextView levelTv;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final AppCompatTextView location;

  @NonNull
  public final LinearLayout locationLayout;

  /**
   * Another ViewStub with the same lifetime rule as bannerAdContainer: after inflation this field
   * still refers to the removed stub, not to the inflated content.
   */
  @NonNull
  public final ViewStub momentsListVs;

  @NonNull
  public final LinearLayout msgTip;

  @NonNull
  public final ImageView photo;

  @NonNull
  public final ConstraintLayout replyHintCl;

  @NonNull
  public final ImageView replyHintClose;

  @NonNull
  public final TextView replyHintTv;

  @NonNull
  public final ImageView report;

  @NonNull
  public final RecyclerView rvGiftMenu;

  @NonNull
  public final RecyclerView rvMore;

  /**
   * Binding of an included layout whose binding class lives in the config module's databinding
   * package. It is created in bind right after the include's root is found, so errors from its own
   * bind surface before later ids are checked.
   */
  @NonNull
  public final SayhelloMsgReplyV2Binding sayHelloReplyInc;

  @NonNull
  public final TextView send;

  @NonNull
  public final ConstraintLayout sendHintCl;

  @NonNull
  public final ImageView sendHintClose;

  @NonNull
  public final TextView sendHintTv;

  /**
   * Included-layout binding built the same way as sayHelloReplyInc, from the root view found under
   * strategy_reply_inc.
   */
  @NonNull
  public final StrategyMsgReplyBinding strategyReplyInc;

  @NonNull
  public final AppCompatTextView tip;

  @NonNull
  public final ConstraintLayout tipListCl;

  @NonNull
  public final CpNicknameView titleTop;

  @NonNull
  public final TextView tvGiftMenuTitle;

  @NonNull
  public final TextView tvSmsDesc;

  @NonNull
  public final TextView tvSmsSend;

  @NonNull
  public final ImageView video;

  /**
   * Same object as rootView, assigned in bind by a cast rather than a lookup. It therefore cannot
   * be reported as missing, and changes made through it, such as visibility or padding, apply to
   * the whole screen.
   */
  @NonNull
  public final ConstraintLayout view;

  /**
   * ViewStub with the same rule as the other stubs: once inflated, this reference no longer points
   * into the visible hierarchy.
   */
  @NonNull
  public final ViewStub vsAllStationNotify;

  @NonNull
  public final TextView whatappAccount;

  @NonNull
  public final LinearLayout whatappAccountLayout;

  @NonNull
  public final ImageView whatappNeedCoin;

  @NonNull
  public final FrameLayout whatsappLay;

  @NonNull
  public final LinearLayout whatsappLl;

  @NonNull
  public final TextView authorName;

  @NonNull
  public final ImageView devider;

  @NonNull
  public final FrameLayout editLayout;

  @NonNull
  public final RelativeLayout editMsgRl;

  @NonNull
  public final TextView facebookChatFreetiptext;

  /**
   * Binding for an included layout, created in bind from the view found under
   * layout_call_limit_tip.
   */
  @NonNull
  public final LayoutCallLimitTipBinding layoutCallLimitTip;

  /**
   * Binding for an included layout, created in bind from the view found under layout_call_switch.
   */
  @NonNull
  public final LayoutCallSwitchBinding layoutCallSwitch;

  /**
   * Binding for an included layout, created in bind from the view found under
   * layout_chat_detail_bottom.
   */
  @NonNull
  public final LayoutChatDetailBottomBinding layoutChatDetailBottom;

  @NonNull
  public final TextView nickname;

  @NonNull
  public final TextView openProfile;

  @NonNull
  public final LinearLayout replyHintLl;

  @NonNull
  public final RelativeLayout showNicknameRl;

  @NonNull
  public final View statusBar;

  @NonNull
  public final ImageView thumb;

  @NonNull
  public final LinearLayout translateLl;

  @NonNull
  public final TextView tvFreeCall;

  @NonNull
  public final TextView tvFriendsTime;

  @NonNull
  public final TextView tvInputing;

  @NonNull
  public final TextView tvTranslate;

  @NonNull
  public final TextView videoCallLimitText;

  /**
   * Not a view: ChatFragment stores the last call-is-free flag here. It starts false and is never
   * read back by this class.
   */
  public boolean isCallIsFree;

  /**
   * Private, so bind is the only way to build an instance. By the time it runs, every argument has
   * been found and null-checked, and each is stored unchanged in the field of the same name.
   */
  private FragmentChatBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView adminWhatsapp, @NonNull AppCompatTextView age,
      @NonNull LinearLayout ageLayout, @NonNull ImageView back,
      @NonNull ViewStub bannerAdContainer, @NonNull ConstraintLayout bar,
      @NonNull AppCompatImageView btnCpName, @NonNull ComposeView chatCallTipsComp,
      @NonNull ConstraintLayout chatLayout, @NonNull View chatLine, @NonNull RecyclerView chatTag,
      @NonNull RecyclerView chatTipRecyclerView, @NonNull ConstraintLayout clSms,
      @NonNull ImageView closeTip, @NonNull ImageView cpZone, @NonNull ConstraintLayout discountCl,
      @NonNull ImageView discountImage, @NonNull TextView discountTv, @NonNull View divide,
      @NonNull TextView doubleLove, @NonNull TextView doubleLoveDays,
      @NonNull AppCompatEditText editMsg, @NonNull TextView failTipTv,
      @NonNull LinearLayout fansContnt, @NonNull LinearLayout fansGroupChat,
      @NonNull ImageView faqHideShow, @NonNull RecyclerView faqTipRecyclerView,
      @NonNull ImageView genderIv, @NonNull TextView getCoin,
      @NonNull ConstraintLayout getLayout, @NonNull ConstraintLayout getLayoutAll,
      @NonNull TextView getVip, @NonNull ImageView gift, @NonNull ImageView giftAnimationIv,
      @NonNull AvatarFrameView icon, @NonNull AuthorLiveLayoutBinding includeAuthorLive,
      @NonNull ConstraintLayout infoLayout, @NonNull ImageView ivFreeArrowRight,
      @NonNull ImageView ivGiftLucky, @NonNull ImageView ivGiftMenuClose, @NonNull ImageView ivMore,
      @NonNull ImageView ivSmsClose, @NonNull ImageView ivSmsHint,
      @NonNull ImageView ivSmsQuestion, @NonNull ImageView ivTranslateSwitch,
      @NonNull ImageView ivVipFreeText, @NonNull LottieAnimationView lavInputing,
      @NonNull Group levelGroup, @NonNull ImageView levelIv, @NonNull TextView levelIvOne,
      @NonNull ConstraintLayout levelLl, @NonNull TextView levelTv, @NonNull RecyclerView list,
      @NonNull AppCompatTextView location, @NonNull LinearLayout locationLayout,
      @NonNull ViewStub momentsListVs, @NonNull LinearLayout msgTip, @NonNull ImageView photo,
      @NonNull ConstraintLayout replyHintCl, @NonNull ImageView replyHintClose,
      @NonNull TextView replyHintTv, @NonNull ImageView report, @NonNull RecyclerView rvGiftMenu,
      @NonNull RecyclerView rvMore, @NonNull SayhelloMsgReplyV2Binding sayHelloReplyInc,
      @NonNull TextView send, @NonNull ConstraintLayout sendHintCl,
      @NonNull ImageView sendHintClose, @NonNull TextView sendHintTv,
      @NonNull StrategyMsgReplyBinding strategyReplyInc, @NonNull AppCompatTextView tip,
      @NonNull ConstraintLayout tipListCl, @NonNull CpNicknameView titleTop,
      @NonNull TextView tvGiftMenuTitle, @NonNull TextView tvSmsDesc, @NonNull TextView tvSmsSend,
      @NonNull ImageView video, @NonNull ConstraintLayout view, @NonNull ViewStub vsAllStationNotify,
      @NonNull TextView whatappAccount, @NonNull LinearLayout whatappAccountLayout,
      @NonNull ImageView whatappNeedCoin, @NonNull FrameLayout whatsappLay,
      @NonNull LinearLayout whatsappLl, @NonNull TextView authorName, @NonNull ImageView devider,
      @NonNull FrameLayout editLayout, @NonNull RelativeLayout editMsgRl,
      @NonNull TextView facebookChatFreetiptext,
      @NonNull LayoutCallLimitTipBinding layoutCallLimitTip,
      @NonNull LayoutCallSwitchBinding layoutCallSwitch,
      @NonNull LayoutChatDetailBottomBinding layoutChatDetailBottom, @NonNull TextView nickname,
      @NonNull TextView openProfile, @NonNull LinearLayout replyHintLl,
      @NonNull RelativeLayout showNicknameRl, @NonNull View statusBar, @NonNull ImageView thumb,
      @NonNull LinearLayout translateLl, @NonNull TextView tvFreeCall,
      @NonNull TextView tvFriendsTime, @NonNull TextView tvInputing, @NonNull TextView tvTranslate,
      @NonNull TextView videoCallLimitText) {
    // The arguments are positional and many share a type, such as ImageView or TextView. Adding or
    // moving a view therefore means changing the field, the parameter, this assignment, the lookup
    // in bind and the argument in the constructor call, all in matching positions. A swap between
    // two views of the same type still compiles and silently wires each field to the other's view.
    this.rootView = rootView;
    this.adminWhatsapp = adminWhatsapp;
    this.age = age;
    this.ageLayout = ageLayout;
    this.back = back;
    this.bannerAdContainer = bannerAdContainer;
    this.bar = bar;
    this.btnCpName = btnCpName;
    this.chatCallTipsComp = chatCallTipsComp;
    this.chatLayout = chatLayout;
    this.chatLine = chatLine;
    this.chatTag = chatTag;
    this.chatTipRecyclerView = chatTipRecyclerView;
    this.clSms = clSms;
    this.closeTip = closeTip;
    this.cpZone = cpZone;
    this.discountCl = discountCl;
    this.discountImage = discountImage;
    this.discountTv = discountTv;
    this.divide = divide;
    this.doubleLove = doubleLove;
    this.doubleLoveDays = doubleLoveDays;
    this.editMsg = editMsg;
    this.failTipTv = failTipTv;
    this.fansContnt = fansContnt;
    this.fansGroupChat = fansGroupChat;
    this.faqHideShow = faqHideShow;
    this.faqTipRecyclerView = faqTipRecyclerView;
    this.genderIv = genderIv;
    this.getCoin = getCoin;
    this.getLayout = getLayout;
    this.getLayoutAll = getLayoutAll;
    this.getVip = getVip;
    this.gift = gift;
    this.giftAnimationIv = giftAnimationIv;
    this.icon = icon;
    this.includeAuthorLive = includeAuthorLive;
    this.infoLayout = infoLayout;
    this.ivFreeArrowRight = ivFreeArrowRight;
    this.ivGiftLucky = ivGiftLucky;
    this.ivGiftMenuClose = ivGiftMenuClose;
    this.ivMore = ivMore;
    this.ivSmsClose = ivSmsClose;
    this.ivSmsHint = ivSmsHint;
    this.ivSmsQuestion = ivSmsQuestion;
    this.ivTranslateSwitch = ivTranslateSwitch;
    this.ivVipFreeText = ivVipFreeText;
    this.lavInputing = lavInputing;
    this.levelGroup = levelGroup;
    this.levelIv = levelIv;
    this.levelIvOne = levelIvOne;
    this.levelLl = levelLl;
    this.levelTv = levelTv;
    this.list = list;
    this.location = location;
    this.locationLayout = locationLayout;
    this.momentsListVs = momentsListVs;
    this.msgTip = msgTip;
    this.photo = photo;
    this.replyHintCl = replyHintCl;
    this.replyHintClose = replyHintClose;
    this.replyHintTv = replyHintTv;
    this.report = report;
    this.rvGiftMenu = rvGiftMenu;
    this.rvMore = rvMore;
    this.sayHelloReplyInc = sayHelloReplyInc;
    this.send = send;
    this.sendHintCl = sendHintCl;
    this.sendHintClose = sendHintClose;
    this.sendHintTv = sendHintTv;
    this.strategyReplyInc = strategyReplyInc;
    this.tip = tip;
    this.tipListCl = tipListCl;
    this.titleTop = titleTop;
    this.tvGiftMenuTitle = tvGiftMenuTitle;
    this.tvSmsDesc = tvSmsDesc;
    this.tvSmsSend = tvSmsSend;
    this.video = video;
    // view takes the same ConstraintLayout as rootView. Two names for one object, so a change
    // through either is visible through both.
    this.view = view;
    this.vsAllStationNotify = vsAllStationNotify;
    this.whatappAccount = whatappAccount;
    this.whatappAccountLayout = whatappAccountLayout;
    this.whatappNeedCoin = whatappNeedCoin;
    this.whatsappLay = whatsappLay;
    this.whatsappLl = whatsappLl;
    this.authorName = authorName;
    this.devider = devider;
    this.editLayout = editLayout;
    this.editMsgRl = editMsgRl;
    this.facebookChatFreetiptext = facebookChatFreetiptext;
    this.layoutCallLimitTip = layoutCallLimitTip;
    this.layoutCallSwitch = layoutCallSwitch;
    this.layoutChatDetailBottom = layoutChatDetailBottom;
    this.nickname = nickname;
    this.openProfile = openProfile;
    this.replyHintLl = replyHintLl;
    this.showNicknameRl = showNicknameRl;
    this.statusBar = statusBar;
    this.thumb = thumb;
    this.translateLl = translateLl;
    this.tvFreeCall = tvFreeCall;
    this.tvFriendsTime = tvFriendsTime;
    this.tvInputing = tvInputing;
    this.tvTranslate = tvTranslate;
    this.videoCallLimitText = videoCallLimitText;
  }

  /**
   * Implements ViewBinding.getRoot with the return type narrowed to ConstraintLayout. Callers get
   * the concrete layout type without a cast, and it is the view a fragment or activity should
   * display.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. Without a parent, LayoutInflater cannot create layout params for the
   * root, so the root's layout_width and layout_height from the XML are not applied. When the
   * caller later adds the view to a container, the container's default params are used instead.
   */
  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Parent-aware overload. parent may be null only when attachToParent is false. A non-null parent
   * lets the inflater build the root's layout params from the XML attributes.
   */
  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when the caller wants the view attached. The
    // inflater still uses parent to create the root's layout params, but it returns the inflated
    // root rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    // Attaching is done by hand after inflation. When attachToParent is true, parent must be
    // non-null, because addView is called on it directly with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional attach. If a required view is missing, the exception is
    // thrown with the root already added to parent.
    return bind(root);
  }

  /**
   * Builds a binding over a root that is already inflated. rootView is searched only below itself,
   * never matched as a child. It must be a ConstraintLayout, or the cast partway through the
   * lookups throws ClassCastException. If rootView is not a ViewGroup at all, the first lookup
   * finds nothing and the first id is reported as missing.
   */
  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that its last value survives a break. After the block
    // it names the view that could not be found.
    int id;
    // The labeled block acts as a forward jump: any break missingId skips the remaining lookups
    // and the return and lands on the error path after the block. The label and the String local
    // named missingId below do not clash, because Java keeps statement labels in a separate
    // namespace from variables.
    missingId: {
      id = R.id.admin_whatsapp;
      // ViewBindings.findChildViewById walks the root's direct children in order and calls
      // findViewById on each, returning the first match. With duplicate ids, the earliest child
      // subtree wins. Its generic result is cast to the declared local type, so a view with this
      // id but a different class throws ClassCastException here instead of counting as missing.
      AppCompatImageView adminWhatsapp = ViewBindings.findChildViewById(rootView, id);
      // Every required lookup below repeats this check. A null result stops the whole bind,
      // because no field here is optional.
      if (adminWhatsapp == null) {
        break missingId;
      }

      id = R.id.age;
      AppCompatTextView age = ViewBindings.findChildViewById(rootView, id);
      if (age == null) {
        break missingId;
      }

      id = R.id.age_layout;
      LinearLayout ageLayout = ViewBindings.findChildViewById(rootView, id);
      if (ageLayout == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      // Stubs are found by their own id only while they are still in the hierarchy. Calling bind
      // on a root whose stub was already inflated either finds nothing here or finds a view of
      // another class. The same holds for the other ViewStub lookups.
      id = R.id.banner_ad_container;
      ViewStub bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.bar;
      ConstraintLayout bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.btn_cp_name;
      AppCompatImageView btnCpName = ViewBindings.findChildViewById(rootView, id);
      if (btnCpName == null) {
        break missingId;
      }

      id = R.id.chat_call_tips_comp;
      ComposeView chatCallTipsComp = ViewBindings.findChildViewById(rootView, id);
      if (chatCallTipsComp == null) {
        break missingId;
      }

      id = R.id.chat_layout;
      ConstraintLayout chatLayout = ViewBindings.findChildViewById(rootView, id);
      if (chatLayout == null) {
        break missingId;
      }

      id = R.id.chat_line;
      // Looked up as a plain View, so any view class carrying this id passes without a
      // ClassCastException. divide and statusBar are looked up the same way.
      View chatLine = ViewBindings.findChildViewById(rootView, id);
      if (chatLine == null) {
        break missingId;
      }

      id = R.id.chat_tag;
      RecyclerView chatTag = ViewBindings.findChildViewById(rootView, id);
      if (chatTag == null) {
        break missingId;
      }

      id = R.id.chat_tip_recycler_view;
      RecyclerView chatTipRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (chatTipRecyclerView == null) {
        break missingId;
      }

      id = R.id.cl_sms;
      ConstraintLayout clSms = ViewBindings.findChildViewById(rootView, id);
      if (clSms == null) {
        break missingId;
      }

      id = R.id.close_tip;
      ImageView closeTip = ViewBindings.findChildViewById(rootView, id);
      if (closeTip == null) {
        break missingId;
      }

      id = R.id.cp_zone;
      ImageView cpZone = ViewBindings.findChildViewById(rootView, id);
      if (cpZone == null) {
        break missingId;
      }

      id = R.id.discount_cl;
      ConstraintLayout discountCl = ViewBindings.findChildViewById(rootView, id);
      if (discountCl == null) {
        break missingId;
      }

      id = R.id.discount_image;
      ImageView discountImage = ViewBindings.findChildViewById(rootView, id);
      if (discountImage == null) {
        break missingId;
      }

      id = R.id.discount_tv;
      TextView discountTv = ViewBindings.findChildViewById(rootView, id);
      if (discountTv == null) {
        break missingId;
      }

      id = R.id.divide;
      View divide = ViewBindings.findChildViewById(rootView, id);
      if (divide == null) {
        break missingId;
      }

      id = R.id.double_love;
      TextView doubleLove = ViewBindings.findChildViewById(rootView, id);
      if (doubleLove == null) {
        break missingId;
      }

      id = R.id.double_love_days;
      TextView doubleLoveDays = ViewBindings.findChildViewById(rootView, id);
      if (doubleLoveDays == null) {
        break missingId;
      }

      id = R.id.edit_msg;
      AppCompatEditText editMsg = ViewBindings.findChildViewById(rootView, id);
      if (editMsg == null) {
        break missingId;
      }

      id = R.id.fail_tip_tv;
      TextView failTipTv = ViewBindings.findChildViewById(rootView, id);
      if (failTipTv == null) {
        break missingId;
      }

      id = R.id.fans_contnt;
      LinearLayout fansContnt = ViewBindings.findChildViewById(rootView, id);
      if (fansContnt == null) {
        break missingId;
      }

      id = R.id.fans_group_chat;
      LinearLayout fansGroupChat = ViewBindings.findChildViewById(rootView, id);
      if (fansGroupChat == null) {
        break missingId;
      }

      id = R.id.faq_hide_show;
      ImageView faqHideShow = ViewBindings.findChildViewById(rootView, id);
      if (faqHideShow == null) {
        break missingId;
      }

      id = R.id.faq_tip_recycler_view;
      RecyclerView faqTipRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (faqTipRecyclerView == null) {
        break missingId;
      }

      id = R.id.gender_iv;
      ImageView genderIv = ViewBindings.findChildViewById(rootView, id);
      if (genderIv == null) {
        break missingId;
      }

      id = R.id.get_coin;
      TextView getCoin = ViewBindings.findChildViewById(rootView, id);
      if (getCoin == null) {
        break missingId;
      }

      id = R.id.get_layout;
      ConstraintLayout getLayout = ViewBindings.findChildViewById(rootView, id);
      if (getLayout == null) {
        break missingId;
      }

      id = R.id.get_layout_all;
      ConstraintLayout getLayoutAll = ViewBindings.findChildViewById(rootView, id);
      if (getLayoutAll == null) {
        break missingId;
      }

      id = R.id.get_vip;
      TextView getVip = ViewBindings.findChildViewById(rootView, id);
      if (getVip == null) {
        break missingId;
      }

      id = R.id.gift;
      ImageView gift = ViewBindings.findChildViewById(rootView, id);
      if (gift == null) {
        break missingId;
      }

      id = R.id.gift_animation_iv;
      ImageView giftAnimationIv = ViewBindings.findChildViewById(rootView, id);
      if (giftAnimationIv == null) {
        break missingId;
      }

      id = R.id.icon;
      AvatarFrameView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.include_author_live;
      // Looked up as a plain View because only the include's root is needed here. That root is
      // then handed to the included layout's own binding, which types its children.
      View includeAuthorLive = ViewBindings.findChildViewById(rootView, id);
      if (includeAuthorLive == null) {
        break missingId;
      }
      // Bound immediately after its root is found. Any exception from AuthorLiveLayoutBinding.bind
      // leaves this method uncaught, before later ids are checked, and does not pass through the
      // missing-id message below.
      AuthorLiveLayoutBinding binding_includeAuthorLive = AuthorLiveLayoutBinding.bind(includeAuthorLive);

      id = R.id.info_layout;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.iv_free_arrow_right;
      ImageView ivFreeArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivFreeArrowRight == null) {
        break missingId;
      }

      id = R.id.iv_gift_lucky;
      ImageView ivGiftLucky = ViewBindings.findChildViewById(rootView, id);
      if (ivGiftLucky == null) {
        break missingId;
      }

      id = R.id.iv_gift_menu_close;
      ImageView ivGiftMenuClose = ViewBindings.findChildViewById(rootView, id);
      if (ivGiftMenuClose == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_sms_close;
      ImageView ivSmsClose = ViewBindings.findChildViewById(rootView, id);
      if (ivSmsClose == null) {
        break missingId;
      }

      id = R.id.iv_sms_hint;
      ImageView ivSmsHint = ViewBindings.findChildViewById(rootView, id);
      if (ivSmsHint == null) {
        break missingId;
      }

      id = R.id.iv_sms_question;
      ImageView ivSmsQuestion = ViewBindings.findChildViewById(rootView, id);
      if (ivSmsQuestion == null) {
        break missingId;
      }

      id = R.id.iv_translate_switch;
      ImageView ivTranslateSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivTranslateSwitch == null) {
        break missingId;
      }

      id = R.id.iv_vip_free_text;
      ImageView ivVipFreeText = ViewBindings.findChildViewById(rootView, id);
      if (ivVipFreeText == null) {
        break missingId;
      }

      id = R.id.lav_inputing;
      LottieAnimationView lavInputing = ViewBindings.findChildViewById(rootView, id);
      if (lavInputing == null) {
        break missingId;
      }

      // Although a Group draws nothing, it is a child view of the ConstraintLayout with its own
      // id, so it is found like any other view.
      id = R.id.level_group;
      Group levelGroup = ViewBindings.findChildViewById(rootView, id);
      if (levelGroup == null) {
        break missingId;
      }

      id = R.id.level_iv;
      ImageView levelIv = ViewBindings.findChildViewById(rootView, id);
      if (levelIv == null) {
        break missingId;
      }

      id = R.id.level_iv_one;
      TextView levelIvOne = ViewBindings.findChildViewById(rootView, id);
      if (levelIvOne == null) {
        break missingId;
      }

      id = R.id.level_ll;
      ConstraintLayout levelLl = ViewBindings.findChildViewById(rootView, id);
      if (levelLl == null) {
        break missingId;
      }

      id = R.id.level_tv;
      TextView levelTv = ViewBindings.findChildViewById(rootView, id);
      if (levelTv == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.location;
      AppCompatTextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.location_layout;
      LinearLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.moments_list_vs;
      ViewStub momentsListVs = ViewBindings.findChildViewById(rootView, id);
      if (momentsListVs == null) {
        break missingId;
      }

      id = R.id.msg_tip;
      LinearLayout msgTip = ViewBindings.findChildViewById(rootView, id);
      if (msgTip == null) {
        break missingId;
      }

      id = R.id.photo;
      ImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.reply_hint_cl;
      ConstraintLayout replyHintCl = ViewBindings.findChildViewById(rootView, id);
      if (replyHintCl == null) {
        break missingId;
      }

      id = R.id.reply_hint_close;
      ImageView replyHintClose = ViewBindings.findChildViewById(rootView, id);
      if (replyHintClose == null) {
        break missingId;
      }

      id = R.id.reply_hint_tv;
      TextView replyHintTv = ViewBindings.findChildViewById(rootView, id);
      if (replyHintTv == null) {
        break missingId;
      }

      id = R.id.report;
      ImageView report = ViewBindings.findChildViewById(rootView, id);
      if (report == null) {
        break missingId;
      }

      id = R.id.rv_gift_menu;
      RecyclerView rvGiftMenu = ViewBindings.findChildViewById(rootView, id);
      if (rvGiftMenu == null) {
        break missingId;
      }

      id = R.id.rv_more;
      RecyclerView rvMore = ViewBindings.findChildViewById(rootView, id);
      if (rvMore == null) {
        break missingId;
      }

      id = R.id.say_hello_reply_inc;
      View sayHelloReplyInc = ViewBindings.findChildViewById(rootView, id);
      if (sayHelloReplyInc == null) {
        break missingId;
      }
      // Same pattern as the other includes: find the include's root as a View, then wrap it in its
      // binding before moving on to the next id.
      SayhelloMsgReplyV2Binding binding_sayHelloReplyInc = SayhelloMsgReplyV2Binding.bind(sayHelloReplyInc);

      id = R.id.send;
      TextView send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.send_hint_cl;
      ConstraintLayout sendHintCl = ViewBindings.findChildViewById(rootView, id);
      if (sendHintCl == null) {
        break missingId;
      }

      id = R.id.send_hint_close;
      ImageView sendHintClose = ViewBindings.findChildViewById(rootView, id);
      if (sendHintClose == null) {
        break missingId;
      }

      id = R.id.send_hint_tv;
      TextView sendHintTv = ViewBindings.findChildViewById(rootView, id);
      if (sendHintTv == null) {
        break missingId;
      }

      id = R.id.strategy_reply_inc;
      View strategyReplyInc = ViewBindings.findChildViewById(rootView, id);
      if (strategyReplyInc == null) {
        break missingId;
      }
      // Included binding built right after its root is found. Its failures propagate out of bind
      // directly.
      StrategyMsgReplyBinding binding_strategyReplyInc = StrategyMsgReplyBinding.bind(strategyReplyInc);

      id = R.id.tip;
      AppCompatTextView tip = ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.tip_list_cl;
      ConstraintLayout tipListCl = ViewBindings.findChildViewById(rootView, id);
      if (tipListCl == null) {
        break missingId;
      }

      id = R.id.title_top;
      CpNicknameView titleTop = ViewBindings.findChildViewById(rootView, id);
      if (titleTop == null) {
        break missingId;
      }

      id = R.id.tv_gift_menu_title;
      TextView tvGiftMenuTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGiftMenuTitle == null) {
        break missingId;
      }

      id = R.id.tv_sms_desc;
      TextView tvSmsDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsDesc == null) {
        break missingId;
      }

      id = R.id.tv_sms_send;
      TextView tvSmsSend = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsSend == null) {
        break missingId;
      }

      id = R.id.video;
      ImageView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      // Not an id lookup: view is the root itself, cast to ConstraintLayout. It can never be
      // reported as missing. A root of another type throws ClassCastException here, after the
      // earlier lookups have passed and before the later ones run.
      ConstraintLayout view = (ConstraintLayout) rootView;

      id = R.id.vs_all_station_notify;
      ViewStub vsAllStationNotify = ViewBindings.findChildViewById(rootView, id);
      if (vsAllStationNotify == null) {
        break missingId;
      }

      id = R.id.whatapp_account;
      TextView whatappAccount = ViewBindings.findChildViewById(rootView, id);
      if (whatappAccount == null) {
        break missingId;
      }

      id = R.id.whatapp_account_layout;
      LinearLayout whatappAccountLayout = ViewBindings.findChildViewById(rootView, id);
      if (whatappAccountLayout == null) {
        break missingId;
      }

      id = R.id.whatapp_need_coin;
      ImageView whatappNeedCoin = ViewBindings.findChildViewById(rootView, id);
      if (whatappNeedCoin == null) {
        break missingId;
      }

      id = R.id.whatsapp_lay;
      FrameLayout whatsappLay = ViewBindings.findChildViewById(rootView, id);
      if (whatsappLay == null) {
        break missingId;
      }

      id = R.id.whatsapp_ll;
      LinearLayout whatsappLl = ViewBindings.findChildViewById(rootView, id);
      if (whatsappLl == null) {
        break missingId;
      }
      id = R.id.author_name;
      TextView authorName = ViewBindings.findChildViewById(rootView, id);
      if (authorName == null) {
        break missingId;
      }
      id = R.id.devider;
      ImageView devider = ViewBindings.findChildViewById(rootView, id);
      if (devider == null) {
        break missingId;
      }
      id = R.id.edit_layout;
      FrameLayout editLayout = ViewBindings.findChildViewById(rootView, id);
      if (editLayout == null) {
        break missingId;
      }
      id = R.id.edit_msg_rl;
      RelativeLayout editMsgRl = ViewBindings.findChildViewById(rootView, id);
      if (editMsgRl == null) {
        break missingId;
      }
      id = R.id.facebook_chat_freetiptext;
      TextView facebookChatFreetiptext = ViewBindings.findChildViewById(rootView, id);
      if (facebookChatFreetiptext == null) {
        break missingId;
      }
      id = R.id.layout_call_limit_tip;
      View layoutCallLimitTip = ViewBindings.findChildViewById(rootView, id);
      if (layoutCallLimitTip == null) {
        break missingId;
      }
      // Wrapped at once, like the earlier includes, so this binding is complete before
      // layout_call_switch is searched.
      LayoutCallLimitTipBinding binding_layoutCallLimitTip = LayoutCallLimitTipBinding.bind(layoutCallLimitTip);
      id = R.id.layout_call_switch;
      View layoutCallSwitch = ViewBindings.findChildViewById(rootView, id);
      if (layoutCallSwitch == null) {
        break missingId;
      }
      // Included binding for the call switch layout, built before the next lookup runs.
      LayoutCallSwitchBinding binding_layoutCallSwitch = LayoutCallSwitchBinding.bind(layoutCallSwitch);
      id = R.id.layout_chat_detail_bottom;
      View layoutChatDetailBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutChatDetailBottom == null) {
        break missingId;
      }
      // Last of the included bindings. From here on every lookup stores a view directly.
      LayoutChatDetailBottomBinding binding_layoutChatDetailBottom = LayoutChatDetailBottomBinding.bind(layoutChatDetailBottom);
      id = R.id.nickname;
      TextView nickname = ViewBindings.findChildViewById(rootView, id);
      if (nickname == null) {
        break missingId;
      }
      id = R.id.open_profile;
      TextView openProfile = ViewBindings.findChildViewById(rootView, id);
      if (openProfile == null) {
        break missingId;
      }
      id = R.id.reply_hint_ll;
      LinearLayout replyHintLl = ViewBindings.findChildViewById(rootView, id);
      if (replyHintLl == null) {
        break missingId;
      }
      id = R.id.show_nickname_rl;
      RelativeLayout showNicknameRl = ViewBindings.findChildViewById(rootView, id);
      if (showNicknameRl == null) {
        break missingId;
      }
      // statusBar is typed as View, so any view class under this id is accepted.
      id = R.id.status_bar;
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }
      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }
      id = R.id.translate_ll;
      LinearLayout translateLl = ViewBindings.findChildViewById(rootView, id);
      if (translateLl == null) {
        break missingId;
      }
      id = R.id.tv_free_call;
      TextView tvFreeCall = ViewBindings.findChildViewById(rootView, id);
      if (tvFreeCall == null) {
        break missingId;
      }
      id = R.id.tv_friends_time;
      TextView tvFriendsTime = ViewBindings.findChildViewById(rootView, id);
      if (tvFriendsTime == null) {
        break missingId;
      }
      id = R.id.tv_inputing;
      TextView tvInputing = ViewBindings.findChildViewById(rootView, id);
      if (tvInputing == null) {
        break missingId;
      }
      id = R.id.tv_translate;
      TextView tvTranslate = ViewBindings.findChildViewById(rootView, id);
      if (tvTranslate == null) {
        break missingId;
      }
      // Final lookup. If it succeeds, the block falls through to the return below; if not, the
      // error message names this id.
      id = R.id.video_call_limit_text;
      TextView videoCallLimitText = ViewBindings.findChildViewById(rootView, id);
      if (videoCallLimitText == null) {
        break missingId;
      }

      // Reached only when every lookup in the block has succeeded. The root is cast again here,
      // and since the same cast already passed at the assignment to view, it cannot fail at this
      // point. The argument order must match the constructor's parameter order exactly.
      return new FragmentChatBinding((ConstraintLayout) rootView, adminWhatsapp, age, ageLayout,
          back, bannerAdContainer, bar, btnCpName, chatCallTipsComp, chatLayout, chatLine, chatTag,
          chatTipRecyclerView, clSms, closeTip, cpZone, discountCl, discountImage, discountTv,
          divide, doubleLove, doubleLoveDays, editMsg, failTipTv, fansContnt, fansGroupChat,
          faqHideShow, faqTipRecyclerView, genderIv, getCoin, getLayout, getLayoutAll, getVip, gift,
          giftAnimationIv, icon, binding_includeAuthorLive, infoLayout, ivFreeArrowRight,
          ivGiftLucky, ivGiftMenuClose, ivMore, ivSmsClose, ivSmsHint, ivSmsQuestion,
          ivTranslateSwitch, ivVipFreeText, lavInputing, levelGroup, levelIv, levelIvOne, levelLl,
          levelTv, list, location, locationLayout, momentsListVs, msgTip, photo, replyHintCl,
          replyHintClose, replyHintTv, report, rvGiftMenu, rvMore, binding_sayHelloReplyInc, send,
          sendHintCl, sendHintClose, sendHintTv, binding_strategyReplyInc, tip, tipListCl, titleTop,
          tvGiftMenuTitle, tvSmsDesc, tvSmsSend, video, view, vsAllStationNotify, whatappAccount,
          whatappAccountLayout, whatappNeedCoin, whatsappLay, whatsappLl, authorName, devider,
          editLayout, editMsgRl, facebookChatFreetiptext, binding_layoutCallLimitTip,
          binding_layoutCallSwitch, binding_layoutChatDetailBottom, nickname, openProfile,
          replyHintLl, showNicknameRl, statusBar, thumb, translateLl, tvFreeCall, tvFriendsTime,
          tvInputing, tvTranslate, videoCallLimitText);
    }
    // Reached only through a break. id still holds the last id tried, which is the first one that
    // found nothing. Resources.getResourceName turns it into its package:type/entry name, so the
    // message shows a readable view id rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as an unchecked NullPointerException, so neither inflate nor bind
    // declares it and it reaches whichever caller inflated or bound the screen.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
