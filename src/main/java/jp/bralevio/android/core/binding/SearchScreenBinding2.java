/*
 * Binds the search screen layout. inflate builds it, and bind resolves twelve required children in
 * a fixed order, one of them an included section that it wraps with RecyclerBinding.bind. The
 * constructor maps its parameters by position onto public final fields whose names often differ
 * from the lookup ids. The first missing view aborts bind, and its resource name goes into the
 * exception.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class SearchScreenBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final MaterialButton buttonPost;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final View dividerView;

  @NonNull
  public final EditText editPost;

  @NonNull
  public final ImageView imageAvatar;

  @NonNull
  public final RecyclerBinding layoutCreateImage;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final ScrollView contentScroll;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final MaterialButton textReply;

  /**
   * Position matters here: primaryButton becomes buttonPost, searchField becomes editPost,
   * clearIcon becomes imageAvatar, listHeader becomes layoutCreateImage and secondaryButton
   * becomes textReply. Swapping two arguments of the same type in bind would bind the wrong view
   * without any error.
   */
  private SearchScreenBinding2(@NonNull ConstraintLayout rootView,
      @NonNull ImageView avatarImage, @NonNull MaterialButton primaryButton,
      @NonNull ImageView iconImage, @NonNull ImageView thumbnailImage, @NonNull View dividerView,
      @NonNull EditText searchField, @NonNull ImageView clearIcon,
      @NonNull RecyclerBinding listHeader, @NonNull RecyclerView itemList,
      @NonNull ScrollView contentScroll, @NonNull TextView emptyText,
      @NonNull MaterialButton secondaryButton) {
    this.rootView = rootView;
    this.avatarImage = avatarImage;
    this.buttonPost = primaryButton;
    this.iconImage = iconImage;
    this.thumbnailImage = thumbnailImage;
    this.dividerView = dividerView;
    this.editPost = searchField;
    this.imageAvatar = clearIcon;
    this.layoutCreateImage = listHeader;
    this.itemList = itemList;
    this.contentScroll = contentScroll;
    this.emptyText = emptyText;
    this.textReply = secondaryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchScreenBinding2 inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and returns the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchScreenBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Handing over parent only shapes the root's layout params; attaching is left to the check
    // below.
    View root = inflater.inflate(LayoutRes.searchScreen2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchScreenBinding2 bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = ViewIds.avatarImage;
      ImageView avatarImage = rootView.findViewById(id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ViewIds.primaryButton;
      // MaterialButton comes from the Material Components library, so a view of another class
      // under this id throws ClassCastException on this assignment.
      MaterialButton primaryButton = rootView.findViewById(id);
      if (primaryButton == null) {
        break missingId;
      }

      id = ViewIds.iconImage;
      ImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.thumbnailImage;
      ImageView thumbnailImage = rootView.findViewById(id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = ViewIds.dividerView;
      View dividerView = rootView.findViewById(id);
      if (dividerView == null) {
        break missingId;
      }

      id = ViewIds.searchField;
      EditText searchField = rootView.findViewById(id);
      if (searchField == null) {
        break missingId;
      }

      // Looked up by the shared mainImage id and held as clearIcon, then stored in the imageAvatar
      // field.
      id = ViewIds.mainImage;
      ImageView clearIcon = rootView.findViewById(id);
      if (clearIcon == null) {
        break missingId;
      }

      id = ViewIds.listHeader;
      // Fetched as a plain View so that RecyclerBinding can find its inner RecyclerView by
      // ViewIds.recyclerList and cast its root to ConstraintLayout.
      View listHeader = rootView.findViewById(id);
      if (listHeader == null) {
        break missingId;
      }
      // If the include lacks its list, this call throws naming the ViewIds.recyclerList resource,
      // before the four lookups after it run.
      RecyclerBinding binding_listHeader = RecyclerBinding.bind(listHeader);

      id = ViewIds.itemList;
      // itemList is a separate RecyclerView from the one inside the include, and both are
      // required.
      RecyclerView itemList = rootView.findViewById(id);
      if (itemList == null) {
        break missingId;
      }

      id = ViewIds.contentScroll;
      ScrollView contentScroll = rootView.findViewById(id);
      if (contentScroll == null) {
        break missingId;
      }

      id = ViewIds.emptyText;
      TextView emptyText = rootView.findViewById(id);
      if (emptyText == null) {
        break missingId;
      }

      id = ViewIds.secondaryButton;
      MaterialButton secondaryButton = rootView.findViewById(id);
      if (secondaryButton == null) {
        break missingId;
      }

      return new SearchScreenBinding2((ConstraintLayout) rootView, avatarImage, primaryButton,
          iconImage, thumbnailImage, dividerView, searchField, clearIcon, binding_listHeader,
          itemList, contentScroll, emptyText, secondaryButton);
    }
    // When emptyText is missing, for example, id is ViewIds.emptyText at the break, and its entry
    // name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
