/*
 * Pairs an action item with a row and column, both defaulting to zero.
 */
package app.navigation.dialog

internal class PositionedItem(
    val item: ActionItem,
    val row: Int = 0,
    val column: Int = 0
)
