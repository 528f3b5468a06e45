/*
 * Collects the views of a detail layout rooted in a ConstraintLayout: a title, three images,
 * thirteen text values, separators, a spacer and three included sections, each wrapped by
 * TripleTextBinding. bind walks the ids in one fixed order through a chain of nested null checks
 * and binds each included section as soon as its container is found. It returns a populated
 * instance only when all twenty-three lookups succeed; any null result stops the chain and becomes
 * a NullPointerException naming the missing id. Both inflate overloads build the tree from
 * LayoutRes.detail and end in the same bind.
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
 * 詳細情報表示画面のバインディング
 * タイトル、サムネイル、様々なプロパティを表示する詳細画面を作成する
 */
public final class DetailBinding implements ViewBinding {
    /**
     * root is the rootView given to bind, cast to ConstraintLayout; every other field was found
     * beneath it.
     */
    @NonNull private final ConstraintLayout root;
    /** 詳細項目のタイトル */
    @NonNull public final TextView title;
    /** サムネイル画像 */
    @NonNull public final ImageView thumbnail;
    /** 矢印アイコン */
    @NonNull public final ImageView arrow;
    /** スターアイコン */
    @NonNull public final ImageView star;
    /** プロパティ値1 */
    @NonNull public final TextView topTitleText;
    /** プロパティ値2 */
    @NonNull public final TextView noIdText;
    /** プロパティ値3 */
    @NonNull public final TextView under18Text;
    /** プロパティ値4 */
    @NonNull public final TextView privacyPolicyText;
    /** プロパティ値5 */
    @NonNull public final TextView notesText;
    /** プロパティ値6 */
    @NonNull public final TextView value6;
    /** プロパティ値7 */
    @NonNull public final TextView value7;
    /** プロパティ値8 */
    @NonNull public final TextView value8;
    /** プロパティ値9 */
    @NonNull public final TextView value9;
    /** プロパティ値10 */
    @NonNull public final TextView value10;
    /** プロパティ値11 */
    @NonNull public final TextView value11;
    /** プロパティ値12 */
    @NonNull public final TextView value12;
    /** プロパティ値13 */
    @NonNull public final TextView value13;
    /** 区切り線 */
    @NonNull public final View divider;
    /** 概要セクション */
    @NonNull public final TripleTextBinding viewStep1;
    /** スペーサー */
    @NonNull public final View spacer;
    /** フッターセクション */
    @NonNull public final TripleTextBinding footerSection;
    /** アクションセクション */
    @NonNull public final TripleTextBinding actionSection;
    /** 下部区切り線 */
    @NonNull public final View bottomDivider;

    /**
     * DetailBindingのコンストラクタ
     * 
     * @param root ルートレイアウト
     * @param title 詳細項目のタイトル
     * @param thumbnail サムネイル画像
     * @param arrow 矢印アイコン
     * @param star スターアイコン
     * @param value1 プロパティ値1
     * @param value2 プロパティ値2
     * @param value3 プロパティ値3
     * @param value4 プロパティ値4
     * @param value5 プロパティ値5
     * @param value6 プロパティ値6
     * @param value7 プロパティ値7
     * @param value8 プロパティ値8
     * @param value9 プロパティ値9
     * @param value10 プロパティ値10
     * @param value11 プロパティ値11
     * @param value12 プロパティ値12
     * @param value13 プロパティ値13
     * @param divider 区切り線
     * @param summarySection 概要セクション
     * @param spacer スペーサー
     * @param footerSection フッターセクション
     * @param actionSection アクションセクション
     * @param bottomDivider 下部区切り線
     */
    private DetailBinding(@NonNull ConstraintLayout root, @NonNull TextView title, @NonNull ImageView thumbnail,
            @NonNull ImageView arrow, @NonNull ImageView star, @NonNull TextView value1,
            @NonNull TextView value2, @NonNull TextView value3, @NonNull TextView value4,
            @NonNull TextView value5, @NonNull TextView value6, @NonNull TextView value7,
            @NonNull TextView value8, @NonNull TextView value9, @NonNull TextView value10,
            @NonNull TextView value11, @NonNull TextView value12, @NonNull TextView value13,
            @NonNull View divider, @NonNull TripleTextBinding summarySection, @NonNull View spacer,
            @NonNull TripleTextBinding footerSection, @NonNull TripleTextBinding actionSection,
            @NonNull View bottomDivider) {
        // Plain assignment with no checks. The private constructor is reached only from bind,
        // which has already proved every argument non-null.
        this.root = root;
        this.title = title;
        this.thumbnail = thumbnail;
        this.arrow = arrow;
        this.star = star;
        // The first five text values are stored under field names that differ from their parameter
        // and id names: value1 goes to topTitleText, value2 to noIdText, value3 to under18Text,
        // value4 to privacyPolicyText and value5 to notesText. When adding or moving a value,
        // match the parameter position, not the field name.
        this.topTitleText = value1;
        this.noIdText = value2;
        this.under18Text = value3;
        this.privacyPolicyText = value4;
        this.notesText = value5;
        // From the sixth value on, field, parameter and id names line up: valueN comes from
        // ResourceIdBlockS.valueN.
        this.value6 = value6;
        this.value7 = value7;
        this.value8 = value8;
        this.value9 = value9;
        this.value10 = value10;
        this.value11 = value11;
        this.value12 = value12;
        this.value13 = value13;
        this.divider = divider;
        // The summary section binding, found under ResourceIdBlockS.summarySection, is kept in the
        // field viewStep1.
        this.viewStep1 = summarySection;
        this.spacer = spacer;
        this.footerSection = footerSection;
        this.actionSection = actionSection;
        this.bottomDivider = bottomDivider;
    }

    /**
     * 指定されたビューからDetailBindingを作成する
     * 
     * @param rootView ルートビュー
     * @return 作成されたDetailBinding
     * @throws NullPointerException 必要なビューが見つからない場合
     */
    @NonNull
    public static DetailBinding bind(@NonNull View rootView) {
        // The order of lookups here is the order in which failures are reported. With several
        // views absent, only the earliest in this sequence is named.
        int id;
        missingId: {
            id = ResourceIdBlockS.title;
            TextView title = rootView.findViewById(id);
            if (title != null) {
                id = ResourceIdBlockS.thumbnail;
                ImageView thumbnail = rootView.findViewById(id);
                if (thumbnail != null) {
                    id = ResourceIdBlockS.arrow;
                    ImageView arrow = rootView.findViewById(id);
                    if (arrow != null) {
                        id = ResourceIdBlockS.star;
                        ImageView star = rootView.findViewById(id);
                        if (star != null) {
                            // The thirteen value lookups share one pattern. Adding another means a
                            // new nesting level, a new constructor parameter in the matching
                            // position and a new field.
                            id = ResourceIdBlockS.value1;
                            TextView value1 = rootView.findViewById(id);
                            if (value1 != null) {
                                id = ResourceIdBlockS.value2;
                                TextView value2 = rootView.findViewById(id);
                                if (value2 != null) {
                                    id = ResourceIdBlockS.value3;
                                    TextView value3 = rootView.findViewById(id);
                                    if (value3 != null) {
                                        id = ResourceIdBlockS.value4;
                                        TextView value4 = rootView.findViewById(id);
                                        if (value4 != null) {
                                            id = ResourceIdBlockS.value5;
                                            TextView value5 = rootView.findViewById(id);
                                            if (value5 != null) {
                                                id = ResourceIdBlockS.value6;
                                                TextView value6 = rootView.findViewById(id);
                                                if (value6 != null) {
                                                    id = ResourceIdBlockS.value7;
                                                    TextView value7 = rootView.findViewById(id);
                                                    if (value7 != null) {
                                                        id = ResourceIdBlockS.value8;
                                                        TextView value8 = rootView.findViewById(id);
                                                        if (value8 != null) {
                                                            id = ResourceIdBlockS.value9;
                                                            TextView value9 = rootView.findViewById(id);
                                                            if (value9 != null) {
                                                                id = ResourceIdBlockS.value10;
                                                                TextView value10 = rootView.findViewById(id);
                                                                if (value10 != null) {
                                                                    id = ResourceIdBlockS.value11;
                                                                    TextView value11 = rootView.findViewById(id);
                                                                    if (value11 != null) {
                                                                        id = ResourceIdBlockS.value12;
                                                                        TextView value12 = rootView.findViewById(id);
                                                                        if (value12 != null) {
                                                                            id = ResourceIdBlockS.value13;
                                                                            TextView value13 = rootView.findViewById(id);
                                                                            if (value13 != null) {
                                                                                // divider, spacer and bottomDivider are typed as
                                                                                // plain View, so any view class under those ids
                                                                                // satisfies the check.
                                                                                id = ResourceIdBlockS.divider;
                                                                                View divider = rootView.findViewById(id);
                                                                                if (divider != null) {
                                                                                    id = ResourceIdBlockS.summarySection;
                                                                                    View summarySection = rootView.findViewById(id);
                                                                                    if (summarySection != null) {
                                                                                        // The included summary section is bound right after
                                                                                        // its container is found and before spacer is looked
                                                                                        // up. A failure raised inside TripleTextBinding.bind
                                                                                        // therefore surfaces ahead of any later missing id
                                                                                        // in this layout.
                                                                                        TripleTextBinding summarySectionBinding = TripleTextBinding.bind(summarySection);
                                                                                        id = ResourceIdBlockS.spacer;
                                                                                        View spacer = rootView.findViewById(id);
                                                                                        if (spacer != null) {
                                                                                            id = ResourceIdBlockS.footerSection;
                                                                                            View footerSection = rootView.findViewById(id);
                                                                                            if (footerSection != null) {
                                                                                                // Same pattern as the summary section: the footer is
                                                                                                // bound before actionSection is looked up.
                                                                                                TripleTextBinding footerSectionBinding = TripleTextBinding.bind(footerSection);
                                                                                                id = ResourceIdBlockS.actionSection;
                                                                                                View actionSection = rootView.findViewById(id);
                                                                                                if (actionSection != null) {
                                                                                                    // The action section is bound before the final
                                                                                                    // bottomDivider lookup.
                                                                                                    TripleTextBinding actionSectionBinding = TripleTextBinding.bind(actionSection);
                                                                                                    id = ResourceIdBlockS.bottomDivider;
                                                                                                    View bottomDivider = rootView.findViewById(id);
                                                                                                    if (bottomDivider != null) {
                                                                                                        // Reached only when all twenty-three lookups were
                                                                                                        // non-null. The cast throws ClassCastException if
                                                                                                        // rootView is not a ConstraintLayout, even though
                                                                                                        // every child was found.
                                                                                                        return new DetailBinding((ConstraintLayout) rootView, title, thumbnail, arrow, star, value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11, value12, value13, divider, summarySectionBinding, spacer, footerSectionBinding, actionSectionBinding, bottomDivider);
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Every failed null check falls through the nested closing braces to here. The labeled
            // break leaves the block, so the error path below runs with id still set to the
            // failing lookup.
            break missingId;
        }
        // Worked case: title, the images and value1 to value4 are present but value5 is absent.
        // That leaves id equal to ResourceIdBlockS.value5, so the message is the prefix followed
        // by that id's full resource name from getResourceName.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * レイアウトをインフレートしてDetailBindingを作成する
     * 
     * @param inflater レイアウトインフレーター
     * @return 作成されたDetailBinding
     */
    @NonNull
    public static DetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for a detached view. With a null parent the inflater has no container from
        // which to build the root's layout parameters, and nothing is attached.
        return inflate(inflater, null, false);
    }

    /**
     * レイアウトをインフレートしてDetailBindingを作成する
     * 
     * @param inflater レイアウトインフレーター
     * @param parent 親ビューグループ
     * @param attachToParent 親に追加するかどうか
     * @return 作成されたDetailBinding
     */
    @NonNull
    public static DetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false, so the inflater returns the layout root itself and the parent,
        // when given, is used only to build its layout parameters. Attaching is then done
        // explicitly.
        View root = inflater.inflate(LayoutRes.detail, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true. The view is added before
            // bind runs, so if bind throws, the new view has already been added to parent.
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
        // Returns the same ConstraintLayout that bind received, which callers add to a parent or
        // set as content.
        return root;
    }
}
