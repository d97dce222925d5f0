/*
 * Connects a WebView's file-input request to Android's system chooser and returns the chosen URIs
 * to the page. onShowFileChooser stores the page's callback and builds a chooser that pairs a
 * content picker with an optional camera capture. It launches the chooser directly, or after a
 * camera permission request. Every path ends in deliverChooserResult or cancelUpload, which answer
 * the stored callback and clear it. The camera output URI and any chooser waiting on permission
 * are kept in fields between these steps. Both launchers are registered during construction, so
 * the handler must be created before the activity reaches STARTED.
 */
package com.norrozo.app.util

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.norrozo.app.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WebFileUploadHandler(private val activity: AppCompatActivity) {
    /**
     * The page's open request: it is set only in onShowFileChooser and set to null once answered,
     * so a request is never answered twice.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * The FileProvider URI the camera writes to, used as the result only when the chooser returns
     * OK with no data.
     */
    private var cameraImageUri: Uri? = null
    /**
     * The chooser held while the permission dialog is showing; the permission callback takes it
     * and clears it.
     */
    private var pendingChooserIntent: Intent? = null

    private val chooserLauncher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            deliverChooserResult(result.resultCode, result.data)
        }

    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            val granted = grants.values.all { it }
            val chooserIntent = pendingChooserIntent
            // Cleared before launching so a later permission result cannot relaunch this chooser.
            pendingChooserIntent = null

            if (granted && chooserIntent != null) {
                chooserLauncher.launch(chooserIntent)
            } else {
                // On denial the page is answered with null, so its file input is not left waiting.
                cancelUpload()
                Toast.makeText(activity, R.string.file_upload_permission_denied, Toast.LENGTH_SHORT).show()
            }
        }

    fun onShowFileChooser(
        callback: ValueCallback<Array<Uri>>?,
        params: WebChromeClient.FileChooserParams?
    ): Boolean {
        // A still-open request is answered with null before it is replaced, so the WebView never
        // holds an unanswered callback.
        filePathCallback?.onReceiveValue(null)
        // With no callback there is nowhere to deliver a result, so false tells the WebView the
        // request was not handled.
        filePathCallback = callback ?: return false

        val chooserIntent = buildChooserIntent(params)
            ?: run {
                cancelUpload()
                return false
            }

        if (needsCameraPermission(chooserIntent) && !hasCameraPermission()) {
            pendingChooserIntent = chooserIntent
            permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
            // Returns true because the chooser will be launched later, from the permission
            // callback.
            return true
        }

        return try {
            chooserLauncher.launch(chooserIntent)
            true
        } catch (_: Exception) {
            cancelUpload()
            Toast.makeText(activity, R.string.file_upload_failed, Toast.LENGTH_SHORT).show()
            false
        }
    }

    private fun buildChooserIntent(params: WebChromeClient.FileChooserParams?): Intent? {
        // createIntent builds a picker from the page's accept types; if params is null or the call
        // throws, a generic GET_CONTENT for any type is used.
        val contentIntent = runCatching {
            params?.createIntent()?.apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            }
        }.getOrNull() ?: Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Only in multiple mode may the picker return several items, which arrive in clipData.
        if (params?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }

        val initialIntents = mutableListOf<Intent>().apply {
            // The camera option is optional; when it is absent the chooser has no initial intents,
            // so no camera permission is requested.
            createCameraIntent()?.let(::add)
        }

        return Intent.createChooser(
            contentIntent,
            activity.getString(R.string.file_chooser_title)
        ).apply {
            if (initialIntents.isNotEmpty()) {
                putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toTypedArray())
            }
        }
    }

    private fun createCameraIntent(): Intent? {
        if (!activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return null
        }

        return try {
            val imageFile = createImageFile()
            val imageUri = FileProvider.getUriForFile(
                activity,
                activity.packageName + ".fileprovider",
                imageFile
            )
            // Stored before launch so deliverChooserResult can fall back to it; each new request
            // overwrites it.
            cameraImageUri = imageUri

            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The ClipData carries the output URI so that the read and write grant flags reach
                // the camera app.
                clipData = ClipData.newUri(activity.contentResolver, "Camera", imageUri)
            }
        } catch (_: Exception) {
            cameraImageUri = null
            null
        }
    }

    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // The result of mkdirs is ignored; if the folder is missing, createTempFile throws and
        // createCameraIntent returns null.
        val cameraDirectory = File(activity.cacheDir, "camera").apply { mkdirs() }
        // createTempFile adds a random part after the timestamp prefix, so two captures in the
        // same second still get separate files.
        return File.createTempFile("IMG_${timeStamp}_", ".jpg", cameraDirectory)
    }

    private fun deliverChooserResult(resultCode: Int, data: Intent?) {
        // Returns early if the request was already answered or cancelled.
        val callback = filePathCallback ?: return
        filePathCallback = null

        // Any result code other than OK, including a cancelled picker, gives the page null.
        val resultUris = if (resultCode != Activity.RESULT_OK) {
            null
        } else {
            val clipData = data?.clipData
            val directData = data?.data

            when {
                // A multi-select arrives in clipData and takes priority over data, so three picked
                // files give an array of three URIs.
                clipData != null && clipData.itemCount > 0 -> Array(clipData.itemCount) { index ->
                    clipData.getItemAt(index).uri
                }
                // A single pick arrives in data; otherwise parseResult is tried, and if it yields
                // null the camera URI is used, because a capture with EXTRA_OUTPUT can return no
                // data.
                directData != null -> arrayOf(directData)
                else -> WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                    ?: cameraImageUri?.let { arrayOf(it) }
            }
        }

        // Each grant is wrapped in runCatching so that one failing URI does not stop delivery to
        // the page.
        resultUris?.forEach { uri ->
            runCatching {
                activity.grantUriPermission(
                    activity.packageName,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        }

        callback.onReceiveValue(resultUris)
        // Cleared after delivery so a later request cannot fall back to this photo.
        cameraImageUri = null
    }

    private fun cancelUpload() {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
        cameraImageUri = null
        pendingChooserIntent = null
    }

    // The chooser only carries initial intents when a camera capture option was added.
    private fun needsCameraPermission(chooserIntent: Intent): Boolean {
        return chooserIntent.hasExtra(Intent.EXTRA_INITIAL_INTENTS)
    }

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
}
