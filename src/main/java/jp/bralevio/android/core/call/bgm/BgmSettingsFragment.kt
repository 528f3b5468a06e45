/*
 * Lets the user pick background music for a running call and mixes it into the call audio. The
 * list shows a volume row, then a row for picking outside audio, then the built-in tracks. Tapping
 * a track downloads it into the file cache if it is not there yet, points the track at the local
 * file, selects it, starts mixing and redraws the list. Outside audio is VIP-only and goes through
 * storage permission, the audio picker and onActivityResult. Depending on Args.matchCall, either
 * match-call or conference-call state is watched, and the activity finishes once that state is
 * idle.
 */
package jp.bralevio.android.core.call.bgm

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.io.FileOutputStream

import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.avatar.ProgressTransformer
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.android.core.call.ConferenceCallManager
import jp.bralevio.android.core.call.GroupCallManager
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.matchcall.MatchCallManager
import jp.bralevio.android.core.model.realm.Bgm
import jp.bralevio.android.core.store.FileCache
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone

import kotlinx.parcelize.Parcelize

import org.koin.android.ext.android.inject

import app.navigation.argsFromBundle
import app.net.util.Downloader

class BgmSettingsFragment : BaseListFragment() {

    private val bgmPlayer by inject<GroupCallManager>()
    private val preferences by inject<CorePreferences>()
    private val userRepository by inject<UserInteractor>()
    private val callState by inject<ConferenceCallManager>()
    private val matchCallState by inject<MatchCallManager>()
    private val fileStore by inject<FileCache>()

    /**
     * matchCall decides which call manager is subscribed to in onCreate and checked in
     * finishIfIdle.
     */
    @Parcelize
    class Args(val matchCall: Boolean) : Parcelable

    /**
     * Parsed on first use, and requireArguments throws if the fragment was created without
     * arguments.
     */
    private val args by lazyNone { requireArguments().argsFromBundle<Args>() }

    private val binding by bindingDelegate { inflater, group -> RefreshListBinding.inflate(inflater, group, false) }

    /**
     * Assigned in onCreate from bgmPlayer.getBgms(), and reading it earlier throws.
     */
    private lateinit var bgmList: List<Bgm>
    /**
     * The row items read this through lambdas to draw their checked state, so every change must be
     * followed by refreshList.
     */
    private var selectedBgm: Bgm? = null

    /**
     * Fixed at false, so isSwipeEnabled always returns false.
     */
    private val selectable = false

    /**
     * onCreate replaces this with the configured adapter, and the divider decoration reads this
     * field each time it is asked.
     */
    private var adapter = MultiBindingAdapter()

    private fun onBgmClick(bgm: Bgm) {
        // The cached file is keyed by track id, and whether it exists decides if the download is
        // skipped.
        val to = fileStore.getBgmFile(bgm.id)
        // Use the cached file if present, otherwise download to a temp file and move it into place
        (if (to.exists()) {
            Completable.complete()
        } else {
            // Downloading into a temp file and renaming it only when complete means `to` never
            // exists half-written, so a failed download is not treated as cached on the next tap;
            // a failed rename throws from check and ends in onDownloadError.
            val tmp = fileStore.createTempFile2()
            Downloader.downloadUrl(bgm.musicUrl, FileOutputStream(tmp))
                .doOnComplete { check(tmp.renameTo(to)) }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(ProgressTransformer<Unit>(this))
        })
            .subscribe(
                { onDownloaded(bgm, to) },
                this::onDownloadError
            ).let(this::addDisposable)
    }

    private fun onDownloaded(bgm: Bgm, to: File) {
        // The track's musicUrl is overwritten with the local path, so playBgm hands startMixing a
        // file rather than the remote URL.
        bgm.musicUrl = to.absolutePath
        selectBgm(bgm)
    }

    private fun onDownloadError(err: Throwable) {
        showError(err)
    }

    private fun onCallStateChanged() {
        finishIfIdle()
    }

    private fun onMatchCallStateChanged() {
        finishIfIdle()
    }

    private fun onExternalAudioBgmClick() {
        // Non-VIP users get an analytics event and a dialog instead of the picker.
        if (!userRepository.requireCurrentUser.vip) {
            coreViewModel.logEvent(AnalyticsEvent.vipAdsAlertBgm())

            dialogs.showEventDialog(AnalyticsEvent.vipAdsClickAlertBgm())
        } else {
            // The picker opens only when permission is granted, and its result comes back in
            // onActivityResult.
            requestPermissions(PermissionType.STORAGE) {
                if (it) {
                    navigator.openAudioPicker()
                }
            }
        }
    }

    /**
     * Nothing happens without a selection; otherwise this toggles between releasing the engine and
     * starting the track, and then redraws so the volume row re-reads isPlaying.
     */
    private fun onPlayClick() {
        selectedBgm?.also {
            if (bgmPlayer.isInCall()) {
                bgmPlayer.engine.release()
            } else {
                playBgm(it)
            }

            refreshList()
        }
    }

    private fun playBgm(bgm: Bgm) {
        bgmPlayer.engine.apply {
            // The saved volume percentage is applied before mixing starts, and restart = true
            // starts the track over.
            bgmPlayer.engine.setProgress(preferences.callBgmVolumePercentage)
            startMixing(bgm.id, bgm.musicUrl, isLocal = false, restart = true)
        }
    }

    private fun selectBgm(bgm: Bgm) {
        selectedBgm = bgm
        playBgm(bgm)
        refreshList()
    }

    private fun finishIfIdle() {
        // For example, with matchCall = true only MatchCallManager.State.IDLE counts as finished,
        // and conference-call state is ignored.
        val finished = if (args.matchCall) matchCallState.state == MatchCallManager.State.IDLE else callState.state == ConferenceCallManager.CallState.IDLE
        if (finished) {
            requireActivity().finish()
        }
    }

    private fun refreshList() {
        adapter.notifyDataSetChanged()
    }

    @Suppress("DEPRECATION")
    private fun resolvePath(uri: Uri): String? {
        val projection = arrayOf(MediaStore.Audio.Media.DATA)
        val cursor = requireContext().contentResolver.query(uri, projection, null, null, null)
        var path: String? = null
        cursor?.use { c ->
            val column = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
            c.moveToFirst()
            path = c.getString(column)
        }
        return path
    }

    override fun getAdapter(): MultiBindingAdapter {
        return adapter
    }

    /**
     * onCreate assigns a new adapter, so one set before onCreate is replaced.
     */
    fun setAdapter(adapter: MultiBindingAdapter) {
        this.adapter = adapter
    }

    override fun getItemDecorations(): List<RecyclerView.ItemDecoration> {
        // The divider is dropped under the volume row; for a position past the end, getOrNull
        // gives null and only the parent decides.
        return listOf(object : GridDividerDecoration(ColorRes.fromResId, 1.0f) {
            override fun hasDivider(position: Int): Boolean {
                val item = adapter.items.getOrNull(position)
                return super.hasDivider(position) && item !is BgmVolumeItem.BgmVolumeModel
            }
        })
    }

    override fun isSwipeEnabled(): Boolean {
        return selectable
    }

    override fun onPostDeleted() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful AUDIO_PICK result with a URI that resolves to a path selects a track;
        // any other result is ignored.
        if (requestCode == ActivityRequest.AUDIO_PICK.index && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            if (uri != null) {
                val path = resolvePath(uri)
                if (path != null) {
                    // Selecting the picked file also starts playing it and redraws the list.
                    selectBgm(Bgm.fromFilePath(path))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only one manager is observed, chosen by matchCall, and the subscription is kept with the
        // fragment's other disposables.
        if (!args.matchCall) {
            callState.stateSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onCallStateChanged() }
                .let(this::addDisposable)
        } else {
            matchCallState.stateSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onMatchCallStateChanged() }
                .let(this::addDisposable)
        }

        selectedBgm = bgmPlayer.getBgm()
        bgmList = bgmPlayer.getBgms()
        // The radio rows are checked when they equal selectedBgm, the option row when the selected
        // track came from another app, and a volume change is both saved and applied to the
        // engine.
        adapter = MultiBindingAdapter(
            { BgmRadioItem(this::onBgmClick) { it == selectedBgm } },
            { BgmOptionItem(this::onExternalAudioBgmClick) { selectedBgm?.fromExternalApp == true } },
            {
                BgmVolumeItem(
                    isPlaying = bgmPlayer::isInCall,
                    onPlayClick = this::onPlayClick,
                    volume = preferences.callBgmVolumePercentage,
                    onVolumePercentageChange = { volume ->
                        preferences.callBgmVolumePercentage = volume
                        bgmPlayer.engine.setProgress(volume)
                    }
                )
            }
        )

        val bgmOptions = listOf(BgmVolumeItem.BgmVolumeModel(), BgmOptionItem.BgmOptionModel())
        // The volume row comes first and the option row second, so the tracks start at position 2.
        adapter.items = bgmOptions + bgmList
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(StringRes.bgm_settings_title)
    }

    /**
     * The whole list is set in onCreate, so no further pages are loaded.
     */
    override fun onLoadNextPage(page: Int) {}
}
