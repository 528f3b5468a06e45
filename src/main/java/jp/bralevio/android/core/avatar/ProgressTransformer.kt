/*
 * Wraps an Observable or a Completable so that a progress dialog with the common loading text is
 * shown on subscription and hidden when the stream ends. Both overloads share the same show and
 * hide steps on one BaseView.
 */
package jp.bralevio.android.core.avatar

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import jp.bralevio.android.core.R
import jp.bralevio.android.core.base.BaseView

class ProgressTransformer<T>(private val baseView: BaseView) : CompletableTransformer, ObservableTransformer<T, T> {

    /**
     * doFinally runs after completion, after an error, and on disposal, so the dialog closes in
     * every one of those cases.
     */
    override fun apply(upstream: Observable<T>): ObservableSource<T> = upstream
            .doOnSubscribe { baseView.showProgress(baseView.getString(R.string.common_loading)) }
            .doFinally { baseView.hideProgressDialog() }

    override fun apply(upstream: Completable): CompletableSource = upstream
            .doOnSubscribe { baseView.showProgress(baseView.getString(R.string.common_loading)) }
            .doFinally { baseView.hideProgressDialog() }
}
