/*
 * Renders a string as a QR code bitmap: ZXing encodes it in UTF-8 into a bit matrix of the
 * requested size, and each set module becomes a black pixel and each clear one a white pixel.
 */
package com.lanveria.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

public class QREncodingHandler {
	/** The QR code of str in UTF-8, black on white, width x height pixels. */
	public static Bitmap createQRCode(String str, int width, int height) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, width, height,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index: for width 200, pixel x=5, y=2 lands at 2*200+5 = 405, the
				// layout setPixels reads with stride width.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
