package com.jalsarix.enjiaoyun.tools

import android.graphics.Bitmap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyBitmap
import java.io.OutputStream

/**
 * As on a device, PNG is lossless and ignores the quality: Robolectric's bitmap would write a PNG at quality 100
 * uncompressed, too big for a share thumbnail.
 */
@Implements(Bitmap::class)
class LosslessPngShadow : ShadowLegacyBitmap() {
    @Implementation
    override fun compress(format: Bitmap.CompressFormat, quality: Int, stream: OutputStream): Boolean =
        super.compress(format, if (format == Bitmap.CompressFormat.PNG) 0 else quality, stream)
}
