/*
 * Decodes a QR code from an Android bitmap. The bitmap's ARGB pixels feed one luminance source,
 * which is binarized in two ways and handed to a single zxing reader set up from the shared static
 * hints. The first attempt that decodes wins.
 */
package com.dorravex.OAConnect.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 识别图片中的二维码 with zxing.
 */
public class QRCodeDecoder {

    /**
     * Filled once by the static block below. Limiting the formats to QR alone keeps the reader
     * from trying other barcode types.
     */
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    /**
     * The text of the QR code in the bitmap, or null when none is found. Tries the local
     * (hybrid) binarizer first, then the global one.
     */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels writes rows with a stride of width, so the array holds exactly width × height
        // entries; for example, 1000 × 800 gives 800000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(HINTS);
        BinaryBitmap[] attempts = {
                new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source))
        };
        for (BinaryBitmap binaryBitmap : attempts) {
            try {
                // decodeWithState keeps the hints set above instead of resetting them. A failed
                // attempt throws ReaderException, and reset clears the reader's state before the
                // next binarizer runs.
                Result result = reader.decodeWithState(binaryBitmap);
                return result.getText();
            } catch (ReaderException e) {
                reader.reset();
            }
        }
        return null;
    }
}
