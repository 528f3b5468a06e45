/*
 * Function object that asks Koin, through the given component, for a CommonDialogs using the
 * stored qualifier and parameters. Each invoke does a new lookup, so BaseFragment wraps it in
 * lazy.
 */
package jp.bralevio.android.core.base

import android.content.ComponentCallbacks
import jp.bralevio.android.core.common.CommonDialogs
import org.koin.android.ext.android.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class BaseFragmentCommonLazy(
    private val receiver: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> CommonDialogs {
    override fun invoke(): CommonDialogs = receiver.get(qualifier, parameters)
}
