package com.zenvalin.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.nio.ByteBuffer;

/**
 * Wraps a detector and keeps the latest frame in which it found something as a picture, so the
 * camera screen can save the frame of the barcode it takes.
 */
public class DetectorWithImage<B> extends Detector<B> {

    private final Detector<B> detector;

    /**
     * Written on the detection thread before the trackers hear of the items.
     */
    public volatile Bitmap bitmap;

    public DetectorWithImage(Detector<B> detector) {
        this.detector = detector;
    }

    @Override
    public SparseArray<B> detect(Frame frame) {
        SparseArray<B> items = detector.detect(frame);
        // Frames without a find are not converted, which keeps the preview cheap.
        if (items.size() > 0) {
            bitmap = toBitmap(frame);
        }
        return items;
    }

    @Override
    public boolean isOperational() {
        return detector.isOperational();
    }

    private static Bitmap toBitmap(Frame frame) {
        if (frame.getBitmap() != null) {
            return frame.getBitmap();
        }
        // The first width*height bytes of the frame (NV21's luminance plane) as grey pixels.
        Frame.Metadata metadata = frame.getMetadata();
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        ByteBuffer buffer = frame.getGrayscaleImageData().duplicate();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int grey = buffer.get() & 0xff;
            pixels[i] = Color.rgb(grey, grey, grey);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
