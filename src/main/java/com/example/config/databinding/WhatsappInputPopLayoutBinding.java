/*
 * Gives typed access to the whatsapp_input_pop_layout views: an AutoCompleteTextView and five text
 * views under a ConstraintLayout root. Callers inflate through inflate, which delegates to bind,
 * or they bind an existing tree directly. bind resolves the six children in the order the fields
 * are declared and throws a NullPointerException for the first one that is absent. A returned
 * binding therefore always holds every view.
 */
package com.example.config.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.config.R;

public final class WhatsappInputPopLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutoCompleteTextView etWhatsappAccount;

  @NonNull
  public final TextView phoneError;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final AppCompatTextView tvSubmit;

  /**
   * Called only from bind, after each argument has been checked to be non-null.
   */
  private WhatsappInputPopLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoCompleteTextView etWhatsappAccount, @NonNull TextView phoneError,
      @NonNull AppCompatTextView title, @NonNull AppCompatTextView tvCancel,
      @NonNull TextView tvContent, @NonNull AppCompatTextView tvSubmit) {
    this.rootView = rootView;
    this.etWhatsappAccount = etWhatsappAccount;
    this.phoneError = phoneError;
    this.title = title;
    this.tvCancel = tvCancel;
    this.tvContent = tvContent;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WhatsappInputPopLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the root stays detached and gets no parent-based
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WhatsappInputPopLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root that bind expects.
    // Attaching is done by hand below and fails with a NullPointerException if attachToParent is
    // true but parent is null.
    View root = inflater.inflate(R.layout.whatsapp_input_pop_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhatsappInputPopLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If several views are missing, only the first one in this order is reported, because the
      // first break leaves the block.
      id = R.id.et_whatsapp_account;
      AutoCompleteTextView etWhatsappAccount = ViewBindings.findChildViewById(rootView, id);
      if (etWhatsappAccount == null) {
        break missingId;
      }

      id = R.id.phone_error;
      TextView phoneError = ViewBindings.findChildViewById(rootView, id);
      if (phoneError == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      AppCompatTextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      AppCompatTextView tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      return new WhatsappInputPopLayoutBinding((ConstraintLayout) rootView, etWhatsappAccount,
          phoneError, title, tvCancel, tvContent, tvSubmit);
    }
    // Runs only after a break. For example, if tv_cancel is absent, id holds R.id.tv_cancel and
    // the message ends with its :id/tv_cancel entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
