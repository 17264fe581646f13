// Stand-in for utakephoto's UTakePhoto (com.sl.utakephoto.manager): takes a photo with the camera app or picks one from the album.
package com.sl.utakephoto.manager

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.sl.utakephoto.compress.CompressConfig
import com.sl.utakephoto.exception.TakeException
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * build() starts the camera app (ACTION_IMAGE_CAPTURE, writing to a new file in the app's cache,
 * handed over as a file Uri) or the album (ACTION_PICK on the images) for the activity, which must be
 * a FragmentActivity: a headless fragment waits for the answer. OK hands back the photo's Uri
 * (upright, when rotation is on, then compressed when a CompressConfig is set); any other answer is
 * a cancel; no app to answer, or an OK without a photo, is a failure.
 */
class UTakePhoto private constructor(private val activity: Activity) {
    private var camera = false
    private var rotate = false
    private var compressConfig: CompressConfig? = null

    companion object {
        @JvmStatic
        fun with(activity: Activity) = UTakePhoto(activity)
    }

    fun openCamera(): UTakePhoto {
        camera = true
        return this
    }

    fun openAlbum(): UTakePhoto {
        camera = false
        return this
    }

    /** Turns a camera photo upright by its EXIF orientation. */
    fun setCameraPhotoRotate(rotate: Boolean): UTakePhoto {
        this.rotate = rotate
        return this
    }

    fun setCompressConfig(compressConfig: CompressConfig): UTakePhoto {
        this.compressConfig = compressConfig
        return this
    }

    fun build(result: ITakePhotoResult) {
        val host = activity as? FragmentActivity
            ?: return result.takeFailure(TakeException("需要 FragmentActivity"))
        val fragment = TakePhotoFragment()
        fragment.request = this
        fragment.result = result
        host.supportFragmentManager.beginTransaction().add(fragment, "utakephoto").commitNowAllowingStateLoss()
    }

    /** The Intent to start, and the Uri the camera writes to (null for the album). */
    internal fun intent(): Pair<Intent, Uri?> {
        if (!camera) return Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI) to null
        val dir = activity.externalCacheDir ?: activity.cacheDir
        val output = Uri.fromFile(File(dir, "utakephoto_${System.currentTimeMillis()}.jpg"))
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output) to output
    }

    /** Hands the answer to the result: `uri` is the photo, or null when OK came without one. */
    internal fun finish(ok: Boolean, uri: Uri?, result: ITakePhotoResult) {
        if (!ok) return result.takeCancel()
        if (uri == null || (uri.scheme == "file" && (File(uri.path!!).length() == 0L))) {
            return result.takeFailure(TakeException("未获取到照片"))
        }
        try {
            if (camera && rotate && uri.scheme == "file") turnUpright(File(uri.path!!))
            val config = compressConfig
            result.takeSuccess(mutableListOf(if (config == null) uri else compress(uri, config)))
        } catch (e: Exception) {
            result.takeFailure(TakeException("照片处理失败", e))
        }
    }

    /** A photo whose orientation can't be read is left as it is. */
    private fun turnUpright(file: File) {
        val orientation = try {
            ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
        } catch (e: Exception) {
            return
        }
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return
        }
        val bitmap = BitmapFactory.decodeFile(file.path) ?: return
        val upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
        file.outputStream().use { upright.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }

    private fun compress(uri: Uri, config: CompressConfig): Uri {
        val bytes = activity.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return uri
        if (bytes.size <= config.maxSize) return uri
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return uri
        val out = ByteArrayOutputStream()
        var quality = 90
        do {
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            quality -= 10
        } while (out.size() > config.maxSize && quality >= 10)
        val file = File(activity.cacheDir, "utakephoto_compressed_${System.currentTimeMillis()}.jpg")
        file.writeBytes(out.toByteArray())
        return Uri.fromFile(file)
    }
}

/** Starts the request's Intent once it is created and hands the answer back, then removes itself. */
class TakePhotoFragment : Fragment() {
    internal var request: UTakePhoto? = null
    internal var result: ITakePhotoResult? = null
    private var output: Uri? = null

    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { answer ->
        val request = request
        val result = result
        done()
        if (request != null && result != null) {
            request.finish(answer.resultCode == Activity.RESULT_OK, output ?: answer.data?.data, result)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = request ?: return done()
        val (intent, output) = request.intent()
        this.output = output
        try {
            launcher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            done()
            result?.takeFailure(TakeException("没有可用的相机或相册", e))
        }
    }

    private fun done() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
