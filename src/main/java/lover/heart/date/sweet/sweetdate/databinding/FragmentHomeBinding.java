/*
 * Holds typed references to the views of the fragment_home layout so callers avoid repeated
 * lookups. inflate builds the layout and hands its root to bind. bind finds each required child by
 * ID in a fixed order and either returns a fully populated binding or throws, naming the first ID
 * it could not find. All fields are final and set once in the private constructor, so a binding
 * can only come from bind.
 */
package lover.heart.date.sweet.sweetdate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.example.config.view.NoScrollViewPager;
import com.example.config.view.RechargeImageButtonNew;

import lover.heart.date.sweet.sweetdate.R;
import lover.heart.date.sweet.sweetdate.view.widget.tab.LoveBottomTab;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Outer RelativeLayout of the inflated layout, exposed only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout appNotifyCl;

  @NonNull
  public final ViewStub bindPhoneVs;

  @NonNull
  public final ImageView feedbackIv;

  @NonNull
  public final LottieAnimationView guideAnimation;

  @NonNull
  public final ConstraintLayout guideLayout;

  @NonNull
  public final View line;

  @NonNull
  public final LoveBottomTab loveBar;

  @NonNull
  public final AppCompatImageView notifyCloseIv;

  @NonNull
  public final TextView notifyContent;

  @NonNull
  public final RechargeImageButtonNew rechargeCoin;

  @NonNull
  public final TextView rightTv;

  @NonNull
  public final View serviceNotificationBg;

  @NonNull
  public final AppCompatImageView tipsIv;

  @NonNull
  public final ImageView treasureIv;

  @NonNull
  public final NoScrollViewPager viewpager;

  /**
   * Private, so within this class every instance passes through bind's null checks; the arguments
   * come in the same order as the fields and lookups.
   */
  private FragmentHomeBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout appNotifyCl, @NonNull ViewStub bindPhoneVs,
      @NonNull ImageView feedbackIv, @NonNull LottieAnimationView guideAnimation,
      @NonNull ConstraintLayout guideLayout, @NonNull View line, @NonNull LoveBottomTab loveBar,
      @NonNull AppCompatImageView notifyCloseIv, @NonNull TextView notifyContent,
      @NonNull RechargeImageButtonNew rechargeCoin, @NonNull TextView rightTv,
      @NonNull View serviceNotificationBg, @NonNull AppCompatImageView tipsIv,
      @NonNull ImageView treasureIv, @NonNull NoScrollViewPager viewpager) {
    this.rootView = rootView;
    this.appNotifyCl = appNotifyCl;
    this.bindPhoneVs = bindPhoneVs;
    this.feedbackIv = feedbackIv;
    this.guideAnimation = guideAnimation;
    this.guideLayout = guideLayout;
    this.line = line;
    this.loveBar = loveBar;
    this.notifyCloseIv = notifyCloseIv;
    this.notifyContent = notifyContent;
    this.rechargeCoin = rechargeCoin;
    this.rightTv = rightTv;
    this.serviceNotificationBg = serviceNotificationBg;
    this.tipsIv = tipsIv;
    this.treasureIv = treasureIv;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root.
    // Attaching is left to the next step, so the inflater returns the layout's own root rather
    // than the parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID here before searching, so after a break it still names the view
    // that was not found.
    int id;
    // This is a labeled block: any failed lookup breaks out to the error path below and skips the
    // constructor call.
    missingId: {
      // Lookups run in field order and stop at the first miss. If both app_notify_cl and line were
      // absent, the exception would name app_notify_cl.
      id = R.id.app_notify_cl;
      ConstraintLayout appNotifyCl = ViewBindings.findChildViewById(rootView, id);
      if (appNotifyCl == null) {
        break missingId;
      }

      id = R.id.bind_phone_vs;
      ViewStub bindPhoneVs = ViewBindings.findChildViewById(rootView, id);
      if (bindPhoneVs == null) {
        break missingId;
      }

      id = R.id.feedback_iv;
      ImageView feedbackIv = ViewBindings.findChildViewById(rootView, id);
      if (feedbackIv == null) {
        break missingId;
      }

      id = R.id.guide_animation;
      LottieAnimationView guideAnimation = ViewBindings.findChildViewById(rootView, id);
      if (guideAnimation == null) {
        break missingId;
      }

      id = R.id.guide_layout;
      ConstraintLayout guideLayout = ViewBindings.findChildViewById(rootView, id);
      if (guideLayout == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.love_bar;
      LoveBottomTab loveBar = ViewBindings.findChildViewById(rootView, id);
      if (loveBar == null) {
        break missingId;
      }

      id = R.id.notify_close_iv;
      AppCompatImageView notifyCloseIv = ViewBindings.findChildViewById(rootView, id);
      if (notifyCloseIv == null) {
        break missingId;
      }

      id = R.id.notify_content;
      TextView notifyContent = ViewBindings.findChildViewById(rootView, id);
      if (notifyContent == null) {
        break missingId;
      }

      id = R.id.recharge_coin;
      RechargeImageButtonNew rechargeCoin = ViewBindings.findChildViewById(rootView, id);
      if (rechargeCoin == null) {
        break missingId;
      }

      id = R.id.right_tv;
      TextView rightTv = ViewBindings.findChildViewById(rootView, id);
      if (rightTv == null) {
        break missingId;
      }

      id = R.id.service_notification_bg;
      View serviceNotificationBg = ViewBindings.findChildViewById(rootView, id);
      if (serviceNotificationBg == null) {
        break missingId;
      }

      id = R.id.tips_iv;
      AppCompatImageView tipsIv = ViewBindings.findChildViewById(rootView, id);
      if (tipsIv == null) {
        break missingId;
      }

      id = R.id.treasure_iv;
      ImageView treasureIv = ViewBindings.findChildViewById(rootView, id);
      if (treasureIv == null) {
        break missingId;
      }

      id = R.id.viewpager;
      NoScrollViewPager viewpager = ViewBindings.findChildViewById(rootView, id);
      if (viewpager == null) {
        break missingId;
      }

      // The cast assumes the view passed to bind is the layout's RelativeLayout root; any other
      // type fails here with a ClassCastException.
      return new FragmentHomeBinding((RelativeLayout) rootView, appNotifyCl, bindPhoneVs, feedbackIv,
          guideAnimation, guideLayout, line, loveBar, notifyCloseIv, notifyContent, rechargeCoin,
          rightTv, serviceNotificationBg, tipsIv, treasureIv, viewpager);
    }
    // getResourceName turns the numeric ID into its package:type/name resource name, which makes
    // the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
