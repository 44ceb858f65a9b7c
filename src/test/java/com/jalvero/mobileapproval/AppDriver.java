package com.jalvero.mobileapproval;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvero.mobileapproval.activity.MainActivity;
import com.jalvero.mobileapproval.database.DBManager;
import com.jalvero.mobileapproval.fragment.LoginFragment;
import com.jalvero.mobileapproval.utils.LoadingD;
import com.jalvero.stubdevice.CalendarStandIn;
import com.jalvero.stubdevice.ContactsStandIn;
import com.jalvero.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its host does: the replacement server, MainActivity, and a user's taps. As a test's @Rule it starts
 * the server before each test and stops it after.
 */
public class AppDriver extends ExternalResource {

    public StubServer server;
    public MainActivity activity;
    public ActivityController<MainActivity> controller;

    @Override
    public void before() throws IOException {
        server = StubServer.start();
        // both network lines (联通 BASEURLLT, 电信 BASEURLDX, taken from BASEURL when MainActivity is made)
        MainActivity.BASEURL = MainActivity.BASEURLLT = "http://127.0.0.1";
        MainActivity.PORT10 = ":" + server.port() + "/";
        // the device's calendar and contacts, which Robolectric lacks
        Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper. */
    public void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the server and background work answer), at most 10 s. */
    public boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 10000);
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds or the time is out. */
    public boolean waitFor(BooleanSupplier condition, int millis) {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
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

    /**
     * Pulls a SwipeRefreshLayout down as a finger does. The spinner's animation ends in View.onAnimationEnd, which
     * starts the refresh; Robolectric's own animation runner never calls that, so the window is drawn frame by
     * frame, as the display does, with real view animations.
     */
    public void pull(View layout) {
        ShadowView.setUseRealViewAnimations(true);
        try {
            touch(layout, MotionEvent.ACTION_DOWN, 10);
            for (int y = 20; y <= 900; y += 40) {
                touch(layout, MotionEvent.ACTION_MOVE, y);
            }
            touch(layout, MotionEvent.ACTION_UP, 900);
            View root = layout.getRootView();
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 10; i++) {
                waitFor(() -> false, 50);
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis()); // the frame's time
                root.draw(canvas);
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
        idle();
    }

    private static void touch(View view, int action, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100, y, 0));
    }

    /** The screen on top: MainActivity stacks its fragments, the newest last. */
    public Fragment screen() {
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).getView() != null) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /** The view of the screen on top with this id, else the activity's (bottom navigation, watermark). */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        View view = screen() == null ? null : screen().getView().findViewById(id);
        return (T) (view != null ? view : activity.findViewById(id));
    }

    public void click(int id) {
        view(id).performClick();
        idle();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Signs in through the login screen as a user would; true when the login screen is gone. */
    public boolean signIn(String ad, String password) {
        type(R.id.et_name, ad);
        type(R.id.et_password, password);
        click(R.id.btn_login);
        waitFor(() -> !loading());
        return waitFor(() -> !(screen() instanceof LoginFragment), 1000);
    }

    /** The loading dialog (LoadingD) is up: a request is under way. */
    public boolean loading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first shown view of the screen on top whose text is this, or null. */
    public View withText(String text) {
        return withText(screen().getView(), text);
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

    @Override
    public void after() {
        server.stop();
        LoadingD.hideDialog(); // its dialog is static: one a test leaves showing would be the next test's
        // DBManager is a process-wide singleton: once the phone book's background task is done, its database is
        // closed, and the next test's application opens its own; none is left to the finalizer.
        CountDownLatch idle = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(idle::countDown);
        try {
            idle.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        DBManager db = ReflectionHelpers.getStaticField(DBManager.class, "instance");
        if (db != null) {
            ((SQLiteOpenHelper) ReflectionHelpers.getField(db, "helper")).close();
            ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
        }
    }
}
