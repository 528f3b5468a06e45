/*
 * Binds the LayoutRes.layoutProgress layout, whose root is a RelativeLayout, exposing a nested
 * RelativeLayout, a message TextView, an ImageView and a ProgressBar. Both inflate overloads
 * inflate the tree and hand it to bind, which finds the four children by ViewIds constants and
 * builds the binding, or throws a NullPointerException naming the first id not found.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ViewIds;

public final class ProgressBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    /**
     * Holds the nested RelativeLayout found under progressContent, distinct from the root; the
     * constructor names it content.
     */
    @NonNull
    public final RelativeLayout countDownLayout;

    @NonNull
    public final TextView message;

    /**
     * Found under progressIcon; progressBar is found under the progressBar id.
     */
    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ProgressBar progressBar;

    private ProgressBinding(@NonNull RelativeLayout root, @NonNull RelativeLayout content,
            @NonNull TextView message, @NonNull ImageView icon, @NonNull ProgressBar progress) {
        this.root = root;
        this.countDownLayout = content;
        this.message = message;
        this.imageView = icon;
        this.progressBar = progress;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static ProgressBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent and false return a detached root without parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressBinding inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent serves only for layout params; attaching is done by addView when requested.
        View root = inflater.inflate(LayoutRes.layoutProgress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run progressContent, progressMessage, progressIcon, progressBar, and id holds
        // the current one, so after a break it names the first missing view; e.g. if progressIcon
        // is absent, progressBar is never searched.
        missingId: {
            id = ViewIds.progressContent;
            RelativeLayout content = rootView.findViewById(id);
            if (content == null) {
                break missingId;
            }

            id = ViewIds.progressMessage;
            TextView message = rootView.findViewById(id);
            if (message == null) {
                break missingId;
            }

            id = ViewIds.progressIcon;
            ImageView icon = rootView.findViewById(id);
            if (icon == null) {
                break missingId;
            }

            id = ViewIds.progressBar;
            ProgressBar progress = rootView.findViewById(id);
            if (progress == null) {
                break missingId;
            }

            // Throws ClassCastException unless rootView is a RelativeLayout.
            return new ProgressBinding((RelativeLayout) rootView, content, message, icon, progress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
