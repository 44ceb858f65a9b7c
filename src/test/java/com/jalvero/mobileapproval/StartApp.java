package com.jalvero.mobileapproval;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvero.mobileapproval.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Robolectric hosts the app. Starts the replacement server, points the app at it, launches MainActivity
 * (with MyApplication), prints the texts the screen shows and saves a screenshot to target/start.png.
 * Run: mvn -q test -Dtest=StartApp; with -Duser=... -Dpassword=... it first signs in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void start() throws Exception {
        System.out.println("== replacement server: http://127.0.0.1:" + app.server.port() + "/ ==");
        MainActivity activity = app.launch();
        if (System.getProperty("user") != null) {
            app.signIn(System.getProperty("user"), System.getProperty("password", ""));
            app.waitFor(() -> false, 2000);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen ==");
        printTexts(app.screen().getView());
        printTexts(activity.findViewById(R.id.navigation));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png ==");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
