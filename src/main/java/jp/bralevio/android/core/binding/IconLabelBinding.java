/*
 * Gives typed access to an image and a text label under a ConstraintLayout root. bind looks up
 * ResourceIdBlockS.labelIcon and then ResourceIdBlockS.label; it returns a binding when both exist
 * and otherwise throws a NullPointerException that names the first missing resource. inflate
 * builds the tree from LayoutRes.iconLabel, optionally attaches it to a parent and runs bind on
 * it.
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
 * アイコンとラベルのペアを表示するためのバインディングクラス
 */
public final class IconLabelBinding implements ViewBinding {
    @NonNull private final ConstraintLayout root;
    /** アイコン画像を表示するImageView */
    @NonNull public final ImageView imageThumbnail;
    /** ラベルテキストを表示するTextView */
    @NonNull public final TextView label;

    /**
     * IconLabelBindingのコンストラクタ
     * 
     * @param root ルートレイアウト
     * @param icon アイコンを表示するImageView
     * @param label ラベルを表示するTextView
     */
    private IconLabelBinding(@NonNull ConstraintLayout root, @NonNull ImageView icon, @NonNull TextView label) {
        this.root = root;
        // The icon parameter, found under labelIcon, is stored in the field imageThumbnail.
        this.imageThumbnail = icon;
        this.label = label;
    }

    /**
     * 指定されたビューからIconLabelBindingインスタンスを作成する
     * 
     * @param rootView バインディング対象のルートビュー
     * @return 新しく作成されたIconLabelBindingインスタンス
     * @throws NullPointerException 必要なビューが見つからない場合
     */
    @NonNull
    public static IconLabelBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so on failure it still holds the id that returned
        // null.
        int id;
        missingId: {
            id = ResourceIdBlockS.labelIcon;
            ImageView icon = rootView.findViewById(id);
            if (icon != null) {
                id = ResourceIdBlockS.label;
                TextView label = rootView.findViewById(id);
                if (label != null) {
                    return new IconLabelBinding((ConstraintLayout) rootView, icon, label);
                }
            }
            // Only a null lookup leads here. For example, a layout with the icon but no label
            // leaves id at ResourceIdBlockS.label.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * レイアウトをインフレートしてIconLabelBindingインスタンスを作成する
     * 
     * @param inflater ビューをインフレートするためのLayoutInflater
     * @param parent インフレートするビューの親ビューグループ
     * @param attachToParent インフレートしたビューを親ビューグループに追加するかどうか
     * @return 新しく作成されたIconLabelBindingインスタンス
     */
    @NonNull
    public static IconLabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With attachToRoot false the inflater returns the inflated root itself rather than the
        // parent, which is the view bind expects to receive.
        View root = inflater.inflate(LayoutRes.iconLabel, parent, false);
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
