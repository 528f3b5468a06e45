/*
 * Binds a ConstraintLayout root holding a title and three included sections, each wrapped by a
 * different nested binding: ConstraintInputFormBinding, ScalableTextBinding and DrawViewBinding.
 * bind looks up the title, then each section container in turn, creating the nested binding as
 * soon as its container is found. It returns the whole set only when all four lookups succeed;
 * otherwise it throws a NullPointerException naming the first id it could not find. Both inflate
 * overloads build from LayoutRes.threeSection and finish in bind.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;
import jp.bralevio.android.core.ResourceIdBlockS;

/**
 * タイトルと3つのセクションで構成されるレイアウトのバインディング
 */
public final class ThreeSectionBinding implements ViewBinding {
    @NonNull private final ConstraintLayout root;
    /** レイアウトのタイトル */
    @NonNull public final TextView title;
    /** 第一セクション */
    @NonNull public final ConstraintInputFormBinding layoutBirthDate;
    /** 第二セクション */
    @NonNull public final ScalableTextBinding layoutCardType;
    /** 第三セクション */
    @NonNull public final DrawViewBinding layoutEditPhoto;

    /**
     * ThreeSectionBindingのコンストラクタ
     * 
     * @param root ルートレイアウト
     * @param title タイトルテキスト
     * @param first 第一セクション
     * @param second 第二セクション
     * @param third 第三セクション
     */
    private ThreeSectionBinding(@NonNull ConstraintLayout root, @NonNull TextView title,
            @NonNull ConstraintInputFormBinding first, @NonNull ScalableTextBinding second,
            @NonNull DrawViewBinding third) {
        this.root = root;
        this.title = title;
        // The first, second and third sections are stored, in that order, under field names that
        // do not mention position: layoutBirthDate, layoutCardType and layoutEditPhoto.
        this.layoutBirthDate = first;
        this.layoutCardType = second;
        this.layoutEditPhoto = third;
    }

    /**
     * 指定されたビューからThreeSectionBindingを作成する
     * 
     * @param rootView ルートビュー
     * @return 作成されたThreeSectionBinding
     * @throws NullPointerException 必要なビューが見つからない場合
     */
    @NonNull
    public static ThreeSectionBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ResourceIdBlockS.title;
            TextView title = rootView.findViewById(id);
            if (title != null) {
                id = ResourceIdBlockS.firstSection;
                View first = rootView.findViewById(id);
                if (first != null) {
                    // The first section's binding is created before the second container is looked
                    // up, so any failure raised by ConstraintInputFormBinding.bind is reported
                    // ahead of a later missing id in this layout.
                    ConstraintInputFormBinding firstBinding = ConstraintInputFormBinding.bind(first);
                    id = ResourceIdBlockS.secondSection;
                    View second = rootView.findViewById(id);
                    if (second != null) {
                        ScalableTextBinding secondBinding = ScalableTextBinding.bind(second);
                        id = ResourceIdBlockS.thirdSection;
                        View third = rootView.findViewById(id);
                        if (third != null) {
                            // Each section view is handed to its own nested bind, which receives
                            // only that container as its root.
                            DrawViewBinding thirdBinding = DrawViewBinding.bind(third);
                            return new ThreeSectionBinding((ConstraintLayout) rootView, title, firstBinding, secondBinding, thirdBinding);
                        }
                    }
                }
            }
            break missingId;
        }
        // For example, with the title and first section found but no second section, id equals
        // ResourceIdBlockS.secondSection and the message carries its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * レイアウトをインフレートしてThreeSectionBindingを作成する
     * 
     * @param inflater レイアウトインフレーター
     * @return 作成されたThreeSectionBinding
     */
    @NonNull
    public static ThreeSectionBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the result is detached and has no parent-supplied
        // layout parameters.
        return inflate(inflater, null, false);
    }

    /**
     * レイアウトをインフレートしてThreeSectionBindingを作成する
     * 
     * @param inflater レイアウトインフレーター
     * @param parent 親ビューグループ
     * @param attachToParent 親に追加するかどうか
     * @return 作成されたThreeSectionBinding
     */
    @NonNull
    public static ThreeSectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.threeSection, parent, false);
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
