/*
 * Binds one post item layout. Inflate builds a fresh tree per call, and bind resolves sixteen
 * required views into final fields. These are five MaterialButtons, three ImageViews, two nested
 * ConstraintLayouts, four TextViews and two plain Views, plus the ConstraintLayout root. Callers
 * reach each child through its field instead of searching by id again. If any id is missing, bind
 * stops at the first absent one and throws a NullPointerException naming it, so a returned binding
 * always has every field non-null.
 */
package com.elvinix.partychat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.elvinix.partychat.R;

public final class ItemPostBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton buttonChat;

  @NonNull
  public final MaterialButton buttonDelete;

  @NonNull
  public final MaterialButton buttonReply;

  @NonNull
  public final MaterialButton buttonReplyInfo;

  @NonNull
  public final MaterialButton buttonReport;

  @NonNull
  public final ImageView imageAvatar;

  @NonNull
  public final ImageView imagePostingRemove;

  @NonNull
  public final ImageView imagePostingResend;

  @NonNull
  public final ConstraintLayout layoutContent;

  @NonNull
  public final ConstraintLayout layoutPostingFail;

  /**
   * Filled from the view whose id is R.id.status, not an id matching this field's name.
   */
  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textNickname;

  @NonNull
  public final TextView textPostText;

  @NonNull
  public final TextView textTime;

  @NonNull
  public final View viewItemDivider;

  @NonNull
  public final View viewPostingCover;

  /**
   * The parameter named status is what becomes textStatus; the argument order here must match the
   * order bind passes them in.
   */
  private ItemPostBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton buttonChat, @NonNull MaterialButton buttonDelete,
      @NonNull MaterialButton buttonReply, @NonNull MaterialButton buttonReplyInfo,
      @NonNull MaterialButton buttonReport, @NonNull ImageView imageAvatar,
      @NonNull ImageView imagePostingRemove, @NonNull ImageView imagePostingResend,
      @NonNull ConstraintLayout layoutContent, @NonNull ConstraintLayout layoutPostingFail,
      @NonNull TextView status, @NonNull TextView textNickname, @NonNull TextView textPostText,
      @NonNull TextView textTime, @NonNull View viewItemDivider, @NonNull View viewPostingCover) {
    this.rootView = rootView;
    this.buttonChat = buttonChat;
    this.buttonDelete = buttonDelete;
    this.buttonReply = buttonReply;
    this.buttonReplyInfo = buttonReplyInfo;
    this.buttonReport = buttonReport;
    this.imageAvatar = imageAvatar;
    this.imagePostingRemove = imagePostingRemove;
    this.imagePostingResend = imagePostingResend;
    this.layoutContent = layoutContent;
    this.layoutPostingFail = layoutPostingFail;
    // Maps the status parameter onto the textStatus field, the one place where a field name
    // differs from its lookup id.
    this.textStatus = status;
    this.textNickname = textNickname;
    this.textPostText = textPostText;
    this.textTime = textTime;
    this.viewItemDivider = viewItemDivider;
    this.viewPostingCover = viewPostingCover;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This is the only inflate offered, so callers always choose parent and attach. The parent, if
   * given, supplies layout params for the item root even when it is not attached.
   */
  @NonNull
  public static ItemPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the item root rather than the parent;
    // attaching is left to the optional addView below.
    View root = inflater.inflate(R.layout.my_item_post, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPostBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Sixteen lookups run in field order, each ending the block on null. For example, if both
    // buttonReply and textTime are absent, the exception names buttonReply, because it is checked
    // third and textTime fourteenth.
    missingId: {
      id = R.id.buttonChat;
      MaterialButton buttonChat = rootView.findViewById(id);
      if (buttonChat == null) {
        break missingId;
      }

      id = R.id.buttonDelete;
      MaterialButton buttonDelete = rootView.findViewById(id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.buttonReply;
      MaterialButton buttonReply = rootView.findViewById(id);
      if (buttonReply == null) {
        break missingId;
      }

      id = R.id.buttonReplyInfo;
      MaterialButton buttonReplyInfo = rootView.findViewById(id);
      if (buttonReplyInfo == null) {
        break missingId;
      }

      id = R.id.buttonReport;
      MaterialButton buttonReport = rootView.findViewById(id);
      if (buttonReport == null) {
        break missingId;
      }

      id = R.id.imageAvatar;
      ImageView imageAvatar = rootView.findViewById(id);
      if (imageAvatar == null) {
        break missingId;
      }

      id = R.id.imagePostingRemove;
      ImageView imagePostingRemove = rootView.findViewById(id);
      if (imagePostingRemove == null) {
        break missingId;
      }

      id = R.id.imagePostingResend;
      ImageView imagePostingResend = rootView.findViewById(id);
      if (imagePostingResend == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      ConstraintLayout layoutContent = rootView.findViewById(id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layoutPostingFail;
      ConstraintLayout layoutPostingFail = rootView.findViewById(id);
      if (layoutPostingFail == null) {
        break missingId;
      }

      // The lookup uses R.id.status, and its result is later stored in textStatus.
      id = R.id.status;
      TextView status = rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }

      id = R.id.textNickname;
      TextView textNickname = rootView.findViewById(id);
      if (textNickname == null) {
        break missingId;
      }

      id = R.id.textPostText;
      TextView textPostText = rootView.findViewById(id);
      if (textPostText == null) {
        break missingId;
      }

      id = R.id.textTime;
      TextView textTime = rootView.findViewById(id);
      if (textTime == null) {
        break missingId;
      }

      id = R.id.viewItemDivider;
      // Typed as plain View, so any widget class in the layout satisfies this lookup as long as
      // the id exists.
      View viewItemDivider = rootView.findViewById(id);
      if (viewItemDivider == null) {
        break missingId;
      }

      id = R.id.viewPostingCover;
      View viewPostingCover = rootView.findViewById(id);
      if (viewPostingCover == null) {
        break missingId;
      }

      // The root cast needs the item layout's top view to be a ConstraintLayout; otherwise a
      // ClassCastException is thrown after all sixteen lookups succeed.
      return new ItemPostBinding((ConstraintLayout) rootView, buttonChat, buttonDelete, buttonReply,
          buttonReplyInfo, buttonReport, imageAvatar, imagePostingRemove, imagePostingResend,
          layoutContent, layoutPostingFail, status, textNickname, textPostText, textTime,
          viewItemDivider, viewPostingCover);
    }
    // Reached only via break, with id set to the failed lookup; getResourceName gives the readable
    // id name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
