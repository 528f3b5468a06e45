package jp.bralevio.android.core.matchcall

interface MatchCallView {

    fun showDialog()
    fun hideDialog()
    fun setLoading(eventViewer: Boolean)
    /**
     * Despite its name, this property is typed MatchCallInfo; null while no call is set up.
     */
    val presenter: MatchCallInfo?
    fun showError()
    fun showAcceptDialog()
    fun showThankYouDialog()
    val isCallActive: Boolean
    val callDuration: Long
    fun onDestroy()
    fun onStop()
}
