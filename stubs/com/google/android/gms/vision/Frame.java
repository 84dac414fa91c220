// Stand-in for the Mobile Vision API's Frame: one picture for a detector, either a Bitmap or raw
// camera image data such as NV21 (play-services-vision is never operational without the Play
// services app).
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame {

    private final Metadata metadata;
    private final Bitmap bitmap;
    private final ByteBuffer imageData;

    private Frame(Metadata metadata, Bitmap bitmap, ByteBuffer imageData) {
        this.metadata = metadata;
        this.bitmap = bitmap;
        this.imageData = imageData;
    }

    /** The picture of a bitmap frame; null for an image-data frame. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The buffer given to setImageData, as given (for NV21 its first width*height bytes are the
     * grey plane); null for a bitmap frame.
     */
    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static class Metadata {
        private final int width;
        private final int height;
        private final int format;

        Metadata(int width, int height, int format) {
            this.width = width;
            this.height = height;
            this.format = format;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /** The android.graphics.ImageFormat of image data; -1 for a bitmap frame. */
        public int getFormat() {
            return format;
        }
    }

    /** Takes either a bitmap or image data; the one set last wins. */
    public static class Builder {
        private Bitmap bitmap;
        private ByteBuffer data;
        private int width;
        private int height;
        private int format = -1;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.data = null;
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
            this.format = -1;
            return this;
        }

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            this.data = data;
            this.bitmap = null;
            this.width = width;
            this.height = height;
            this.format = format;
            return this;
        }

        public Frame build() {
            return new Frame(new Metadata(width, height, format), bitmap, data);
        }
    }
}
