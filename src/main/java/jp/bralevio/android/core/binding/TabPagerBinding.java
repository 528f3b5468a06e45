/*
 * Binds a TabLayout and a ViewPager placed under a ConstraintLayout root. bind finds
 * ResourceIdBlockS.tabs, then ResourceIdBlockS.pager, and returns the pair or throws a
 * NullPointerException naming the first missing id. inflate builds from LayoutRes.tabPager,
 * optionally attaches to a parent and calls bind. The binding only exposes the two widgets and
 * does not link the tabs to the pager.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIdBlockS;

/**
 * タブとページャーを組み合わせたレイアウトのバインディング
 */
public final class TabPagerBinding implements ViewBinding {
    @NonNull private final ConstraintLayout root;
    /** タブインターフェース */
    @NonNull public final TabLayout tabs;
    /** ビューページャーコンポーネント */
    @NonNull public final ViewPager pager;

    /**
     * TabPagerBindingのコンストラクタ
     * 
     * @param root ルートレイアウト
     * @param tabs タブインターフェース
     * @param pager ビューページャーコンポーネント
     */
    private TabPagerBinding(@NonNull ConstraintLayout root, @NonNull TabLayout tabs, @NonNull ViewPager pager) {
        this.root = root;
        this.tabs = tabs;
        this.pager = pager;
    }

    /**
     * 指定されたビューからTabPagerBindingを作成する
     * 
     * @param rootView ルートビュー
     * @return 作成されたTabPagerBinding
     * @throws NullPointerException 必要なビューが見つからない場合
     */
    @NonNull
    public static TabPagerBinding bind(@NonNull View rootView) {
        // Lookups happen in a fixed order, tabs first, so with both widgets absent the message
        // names the tabs id.
        int id;
        missingId: {
            id = ResourceIdBlockS.tabs;
            TabLayout tabs = rootView.findViewById(id);
            if (tabs != null) {
                id = ResourceIdBlockS.pager;
                ViewPager pager = rootView.findViewById(id);
                if (pager != null) {
                    // Reached only when both lookups found views; the root must also be a
                    // ConstraintLayout for the cast to succeed.
                    return new TabPagerBinding((ConstraintLayout) rootView, tabs, pager);
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * レイアウトをインフレートしてTabPagerBindingを作成する
     * 
     * @param inflater レイアウトインフレーター
     * @param parent 親ビューグループ
     * @param attachToParent 親に追加するかどうか
     * @return 作成されたTabPagerBinding
     */
    @NonNull
    public static TabPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With attachToRoot false the inflater returns the new layout root, which is the view bind
        // needs; attaching to parent is done separately.
        View root = inflater.inflate(LayoutRes.tabPager, parent, false);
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
