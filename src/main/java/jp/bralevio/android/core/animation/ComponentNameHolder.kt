/*
 * Wraps a single image loader component name string in an immutable holder.
 */
package jp.bralevio.android.core.animation

class ComponentNameHolder(
    val imageLoaderComponentName: String
)
