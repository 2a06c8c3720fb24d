package com.evnerex.android.qmshua;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bytedance.applog.AppLog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README): starts the server stand-in, the Application and the launcher,
 * runs until the main screen shows, saves a screenshot of it as target/main-screen.png and prints
 * the AppLog events so far (the splash's among them).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        ShuaMiMainActivity main = startApp();
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "main-screen.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved to " + file.getAbsolutePath());
        StringBuilder events = new StringBuilder("AppLog events:");
        for (AppLog.Event event : AppLog.getEvents()) {
            events.append(' ').append(event.name);
        }
        System.out.println(events);
    }
}
