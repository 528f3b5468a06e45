/*
 * Binds a ConstraintLayout-rooted layout containing an AndroidX Toolbar and a
 * LollipopFixedWebView. One inflate overload forwards with no parent. The other builds the tree
 * from LayoutRes.layoutWebViewToolbar, optionally attaches it, and calls bind. bind looks up the
 * toolbar first and the web view second, and throws a NullPointerException naming the first id it
 * cannot find.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;
import jp.bralevio.common.web.LollipopFixedWebView;

public final class WebViewToolbarBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final LollipopFixedWebView webView;

    private WebViewToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar toolbar,
        @NonNull LollipopFixedWebView webView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WebViewToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attach set to false, the root is returned detached, and no layout
        // params are built from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebViewToolbarBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, the parent must be non-null, since addView is called on it
        // after inflation.
        View root = inflater.inflate(LayoutRes.layoutWebViewToolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebViewToolbarBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            id = ViewIds.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            id = ViewIds.webView;
            // The found view is assigned to the LollipopFixedWebView type, so a view of another
            // class under this id causes a ClassCastException rather than the missing-id error.
            LollipopFixedWebView webView = rootView.findViewById(id);
            if (webView == null) {
                break missingId;
            }

            return new WebViewToolbarBinding((ConstraintLayout) rootView, toolbar, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
