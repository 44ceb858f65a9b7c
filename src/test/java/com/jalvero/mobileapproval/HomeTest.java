/*
 * Drives the home screen under Robolectric after sign-in, on a screen 1000dp high. It checks the
 * tiles, banner, to-do text and message badge that the home screen builds from the driver's server
 * data. It taps each kind of tile and checks the toast, fragment or activity that follows. It
 * exercises the web page hosts by calling their web view client, chrome client and download
 * listener, and the QR scan by feeding generated camera frames. The helpers tap and back run
 * pending fragment work or let the main looper advance. The helper download waits for the
 * preview's background task to finish before the test inspects it.
 */
package com.jalvero.mobileapproval;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvero.mobileapproval.activity.ImportantActivity;
import com.jalvero.mobileapproval.fragment.AboutFragment;
import com.jalvero.mobileapproval.fragment.AdPwdChangeFragment;
import com.jalvero.mobileapproval.fragment.BPMProcessFragment;
import com.jalvero.mobileapproval.fragment.BusReservationFragment;
import com.jalvero.mobileapproval.fragment.ChangePhoneFragment;
import com.jalvero.mobileapproval.fragment.FileDisplayFragment;
import com.jalvero.mobileapproval.fragment.HRHomeFragment;
import com.jalvero.mobileapproval.fragment.HomeNewFragment;
import com.jalvero.mobileapproval.fragment.WebViewFragment;
import com.jalvero.mobileapproval.fragment.WebViewSSOFragment;
import com.jalvero.mobileapproval.utils.UtilsSP;
import com.jalvero.mobileapproval.zxing.decoding.MipcaActivityCapture;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The home screen, its tiles, the web pages they open, file preview and the QR scan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeTest {

    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * The tile waited for is the last condition of setUp, so each test starts with the tile grid
     * shown.
     */
    @Before
    public void setUp() throws Exception {
        app.launch();
        assertTrue(app.signIn("zhang.san", "Passw0rd!"));
        assertTrue(app.waitFor(() -> app.withText("待开通") != null));
    }

    @Test
    public void homeShowsTheUsersGroupsTilesAndBanner() {
        assertNotNull(app.withText("常用应用"));
        for (String tile : new String[]{"BPM审批", "HR审批", "班车预约", "重要事项", "在线学习", "差旅", "日程",
                "AD密码修改", "设备解绑", "关于", "员工手册", "资产盘点", "报表"}) {
            assertNotNull(tile, app.withText(tile));
        }
        // The banner's first child is its ViewPager, and the pager's adapter holds one page per
        // banner item.
        ViewPager pages = (ViewPager) ((Banner) app.view(R.id.banner)).getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        // Sign-in stores the user's uid in the app's shared preferences.
        assertEquals("100231", new UtilsSP(app.activity).getStringData("uid"));
        // a new red message (the only one) and a BPM to-do show after a pull (the swipe layout's listener)
        app.server.data.getAsJsonArray("messages").forEach(m -> m.getAsJsonObject().addProperty("redIcon", "0"));
        JsonObject message = JsonParser.parseString("{\"id\":\"m1\",\"redIcon\":\"1\"}").getAsJsonObject();
        app.server.data.getAsJsonArray("messages").add(message);
        app.server.data.getAsJsonArray("bpm").add(JsonParser.parseString("{\"user\":\"zhang.san\",\"box\":\"todoList\"}"));
        ((HomeNewFragment) app.screen()).onRefresh();
        // The BPM tile's second text shows the to-do count, matched by pattern because it depends
        // on the server's whole bpm list.
        assertTrue(app.waitFor(() -> ((TextView) ((View) app.withText("BPM审批").getParent())
                .findViewById(R.id.tv_content)).getText().toString().matches("待办\\d+个流程")));
        View badge = app.view(R.id.navigation).findViewById(R.id.tv_msg_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // back on the home tab it reloads: the message is no longer red
        message.addProperty("redIcon", "0");
        BottomNavigationView tabs = app.view(R.id.navigation);
        // Leaving the home tab and selecting it again makes it reload, which clears the badge.
        tabs.setSelectedItemId(R.id.navigation_setting);
        app.idle();
        tabs.setSelectedItemId(R.id.navigation_home);
        assertTrue(app.waitFor(() -> badge.getVisibility() == View.GONE));
        // the banner's first item opens its page
        pages.getChildAt(0).performClick();
        app.idle();
        assertEquals(app.activity.getString(R.string.message_detail), ((TextView) app.view(R.id.tv_title)).getText().toString());
        assertEquals("http://news.example/notice/2026-12", loaded());
        // its preview is not "Y": a download there is not shown
        listener().onDownloadStart("http://news.example/notice/2026-12.pdf", "", "", "application/pdf", 0);
        // The banner item's preview flag is not "Y", so a download only shows file_prompt1.
        assertEquals(app.activity.getString(R.string.file_prompt1), app.toast());
    }

    @Test
    public void eachKindOfTileOpensItsScreen() {
        // Tiles without a screen answer with a toast and stay on the home screen.
        tap("资产盘点");
        assertEquals(app.activity.getString(R.string.maintenance), app.toast());
        tap("待开通");
        assertEquals(app.activity.getString(R.string.prompt_refresh), app.toast());
        tap("AD密码修改");
        assertTrue(app.screen() instanceof AdPwdChangeFragment);
        back();
        tap("设备解绑");
        assertTrue(app.screen() instanceof ChangePhoneFragment);
        back();
        tap("关于");
        assertTrue(app.screen() instanceof AboutFragment);
        back();
        tap("重要事项");
        // This tile starts a separate activity instead of replacing the fragment.
        assertEquals(ImportantActivity.class.getName(),
                shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
        tap("差旅");
        assertTrue(sso("差旅").startsWith("http://travel.example/openapi/sso?AD=zhang.san&ticket="));
        back();
        tap("日程");
        assertTrue(sso("日程").startsWith("http://calendar.example/Login/SSOLogin?AD=zhang.san&ticket="));
        back();
        tap("报表");
        assertTrue(sso("报表").startsWith("http://report.example/sso?AD=zhang.san&ticket="));
        back();
        // Without a REPORT link the tile shows have_empty_url and stays on the home screen.
        app.server.data.getAsJsonObject("home").getAsJsonObject("links").remove("REPORT");
        tap("报表");
        assertTrue(app.waitFor(() -> app.activity.getString(R.string.have_empty_url).equals(app.toast())));
        assertTrue(app.screen() instanceof HomeNewFragment);
        // (their own requests are left unanswered here: until their services are in, those answers sign the user out)
        tap("BPM审批");
        assertTrue(app.screen() instanceof BPMProcessFragment);
        // Opening these screens sets their static preview field to "Y".
        assertEquals("Y", BPMProcessFragment.preview);
        back();
        tap("HR审批");
        assertTrue(app.screen() instanceof HRHomeFragment);
        assertEquals("Y", HRHomeFragment.preview);
        back();
        tap("班车预约");
        assertTrue(app.screen() instanceof BusReservationFragment);
    }

    @Test
    public void webPagesLoadTheirAddressAndTitleAndGoBackAndClose() {
        tap("员工手册");
        // The handbook is served by the driver's local server on its port.
        assertEquals("http://127.0.0.1:" + app.server.port() + "/files/handbook.html", loaded());
        assertEquals("员工手册", ((TextView) app.view(R.id.tv_title)).getText().toString());
        // a link followed in the page: back goes back in the page, then to home
        WebView web = app.view(R.id.webview);
        // The shadow web view keeps no history by itself, so the page and then the followed link
        // are pushed so that going back is possible.
        shadowOf(web).pushEntryToHistory(loaded());
        String link = loaded().replace("handbook.html", "notice.txt");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        shadowOf(web).pushEntryToHistory(link);
        assertEquals(link, loaded());
        app.click(R.id.tv_back);
        // The first back goes back in the page once and keeps the web view shown.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(app.screen() instanceof WebViewFragment);
        app.click(R.id.tv_back);
        assertTrue(app.screen() instanceof HomeNewFragment);
        // the single-sign-on page: the user's ticket in the address, the tile's name as title, closed by its close icon
        tap("在线学习");
        String url = sso("在线学习");
        assertTrue(url.startsWith("http://learning.example/sso/login?AD=zhang.san&ticket="));
        JsonObject tickets = app.server.data.getAsJsonObject("home").getAsJsonObject("tickets");
        // The 7 characters of "ticket=" are skipped; the server's tickets map links that ticket to
        // the user.
        assertEquals("zhang.san", tickets.get(url.substring(url.indexOf("ticket=") + 7)).getAsString());
        // On the sign-on page, iv_right is the close icon and returns to the home screen.
        app.click(R.id.iv_right);
        assertTrue(app.screen() instanceof HomeNewFragment);
    }

    @Test
    public void aPageAsksTheUserToConfirmAndToUseTheLocation() {
        tap("员工手册");
        WebView web = app.view(R.id.webview);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();
        JsResult confirm = new JsResult(result -> answers.add(true)); // the host records a cancel, not this
        chrome.onJsConfirm(web, loaded(), "确定驳回该申请？", confirm);
        // No answer is recorded before the user presses a button in the dialog.
        assertTrue(answers.isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定驳回该申请？", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        dialog.findViewById(R.id.btn_cancle).performClick();
        app.idle();
        // Cancel is recorded by Robolectric's JsResult shadow, not by the listener.
        assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());
        assertTrue(answers.isEmpty());
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1", (origin, allow, retain) -> answers.add(allow));
        assertTrue(answers.isEmpty());
        // OK grants the location, and the callback records allow as true.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(List.of(true), answers);
    }

    @Test
    public void downloadedFilesArePreviewed() throws Exception {
        tap("员工手册");
        String page = loaded();
        // Each office document is converted to an HTML file, and the test reads that file's text.
        assertTrue(html(download(page, "handbook.doc", "application/msword")).contains("第一章 考勤"));
        back();
        assertTrue(html(download(page, "handbook.docx",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document")).contains("第二章 休假"));
        back();
        assertTrue(html(download(page, "holidays.xls", "application/vnd.ms-excel")).contains("<td>年假</td><td>5</td>"));
        back();
        assertTrue(html(download(page, "holidays.xlsx",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")).contains("<td>病假</td><td>12</td>"));
        back();
        // Plain text is shown in a TextView instead of the web view.
        FileDisplayFragment shown = download(page, "notice.txt", "text/plain");
        assertEquals("放假通知：元旦放假一天。", ((TextView) shown.getView().findViewById(R.id.tv_content)).getText().toString().trim());
        back();
        WebView image = download(page, "orgchart.png", "image/png").getView().findViewById(R.id.webview);
        String png = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/server/files/orgchart.png")));
        // The image is embedded as Base64 in the data given to loadDataWithBaseURL, compared with
        // the served file's bytes.
        assertTrue(shadowOf(image).getLastLoadDataWithBaseURL().data.contains(png));
        back();
        // the host's renderer (a stand-in) shows the document's one page, blank
        View pdf = download(page, "handbook.pdf", "application/pdf").getView();
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.ll_pdf).getVisibility());
        // The single page is rendered 792 pixels high, and next is disabled because there is no
        // second page.
        assertEquals(792, ((BitmapDrawable) ((ImageView) pdf.findViewById(R.id.image)).getDrawable()).getBitmap().getHeight());
        assertFalse(pdf.findViewById(R.id.next).isEnabled());
        back();
        // A zip cannot be previewed: file_prompt is shown and the web page stays.
        listener().onDownloadStart(page.replace("handbook.html", "forms.zip"), "", "", "application/zip", 153);
        assertEquals(app.activity.getString(R.string.file_prompt), app.toast());
        assertTrue(app.screen() instanceof WebViewFragment);
    }

    @Test
    public void scannedQrCodeOpensItsPage() throws Exception {
        app.click(R.id.iv_right);
        Intent request = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(MipcaActivityCapture.class.getName(), request.getComponent().getClassName());
        // The capture activity is built from the same intent the home screen started.
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, request).setup().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // The fake surface holder does not call its callbacks, so surfaceCreated is called here so
        // that the capture opens its camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // a frame without a code is skipped, the next one with the code is read
        shadowOf(camera).invokePreviewCallback(frame(null));
        // A condition that never holds, so this call only lets the decoder run for the timeout.
        app.waitFor(() -> false, 1000);
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("http://intranet.example/meeting/checkin?id=42"));
        assertTrue(app.waitFor(capture::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The scan result is handed back to the home activity, which opens the scanned address in
        // a web page.
        shadowOf(app.activity).receiveResult(request, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        app.idle();
        assertTrue(app.screen() instanceof WebViewFragment);
        assertEquals("http://intranet.example/meeting/checkin?id=42", loaded());
    }

    /** The NV21 bytes of a 640x480 preview frame showing this text as a QR code (null: a blank frame). */
    private static byte[] frame(String text) throws Exception {
        int w = 640, h = 480;
        // NV21 is a full-size luma plane followed by half as many bytes of chroma: 640 × 480 +
        // 153600 = 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // 128 makes the chroma neutral; the loop below then overwrites only the luma plane.
        java.util.Arrays.fill(nv21, (byte) 128);
        // A null text gives an empty 300 × 300 matrix, so the frame has no dark pixels.
        BitMatrix code = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Offset (170, 90) centres the 300-pixel code: 170 + 150 = 320 and 90 + 150 = 240,
                // the middle of 640 × 480.
                int cx = x - 170, cy = y - 90;
                boolean dark = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
                nv21[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    /** Taps the home tile with this name. */
    private void tap(String name) {
        View cell = app.withText(name);
        // Climbs from the tile text to the grid cell, because getPositionForView needs the grid's
        // direct child.
        while (!(cell.getParent() instanceof GridView)) {
            cell = (View) cell.getParent();
        }
        GridView grid = (GridView) cell.getParent();
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        // Runs the fragment change at once, so that screen() already returns the new screen.
        app.activity.getFragmentManager().executePendingTransactions();
    }

    /** Waits for the single-sign-on page titled so and gives its address. */
    private String sso(String title) {
        assertTrue(app.waitFor(() -> app.screen() instanceof WebViewSSOFragment));
        assertEquals(title, ((TextView) app.view(R.id.tv_title)).getText().toString());
        return loaded();
    }

    private String loaded() {
        return shadowOf((WebView) app.view(R.id.webview)).getLastLoadedUrl();
    }

    /** Back; the closed page's 200 ms animation runs out, and with it its onDestroy, which empties the file cache. */
    private void back() {
        app.activity.onBackPressed();
        // 250 ms covers the 200 ms animation.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private DownloadListener listener() {
        return shadowOf((WebView) app.view(R.id.webview)).getDownloadListener();
    }

    /** The page links to this file; the platform hands it to the web view's download listener. */
    private FileDisplayFragment download(String page, String file, String mime) {
        // "attachment" is passed as the content disposition and the length is 0; the listener
        // opens the file preview.
        listener().onDownloadStart(page.replace("handbook.html", file), "", "attachment", mime, 0);
        app.activity.getFragmentManager().executePendingTransactions();
        assertTrue(app.screen() instanceof FileDisplayFragment);
        FileDisplayFragment shown = (FileDisplayFragment) app.screen();
        // The preview loads its file on the private task mTask, read through reflection.
        app.waitFor(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(shown, "mTask").getStatus()
                == AsyncTask.Status.FINISHED);
        return shown;
    }

    /** The HTML page a document was turned into, as the preview loaded it. */
    private String html(FileDisplayFragment shown) throws Exception {
        String url = shadowOf((WebView) shown.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        return new String(Files.readAllBytes(Paths.get(url.substring("file://".length()))), "UTF-8");
    }
}
