// Start runner (the host's part, run by the README's start command): starts the API server replacement, launches
// the app's launcher activity under Robolectric with the app's test-server setting, follows it to the main screen,
// prints what the screen shows and saves a PNG of it under target/.
package com.garbedor.server;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbedor.hr365.AppTestCase;
import com.garbedor.hr365.MainActivity;
import com.garbedor.hr365.ui.GuideActivity;
import com.garbedor.hr365.ui.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        startUploadHost();
        SplashActivity splash = launch(SplashActivity.class);
        Activity next = splash;
        if (shadowOf(splash).peekNextStartedActivity() == null) {
            waitUntil("the first screen after the splash", () -> shadowOf(splash).peekNextStartedActivity() != null);
        }
        if (GuideActivity.class.getName().equals(shadowOf(splash).peekNextStartedActivity().getComponent().getClassName())) {
            GuideActivity guide = follow(splash, GuideActivity.class);
            print("guide", guide);
            click(guide, com.garbedor.hr365.R.id.btn_first_go_home);
            next = guide;
        }
        MainActivity main = follow(next, MainActivity.class);
        // lets the home tab's requests (login info, banner, primary person, city list) come back
        long until = System.currentTimeMillis() + 3000;
        waitUntil("the home tab's content", () -> System.currentTimeMillis() > until);
        print("main", main);
        View root = main.getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(png));
        try (FileOutputStream out = new FileOutputStream("target/start-main.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] saved target/start-main.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void print(String name, Activity a) {
        System.out.println("[start] ---- " + name + " screen: " + a.getClass().getName());
        print(a.getWindow().getDecorView(), "");
    }

    /** The texts a user sees, in layout order. */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                System.out.println("[start] " + indent + t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent);
            }
        }
    }
}
