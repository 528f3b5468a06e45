/*
 * Binds two text views under a RelativeLayout root. bind resolves ResourceIdBlockS.label, then
 * ResourceIdBlockS.subtitle, and either returns a binding or throws, naming the first id not
 * found. inflate builds from LayoutRes.relativeText, optionally attaches to a parent and calls
 * bind.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIdBlockS;

/**
 * RelativeLayout上のテキストのバインディング
 * タイトルとサブタイトルを表示する
 */
public final class RelativeTextBinding implements ViewBinding {
    /**
     * Typed as RelativeLayout, so getRoot returns that type and bind casts the root to it.
     */
    @NonNull private final RelativeLayout root;
    /** タイトルテキスト */
    @NonNull public final TextView textTag;
    /** サブタイトルテキスト */
    @NonNull public final TextView textCount;

    /**
     * RelativeTextBindingのコンストラクタ
     * 
     * @param root ルートレイアウト
     * @param title タイトルテキスト
     * @param subtitle サブタイトルテキスト
     */
    private RelativeTextBinding(@NonNull RelativeLayout root, @NonNull TextView title, @NonNull TextView subtitle) {
        this.root = root;
        // title comes from ResourceIdBlockS.label and is stored as textTag; subtitle comes from
        // ResourceIdBlockS.subtitle and is stored as textCount.
        this.textTag = title;
        this.textCount = subtitle;
    }

    /**
     * 指定されたビューからRelativeTextBindingを作成する
     * 
     * @param rootView ルートビュー
     * @return 作成されたRelativeTextBinding
     * @throws NullPointerException 必要なビューが見つからない場合
     */
    @NonNull
    public static RelativeTextBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ResourceIdBlockS.label;
            TextView title = rootView.findViewById(id);
            if (title != null) {
                id = ResourceIdBlockS.subtitle;
                TextView subtitle = rootView.findViewById(id);
                if (subtitle != null) {
                    // The cast requires a RelativeLayout root. A root of another layout class
                    // throws ClassCastException here even when both texts were found.
                    return new RelativeTextBinding((RelativeLayout) rootView, title, subtitle);
                }
            }
            break missingId;
        }
        // When only the subtitle is absent, id still equals ResourceIdBlockS.subtitle, so the
        // message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * レイアウトをインフレートしてRelativeTextBindingを作成する
     * 
     * @param inflater レイアウトインフレーター
     * @param parent 親ビューグループ
     * @param attachToParent 親に追加するかどうか
     * @return 作成されたRelativeTextBinding
     */
    @NonNull
    public static RelativeTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with attachToRoot false lets it supply layout parameters without
        // adding the view.
        View root = inflater.inflate(LayoutRes.relativeText, parent, false);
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
    public RelativeLayout getRoot() {
        return root;
    }
}
