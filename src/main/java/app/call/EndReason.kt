/*
 * Models why a call ended: normally, or with an error message.
 */
package app.call

sealed class EndReason {
    object NormalEnd: EndReason()
    class ErrorEnd(val message: String): EndReason()
}
