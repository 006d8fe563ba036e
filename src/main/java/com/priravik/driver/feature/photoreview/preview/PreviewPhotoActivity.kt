/*
 * Shows a photo for review before upload, letting the user rotate it, retake it or pick one from
 * the gallery, add a comment and send it. onCreate reads the PhotoResponse from saved state or the
 * intent, and starts the camera or gallery if there is no photo file yet. onActivityResult hands
 * the new image to the presenter for loading. The PreviewView overrides then display the loaded
 * preview, end the loading state on error, or queue the upload and finish. photoResponse,
 * photoFile, preview and the loading flag are shared by every handler, and clicks are ignored
 * while loading is true.
 */
package com.priravik.driver.feature.photoreview.preview

import android.app.Activity
import android.content.Intent
import android.graphics.Matrix
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.priravik.R
import com.priravik.driver.app.ViewHelper
import com.priravik.driver.common.adapter.ChooserAdapter
import com.priravik.driver.common.ui.ChooserItem
import com.priravik.driver.common.ui.MessageHelper
import com.priravik.driver.feature.fileuploader.FileUploadService
import com.priravik.driver.feature.pushmessages.MessageFilter
import com.priravik.driver.feature.pushmessages.MessageIgnoreController
import com.priravik.driver.feature.takephoto.TakePhotoActivity
import com.priravik.driver.feature.takephoto.files.TakePhotoFiles
import com.priravik.driver.responses.PhotoResponse
import com.priravik.driver.ui.activities.BaseActivity
import com.priravik.driver.ui.fragments.ChooserDialog
import com.priravik.driver.util.ActivityLauncher
import com.priravik.driver.util.ActivityNavigator
import com.priravik.driver.util.ViewUtils
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import java.io.File

class PreviewPhotoActivity : BaseActivity(), PreviewView {
	/**
	 * Each of these properties calls findViewById on every access; none of them caches the view.
	 */
	private val photo_preview: android.widget.ImageView get() = findViewById(R.id.photo_preview)
	private val progress_indicator: View get() = findViewById(R.id.progress_indicator)
	private val btn_rotate_right: View get() = findViewById(R.id.btn_rotate_right)
	private val btn_rotate_left: View get() = findViewById(R.id.btn_rotate_left)
	private val btn_take_photo: android.widget.Button get() = findViewById(R.id.btn_take_photo)
	private val btn_send: android.widget.Button get() = findViewById(R.id.btn_send)
	private val comments_edit_text: android.widget.EditText get() = findViewById(R.id.comments_edit_text)
	private val file_comment_title: android.widget.TextView get() = findViewById(R.id.file_comment_title)
	private val file_comment_text: android.widget.TextView get() = findViewById(R.id.file_comment_text)
	private val requirements_title: android.widget.TextView get() = findViewById(R.id.requirements_title)
	private val requirements_text: android.widget.TextView get() = findViewById(R.id.requirements_text)
	private val group_requirements: View get() = findViewById(R.id.group_requirements)
	private val group_file_comment: View get() = findViewById(R.id.group_file_comment)
	private val layout_comments: View get() = findViewById(R.id.layout_comments)

	/**
	 * Read lazily from the launching intent, and false when the extra is missing.
	 */
	private val allowGallery: Boolean
			by lazy { intent?.getBooleanExtra("allow_gallery", false) ?: false }

	/**
	 * Koin creates the presenter with this activity passed as its parameter.
	 */
	private val presenter: PreviewPresenter by inject { parametersOf(this) }

	private lateinit var photoResponse: PhotoResponse
	private lateinit var photoFile: File
	private lateinit var preview: PreviewData

	/**
	 * Set by showLoading and during a rotation, and cleared by hideLoading. While it is true, the
	 * rotate, take-photo and send clicks do nothing.
	 */
	private var loading: Boolean = false

	/**
	 * Works only once a preview has been loaded. It rotates the preview, reapplies the matrix and
	 * copies the new rotation into photoResponse, so the rotation is saved with the instance state
	 * and travels with the item.
	 */
	private val rotateClickListener: View.OnClickListener = View.OnClickListener { v ->
		if (!loading && ::preview.isInitialized) {
			loading = true

			when (v.id) {
				R.id.btn_rotate_right -> {
					preview.rotateRight()
				}
				R.id.btn_rotate_left -> {
					preview.rotateLeft()
				}
			}

			updatePreviewMatrix()
			photoResponse.rotation = preview.rotation

			loading = false
		}
	}

	override fun showLoading() {
		// An alpha of 119 out of 255 dims the image while work is in progress.
		photo_preview.imageAlpha = 119

		ViewUtils.show(progress_indicator)

		loading = true
	}

	override fun hideLoading() {
		photo_preview.imageAlpha = 255

		ViewUtils.hide(progress_indicator)

		loading = false
	}

	/**
	 * Builds a matrix that centres the bitmap in the view, scales it to fit and rotates it about
	 * the view centre. For example, with a 1000x800 view, a 500x400 bitmap, rotation 0 and
	 * fitsWidth true: scale = 1000/500 = 2, dx = 250 and dy = 200. This puts the bitmap's centre
	 * at (500,400), and scaling about that point fills the view.
	 */
	private fun updatePreviewMatrix() {
		val previewViewWidth: Float = photo_preview.measuredWidth.toFloat()
		val previewViewHeight: Float = photo_preview.measuredHeight.toFloat()

		val previewWidth: Float = preview.bitmap.width.toFloat()
		val previewHeight: Float = preview.bitmap.height.toFloat()

		val scale: Float = with(preview.rotation) {
			when (this) {
				// At 90 or 270 degrees, the bitmap's width lies along the view's height, so the
				// scale pairs the view height with the bitmap width.
				90, 270 -> {
					if (preview.fitsWidth) {
						(previewViewHeight / previewWidth)
					} else {
						(previewViewWidth / previewHeight)
					}
				}
				0, 180 -> {
					if (preview.fitsWidth) {
						(previewViewWidth / previewWidth)
					} else {
						(previewViewHeight / previewHeight)
					}
				}
				else -> {
					// Any rotation other than a multiple of 90 keeps the image at its natural
					// size.
					1f
				}
			}
		}

		val dx = (previewViewWidth - previewWidth) * .5f
		val dy = (previewViewHeight - previewHeight) * .5f

		val cx = previewViewWidth * .5f
		val cy = previewViewHeight * .5f

		// The order matters: translating first moves the bitmap's centre onto the view centre, so
		// the scale and rotation that follow, both about that centre, keep the image centred.
		val matrix = Matrix().apply {
			setTranslate(dx, dy)
			postScale(scale, scale, cx, cy)

			if (preview.rotation != 0) {
				postRotate(preview.rotation.toFloat(), cx, cy)
			}
		}

		photo_preview.imageMatrix = matrix
	}

	/**
	 * -1 offers the chooser, 0 opens the camera and 1 opens the gallery; any other value does
	 * nothing. If launching throws, the user sees an error and the photo path is cleared.
	 */
	private fun handleImageSource(imageSource: Int) {
		try {
			when (imageSource) {
				// let the user choose between camera and gallery
				-1 -> {
					showChooser(this, {
						openTakePhoto()
					}, {
						ActivityNavigator.openGallery(this)
					})
				}
				// camera
				0 -> {
					openTakePhoto()
				}
				// gallery
				1 -> {
					ActivityNavigator.openGallery(this)
				}
			}
		} catch (e: Exception) {
			MessageHelper.showMessage(this, R.string.ErrorTryAgain, false)
			photoResponse.path = ""
		}
	}

	/**
	 * Throws if photoKey, maxWidth, maxHeight or typeName is null. When the call comes straight
	 * from handleImageSource, that exception lands in its catch block.
	 */
	private fun openTakePhoto() {
		TakePhotoActivity.Companion(null).start(
			this,
			photoResponse.photoKey!!,
			photoResponse.maxWidth!!,
			photoResponse.maxHeight!!,
			photoResponse.typeName!!,
			photoResponse.orientation(),
			photoResponse.photoType
		)
	}

	/**
	 * Runs from onPostCreate. If a photo file already exists, as after recreation, the preview is
	 * reloaded with the stored rotation.
	 */
	private fun setupViews() {
		ViewHelper.setupButtons(btn_take_photo, btn_send)
		ViewHelper.setupTextViews(
			comments_edit_text,
			file_comment_title,
			file_comment_text,
			requirements_title,
			requirements_text
		)

		if (photoFile.exists()) {
			presenter.loadPreview(photoFile.absolutePath, photoResponse.rotation)
		}

		btn_rotate_left.setOnClickListener(rotateClickListener)
		btn_rotate_right.setOnClickListener(rotateClickListener)

		if (allowGallery) {
			// With the gallery allowed, this button opens the camera/gallery chooser instead of
			// the camera alone, so its label changes.
			btn_take_photo.text = getString(R.string.ActionsCaps)
		}

		btn_take_photo.setOnClickListener {
			if (!loading) {
				// -1 asks for camera or gallery, 0 opens the camera
				val source =
					if (allowGallery) {
						-1
					} else {
						0
					}

				handleImageSource(source)
			}
		}

		// A blank comment leaves any earlier comments value untouched. The loading state stays on
		// until the presenter's outcome arrives.
		btn_send.setOnClickListener {
			if (!loading && ::preview.isInitialized) {
				photoResponse.sending.set(true)
				comments_edit_text.text?.let {
					if (it.isNotBlank()) {
						photoResponse.comments = it.toString()
					}
				}
				showLoading()
				presenter.sendPhoto(photoFile, preview)
			}
		}

		// The requirements and file comment groups are shown only when their text is non-blank.
		photoResponse.requirements?.let {
			if (it.isNotBlank()) {
				requirements_text.text = it
				ViewUtils.show(group_requirements)
			}
		}

		photoResponse.fileComment?.let {
			if (it.isNotBlank()) {
				file_comment_text.text = it
				ViewUtils.show(group_file_comment)
			}
		}

		// The comment field is shown only when commentsMode is 1, and it is prefilled with any
		// stored comment.
		if (photoResponse.commentsMode == 1) {
			ViewUtils.show(layout_comments)

			photoResponse.comments?.let {
				if (it.isNotBlank()) {
					comments_edit_text.setText(it)
				}
			}
		}
	}

	/**
	 * Queues photoResponse with the upload service, then finishes with success and returns the
	 * item under "item".
	 */
	override fun uploadPhoto() {
		run {
			FileUploadService.enque(photoResponse, applicationContext)
			ActivityNavigator.finishWithSuccess(this, Pair("item", photoResponse))
		}

	}

	/**
	 * The rotation reported by the loaded preview replaces the one in photoResponse. The matrix is
	 * computed before the bitmap is set on the view.
	 */
	override fun showPreview(preview: PreviewData) {
		this.preview = preview
		photoResponse.rotation = preview.rotation

		updatePreviewMatrix()
		photo_preview.setImageBitmap(this.preview.bitmap)

		hideLoading()
	}

	override fun showError(e: Exception) {
		super.showError(e)

		hideLoading()
	}

	/**
	 * Request code 1 is the camera result and 218 is the gallery result. If the result is not OK
	 * and no photo file exists, the activity cancels. If a file does exist, the earlier photo is
	 * kept.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		if (resultCode == Activity.RESULT_OK) {
			when (requestCode) {
				// photo taken with TakePhotoActivity
				1 -> {
					photoFile = data?.getSerializableExtra("file") as File
					photoResponse.path = photoFile.absolutePath

					showLoading()
					presenter.loadPreview(photoResponse.path)
				}
				// image picked from the gallery
				218 -> {
					data?.data?.let {
						showLoading()

						// The gallery image is written into a fresh file from TakePhotoFiles,
						// limited to the item's maximum width and height.
						photoFile = TakePhotoFiles.create(this)
						photoResponse.path = photoFile.absolutePath

						presenter.loadFromUri(
							uri = it,
							resolver = contentResolver,
							path = photoFile.absolutePath,
							maxWidth = photoResponse.maxWidth!!,
							maxHeight = photoResponse.maxHeight!!
						)
					}
				}
			}
		} else if (!photoFile.exists()) {
			photoResponse.path = ""

			ActivityNavigator.finishWithCancel(this, Pair("item", photoResponse))
		}

	}

	/**
	 * Back always cancels and returns the current item, even when a photo has been taken or
	 * rotated.
	 */
	override fun onBackPressed() {
		ActivityNavigator.finishWithCancel(this, Pair("item", photoResponse))
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// If initLayout reports failure, the rest of setup is skipped.
		if (!initLayout(R.layout.activity_preview_photo)) {
			return
		}

		try {
			// Saved state takes priority over the intent, so the path and rotation survive
			// recreation. A missing item finishes the activity.
			photoResponse = savedInstanceState?.getParcelable("photo_response")
				?: intent!!.getParcelableExtra<PhotoResponse>("photo_response")!!
			photoFile = File(photoResponse.path ?: "")
		} catch (e: Exception) {
			finish()

			return
		}

		// The image source is requested only on first creation and only when there is no photo
		// file; it defaults to the camera.
		if (savedInstanceState == null && !photoFile.exists()) {
			val imageSource = intent!!.getIntExtra("image_source_extra", 0)

			handleImageSource(imageSource)
		}
	}

	override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)

		// Falls back to the AutoReview string when the item has no typeName.
		toolbarController?.setTitle(photoResponse.typeName ?: getString(R.string.AutoReview))

		setupViews()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)

		// Stores the item, including its current path and rotation, for restoring in onCreate.
		outState.putParcelable("photo_response", photoResponse)
	}

	override fun onStart() {
		super.onStart()

		MessageIgnoreController.ignore(this, MessageFilter.Default)
	}

	companion object {

		/**
		 * The chooser appears only when the item is not camera-only and the gallery is allowed;
		 * otherwise the activity starts with source 0. The chooser's gallery choice passes source
		 * 1.
		 */
		fun launchChooser(activity: AppCompatActivity, response: PhotoResponse, allowGallery: Boolean) {
			if (!response.cameraOnly && allowGallery) {
				showChooser(activity, {
					startPhotoActivity(activity, response, allowGallery)
				}, {
					startPhotoActivity(activity, response, allowGallery, 1)
				})
			} else {
				startPhotoActivity(activity, response, allowGallery)
			}
		}

		private fun startPhotoActivity(
			activity: AppCompatActivity,
			item: PhotoResponse,
			allowGallery: Boolean,
			imageSource: Int = 0
		) {
			// The caller receives the result for request code 211 in its own onActivityResult.
			ActivityLauncher.startForResult(
				activity, PreviewPhotoActivity::class.java,
				211,
				"photo_response" to item,
				"allow_gallery" to allowGallery,
				"image_source_extra" to imageSource
			)
		}

		private fun showChooser(
			activity: AppCompatActivity,
			cameraCallback: () -> Unit,
			galleryCallback: () -> Unit
		) {
			// The camera entry is listed first and the gallery entry second; each entry runs its
			// callback when clicked.
			val items = listOf(
				ChooserItem(
					ContextCompat.getDrawable(activity, R.drawable.ic_camera),
					activity.getString(R.string.TakePhoto),
					View.OnClickListener { cameraCallback() }
				),
				ChooserItem(
					ContextCompat.getDrawable(activity, R.drawable.ic_gallery),
					activity.getString(R.string.SelectFromGallery),
					View.OnClickListener { galleryCallback() }
				)
			)

			ChooserDialog().apply {
				setAdapter(ChooserAdapter(items))

				show(activity.supportFragmentManager, ChooserDialog.TAG)
			}
		}

	}

}
