/*
 * Renders a string as a black-and-white QR code bitmap: ZXing encodes it into a bit matrix using
 * fixed hints, and each set module becomes a black pixel while each clear one becomes white.
 */
package com.symeren.android.qrcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QrCodeGenerator {

    private val qrWriter = QRCodeWriter()

    private val hints = HashMap<EncodeHintType, Any>()
    init {
        // Level H is ZXing's highest error correction level, and a zero margin drops the quiet
        // zone around the code.
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        hints[EncodeHintType.MARGIN] = 0
    }

    @Throws(WriterException::class)
    fun toBitmap(content: String?, width: Int, height: Int): Bitmap {
        // Throws WriterException when the content cannot be encoded.
        val bitMatrix = qrWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        val w = bitMatrix.width
        val h = bitMatrix.height
        // The size comes from the matrix, which can exceed the requested size when the code needs
        // more modules; RGB_565 has no alpha channel, which is enough for two colours.
        val qrCodeImage = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
        for (x in 0 until w) {
            for (y in 0 until h) {
                qrCodeImage.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        return qrCodeImage
    }
}
