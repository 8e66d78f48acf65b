/*
 * Robolectric tests of UnityPlayerActivity that check what it sends to Unity: each message appears
 * in the "Unity" log tag as "Object.Method: argument", which unity() and awaitUnity read. setUp
 * routes all HTTP to a MockWebServer, sets the user id and channel, launches the activity as the
 * launcher does, stores survey user info, points the activity and COS hosts at the server and
 * forgets the activities that launch started, so each test sees only its own.
 */
package com.tortatix.pwim;

import static com.tortatix.activity.net.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.pwrd.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.pwrd.pwr.R;
import com.tortatix.activity.ActivityWebActivity;
import com.tortatix.activity.WebPages;
import com.tortatix.activity.dfga.DfgaManager;
import com.tortatix.activity.dfga.IDfgaInterface;
import com.tortatix.activity.manager.DomainManager;
import com.tortatix.activity.net.TestServers;
import com.tortatix.pwim.ScreenRecorder.ScreenRecorderService;
import com.tortatix.pwim.qcloud.image.UpLoadImageActivity;
import com.unity3d.player.UnityPlayer;
import com.wm.shh.zx.SDKService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Controller of the activity built in setUp, used to drive pause, resume and destroy.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;
    private String host;

    private ActivityController<UnityPlayerActivity> launcherStart() {
        // Launcher intent plus a boolean extra that the launch test expects to set a static flag.
        return Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("start_from_vivo_store", true));
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        host = "http://" + server.getHostName() + ":" + server.getPort();
        TestServers.route(server);
        // OneSDKManagerAPI.INSTANCE supplies user id u7 and channel id -1 to the activity.
        OneSDKManagerAPI.INSTANCE.userId = "u7";
        OneSDKManagerAPI.INSTANCE.channelId = -1;
        controller = launcherStart().setup();
        activity = controller.get();
        // s1 and r1 are what the survey test later sees as serverid and roleid.
        activity.SetUserInfoForSurvey("s1", "server", "r1", "role", "10", "mage");
        DomainManager.getInstance().setActivityHost(host);
        DomainManager.getInstance().setCosHost(host);
        // Forgets activities the launch started so tests see only their own.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private List<String> unity() {
        // Lists, in order, the texts of messages sent to Unity.
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private void awaitUnity(String message) throws InterruptedException {
        await(() -> unity().contains(message));
    }

    private String openedUrl() {
        // Takes the next started activity, so repeated calls walk through the starts in order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityWebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void launchSetsUpTheGameAndAsksForBatteryOnceOffEmulators() {
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        // The extra from launcherStart sets fromVivo, and init has already measured the display.
        assertTrue(UnityPlayerActivity.fromVivo);
        assertTrue(SDKService.instance.metrics.widthPixels > 0);

        // Clearing the FirstRun preferences makes the next launches count as first runs again.
        app.getSharedPreferences("FirstRun", Context.MODE_PRIVATE).edit().clear().commit();
        String fingerprint = Build.FINGERPRINT;
        // An emulator fingerprint makes isSimulatorLogin true and suppresses the battery request
        // even on a first run.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11");
        assertTrue(launcherStart().setup().get().isSimulatorLogin());
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowBuild.setFingerprint(fingerprint);
        // On a device fingerprint the first run asks once for the battery-optimisation exemption,
        // and the next launch does not.
        assertFalse(launcherStart().setup().get().isSimulatorLogin());
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app).getNextStartedActivity().getAction());
        launcherStart().setup();
        assertNull(shadowOf(app).getNextStartedActivity());

        ActivityController<UnityPlayerActivity> second = launcherStart();
        // A launch that is not task root finishes in onCreate, and getRootView stays null.
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
        assertNull(second.get().getRootView());

        // A sticky battery broadcast of level 45, scale 100 is read into the static current and
        // total fields.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("45/100", UnityPlayerActivity.current + "/" + UnityPlayerActivity.total);
    }

    @Test
    public void rechargeAndPrizeRepliesReachUnity() throws Exception {
        // Each case: method, its no-result reply, its failure reply and its endpoint path.
        String[][] cases = {{"GetWebRechargeInfo", "noRecharge", "failed", "/m/xmz/reward/checkUserPage"},
                {"GetPrizeInfo", "noPrize", "failed:", "/m/xmz/awardsend/hasPrize"}};
        for (String[] c : cases) {
            // Three replies per case, consumed in order: success with a url, success false, then
            // HTTP 500, giving success, noRecharge/noPrize and failed/"failed:" in Unity.
            server.enqueue(new MockResponse().setBody("{\"success\":true,\"url\":\"https://page/" + c[0] + "\"}"));
            server.enqueue(new MockResponse().setBody("{\"success\":false}"));
            server.enqueue(new MockResponse().setResponseCode(500));
            for (String reply : new String[]{"success", c[1], c[2]}) {
                if (c[0].equals("GetPrizeInfo")) {
                    activity.GetPrizeInfo(true);
                } else {
                    activity.GetWebRechargeInfo(true);
                }
                awaitUnity("AndroidHelper." + c[0] + ": " + reply);
                assertEquals(c[3], server.takeRequest().getPath());
            }
            // Only the successful reply opened a page, so the next started activity carries its
            // url.
            assertEquals("https://page/" + c[0], openedUrl());
        }
    }

    @Test
    public void activityListDetailAndDataReachUnity() throws Exception {
        server.enqueue(new MockResponse().setBody("[list]"));
        server.enqueue(new MockResponse().setBody("{detail}"));
        server.enqueue(new MockResponse().setBody("{red}"));
        activity.GetActivityList();
        awaitUnity("AndroidHelper.OnGetActivityList: [list]");
        activity.GetActivityListDetail("42");
        awaitUnity("AndroidHelper.OnGetActivityDetail: {detail}");
        // Shared JSON request: url, sdkId, appId, serverId and roleId, once without and once with
        // signAppId.
        String request = "{\"url\":\"https://event.example/red\",\"sdkId\":\"1\",\"appId\":\"2\",\"serverId\":\"s\",\"roleId\":\"r\"";
        activity.GetActivityData(request + "}");
        activity.GetActivityData(request + ",\"signAppId\":\"3\"}");
        awaitUnity("AndroidHelper.OnGetActivityData: {red}");
        // Three requests in all are expected after these four calls.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void webUrlAndAdsPictureOpenThePage() throws Exception {
        activity.ShowWebUrl("https://page/w");
        assertEquals("https://page/w", openedUrl());
        // An empty picture url sends no request; only the call with a url fetches, and the
        // returned url opens the page.
        activity.ShowAdsPicture("", "s", "r", "1", "0");
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"url\":\"https://page/ad\"}"));
        activity.ShowAdsPicture("https://ads.example/pic", "s", "r", "1", "0");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("https://page/ad", openedUrl());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void surveyPageTellsUnityOfFinishAndClose() throws Exception {
        HashMap<String, Object> hints = new HashMap<>();
        // Replaces the event stub so each event's hint map is kept by id.
        DfgaManager.getInstance().init(new IDfgaInterface() {
            @Override
            public void initAppInfo(Context applicationContext, String string) {
            }

            @Override
            public void uploadEvent(String eventId, HashMap hint) {
                hints.put(eventId, hint);
            }
        });
        activity.OpenSurvey("https://survey/2");
        Activity page = WebPages.open(activity);
        HashMap start = (HashMap) hints.get("startOpenWebUrlASDK");
        // uid comes from OneSDKManagerAPI; role and server from SetUserInfoForSurvey.
        assertEquals("u7 r1 s1", start.get("uid") + " " + start.get("roleid") + " " + start.get("serverid"));
        WebPages.call(page, "onSurveyFinish", "{\"surveyId\":\"1\"}", "1");
        awaitUnity("AndroidHelper.OnSurveyFinish: ");
        // close is accepted with an empty params string.
        WebPages.call(page, "close", "", "2");
        awaitUnity("AndroidHelper.OnSurveyClose: ");
    }

    @Test
    public void uploadLogFileUploadsThenChecksAndPuts() throws Exception {
        File log = new File(app.getFilesDir(), "game.log");
        new FileOutputStream(log).close();
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":{\"url\":\"https://cos/game.log\"}}"));
        // Two replies: the upload result with its url, then any body for checkAndPut.
        server.enqueue(new MockResponse().setBody("{}"));
        // JSON argument: local path, server id, role ids, app version, uuid and file name.
        activity.UploadLogFile("{\"logFilePath\":\"" + log + "\",\"serverId\":\"s2\",\"roleIds\":\"r2\","
                + "\"AppVersion\":\"1.0\",\"uuid\":\"f1\",\"fileName\":\"game.log\"}");
        await(() -> server.getRequestCount() == 2);
        assertEquals("/api/asset/upload", server.takeRequest().getPath());
        RecordedRequest check = server.takeRequest();
        assertEquals("/api/asset/checkAndPut", check.getPath());
        String form = check.getBody().readUtf8();
        // The check form carries uid, server, role, uuid, the encoded url, a t field and a
        // form-encoded JSON extend ('{' is %7B).
        for (String field : new String[]{"uid=u7", "serverId=s2", "roleId=r2", "uuid=f1",
                "url=https%3A%2F%2Fcos%2Fgame.log", "t=", "extend=%7B"}) {
            assertTrue(form, form.contains(field));
        }
    }

    @Test
    public void bluestackPingTurnsOnQrCodePayOnlyOnANonEmptyReply() throws Exception {
        // The ping url is a static field, pointed at the mock server.
        UnityPlayerActivity.BLUESTACK_PING_URL = host + "/ping";
        SDKService.IsBluestack = 0;
        server.enqueue(new MockResponse().setBody(""));
        activity.HttpRequestBlueStack();
        assertEquals("/ping", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // The sleep gives the empty reply time to be handled before IsBluestack is checked still
        // at 0.
        Thread.sleep(300);
        assertEquals(0, SDKService.IsBluestack);
        server.enqueue(new MockResponse().setBody("pong"));
        activity.HttpRequestBlueStack();
        await(() -> SDKService.IsBluestack == 1);
        // After a non-empty reply IsBluestack becomes 1, and exactly one log entry marks the
        // QR-code pay mode.
        assertEquals(1, ShadowLog.getLogsForTag("OneSDK").stream()
                .filter(item -> item.msg.endsWith("laohu_setQRCodePayMode")).count());
    }

    @Test
    public void pickedPhotoIsCroppedSavedAndSent() throws Exception {
        File picked = new File(app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // An 80x40 PNG stands for the picked photo.
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 100 with a picked Uri starts the crop screen for a result.
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UpLoadImageActivity.class.getName(), crop.getComponent().getClassName());
        UpLoadImageActivity cropScreen = Robolectric.buildActivity(UpLoadImageActivity.class, crop).setup().get();
        // Cropping 80x40 yields a 40x40 square taken from x 20.
        cropScreen.findViewById(R.id.crop_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        Intent cropped = shadowOf(cropScreen).getResultIntent();

        // Request 300 with the crop result writes head.jpg scaled to 500x500 and sends Unity the
        // crop path.
        activity.onActivityResult(300, Activity.RESULT_OK, cropped);
        Bitmap head = BitmapFactory.decodeFile(new File(app.getFilesDir(), "head.jpg").getPath());
        assertEquals("500x500", head.getWidth() + "x" + head.getHeight());
        assertTrue(unity().contains("AndroidHelper.OnPhotoBePickedUp: " + cropped.getStringExtra("crop_image")));
    }

    @Test
    public void screenRecordingStartsInItsServiceAndStopsOrCancels() {
        // Forced true so the cancel path can be seen clearing it.
        SDKService.instance.isRecording = true;
        // Request code 15001 cancelled: Unity gets OnCancelScreenRecord and isRecording is
        // cleared.
        activity.onActivityResult(15001, Activity.RESULT_CANCELED, null);
        assertTrue(unity().contains("AndroidHelper.OnCancelScreenRecord: "));
        assertFalse(SDKService.instance.isRecording);

        // Consent is forwarded to ScreenRecorderService as the extras code and data that
        // onStartCommand reads.
        activity.onActivityResult(15001, Activity.RESULT_OK, new Intent("consent"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecorderService.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("code", 0));
        assertEquals("consent", ((Intent) service.getParcelableExtra("data")).getAction());
        // StopScreenRecorder stops the service, whose onDestroy stops recording.
        activity.StopScreenRecorder();
        assertEquals(ScreenRecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void permissionsAreAskedAndTheirResultsReachUnity() {
        // Without the permission, CheckMyPerssion returns false and shows a dialog; its positive
        // button requests CAMERA with request code 1000.
        assertFalse(activity.CheckMyPerssion(Manifest.permission.CAMERA));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // RECORD_AUDIO denied under request 1000 sends Unity the speech-cancel message.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(unity().contains("PlatformListener.OnSougouSpeechCancel: "));
        String[] both = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // Request 1001 needs every grant: one denial sends nothing, both granted send
        // OnRecordPermissionSuccess.
        activity.onRequestPermissionsResult(1001, both, new int[]{0, PackageManager.PERMISSION_DENIED});
        assertFalse(unity().contains("AndroidHelper.OnRecordPermissionSuccess: "));
        activity.onRequestPermissionsResult(1001, both, new int[]{0, 0});
        assertTrue(unity().contains("AndroidHelper.OnRecordPermissionSuccess: "));

        // For WRITE_EXTERNAL_STORAGE, PermissionGranted also needs READ_EXTERNAL_STORAGE, so write
        // alone reads false.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(activity.PermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(activity.PermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void dumpScreenSizeLifecycleAndChannelReachUnity() {
        // dump args {"gm", "1"} reach Unity as DispatchCommand with each arg after a space, giving
        // " gm 1".
        activity.dump("", null, new PrintWriter(new StringWriter()), new String[]{"gm", "1"});
        activity.onConfigurationChanged(app.getResources().getConfiguration());
        controller.pause().resume();
        DisplayMetrics size = activity.GetWindowSize();
        assertTrue(unity().containsAll(Arrays.asList("AndroidHelper.DispatchCommand:  gm 1",
                "PlatformListener.OnScreenSizeChange: " + size.widthPixels + "," + size.heightPixels,
                "AndroidHelper.OnAndroidActivityPause: ", "AndroidHelper.OnAndroidActivityResume: ")));

        // The channel id is cached at the first valid read: -1 is not kept, 5 is, and a later 9
        // still returns 5.
        assertEquals(-1, UnityPlayerActivity.GetOneSDKChannelID());
        OneSDKManagerAPI.INSTANCE.channelId = 5;
        assertEquals(5, UnityPlayerActivity.GetOneSDKChannelID());
        OneSDKManagerAPI.INSTANCE.channelId = 9;
        assertEquals(5, UnityPlayerActivity.GetOneSDKChannelID());

        // Destroying the activity broadcasts the com.tortatix.pwim.destroy action.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.tortatix.pwim.destroy".equals(i.getAction())));
    }
}
