/*
 * Binds twelve required child views of the row layout to public final fields. inflate creates the
 * layout and delegates to bind, which checks each child in turn and throws on the first one
 * absent. Only a complete set of views reaches the private constructor.
 */
package lover.heart.date.sweet.sweetdate.databinding;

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

import com.example.config.view.RoundImageView;

import lover.heart.date.sweet.sweetdate.R;

/**
 * ViewBinding for the {@code item_profile_setting} layout.
 */
public final class ItemProfileSettingBinding implements ViewBinding {
    /**
     * Root view of the binding.
     */
    @NonNull
    private final ConstraintLayout rootView;
  
    @NonNull
    public final ConstraintLayout contentCl;
  
    @NonNull
    public final TextView desc;
  
    @NonNull
    public final ImageView icon;
  
    @NonNull
    public final View iconHint;
  
    @NonNull
    public final ConstraintLayout icons;
  
    /**
     * img1 to img3 are three separate RoundImageView children, and bind looks up and checks each
     * one on its own.
     */
    @NonNull
    public final RoundImageView img1;
  
    @NonNull
    public final RoundImageView img2;
  
    @NonNull
    public final RoundImageView img3;
  
    @NonNull
    public final TextView num;
  
    @NonNull
    public final View passHint;
  
    @NonNull
    public final ImageView rightArrow;
  
    @NonNull
    public final TextView title;
  
    private ItemProfileSettingBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentCl, @NonNull TextView desc, @NonNull ImageView icon,
            @NonNull View iconHint, @NonNull ConstraintLayout icons, @NonNull RoundImageView img1,
            @NonNull RoundImageView img2, @NonNull RoundImageView img3, @NonNull TextView num,
            @NonNull View passHint, @NonNull ImageView rightArrow, @NonNull TextView title) {
      this.rootView = rootView;
      this.contentCl = contentCl;
      this.desc = desc;
      this.icon = icon;
      this.iconHint = iconHint;
      this.icons = icons;
      this.img1 = img1;
      this.img2 = img2;
      this.img3 = img3;
      this.num = num;
      this.passHint = passHint;
      this.rightArrow = rightArrow;
      this.title = title;
    }
  
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
      return rootView;
    }
  
    @NonNull
    public static ItemProfileSettingBinding inflate(@NonNull LayoutInflater inflater) {
      // Convenience form with no parent: the row is inflated detached and without container layout
      // parameters.
      return inflate(inflater, null, false);
    }
  
    @NonNull
    public static ItemProfileSettingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot stays false so the inflater returns the row's own ConstraintLayout. Passing
      // parent still lets the inflater build the root's layout parameters for that container.
      View root = inflater.inflate(R.layout.item_profile_setting, parent, false);
      // Attaching by hand afterwards keeps bind working on the row root. A null parent with
      // attachToParent true would fail on addView.
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }
  
    @NonNull
    public static ItemProfileSettingBinding bind(@NonNull View rootView) {
      // Set before each lookup so the error path can report which view was missing.
      int id;
      // Breaking out of this block is the only way to reach the exception; the normal path returns
      // from inside it.
      missingId: {
        // Checks run in the order of the constructor arguments. For a layout lacking only img2 and
        // title, content_cl through img1 succeed and the message names img2.
        id = R.id.content_cl;
        ConstraintLayout contentCl = ViewBindings.findChildViewById(rootView, id);
        if (contentCl == null) {
          break missingId;
        }
  
        id = R.id.desc;
        TextView desc = ViewBindings.findChildViewById(rootView, id);
        if (desc == null) {
          break missingId;
        }
  
        id = R.id.icon;
        ImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon == null) {
          break missingId;
        }
  
        id = R.id.icon_hint;
        View iconHint = ViewBindings.findChildViewById(rootView, id);
        if (iconHint == null) {
          break missingId;
        }
  
        id = R.id.icons;
        ConstraintLayout icons = ViewBindings.findChildViewById(rootView, id);
        if (icons == null) {
          break missingId;
        }
  
        id = R.id.img1;
        RoundImageView img1 = ViewBindings.findChildViewById(rootView, id);
        if (img1 == null) {
          break missingId;
        }
  
        id = R.id.img2;
        RoundImageView img2 = ViewBindings.findChildViewById(rootView, id);
        if (img2 == null) {
          break missingId;
        }
  
        id = R.id.img3;
        RoundImageView img3 = ViewBindings.findChildViewById(rootView, id);
        if (img3 == null) {
          break missingId;
        }
  
        id = R.id.num;
        TextView num = ViewBindings.findChildViewById(rootView, id);
        if (num == null) {
          break missingId;
        }
  
        id = R.id.pass_hint;
        View passHint = ViewBindings.findChildViewById(rootView, id);
        if (passHint == null) {
          break missingId;
        }
  
        id = R.id.right_arrow;
        ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
        if (rightArrow == null) {
          break missingId;
        }
  
        id = R.id.title;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title == null) {
          break missingId;
        }
  
        // rootView must itself be the ConstraintLayout root; otherwise this cast throws before any
        // binding is returned.
        return new ItemProfileSettingBinding((ConstraintLayout) rootView, contentCl, desc, icon,
            iconHint, icons, img1, img2, img3, num, passHint, rightArrow, title);
      }
      // Resolves the failing ID to its full resource name, so the message shows a layout name
      // rather than a raw number.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
  }
