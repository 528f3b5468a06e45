/*
 * Wraps a ConstraintLayout that holds a material button and an included content view, exposing the
 * button directly and the content through its own RefreshListBinding. bind checks the button id,
 * then the content id, and only then hands the found content view to RefreshListBinding.bind as
 * that binding's root. inflate creates the tree from LayoutRes.buttonPanel and runs the same bind.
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

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIdBlockS;

/**
 * ボタンを含むパネルのバインディング
 */
public final class ButtonPanelBinding implements ViewBinding {
    @NonNull private final ConstraintLayout root;
    /** 操作ボタン */
    @NonNull public final MaterialButton buttonAdd;
    /** コンテンツ */
    @NonNull public final RefreshListBinding content;

    /**
     * ButtonPanelBindingのコンストラクタ
     * 
     * @param root ルートレイアウト
     * @param button 操作ボタン
     * @param content コンテンツ
     */
    private ButtonPanelBinding(@NonNull ConstraintLayout root, @NonNull MaterialButton button, @NonNull RefreshListBinding content) {
        this.root = root;
        // The constructor parameter button is stored in buttonAdd; bind takes it from the layout
        // under ResourceIdBlockS.panelButton.
        this.buttonAdd = button;
        this.content = content;
    }

    /**
     * 指定されたビューからButtonPanelBindingを作成する
     * 
     * @param rootView ルートビュー
     * @return 作成されたButtonPanelBinding
     * @throws NullPointerException 必要なビューが見つからない場合
     */
    @NonNull
    public static ButtonPanelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ResourceIdBlockS.panelButton;
            MaterialButton button = rootView.findViewById(id);
            if (button != null) {
                id = ResourceIdBlockS.content;
                View content = rootView.findViewById(id);
                if (content != null) {
                    // The nested bind runs only after the content view was found here. Any failure
                    // it raises propagates out of this method unchanged, before the binding below
                    // is built.
                    RefreshListBinding contentBinding = RefreshListBinding.bind(content);
                    return new ButtonPanelBinding((ConstraintLayout) rootView, button, contentBinding);
                }
            }
            break missingId;
        }
        // id is the id whose lookup returned null: panelButton if the button is absent, or content
        // if only the container is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * レイアウトをインフレートしてButtonPanelBindingを作成する
     * 
     * @param inflater レイアウトインフレーター
     * @param parent 親ビューグループ
     * @param attachToParent 親に追加するかどうか
     * @return 作成されたButtonPanelBinding
     */
    @NonNull
    public static ButtonPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.buttonPanel, parent, false);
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
