/*
 * Builds a call settings list with volume sliders for output, input and ringback, plus a row
 * showing the current live-audio output route. Each slider callback applies the new percentage to
 * the audio engine or players at once and stores it in CorePreferences. The next rebuild then
 * starts that slider from the stored value. A MediaRouter callback is registered on resume and
 * removed on pause, and it rebuilds the list when a route is selected. The list is also rebuilt on
 * every resume.
 */
package jp.bralevio.android.core.call

import android.media.MediaRouter
import android.os.Bundle
import android.view.View
import androidx.core.content.getSystemService
import androidx.recyclerview.widget.RecyclerView
import app.navigation.dialog.LabelStyle
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.R
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.common.list.ClickableItem
import jp.bralevio.android.core.common.list.ClickableItemHolder
import jp.bralevio.android.core.common.list.VolumeItem
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.TextItemBinder
import jp.bralevio.common.view.lazyNone
import org.koin.android.ext.android.get

class CallSettingsFragment : BaseListFragment() {

    private val conferenceCallManager by lazy { get<ConferenceCallManager>() }
    private val groupCallManager by lazy { get<GroupCallManager>() }
    private val preferences by lazy { get<CorePreferences>() }
    /**
     * Can be null, so every use goes through a safe call and the route row then shows empty text.
     */
    private val mediaRouter by lazyNone { requireContext().getSystemService<MediaRouter>() }

    private val binding by bindingDelegate { inflater, container ->
        RefreshListBinding.inflate(inflater, container, false)
    }
    override fun isSwipeEnabled() = false
    override fun getItemDecorations() =
        listOf<RecyclerView.ItemDecoration>(
                GridDividerDecoration(R.color.divider, 1f),
        )

    private val adapter = MultiBindingAdapter(
            { TextItemBinder() },
            { VolumeItemAdapter() },
            { ClickableItemHolder() },
    )

    override fun getAdapter() = adapter

    /**
     * Rebuilding the whole list is how the output-device row picks up the new route name.
     */
    private val routeCallback = object : MediaRouter.SimpleCallback() {
        override fun onRouteSelected(router: MediaRouter?, type: Int, info: MediaRouter.RouteInfo?) {
            refreshItems()
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with addCallback in onResume, so route changes only trigger rebuilds while the
        // fragment is resumed.
        mediaRouter?.removeCallback(routeCallback)
    }

    override fun onResume() {
        super.onResume()
        mediaRouter?.addCallback(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, routeCallback)
        // Runs after the callback is registered, so the list shows the stored volumes and the
        // route current at resume.
        refreshItems()
    }

    override fun onPostDeleted() {}

    override fun onLoadNextPage(page: Int) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.core_call_settings_title)
    }

    private fun refreshItems() {
        adapter.items = listOf(
                LabelStyle(R.string.core_call_settings_output_header),
                VolumeItem(R.string.core_call_settings_output_volume, preferences.callAudioOutputVolumePercentage) {
                    // The engine gets the value first, and it is then saved so later rebuilds
                    // start the slider here.
                    groupCallManager.engine.adjustPlaybackVolume(it)
                    preferences.callAudioOutputVolumePercentage = it
                },
                ClickableItem(
                    R.string.core_call_settings_output_device,
                    endText = mediaRouter?.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO)?.name?.toString()
                        ?: ""
                ) {},
                LabelStyle(R.string.core_call_settings_input_header),
                VolumeItem(R.string.core_call_settings_input_volume, preferences.callAudioInputVolumePercentage) {
                    groupCallManager.engine.adjustRecordingVolume(it)
                    preferences.callAudioInputVolumePercentage = it
                },
                LabelStyle(R.string.core_call_settings_ringback_header),
                VolumeItem(R.string.core_call_settings_ringback_volume, preferences.callRingbackToneVolumePercentage) {
                    // Ringback is stored first, then pushed to whichever of the two players
                    // currently exists.
                    preferences.callRingbackToneVolumePercentage = it
                    with(conferenceCallManager) {
                        ringtonePlayer?.run {
                            // Maps the percentage to a 0 to 1 float used for both channels, for
                            // example 75 becomes 0.75.
                            val volume = it / 100f
                            setVolume(volume, volume)
                        }
                    }
                    groupCallManager.mediaPlayer?.apply {
                        val volume = it / 100f
                        setVolume(volume, volume)
                    }
                },
        )
    }
}
