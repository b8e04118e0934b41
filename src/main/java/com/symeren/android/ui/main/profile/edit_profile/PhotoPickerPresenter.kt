/*
 * Drives profile photo picking. It checks storage permissions, launches the camera or a gallery
 * chooser, shrinks and recompresses the image into photoFile, then crops it with uCrop and reports
 * the cropped URI through EditProfileCallbacks. handlePickRequest starts the camera with code 101
 * or the gallery with code 102, and onRequestPermissionsResult resumes the same code once
 * permission is granted. onActivityResult routes the camera, gallery and crop results, and also
 * forwards results for codes 103 and 104. photoFile is the one working file for every step.
 */
package com.symeren.android.ui.main.profile.edit_profile

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.ui.ActivityResultHandler
import com.symeren.android.util.rotateBitmapByExif
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.model.AspectRatio
import com.yalantis.ucrop.util.BitmapLoadUtils
import io.reactivex.Single
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.Callable
import okio.Okio

class PhotoPickerPresenter(
    val activity: AppCompatActivity,
    private val callback: EditProfileContract.EditProfileCallbacks,
    val view: EditProfileContract.EditProfileView
) : ActivityResultHandler() {

    companion object {
        /**
         * Kept in the companion, so all instances share one working file and its path outlives
         * this presenter object while the camera or cropper is in front.
         */
        private var photoFile: File? = null
    }

    /**
     * Holds the gallery decoding job; clearRequests disposes it so its handlers no longer touch
     * the view or start a crop.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    fun clearRequests() = disposables.clear()

    /**
     * Stores the working file path under "path" so a recreated activity can still find the camera
     * output; a missing path restores as null.
     */
    fun saveState(bundle: Bundle) {
        bundle.putString("path", photoFile?.absolutePath)
    }

    fun restoreState(bundle: Bundle) {
        photoFile = bundle.getString("path")?.let { File(it) }
    }

    /**
     * Runs after the camera has written to photoFile, so the processed copy replaces the original
     * capture in the same file.
     */
    private fun processImagePath(cameraImagePath: String) {
        val bmOptions = BitmapFactory.Options()
        val dstHeight = 1024
        val dstWidth = 1024

        // The bounds-only pass fills the image width and height without allocating pixels, and
        // calculateInSampleSize compares them with the 1024 target. For example, a sample size of
        // 4 decodes a 4000x3000 photo as 1000x750.
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(cameraImagePath, bmOptions)
        bmOptions.inJustDecodeBounds = false
        bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        bmOptions.inSampleSize = BitmapLoadUtils.calculateInSampleSize(bmOptions, dstWidth, dstHeight)

        // Decode the image file into a Bitmap
        val origin = BitmapFactory.decodeFile(cameraImagePath, bmOptions)
        // Applies the file's EXIF orientation to the pixels, because Bitmap.compress writes no
        // orientation tag.
        val bitmap = origin.rotateBitmapByExif(File(cameraImagePath))

        val byteArrayOutputStream = ByteArrayOutputStream()
        // Encodes as JPEG at quality 50, and writeBytes replaces the whole file content; nothing
        // is written when photoFile is null.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
        photoFile?.writeBytes(byteArrayOutputStream.toByteArray())
    }

    /**
     * Same downscale and recompress as processImagePath, but the bytes come from a content URI and
     * no EXIF rotation is applied.
     */
    private fun processImageBytes(imageBytes: ByteArray) {
        val bmOptions = BitmapFactory.Options().apply {
            val dstHeight = 1024
            val dstWidth = 1024

            inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, this)
            inJustDecodeBounds = false
            inPreferredConfig = Bitmap.Config.ARGB_8888
            inSampleSize = BitmapLoadUtils.calculateInSampleSize(this, dstWidth, dstHeight)
        }

        val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, bmOptions)
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
        photoFile?.writeBytes(byteArrayOutputStream.toByteArray())
    }

    private fun startCrop() {
        val sourceUri = Uri.fromFile(photoFile)
        // Crop reads and writes the same URI, so the cropped result overwrites photoFile.
        val destinationUri = sourceUri

        val options = UCrop.Options().apply {
            // A single 1:1 option at index 0 locks the cropper to a square.
            setAspectRatioOptions(
                0,
                AspectRatio(activity.getString(R.string.text_square), 1f, 1f)
            )

            setToolbarWidgetColor(Color.BLACK)
            setStatusBarColor(ContextCompat.getColor(activity, R.color.color_grey))
            setToolbarColor(ContextCompat.getColor(activity, android.R.color.white))
            setActiveWidgetColor(ContextCompat.getColor(activity, R.color.color_pink))
        }

        UCrop.of(sourceUri, destinationUri)
            .withOptions(options)
            .start(activity)
    }

    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app handles the capture intent, no file is created and the callback is reset.
        if (intent.resolveActivity(activity.packageManager) != null) {
            photoFile = createImageFile()

            // The ClipData and the write grant let the camera app write to this FileProvider URI.
            val folderUri = FileProvider.getUriForFile(
                activity,
                "com.symeren.android.provider",
                photoFile!!
            )

            intent.putExtra(MediaStore.EXTRA_OUTPUT, folderUri)

            val clip = ClipData.newUri(activity.contentResolver, photoFile?.name, folderUri)
            intent.clipData = clip
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            ActivityCompat.startActivityForResult(activity, intent, 101, null)
        } else {
            callback.onReset()
        }
    }

    private fun launchGallery() {
        Intent().apply {
            type = "image/*"
            action = Intent.ACTION_GET_CONTENT
            addCategory(Intent.CATEGORY_OPENABLE)

            ActivityCompat.startActivityForResult(
                activity,
                Intent.createChooser(
                    this, activity.getString(R.string.text_choose_image)
                ),
                102,
                null
            )
        }
    }

    private fun createImageFile(): File {
        val externalStoragePictures = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

        return createTempFile(
            "img_${System.currentTimeMillis()}",
            ".jpg",
            externalStoragePictures.apply {
                if (!exists()) mkdirs()
            }
        )
    }

    private val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * requestCode doubles as the permission request code, so a later grant resumes the same
     * launch; codes other than 101 and 102 do nothing here.
     */
    fun handlePickRequest(requestCode: Int) {
        val readStoragePermission = ActivityCompat.checkSelfPermission(
            activity,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        val writeStoragePermission = ActivityCompat.checkSelfPermission(
            activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        if (readStoragePermission != PackageManager.PERMISSION_GRANTED
            || writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity,
                permissions,
                requestCode
            )
        } else {
            when (requestCode) {
                101 -> launchCamera()
                102 -> launchGallery()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any cancellation except code 103 deletes the working file, including cancels from the
        // camera, the gallery and the cropper.
        if (resultCode == Activity.RESULT_CANCELED
            && requestCode != 103) {
            photoFile?.delete()
        }
        
        if (resultCode != Activity.RESULT_OK && resultCode != UCrop.RESULT_ERROR) return

        // Crop errors are passed as text to onNameChanged, with a fixed string when the error
        // carries no message.
        if (resultCode == UCrop.RESULT_ERROR) {
            if (data == null) return
            val throwable = UCrop.getError(data)
            val message = throwable?.message
                ?: activity.getString(R.string.text_cannot_retrieve_cropped_image)
            callback.onNameChanged(message)
            return
        }

        when (requestCode) {
            101 -> {
                // With no working file there is nothing to process or crop.
                val file = photoFile ?: return
                val filePath = file.absolutePath

                processImagePath(filePath)
                startCrop()
            }
            102 -> {
                if (data == null) return
                val selectedImageUri = data.data

                // Reading and decoding run on the io scheduler and create a fresh working file
                // there; onCancel2 ends the loading state on both success and failure.
                view.showLoading()
                disposables.add(Single.fromCallable(Callable {
                    Okio.buffer(Okio.source(activity.contentResolver.openInputStream(selectedImageUri)))
                        .use {
                            photoFile = createImageFile()
                            processImageBytes(it.readByteArray())
                        }
                })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            view.onCancel2()
                            startCrop()
                        },
                        {
                            view.onCancel2()
                            Logger.log("Failed to fetch image")
                        }
                    ))
            }
            103 -> {
                if (data == null) return
                callback.onProfileChanged(data.getParcelableExtra("country"))
            }
            104 -> {
                if (data == null) return
                // A missing statusTypeOrdinal arrives as -1.
                callback.onFieldChanged(
                    data.getStringExtra("email"),
                    data.getIntExtra("statusTypeOrdinal", -1)
                )
            }
            // The cropped URI goes to onPhotoSelected; a missing intent or output falls through to
            // the error message.
            UCrop.REQUEST_CROP -> {
                if (data != null) {
                    val resultUri = UCrop.getOutput(data)
                    if (resultUri != null) {
                        callback.onPhotoSelected(resultUri)
                        return
                    }
                }

                val message = activity.getString(R.string.text_cannot_retrieve_cropped_image)
                callback.onNameChanged(message)
            }
            else -> Unit
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result is checked. An empty array counts as a denial.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            callback.onCancel()
            return
        }

        // onSaveClicked runs before the camera or gallery flow is relaunched for the same code.
        callback.onSaveClicked()

        when (requestCode) {
            101 -> launchCamera()
            102 -> launchGallery()
        }
    }
}
