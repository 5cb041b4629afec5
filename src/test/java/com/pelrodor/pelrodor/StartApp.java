/*
 * Captures the app's screens as PNG files and prints the texts on them, so a maintainer can see
 * the layout without a device. `start` launches once and captures the first screen. It then opens
 * each named menu entry and captures again, so every later capture shows the state left by the
 * entries before it. `show` keeps running the main looper before it draws, and `printTexts` walks
 * the drawn view tree depth-first.
 */
package com.pelrodor.pelrodor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrodor.pelrodor.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app from its launcher entry against the stand-in server, writes a PNG
 * of the screen to target/start/ and prints the texts shown; -Dstart.entries=menu_dives,menu_shops
 * opens those side-menu entries in turn, each written as its own PNG.
 * Run with: mvn test -Dtest=StartApp -Dstart.entries=...
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        show(activity, "start");
        // An unset property gives `""`, which splits to one empty entry that the trim check skips,
        // so only the start screen is captured. Entries such as `" menu_dives"` are trimmed before
        // use, both for opening and for the file name.
        for (String entry : System.getProperty("start.entries", "").split(",")) {
            if (!entry.trim().isEmpty()) {
                openEntry(activity, entry.trim());
                show(activity, entry.trim());
            }
        }
    }

    private static void show(MainActivity activity, String name) throws Exception {
        // The main looper is run again and again for 1.5 s of wall-clock time, not just once. This
        // lets replies that background threads post later still reach the views before the
        // capture; at 50 ms per pass that is about 30 passes.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView().getRootView();
        // The decor view must already be laid out, because `createBitmap` rejects a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The white fill makes transparent window areas come out white in the PNG instead of
        // see-through.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        // Creates `target/start` on the first run; if the folder already exists, the ignored
        // return value does no harm.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + ": " + file.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // `isShown` is false when the view or any ancestor is not visible, so a whole hidden
        // subtree is skipped and none of its texts are printed.
        if (!view.isShown()) {
            return;
        }
        // Buttons and other `TextView` subclasses are printed too; views with empty text are left
        // out to keep the listing short.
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
