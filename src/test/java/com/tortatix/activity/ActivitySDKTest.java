/*
 * Robolectric tests of the activity SDK's data, list, upload, act-id and reporting paths, with
 * every OkHttp request rerouted to a local MockWebServer. Before each test, setUp starts the
 * server, routes the client, stores a game user (app 1238, uid u1, token t1, server s1, role r1),
 * installs a DfgaManager stub that records events and points the COS host at the server. Callbacks
 * append to thread-safe lists, and await pumps the main looper until the expected count arrives.
 */
package com.tortatix.activity;

import static com.tortatix.activity.net.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tortatix.activity.bean.open.CosUploadBean;
import com.tortatix.activity.cos.callback.ICosUploadCallback;
import com.tortatix.activity.dfga.DfgaManager;
import com.tortatix.activity.dfga.IDfgaInterface;
import com.tortatix.activity.manager.ActivityActIdUtil;
import com.tortatix.activity.manager.DebugLogManager;
import com.tortatix.activity.manager.DomainManager;
import com.tortatix.activity.models.ActIdInfo;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.activity.models.LogUploadInfo;
import com.tortatix.activity.net.TestServers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitySDKTest {

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * CopyOnWriteArrayList because SDK callbacks may append from network threads while the test
     * thread reads.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Each entry is {eventId, hint map} exactly as passed to uploadEvent.
     */
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private String host;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Base URL of the mock server, used as the explicit host for data, COS and activity calls.
        host = "http://" + server.getHostName() + ":" + server.getPort();
        TestServers.route(server);
        ActivitySDK.getInstance().setGameUserInfo(context, new GameUserInfo.Builder().setAppId("1238")
                .setUid("u1").setToken("t1").setServiceId("s1").setRoleId("r1").build());
        DfgaManager.getInstance().init(new IDfgaInterface() {
            @Override
            public void initAppInfo(Context applicationContext, String string) {
            }

            @Override
            public void uploadEvent(String eventId, HashMap hint) {
                events.add(new Object[]{eventId, hint});
            }
        });
        DomainManager.getInstance().setCosHost(host);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ActivitySDK.OnActivityDataListener listener() {
        // Each result is recorded as "success:data", e.g. "true:{"red":1}".
        return (isSuccess, data) -> results.add(isSuccess + ":" + data);
    }

    @Test
    public void getActivityDataPostsFormAndAnswersOnlyA2xx() throws Exception {
        // Responses are served in order: the first call gets the 200 body, the second the 500.
        server.enqueue(new MockResponse().setBody("{\"red\":1}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        HashMap<String, String> extend = new HashMap<>();
        extend.put("sdkId", "9");
        // The last boolean decides whether the stored user's serverId and roleId join the form;
        // extend entries such as sdkId=9 are merged in as fields.
        ActivitySDK.getInstance().getActivityData(context, host + "/data", "1238", extend, true, true, listener());
        await(() -> results.size() == 1);
        assertEquals("true:{\"red\":1}", results.get(0));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /data", request.getMethod() + " " + request.getPath());
        String form = request.getBody().readUtf8();
        for (String field : new String[]{"appId=1238", "sdkId=9", "serverId=s1", "roleId=r1"}) {
            assertTrue(form, form.contains(field));
        }

        ActivitySDK.getInstance().getActivityData(context, host + "/data", "1238", extend, true, false, listener());
        await(() -> results.size() == 2);
        // A non-2xx reply is reported as failure with code -3 and the message "网络错误", not the raw
        // body.
        assertEquals("false:{\"code\":-3,\"message\":\"网络错误\"}", results.get(1));
        // With the last boolean false, serverId is absent from the form.
        assertTrue(!server.takeRequest().getBody().readUtf8().contains("serverId"));
    }

    @Test
    public void activityListAndDetailGoToTheActivityHost() throws Exception {
        // After initDomain, and before setActivityHost points at the mock server, the list call
        // fails with code -3.
        DomainManager.getInstance().initDomain();
        ActivitySDK.getInstance().getActivityList(context, "1238", (ok, data) -> results.add(ok + ":" + data));
        await(() -> results.size() == 1);
        assertTrue(results.get(0).startsWith("false:{\"code\":-3"));

        DomainManager.getInstance().setActivityHost(host);
        server.enqueue(new MockResponse().setBody("[list]"));
        server.enqueue(new MockResponse().setBody("{detail}"));
        ActivitySDK.getInstance().getActivityList(context, "1238", (ok, data) -> results.add(ok + ":" + data));
        await(() -> results.size() == 2);
        ActivitySDK.getInstance().getActivityDetail(context, "1238", "42", (ok, data) -> results.add(ok + ":" + data));
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList("true:[list]", "true:{detail}"), results.subList(1, 3));
        // takeRequest returns requests in arrival order, so list comes before detail.
        RecordedRequest list = server.takeRequest();
        assertEquals("/api/activity/list", list.getPath());
        // uid from the stored user travels in the form body; detail adds activityId.
        assertTrue(list.getBody().readUtf8().contains("uid=u1"));
        RecordedRequest detail = server.takeRequest();
        assertEquals("/api/activity/detail", detail.getPath());
        assertTrue(detail.getBody().readUtf8().contains("activityId=42"));
    }

    private ICosUploadCallback uploadCallback() {
        return new ICosUploadCallback() {
            @Override
            public void onSuccess(String uuid, String url) {
                results.add("ok:" + uuid + ":" + url);
            }

            @Override
            public void onFail(String uuid, int errorCode, String errorDesc) {
                results.add("fail:" + uuid + ":" + errorCode);
            }
        };
    }

    @Test
    public void uploadFileSendsTheFileAndReportsIt() throws Exception {
        File file = new File(context.getFilesDir(), "a.log");
        Files.write(file.toPath(), "log line".getBytes());
        // Upload success needs code 0 and result.url; that url is what the callback and the report
        // carry.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":{\"url\":\"https://cos/a.log\"}}"));
        CosUploadBean bean = new CosUploadBean.Builder().setBusinessType("LaunchlogFile")
                .setFilePath(file.getPath()).setUuid("id1").build();
        ActivitySDK.getInstance().cosAPI().uploadFile(context, bean, uploadCallback());
        await(() -> results.size() == 1);
        assertEquals("ok:id1:https://cos/a.log", results.get(0));
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/asset/upload", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("log line"));
        // A successful upload is also reported through DfgaManager as ActivityCosUploadResource,
        // with the url in its hint.
        assertEquals("ActivityCosUploadResource", events.get(0)[0]);
        assertEquals("https://cos/a.log", ((HashMap) events.get(0)[1]).get("url"));

        // The bean is reused with a path that does not exist; the failure is checked without
        // awaiting, so it arrives before uploadFile returns.
        bean.filePath = new File(context.getFilesDir(), "missing").getPath();
        ActivitySDK.getInstance().cosAPI().uploadFile(context, bean, uploadCallback());
        assertTrue(results.get(1).startsWith("fail:id1:"));
    }

    @Test
    public void uploadLogFileZipsTheRuleFolderUploadsAndChecks() throws Exception {
        // The rule reply maps android to "logs", a folder under the external files dir, so the
        // uploaded zip holds logs/game.log.
        File logs = new File(context.getExternalFilesDir(""), "logs");
        logs.mkdirs();
        Files.write(new File(logs, "game.log").toPath(), "x".getBytes());
        // Three replies consumed in order: path rule, upload, then putAnCheck.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":{\"logPath\":\"{\\\"android\\\":\\\"logs\\\"}\"}}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"result\":{\"url\":\"https://cos/z\"}}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        LogUploadInfo info = new LogUploadInfo();
        info.content = "lag";
        // uploadLogFile fetches the rule by GET with businessType and token, zips and uploads,
        // then checks, and answers with code 0 and a uuid starting "log_".
        DebugLogManager.getInstance().uploadLogFile(context, info, results::add);
        await(() -> results.size() == 1);
        JSONObject answer = new JSONObject(results.get(0));
        assertEquals(0, answer.getInt("code"));
        assertTrue(answer.getJSONObject("result").getString("uuid").startsWith("log_"));
        assertEquals("/api/app/pathRule?businessType=LaunchlogFile&token=t1", server.takeRequest().getPath());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("logs/game.log"));
        RecordedRequest check = server.takeRequest();
        assertEquals("/api/asset/putAnCheck", check.getPath());
        // The uploaded url is form-encoded: ':' as %3A and '/' as %2F.
        assertTrue(check.getBody().readUtf8().contains("url=https%3A%2F%2Fcos%2Fz"));

        // A rule reply with a non-zero code is passed to the callback unchanged.
        server.enqueue(new MockResponse().setBody("{\"code\":7,\"message\":\"no rule\"}"));
        DebugLogManager.getInstance().uploadLogFile(context, info, results::add);
        await(() -> results.size() == 2);
        assertEquals("{\"code\":7,\"message\":\"no rule\"}", results.get(1));
    }

    /**
     * Sends one act-id command and returns the shared results list, to which handleActIdInfo
     * appends its JSON answer.
     */
    private List<String> actIds(String type, Integer... ids) {
        ActIdInfo info = new ActIdInfo();
        info.type = type;
        info.actIds = new ArrayList<>(Arrays.asList(ids));
        ActivityActIdUtil.handleActIdInfo(context, info, results::add);
        return results;
    }

    @Test
    public void actIdsAreAddedQueriedRemovedAndKept() throws Exception {
        // add 1,2, add 3, remove 2 leave [1,3]; the query answer is the fourth result, index 3.
        actIds("add", 1, 2);
        actIds("add", 3);
        actIds("remove", 2);
        actIds("query");
        assertEquals("{\"code\":0,\"message\":\"OK\",\"result\":{\"actIds\":[1,3]}}", results.get(3));
        // The list persists in the SDK's preferences file under KEY_ACT_ID_LIST as a JSON array.
        assertEquals("[1,3]", context.getSharedPreferences("activity_sdk_prefs", 0).getString("KEY_ACT_ID_LIST", ""));
        // The type clear answers with code -2.
        actIds("clear");
        assertEquals(-2, new JSONObject(results.get(4)).getInt("code"));
    }

    @Test
    public void openWebReportCarriesTheStoredUser() {
        // reportStartOpenWebUrl fills uid, roleid and serverid from the user stored in setUp, plus
        // the SDK version.
        DfgaManager.getInstance().reportStartOpenWebUrl(context, "https://page", "web");
        HashMap hint = (HashMap) events.get(0)[1];
        assertEquals("startOpenWebUrlASDK", events.get(0)[0]);
        assertEquals(Arrays.asList("u1", "r1", "s1", "1.42.1"),
                Arrays.asList(hint.get("uid"), hint.get("roleid"), hint.get("serverid"), hint.get("sdkVersion")));
    }
}
