/*
 * Finds the launcher activity of the app's own package, through the Leanback launcher category
 * when the entry property is tv, and runs it with Robolectric through its full start-up. It then
 * walks the window's view tree depth first, printing each non-empty text of visible views, draws
 * the whole window into a bitmap and writes it out as a PNG.
 */
package com.zenvalin.barcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Not a test: starts the app in Robolectric the way Android does, from the launcher entry in its
 * manifest, prints the texts on the screen and saves a picture of it under target/.
 * mvn -q test -Dtest=StartApp [-Dentry=tv]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // An empty default picks the normal launcher and names the picture start-main.png.
        String entry = System.getProperty("entry", "");
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory("tv".equals(entry) ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // Fails at once when the manifest declares no activity for this category.
        if (found.isEmpty()) {
            throw new AssertionError("no launcher activity for " + intent);
        }
        // When several activities match, the first one returned is launched.
        String name = found.get(0).activityInfo.name;
        System.out.println("launching " + name);
        intent.setClassName(found.get(0).activityInfo.packageName, name);
        // setup drives the activity through create, start, resume and making it visible, so the
        // views are laid out before they are drawn.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();

        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Example: -Dentry=tv writes target/start-tv.png.
        File out = new File("target/start-" + (entry.isEmpty() ? "main" : entry) + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value has no effect on the picture.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
