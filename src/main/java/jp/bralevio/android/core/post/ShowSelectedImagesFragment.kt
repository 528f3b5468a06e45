/*
 * Shows picked images in a three-column grid and lets the user reorder, remove, edit and add
 * images before handing the list back. Every user action goes to an ImageListPresenterImpl built
 * from the fragment arguments. The presenter answers through the ImageListView callbacks, such as
 * showImages, setAddEnabled, openEditor, startMultiImagePick and returnImages. Picking and
 * cropping run through an ImagePicker that exists only from onViewCreated on. Its results come
 * back via onActivityResult and onImagesGot, then go to presenter.addImagePaths.
 */
package jp.bralevio.android.core.post

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.navigation.DeviceInfo
import app.navigation.argsFromBundle
import java.io.File
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.binding.ButtonPanelBinding
import jp.bralevio.android.core.store.FileCache
import jp.bralevio.android.core.avatar.ImagePicker
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.dpToPx
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction
import kotlinx.android.parcel.Parcelize
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class ShowSelectedImagesFragment : BaseListFragment(), ImageListView {
  private val store: FileCache by inject()

  /**
   * Starts false, and isSwipeEnabled reports this value.
   */
  private var multiSelect = false

  /**
   * returnImages checks the parent fragment for this listener first, then the activity.
   */
  interface ImagesSelectedListener {
    fun onImagesSelected(imagePicks: List<ImageViewModel>)
  }

  /**
   * Travels in the arguments bundle and gives the presenter its starting list.
   */
  @Parcelize
  class Args(val images: List<ImageViewModel>) : Parcelable

  // Dragging reorders the selected images.
  private val itemTouchHelper = ItemTouchHelper(object :
    ItemTouchHelper.SimpleCallback(
      ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
      ItemTouchHelper.LEFT
    ) {
    // ItemTouchHelper calls this at each cell crossed, so dragging the first image two cells on
    // gives (0,1) then (1,2). The presenter list and the adapter move in step, and returning true
    // confirms each move.
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
      val from = viewHolder.adapterPosition
      val to = target.adapterPosition
      presenter.moveImage(from, to)
      adapter.notifyItemMoved(from, to)
      return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
  })
  /**
   * Null until onViewCreated, so any picker call made earlier through ?. does nothing.
   */
  private var mediaChooser: ImagePicker? = null
  private fun onImageRemoveClick(model: ImageViewModel) {
    presenter.removeImage(model)
  }

  private fun onImagesGot(result: ImagePicker.ImagePickResult) {
    presenter.addImagePaths(result.imageFilePaths)
  }

  /**
   * The span count here must match the layout manager so the 2dp gaps fall between the right
   * columns.
   */
  override fun getItemDecorations(): List<RecyclerView.ItemDecoration> = listOf(GridSpacingDecoration(requireContext().dpToPx(2f), SPAN_COUNT))

  override fun createLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(requireContext(), SPAN_COUNT)

  override fun isSwipeEnabled(): Boolean = multiSelect

  override fun setAddEnabled(value: Boolean) {
    binding.buttonAdd.isEnabled = value
  }

  override fun openEditor(imageFilePath: String) {
    mediaChooser?.startCrop(Uri.fromFile(File(imageFilePath)))
  }

  /**
   * The !! throws if neither the parent fragment nor the activity implements
   * ImagesSelectedListener.
   */
  override fun returnImages(images: List<ImageViewModel>) {
    (parentFragment as? ImagesSelectedListener ?: activity as? ImagesSelectedListener)!!.onImagesSelected(images)
  }

  override fun startMultiImagePick(selectLimit: Int) {
    mediaChooser?.startMultiImagePick(selectLimit)
  }

  override fun showImages(images: List<ImageViewModel>) {
    adapter.items = images
  }

  override fun onPostDeleted() {
    presenter.refresh()
  }

  protected val binding: ButtonPanelBinding by bindingDelegate(inflate = { inflater, parent -> ButtonPanelBinding.inflate(inflater, parent, false) })

  /**
   * The holder callbacks point at the presenter, so the first click can trigger its lazy creation.
   */
  private val adapter: MultiBindingAdapter = MultiBindingAdapter({
    ImageViewHolder(
      onImageViewClick = presenter::openPreview,
      onRemoveButtonClick = ::onImageRemoveClick,
      onEditButtonClick = presenter::startEdit
    )
  })

  /**
   * Built on first access, and requireArguments throws if the fragment has no arguments bundle.
   */
  private val presenter: ImageListPresenter by lazyNone {
    ImageListPresenterImpl(this, requireArguments().argsFromBundle<Args>().images)
  }

  override fun getAdapter(): MultiBindingAdapter = adapter

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Lets the picker deliver both picks and crops; before onViewCreated the result is dropped.
    mediaChooser?.onActivityResult(requestCode, resultCode, data)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The callback is bound to this fragment's lifecycle and is always enabled, so the presenter
    // decides what back does.
    requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        presenter.onBackPressed()
      }

    })
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Throws ClassCastException if the host activity is not a BaseActivity.
    mediaChooser =
      ImagePicker(
        requireActivity() as BaseActivity,
        store,
        get<DeviceInfo>(),
        get<AnalyticsTracker>(),
        ::onImagesGot
      )
    binding.buttonAdd.setClickAction { presenter.pickImages(this) }
    itemTouchHelper.attachToRecyclerView(binding.content.list)
    // Used here as the first load, filling the grid through presenter.refresh.
    onPostDeleted()
  }

  /**
   * Left empty because the grid shows one fixed list with no pages.
   */
  override fun onLoadNextPage(page: Int) {
  }

  companion object {
    private const val SPAN_COUNT = 3
  }
}
