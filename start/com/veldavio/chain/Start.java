/*
 * The main method starts the backend replacement and sets the proxy properties before any test
 * code runs. It then hands this class to JUnit, so show runs under AppTestRunner with the screen
 * qualifiers and native graphics declared here. show starts the launcher activity and pumps its
 * looper until the background loads have answered. It then walks the view tree for visible text
 * and renders the decor view into a PNG. The process exit code is 0 only when show passed.
 */
package com.veldavio.chain;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * The start: runs the backend replacement on 127.0.0.1, points the JVM's http proxy at it, and
 * has Robolectric (the host) create the app's own ChainApplication and its launcher MainActivity;
 * prints the text the screen shows and writes a PNG of it to target/start/main.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    public static void main(String[] args) throws Exception {
        BackendServer backend = BackendServer.start();
        // HttpURLConnection reads these properties, so plain-http URLs the app opens go to the
        // local server with their absolute URI and original host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        System.out.println("backend replacement on 127.0.0.1:" + backend.getPort());
        // runClasses honours @RunWith, so show runs inside Robolectric's sandbox and not as a
        // plain JUnit method.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        backend.stop();
        // A script running this can tell a failed screen from a good one by the exit code alone.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        // setup() drives the activity through create, start and resume and makes it visible, so
        // the layout has run before the looper is pumped.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screens load in the background and answer on the main looper.
        for (int i = 0; i < 30; i++) {
            // Each round moves the main looper's clock 100 ms and runs what is due. The real sleep
            // then gives background threads time to post. Thirty rounds come to about 3 s of each.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        printText(root);

        // The size comes from the w360dp-h640dp-xhdpi qualifier: xhdpi is 2×, so 720×1280 px. A
        // view that was never laid out has width 0, and createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/main.png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + file);
    }

    private static void printText(View view) {
        // Only what is on the screen: not hidden, not scrolled or paged out of sight.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            // A view clipped or scrolled fully out of sight returns false here, and its whole
            // subtree is skipped with it.
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Text that is null or only whitespace is skipped, so empty labels add no blank lines.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
