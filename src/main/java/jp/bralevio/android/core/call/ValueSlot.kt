package jp.bralevio.android.core.call

// Holds at most one value; only the holder that set it can clear it.
class ValueSlot {

  @Volatile var value: Any? = null
    private set

  fun acquire(obj: Any): Boolean = trySet(obj)

  /**
   * Sets only when empty and returns whether it did.
   */
  @Synchronized
  private fun trySet(value: Any): Boolean = this.value.let { if (it == null) this.value = value; it == null }

  fun release(from: Any): Boolean = tryClear(from)

  /**
   * Clears only on an equal value and returns whether it did.
   */
  private fun tryClear(value: Any): Boolean = this.value.let { if (it == value) this.value = null; it == value }
}
