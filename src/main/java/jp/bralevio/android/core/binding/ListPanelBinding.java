/*
 * Binds a panel layout rooted in a ConstraintLayout that contains two included sections, a
 * RecyclerView and two text views. bind finds the panel container and wraps it with
 * ImageGridBinding, finds the footer container and wraps it with ImagePairTextBinding, then looks
 * up the list, title and subtitle. Each nested binding is created as soon as its container is
 * found. The binding sets no adapter or text itself; it only hands out references. Both inflate
 * overloads build from LayoutRes.listPanel and finish in bind.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIdBlockS;

/**
 * リストデータを表示するためのパネルバインディング
 */
public final class ListPanelBinding implements ViewBinding {
    @NonNull private final ConstraintLayout root;
    /**
     * Wraps the container found under ResourceIdBlockS.panel; the constructor receives it as
     * panel.
     */
    @NonNull public final ImageGridBinding layoutButtons;
    /**
     * Wraps the container found under ResourceIdBlockS.footer; the constructor receives it as
     * footer.
     */
    @NonNull public final ImagePairTextBinding layoutCallToolbar;
    /** データを表示するリスト */
    @NonNull public final RecyclerView recyclerParticipants;
    /** リストのタイトル */
    @NonNull public final TextView textCallStatus;
    /** サブタイトル */
    @NonNull public final TextView textWarningBottom;

    /**
     * ListPanelBindingのコンストラクタ
     * 
     * @param root ルートレイアウト
     * @param panel パネルのバインディング
     * @param footer フッターのバインディング
     * @param list リスト
     * @param title タイトル
     * @param subtitle サブタイトル
     */
    private ListPanelBinding(@NonNull ConstraintLayout root, @NonNull ImageGridBinding panel, @NonNull ImagePairTextBinding footer,
            @NonNull RecyclerView list, @NonNull TextView title, @NonNull TextView subtitle) {
        this.root = root;
        this.layoutButtons = panel;
        this.layoutCallToolbar = footer;
        // The list, title and subtitle parameters come from ResourceIdBlockS.list, listTitle and
        // listSubtitle and are stored under the field names shown.
        this.recyclerParticipants = list;
        this.textCallStatus = title;
        this.textWarningBottom = subtitle;
    }

    /**
     * 指定されたビューからListPanelBindingを作成する
     * 
     * @param rootView ルートビュー
     * @return 作成されたListPanelBinding
     * @throws NullPointerException 必要なビューが見つからない場合
     */
    @NonNull
    public static ListPanelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ResourceIdBlockS.panel;
            View panel = rootView.findViewById(id);
            if (panel != null) {
                // The panel is bound before the footer is even looked up, so a failure raised
                // inside ImageGridBinding.bind is reported ahead of any later missing id here.
                ImageGridBinding panelBinding = ImageGridBinding.bind(panel);
                id = ResourceIdBlockS.footer;
                View footer = rootView.findViewById(id);
                if (footer != null) {
                    ImagePairTextBinding footerBinding = ImagePairTextBinding.bind(footer);
                    id = ResourceIdBlockS.list;
                    RecyclerView list = rootView.findViewById(id);
                    if (list != null) {
                        id = ResourceIdBlockS.listTitle;
                        TextView title = rootView.findViewById(id);
                        if (title != null) {
                            id = ResourceIdBlockS.listSubtitle;
                            TextView subtitle = rootView.findViewById(id);
                            if (subtitle != null) {
                                // Requires all five lookups to be non-null; the cast then also
                                // requires the root itself to be a ConstraintLayout.
                                return new ListPanelBinding((ConstraintLayout) rootView, panelBinding, footerBinding, list, title, subtitle);
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // If the panel and footer exist but the RecyclerView does not, id equals
        // ResourceIdBlockS.list at this point and the message carries that resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * レイアウトをインフレートしてListPanelBindingを作成する
     * 
     * @param inflater レイアウトインフレーター
     * @return 作成されたListPanelBinding
     */
    @NonNull
    public static ListPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * レイアウトをインフレートしてListPanelBindingを作成する
     * 
     * @param inflater レイアウトインフレーター
     * @param parent 親ビューグループ
     * @param attachToParent 親に追加するかどうか
     * @return 作成されたListPanelBinding
     */
    @NonNull
    public static ListPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.listPanel, parent, false);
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
