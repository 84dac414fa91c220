package com.zenvalin.barcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Pictures of barcodes made with ZXing's writer, and waiting for the app's worker threads.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static BitMatrix matrix(String text, BarcodeFormat format, int width, int height) throws Exception {
        return new MultiFormatWriter().encode(text, format, width, height);
    }

    public static Bitmap picture(String text, BarcodeFormat format) throws Exception {
        BitMatrix matrix = matrix(text, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 150);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * A JPEG file as the app saves them.
     */
    public static File save(Bitmap bitmap, File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * The raw value of the first barcode that the app's own loader finds in a saved picture.
     */
    public static String barcodeIn(Activity activity, File file) {
        return BarcodeUtil.loadBarcode(file.getPath(), activity).get(0).rawValue;
    }

    /**
     * Takes the external storage away: a file stands where the app's external cache folder was.
     */
    public static void removeExternalStorage(Context context) throws Exception {
        File dir = context.getExternalCacheDir();
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
        dir.getParentFile().delete();
        dir.getParentFile().createNewFile();
    }

    /**
     * FileProvider keeps the folders it shares in a static cache, but Robolectric gives every test
     * a new cache dir.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Runs the main looper until the condition holds, while the app's worker threads go on.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Ends each test only when the app's workers that it started, and those that these start, are
     * done, so that none of them reaches into the next test. The app starts them as plain threads,
     * which Java names Thread-N; Robolectric's own threads have other names and live on.
     */
    public static TestRule joinWorkers() {
        return new ExternalResource() {
            private final Set<Thread> before = new HashSet<>();

            @Override
            protected void before() {
                before.addAll(Thread.getAllStackTraces().keySet());
            }

            @Override
            protected void after() {
                boolean joined = true;
                while (joined) {
                    shadowOf(Looper.getMainLooper()).idle();
                    joined = false;
                    for (Thread thread : Thread.getAllStackTraces().keySet()) {
                        if (!before.contains(thread) && thread.getName().matches("Thread-\\d+")) {
                            try {
                                thread.join();
                            } catch (InterruptedException e) {
                                throw new AssertionError(e);
                            }
                            joined = true;
                        }
                    }
                }
            }
        };
    }
}
