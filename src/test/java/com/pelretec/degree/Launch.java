package com.pelretec.degree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelretec.degree.activity.init.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does here (README): the stub backend, then the launcher
 * activity InitActivity; the main looper runs through the 2 s splash, the screen it opens is
 * started, and a picture of it is written to target/start-&lt;Activity&gt;.png.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        TestSupport.backend();
        Activity screen = Robolectric.buildActivity(InitActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            screen = TestSupport.launch(next);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target", "start-" + screen.getClass().getSimpleName() + ".png");
        FileOutputStream stream = new FileOutputStream(out);
        picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Reached " + screen.getClass().getSimpleName() + "; picture: " + out.getPath());
    }
}
