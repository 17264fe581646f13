// Stand-in for utakephoto's ITakePhotoResult (com.sl.utakephoto.manager): the outcome of taking or picking a photo.
package com.sl.utakephoto.manager

import android.net.Uri
import com.sl.utakephoto.exception.TakeException

/** Exactly one of these is called, on the main thread. */
interface ITakePhotoResult {
    fun takeSuccess(uriList: MutableList<Uri>)

    fun takeFailure(ex: TakeException?)

    fun takeCancel()
}
