/*
 * Gives typed access to the native_ad_linear layout: a LinearLayout root holding a NativeAdView
 * and MediaView from the Google Mobile Ads SDK, a FrameLayout media container, an icon and three
 * text views. inflate builds the tree and delegates to bind. bind resolves all seven children by
 * ID and constructs the instance only if each is found. Otherwise it throws NullPointerException
 * naming the first absent ID.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class NativeAdLinearBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView headlineText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final FrameLayout layoutFiveAd;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView callToActionText;

  @NonNull
  public final NativeAdView viewAdMobNativeAd;

  @NonNull
  public final MediaView mediaView;

  private NativeAdLinearBinding(@NonNull LinearLayout rootView, @NonNull TextView headlineText,
      @NonNull ImageView iconImage, @NonNull FrameLayout mediaContainer,
      @NonNull TextView bodyText, @NonNull TextView callToActionText,
      @NonNull NativeAdView nativeAdView, @NonNull MediaView mediaView) {
    this.rootView = rootView;
    this.headlineText = headlineText;
    this.iconImage = iconImage;
    // layoutFiveAd receives the FrameLayout found under ad_media_container, and viewAdMobNativeAd
    // below receives the view under native_ad_view.
    this.layoutFiveAd = mediaContainer;
    this.bodyText = bodyText;
    this.callToActionText = callToActionText;
    this.viewAdMobNativeAd = nativeAdView;
    this.mediaView = mediaView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeAdLinearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and attaching is a separate step. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(LayoutRes.native_ad_linear, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeAdLinearBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = ViewIds.ad_headline;
      TextView headlineText = (TextView) rootView.findViewById(id);
      if (headlineText == null) {
        break missingId;
      }

      id = ViewIds.ad_icon;
      ImageView iconImage = (ImageView) rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      // Unlike the frame variant in NativeAdFrameBinding, the media container here is a separate
      // child found by ID. If it is missing, ad_media_container is the ID reported.
      id = ViewIds.ad_media_container;
      FrameLayout mediaContainer = (FrameLayout) rootView.findViewById(id);
      if (mediaContainer == null) {
        break missingId;
      }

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

      id = ViewIds.native_ad_view;
      // The cast throws ClassCastException if the view under native_ad_view is not a NativeAdView.
      NativeAdView nativeAdView = (NativeAdView) rootView.findViewById(id);
      if (nativeAdView == null) {
        break missingId;
      }

      id = ViewIds.ad_media_view;
      MediaView mediaView = (MediaView) rootView.findViewById(id);
      if (mediaView == null) {
        break missingId;
      }

      // The LinearLayout cast of the root runs only after all seven lookups succeed.
      return new NativeAdLinearBinding((LinearLayout) rootView, headlineText, iconImage,
          mediaContainer, bodyText, callToActionText, nativeAdView, mediaView);
    }
    // id is the ID assigned just before the failing lookup. Its full resource name is appended to
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
