/*
 * Pairs an image and a text view found under a ConstraintLayout root with typed fields. bind
 * resolves ResourceIdBlockS.image, then ResourceIdBlockS.text, and either returns the binding or
 * throws, naming the first id that is absent. Both inflate overloads build the tree from
 * LayoutRes.imageTextItem and end in bind; the one-argument form passes no parent and does not
 * attach.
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
 * 画像とテキストのアイテムバインディング
 * 画像とテキストを表示する
 */
public final class ImageTextItemBinding implements ViewBinding {
  @NonNull private final ConstraintLayout root;
  /** 画像表示部分 */
  @NonNull public final ImageView image;
  /** テキスト表示部分 */
  @NonNull public final TextView text;

  /**
   * ImageTextItemBindingのコンストラクタ
   * 
   * @param root ルートレイアウト
   * @param image 画像表示部分
   * @param text テキスト表示部分
   */
  private ImageTextItemBinding(@NonNull ConstraintLayout root, @NonNull ImageView image, @NonNull TextView text) {
    this.root = root;
    this.image = image;
    this.text = text;
  }

  /**
   * 指定されたビューからImageTextItemBindingを作成する
   * 
   * @param rootView ルートビュー
   * @return 作成されたImageTextItemBinding
   * @throws NullPointerException 必要なビューが見つからない場合
   */
  @NonNull
  public static ImageTextItemBinding bind(@NonNull View rootView) {
    // The labeled block lets every null check share one error path, and id records which lookup
    // was in progress when it failed.
    int id;
    missingId: {
      id = ResourceIdBlockS.image;
      ImageView image = rootView.findViewById(id);
      if (image != null) {
        id = ResourceIdBlockS.text;
        TextView text = rootView.findViewById(id);
        if (text != null) {
          // The cast requires the root to be a ConstraintLayout. Any other root type raises
          // ClassCastException here, after both children were found.
          return new ImageTextItemBinding((ConstraintLayout) rootView, image, text);
        }
      }
      break missingId;
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * レイアウトをインフレートしてImageTextItemBindingを作成する
   * 
   * @param inflater レイアウトインフレーター
   * @return 作成されたImageTextItemBinding
   */
  @NonNull
  public static ImageTextItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no container from which to create the root's layout
    // parameters.
    return inflate(inflater, null, false);
  }

  /**
   * レイアウトをインフレートしてImageTextItemBindingを作成する
   * 
   * @param inflater レイアウトインフレーター
   * @param parent 親ビューグループ
   * @param attachToParent 親に追加するかどうか
   * @return 作成されたImageTextItemBinding
   */
  @NonNull
  public static ImageTextItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.imageTextItem, parent, false);
    if (attachToParent) {
      // parent must be non-null here; it is used only when attachToParent is true.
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
