package com.BelsaVex;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would: places one clock widget on the home screen, opens the
 * settings screen, lets the splash run out and writes what the screen and the widget show to
 * target/screen.png and target/widget.png. Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int widgetId = shadowOf(widgets).createWidget(ClockyWidgetProvider.class, R.layout.widget_clock);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the main-looper tasks due within five simulated seconds, so a splash shorter than
        // that has ended before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        save(activity.getWindow().getDecorView(), "screen");
        View widget = shadowOf(widgets).getViewFor(widgetId);
        // Views from the shadow are not laid out; without measure and layout the size stays 0 and
        // createBitmap throws.
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        widget.measure(size, size);
        widget.layout(0, 0, 400, 400);
        save(widget, "widget");
    }

    private static void save(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative to the working directory, which under Maven is the project folder; target must
        // already exist.
        File file = new File("target/" + name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Printed so the run shows where the images went.
        System.out.println(file);
    }
}
