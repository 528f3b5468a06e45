/*
 * Binds an item layout rooted in a ConstraintLayout with an image, a badge image, a caption and a
 * ProgressBar. bind checks the image, badge, caption and progress ids in that order and also
 * exposes the root a second time as container. It returns a binding only when every lookup
 * succeeds and otherwise throws a NullPointerException naming the missing id. inflate builds the
 * tree from LayoutRes.progressItem and hands it to bind.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIdBlockS;

/**
 * 進捗状況表示アイテムのバインディング
 * 画像、プログレスバー、キャプションを表示する
 */
public final class ProgressItemBinding implements ViewBinding {
    /**
     * root and container refer to the same ConstraintLayout object, so changes made through either
     * field act on one view.
     */
    @NonNull private final ConstraintLayout root;
    /** 画像 */
    @NonNull public final ImageView imageView;
    /** バッジ表示 */
    @NonNull public final ImageView mediaIcon;
    /** コンテナレイアウト（rootと同じ） */
    @NonNull public final ConstraintLayout container;
    /** キャプションテキスト */
    @NonNull public final TextView mediaText;
    /** 進捗バー */
    @NonNull public final ProgressBar sendingProgressbar;

    /**
     * ProgressItemBindingのコンストラクタ
     * 
     * @param root ルートレイアウト
     * @param image 画像
     * @param badge バッジ表示
     * @param container コンテナレイアウト
     * @param caption キャプションテキスト
     * @param progress 進捗バー
     */
    private ProgressItemBinding(@NonNull ConstraintLayout root, @NonNull ImageView image, @NonNull ImageView badge,
            @NonNull ConstraintLayout container, @NonNull TextView caption, @NonNull ProgressBar progress) {
        this.root = root;
        this.imageView = image;
        this.mediaIcon = badge;
        // container receives the value bind took by casting rootView, not from a child lookup.
        this.container = container;
        this.mediaText = caption;
        this.sendingProgressbar = progress;
    }

    /**
     * 指定されたビューからProgressItemBindingを作成する
     * 
     * @param rootView ルートビュー
     * @return 作成されたProgressItemBinding
     * @throws NullPointerException 必要なビューが見つからない場合
     */
    @NonNull
    public static ProgressItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ResourceIdBlockS.progressImage;
            ImageView image = rootView.findViewById(id);
            if (image != null) {
                id = ResourceIdBlockS.progressBadge;
                ImageView badge = rootView.findViewById(id);
                if (badge != null) {
                    // No id lookup here: the container is the root view itself, cast to
                    // ConstraintLayout. id is not updated, and a wrong root type fails with
                    // ClassCastException instead of the missing-view message.
                    ConstraintLayout container = (ConstraintLayout) rootView;
                    id = ResourceIdBlockS.caption;
                    TextView caption = rootView.findViewById(id);
                    if (caption != null) {
                        // The assignment casts the generic findViewById result to ProgressBar, so
                        // a view of a different class under this id raises ClassCastException
                        // rather than the missing-view message.
                        id = ResourceIdBlockS.progress;
                        ProgressBar progress = rootView.findViewById(id);
                        if (progress != null) {
                            return new ProgressItemBinding((ConstraintLayout) rootView, image, badge, container, caption, progress);
                        }
                    }
                }
            }
            break missingId;
        }
        // Worked case: image present and badge absent leaves id at ResourceIdBlockS.progressBadge,
        // which getResourceName expands for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * レイアウトをインフレートしてProgressItemBindingを作成する
     * 
     * @param inflater レイアウトインフレーター
     * @param parent 親ビューグループ
     * @param attachToParent 親に追加するかどうか
     * @return 作成されたProgressItemBinding
     */
    @NonNull
    public static ProgressItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.progressItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * ルートレイアウトを取得する
     * 
     * @return ルートレイアウト
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
