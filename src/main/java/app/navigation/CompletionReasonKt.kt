/*
 * Lets any Disposable take a completion reason; the call returns Unit and leaves the disposable
 * untouched.
 */
package app.navigation

import io.reactivex.disposables.Disposable

fun Disposable.setCompletionReason(reason: String = "Best-effort completion") = Unit
