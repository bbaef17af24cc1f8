package com.xiaomi.d.aclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the server stand-in, runs the app from its launcher activity, lets the main looper run
 * until the screen settles (following the screens the app opens), prints the activity on screen
 * and its visible texts, and saves target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        stubserver.StubServer.start();
        Activity screen = AppRobolectric.launch().get();
        for (int step = 0; step < 10; step++) {
            final Activity current = screen;
            AppRobolectric.waitFor(() -> current.isFinishing(), 6000);
            Activity next = AppRobolectric.startNext(current);
            if (next == null) {
                break;
            }
            screen = next;
        }
        View root = screen.getWindow().getDecorView();
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Screen: " + screen.getClass().getName());
        System.out.print(AppRobolectric.visibleTexts(root, new StringBuilder()));
        System.out.println("=== Screenshot: " + png.getAbsolutePath());
    }
}
