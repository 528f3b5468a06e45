/*
 * A plain pair of integer dimensions that destructures as (width, height).
 */
package jp.bralevio.common.view

data class Size(
    val width: Int,
    val height: Int
)
