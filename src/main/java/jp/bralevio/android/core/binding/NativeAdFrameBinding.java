/*
 * Binds a native ad layout whose FrameLayout root holds a NativeAdView and MediaView from the
 * Google Mobile Ads SDK, two image views and three text views. inflate builds the tree from
 * LayoutRes.native_ad_frame and defers to bind. bind looks up the children by ID, but it takes the
 * root itself as the media container. When every lookup succeeds, it passes that root as both
 * rootView and the container. A missing child makes bind throw NullPointerException naming it.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class NativeAdFrameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView headlineText;

  @NonNull
  public final ImageView buttonMore;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final FrameLayout layoutBackground;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView callToActionText;

  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final MediaView mediaView;

  private NativeAdFrameBinding(@NonNull FrameLayout rootView, @NonNull TextView headlineText,
      @NonNull ImageView iconImage, @NonNull ImageView imageView,
      @NonNull FrameLayout mediaContainer, @NonNull TextView bodyText,
      @NonNull TextView callToActionText, @NonNull NativeAdView nativeAdView,
      @NonNull MediaView mediaView) {
    this.rootView = rootView;
    this.headlineText = headlineText;
    // buttonMore receives the view found under ad_image, and imageView the one under ad_icon.
    this.buttonMore = iconImage;
    this.imageView = imageView;
    // layoutBackground is the same object as rootView, so changes made through it affect the root
    // returned by getRoot.
    this.layoutBackground = mediaContainer;
    this.bodyText = bodyText;
    this.callToActionText = callToActionText;
    this.nativeAdView = nativeAdView;
    this.mediaView = mediaView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachToRoot stays false. A non-null parent is
    // needed when attachToParent is true.
    View root = inflater.inflate(LayoutRes.native_ad_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdFrameBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = ViewIds.ad_headline;
      TextView headlineText = (TextView) rootView.findViewById(id);
      if (headlineText == null) {
        break missingId;
      }

      // The media-container step involves no lookup and cannot break out of the block, so the
      // container is never the ID reported in the exception.
      id = ViewIds.ad_image;
      ImageView iconImage = (ImageView) rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.ad_icon;
      ImageView imageView = (ImageView) rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      // The root itself carries the media container's ID.
      FrameLayout mediaContainer = (FrameLayout) rootView;

      // The root has already been cast to FrameLayout above. A root of another type therefore
      // throws ClassCastException before ad_body or any later ID is checked.
      id = ViewIds.ad_body;
      TextView bodyText = (TextView) rootView.findViewById(id);
      if (bodyText == null) {
        break missingId;
      }

      id = ViewIds.ad_call_to_action;
      TextView callToActionText = (TextView) rootView.findViewById(id);
      if (callToActionText == null) {
        break missingId;
      }

      id = ViewIds.native_ad_frame_view;
      // The NativeAdView is looked up inside the root. It is a descendant of the frame here, not
      // the root itself.
      NativeAdView nativeAdView = (NativeAdView) rootView.findViewById(id);
      if (nativeAdView == null) {
        break missingId;
      }

      id = ViewIds.ad_media_view;
      MediaView mediaView = (MediaView) rootView.findViewById(id);
      if (mediaView == null) {
        break missingId;
      }

      // mediaContainer appears twice because the root doubles as the container. The constructor
      // stores it in both rootView and layoutBackground.
      return new NativeAdFrameBinding(mediaContainer, headlineText, iconImage, imageView,
          mediaContainer, bodyText, callToActionText, nativeAdView, mediaView);
    }
    // id holds the ID whose lookup failed. For example, if ad_media_view is absent, its
    // "package:type/entry" name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
