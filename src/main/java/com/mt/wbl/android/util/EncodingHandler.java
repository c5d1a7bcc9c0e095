/*
 * Encodes text as a square QR code with zxing and paints it into an ARGB bitmap, black for set
 * modules and white for the rest.
 */
package com.mt.wbl.android.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * Makes QR code bitmaps with zxing.
 */
public class EncodingHandler {

    public static Bitmap generateQrCode(String content, int size) throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        // UTF-8 lets text outside Latin-1, such as Chinese, be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        // The buffer is row-major: pixel (x, y) sits at y * size + x, the layout setPixels reads
        // with a stride of size.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }
}
