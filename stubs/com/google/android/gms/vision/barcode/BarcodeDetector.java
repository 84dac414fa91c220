// Stand-in for the Mobile Vision API's BarcodeDetector: finds and decodes every barcode in a frame
// with ZXing (play-services-vision is never operational without the Play services app).
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;

import java.nio.ByteBuffer;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    private final ZxingDecoder decoder;

    private BarcodeDetector(int formats) {
        decoder = new ZxingDecoder(formats);
    }

    /**
     * Keys are item ids: the same barcode (format and value) keeps its id on later calls, so a
     * MultiProcessor can follow it from frame to frame. Never null; empty when nothing is found.
     */
    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> items = new SparseArray<Barcode>();
        LuminanceSource source = toLuminance(frame);
        if (source != null) {
            for (Map.Entry<Integer, Barcode> e : decoder.decode(source).entrySet()) {
                items.put(e.getKey(), e.getValue());
            }
        }
        return items;
    }

    /** A bitmap frame gives its pixels; an image-data frame (NV21 etc.) its leading grey plane. */
    private static LuminanceSource toLuminance(Frame frame) {
        Bitmap bitmap = frame.getBitmap();
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (w <= 0 || h <= 0) {
                return null;
            }
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            return new RGBLuminanceSource(w, h, pixels);
        }
        ByteBuffer data = frame.getGrayscaleImageData();
        if (data == null) {
            return null;
        }
        int w = frame.getMetadata().getWidth();
        int h = frame.getMetadata().getHeight();
        byte[] grey;
        if (data.hasArray() && data.arrayOffset() == 0) {
            grey = data.array();
        } else {
            grey = new byte[w * h];
            ByteBuffer copy = data.duplicate();
            copy.clear();
            copy.get(grey);
        }
        return new PlanarYUVLuminanceSource(grey, w, h, 0, 0, w, h, false);
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        /** Barcode format flags ORed together; 0 (ALL_FORMATS) for all. */
        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
