/*
 * Robolectric tests of the SDK's web page: showSurveyUrl starts ActivityWebActivity from a plain
 * activity, WebPages.open builds that started page, and the tests drive its JavaScript bridge,
 * read the WebView shadow, and record DfgaManager events as "eventId url" strings alongside the
 * close and finish callbacks.
 */
package com.tortatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tortatix.activity.WebPages.call;
import static com.tortatix.activity.WebPages.webView;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.tortatix.activity.dfga.DfgaManager;
import com.tortatix.activity.dfga.IDfgaInterface;
import com.tortatix.activity.models.GameUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Shared log of reported events and survey callbacks; tests check its order and counts.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() {
        // Only uid is stored for these tests.
        ActivitySDK.getInstance().setGameUserInfo(context, new GameUserInfo.Builder().setUid("u1").build());
        DfgaManager.getInstance().init(new IDfgaInterface() {
            @Override
            public void initAppInfo(Context applicationContext, String string) {
            }

            @Override
            public void uploadEvent(String eventId, HashMap hint) {
                seen.add(eventId + " " + hint.get("url"));
            }
        });
    }

    private ActivityWebActivity openSurvey() {
        // The close callback logs "closed" and the finish callback logs "finish id data".
        ActivitySDK.getInstance().showSurveyUrl(game, "https://survey/1", () -> seen.add("closed"),
                (id, data) -> seen.add("finish " + id + " " + data));
        return WebPages.open(game);
    }

    @Test
    public void surveyPageLoadsTheUrlAndReportsStartAndShow() {
        ActivityWebActivity page = openSurvey();
        WebView webView = webView(page);
        assertEquals("https://survey/1", shadowOf(webView).getLastLoadedUrl());
        // JavaScript must be enabled for the bridge to work.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Simulating page-finished triggers the show report, which must come right after the start
        // report.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://survey/1");
        assertEquals(seen.subList(seen.size() - 2, seen.size()).toString(),
                "[startOpenWebUrlASDK https://survey/1, actWebShowUrlASDK https://survey/1]");
    }

    @Test
    public void bridgeFinishesTheSurveyAndClosesThePageOnce() {
        ActivityWebActivity page = openSurvey();
        // Bridge calls take a method name, a JSON params string and a callback id.
        call(page, "onSurveyFinish", "{\"surveyId\":\"s9\",\"surveyData\":\"a=1\"}", "1");
        call(page, "close", "{}", "2");
        // A second close must not rerun the close callback: "closed" is counted exactly once.
        call(page, "close", "{}", "3");
        // Bridge work is completed by idling the main looper before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(1, seen.stream().filter("closed"::equals).count());
        assertTrue(seen.contains("finish s9 a=1"));
        // Closing also reports finishOpenWebUrlASDK with the survey url.
        assertTrue(seen.contains("finishOpenWebUrlASDK https://survey/1"));
    }

    @Test
    public void bridgeAnswersThePageThroughActivitySDKCallback() {
        ActivityWebActivity page = openSurvey();
        call(page, "handleActIdInfo", "{\"type\":\"add\",\"actIds\":[5]}", "7");
        shadowOf(Looper.getMainLooper()).idle();
        // Answers go back as JavaScript ActivitySDKCallback("id", "json"), the JSON quoted and
        // escaped as a string literal.
        assertEquals("ActivitySDKCallback(\"7\", \"{\\\"code\\\":0,\\\"message\\\":\\\"OK\\\"}\")",
                shadowOf(webView(page)).getLastEvaluatedJavascript());
        call(page, "share", "{}", "8");
        shadowOf(Looper.getMainLooper()).idle();
        // share answers with code -1 on this page.
        assertTrue(shadowOf(webView(page)).getLastEvaluatedJavascript().contains("\\\"code\\\":-1"));
    }

    @Test
    public void debugModeFollowsTheAppsDebuggableFlag() {
        ApplicationInfo info = context.getApplicationInfo();
        // Clearing FLAG_DEBUGGABLE turns debug mode off and shows no toast at all.
        info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(openSurvey().config.mDebug);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Setting the flag turns debug mode on and shows the "调试模式已开启" toast.
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(openSurvey().config.mDebug);
        assertEquals("调试模式已开启", ShadowToast.getTextOfLatestToast());
    }
}
