/*
 * Binds a list-style row under a ConstraintLayout root: a main icon, a badge image, a label and a
 * divider. bind checks ResourceIdBlockS.icon, badge, itemLabel and itemDivider in that order and
 * builds the binding only when all four are found. Otherwise it throws a NullPointerException that
 * names the id of the first gap. inflate creates the tree from LayoutRes.imageTextView, optionally
 * adds it to a parent and passes it to bind.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIdBlockS;

/**
 * 画像とテキストの表示ビューのバインディングクラス
 * アイコン画像とテキストラベルを含む表示要素を作成する
 */
public final class ImageTextViewBinding implements ViewBinding {
    /**
     * All five references are final and set once in the constructor, so an instance describes one
     * inflated tree and is never pointed at another.
     */
    @NonNull private final ConstraintLayout root;
    /** メインアイコン画像 */
    @NonNull public final ImageView icon;
    /** バッジアイコン画像 */
    @NonNull public final ImageView badge;
    /** ラベルテキスト */
    @NonNull public final TextView label;
    /** アイテム区切り線 */
    @NonNull public final View divider;

    /**
     * ImageTextViewBindingのコンストラクタ
     * 
     * @param root ルートレイアウト
     * @param icon メインアイコン画像
     * @param badge バッジアイコン画像
     * @param label ラベルテキスト
     * @param divider アイテム区切り線
     */
    private ImageTextViewBinding(@NonNull ConstraintLayout root, @NonNull ImageView icon,
            @NonNull ImageView badge, @NonNull TextView label, @NonNull View divider) {
        this.root = root;
        this.icon = icon;
        this.badge = badge;
        this.label = label;
        this.divider = divider;
    }

    /**
     * 指定されたビューからImageTextViewBindingを作成する
     * 
     * @param rootView ルートビュー
     * @return 作成されたImageTextViewBinding
     * @throws NullPointerException 必要なビューが見つからない場合
     */
    @NonNull
    public static ImageTextViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ResourceIdBlockS.icon;
            ImageView icon = rootView.findViewById(id);
            if (icon != null) {
                id = ResourceIdBlockS.badge;
                ImageView badge = rootView.findViewById(id);
                if (badge != null) {
                    // The label comes from ResourceIdBlockS.itemLabel and the divider from
                    // ResourceIdBlockS.itemDivider. These are not the plain label or divider ids
                    // that other layouts here look up.
                    id = ResourceIdBlockS.itemLabel;
                    TextView label = rootView.findViewById(id);
                    if (label != null) {
                        id = ResourceIdBlockS.itemDivider;
                        // The divider is typed as View, so the check only requires some view with
                        // that id to exist.
                        View divider = rootView.findViewById(id);
                        if (divider != null) {
                            return new ImageTextViewBinding((ConstraintLayout) rootView, icon, badge, label, divider);
                        }
                    }
                }
            }
            break missingId;
        }
        // For example, icon and badge present but no label leaves id at
        // ResourceIdBlockS.itemLabel, and getResourceName turns it into the full resource name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * レイアウトをインフレートしてImageTextViewBindingを作成する
     * 
     * @param inflater レイアウトインフレーター
     * @param parent 親ビューグループ
     * @param attachToParent 親に追加するかどうか
     * @return 作成されたImageTextViewBinding
     */
    @NonNull
    public static ImageTextViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.imageTextView, parent, false);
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
