/*
 * Contract for models that expose a Long identifier through id.
 */
package jp.bralevio.android.core.model

interface Identifiable {
    val id: Long
}
