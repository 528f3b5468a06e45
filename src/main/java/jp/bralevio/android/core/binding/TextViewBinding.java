/*
 * Wraps a layout whose root view is itself a TextView, so no child lookup is needed. bind casts
 * the root and stores it in both root and textMessage, and inflate builds the view from
 * LayoutRes.textView before calling bind.
 */
package jp.bralevio.android.core.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import jp.bralevio.android.core.LayoutRes;

/**
 * 単純なテキスト表示のバインディング
 * ルート自体が単一のTextViewである
 */
public final class TextViewBinding implements ViewBinding {
    @NonNull private final TextView root;
    /** テキスト表示用TextView */
    @NonNull public final TextView textMessage;

    /**
     * TextViewBindingのコンストラクタ
     * 
     * @param root ルートTextView
     * @param text テキスト表示用TextView（rootと同じ）
     */
    private TextViewBinding(@NonNull TextView root, @NonNull TextView text) {
        this.root = root;
        this.textMessage = text;
    }

    /**
     * 指定されたビューからTextViewBindingを作成する
     * 
     * @param rootView ルートビュー
     * @return 作成されたTextViewBinding
     * @throws NullPointerException rootViewがnullの場合
     */
    @NonNull
    public static TextViewBinding bind(@NonNull View rootView) {
        // Casting null would succeed silently, so this check is what keeps a null root out of the
        // binding; the exception message is rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a TextView throws ClassCastException here.
        TextView view = (TextView) rootView;
        // The same view fills both fields; there is no separate child.
        return new TextViewBinding(view, view);
    }

    /**
     * レイアウトをインフレートしてTextViewBindingを作成する
     * 
     * @param inflater レイアウトインフレーター
     * @param parent 親ビューグループ
     * @param attachToParent 親に追加するかどうか
     * @return 作成されたTextViewBinding
     */
    @NonNull
    public static TextViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutRes.textView, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * ルートTextViewを取得する
     * 
     * @return ルートTextView
     */
    @Override
    @NonNull
    public TextView getRoot() {
        return root;
    }
}
