package com.jalvero.mobileapproval;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Runs the app as its host does: the replacement server, MainActivity, and a user's taps. */
public class AppDriver {

    public final StubServer server;
    public MainActivity activity;

    public AppDriver() throws IOException {
        server = StubServer.start();
        MainActivity.BASEURLLT = "http://127.0.0.1";
        MainActivity.PORT10 = ":" + server.port() + "/";
    }

    public MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper. */
    public void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (the server and background work answer), at most 10 s. */
    public boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Signs in through the login screen as a user would and waits for the home screen. */
    public boolean signIn(String ad, String password) {
        type(R.id.et_name, ad);
        type(R.id.et_password, password);
        click(R.id.btn_login);
        return waitFor(() -> activity.findViewById(R.id.btn_login) == null || !activity.findViewById(R.id.btn_login).isShown());
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first shown view whose text is this, or null. */
    public View withText(String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void stop() {
        server.stop();
    }
}
