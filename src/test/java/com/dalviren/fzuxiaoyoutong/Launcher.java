package com.dalviren.fzuxiaoyoutong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalviren.fzuxiaoyoutong.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.SharedServer;

/**
 * The app's start here, where Robolectric is its host: starts the stub server on 127.0.0.1
 * (port stub.port), creates the launcher activity, runs the main looper as a device would (timers
 * included), starts each activity the app asks for, and writes each screen it shows to
 * target/screens/&lt;Activity&gt;.png. It runs for launcher.seconds seconds (default 10).
 * Not a test: run it with -Dtest=Launcher.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {
    @Test
    public void run() throws Exception {
        System.out.println("stub server: " + SharedServer.get().base());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context(), WelcomeActivity.class);
        Activity current = show(Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get());
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launcher.seconds", 10);
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = show(Robolectric.buildActivity(type, next).setup().get());
            }
        }
        screen(current);
    }

    private Activity show(Activity activity) throws Exception {
        ShadowLooper.idleMainLooper();
        System.out.println("screen: " + activity.getClass().getName());
        screen(activity);
        return activity;
    }

    private void screen(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
