/*
 * Wraps a layout whose root is a ConstraintLayout holding a material button and a floating action
 * button, so callers get typed fields in place of repeated findViewById calls. inflate builds the
 * tree from LayoutRes.buttonFab, optionally adds it to a parent, then passes it to bind. bind
 * resolves the button id, then the fab id, and either returns a binding or throws, naming the
 * first id it could not find.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIdBlockS;

/**
 * ボタンとフローティングアクションボタンを含むレイアウトのバインディング
 * 標準ボタンとフローティングアクションボタンの組み合わせを作成する
 */
public final class ButtonFabBinding implements ViewBinding {
    @NonNull private final ConstraintLayout root;
    /** 標準ボタン */
    @NonNull public final MaterialButton button;
    /** フローティングアクションボタン */
    @NonNull public final FloatingActionButton fab;

    /**
     * ButtonFabBindingのコンストラクタ
     * 
     * @param root ルートレイアウト
     * @param button 標準ボタン
     * @param fab フローティングアクションボタン
     */
    private ButtonFabBinding(@NonNull ConstraintLayout root, @NonNull MaterialButton button, @NonNull FloatingActionButton fab) {
        this.root = root;
        this.button = button;
        this.fab = fab;
    }

    /**
     * 指定されたビューからButtonFabBindingを作成する
     * 
     * @param rootView ルートビュー
     * @return 作成されたButtonFabBinding
     * @throws NullPointerException 必要なビューが見つからない場合
     */
    @NonNull
    public static ButtonFabBinding bind(@NonNull View rootView) {
        // id keeps the last id looked up, so after a null result the error path can name exactly
        // the view that was missing.
        int id;
        missingId: {
            id = ResourceIdBlockS.button;
            MaterialButton button = rootView.findViewById(id);
            if (button != null) {
                id = ResourceIdBlockS.fab;
                FloatingActionButton fab = rootView.findViewById(id);
                if (fab != null) {
                    return new ButtonFabBinding((ConstraintLayout) rootView, button, fab);
                }
            }
            // Reached only after a lookup returned null. For example, with the button present and
            // the fab absent, id is ResourceIdBlockS.fab and the message names that resource.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * レイアウトをインフレートしてButtonFabBindingを作成する
     * 
     * @param inflater レイアウトインフレーター
     * @param parent 親ビューグループ
     * @param attachToParent 親に追加するかどうか
     * @return 作成されたButtonFabBinding
     */
    @NonNull
    public static ButtonFabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false, so the parent only supplies layout parameters for the root and
        // attaching is done by hand below. parent must be non-null whenever attachToParent is
        // true.
        View root = inflater.inflate(LayoutRes.buttonFab, parent, false);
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
