/*
 * Hosts the Unity player as the whole content view and passes every activity lifecycle, input,
 * configuration, activity-result and permission callback on to that player and to the OneSDK API
 * and other SDKs. Public methods wrap ActivitySDK requests for surveys, web pages, activity data
 * and log uploads, and report outcomes back to the Unity scene through UnitySendMessage, mostly to
 * the AndroidHelper object. A photo flow runs from an album or camera result through the crop
 * activity to saveBitmap and then to Unity. The same results path also starts screen recording.
 * Permission prompts read the explanation texts that InitPermission stores in mPermissionMap, so
 * onCreate must run InitPermission before any prompt is shown. Shared static state holds the
 * battery level and scale, the store-launch flag and lazily cached channel values.
 */
package com.tortatix.pwim;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.pwrd.onefunction.open.OneFunctionSDK;
import com.pwrd.onesdk.analytics.OneSDKAnalyticsAPI;
import com.pwrd.onesdk.onesdkcore.onesdk.IOneSDKAPICallback.ICompleteCallback;
import com.pwrd.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.pwrd.pwr.R;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.bean.open.CosUploadBean;
import com.tortatix.activity.cos.callback.ICosUploadCallback;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.pwim.ScreenRecorder.ScreenRecorderService;
import com.tortatix.pwim.qcloud.image.UpLoadImageActivity;
import com.tortatix.vipimsdk.WMKefuSDK;
import com.wm.shh.zx.SDKService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents
{
    /**
     * Sent as the app id string to every ActivitySDK data, list, detail and user-info call, and in
     * the extend map of the log-upload report.
     */
    public static final int ONESDK_APPID = 1238;
    public static final String ONESDK_APPKEY = "YOUR_ONESDK_APPKEY";

    /**
     * Assigned in onCreate just before initView, which builds its dialog from it, so that
     * assignment has to stay ahead of initView.
     */
    private Context mContext;

    /**
     * Built in initView with a single OK button and no title or message.
     */
    private AlertDialog mAlertDialog;
    private Button createUser;
    private Button enterServer;
    private Button init;
    private Button login;
    private Button logout;
    private Button pay;
    private TextView showInfo;
    private Button showUserInfo;
    /**
     * A value of -1 means not fetched yet. GetOneSDKChannelID stores the first non-negative id the
     * SDK returns. If the SDK returns a negative id, it is asked again on the next call.
     */
    private static int oneSDKChannelID = -1;

    /**
     * An empty string means not fetched yet. If the SDK returns an empty name,
     * GetOneSDKChannelName asks again on every call.
     */
    private static String oneSDKChannelName = "";
    /**
     * Created in onCreate and set as the content view. It stays null when onCreate finishes early
     * for a duplicate launcher start, which is why the lifecycle and input overrides check it
     * before use.
     */
    protected UnityPlayer  mUnityPlayer;

    /**
     * Registered in onCreate before the task-root check, so it is registered even when that check
     * finishes the activity early. onDestroy unregisters it, which keeps the pair balanced on both
     * paths.
     */
    private BatteryReceiver receiver = null;

    private String TAG = "UnityPlayerActivity";


    //user data
    private int mGameServerId = 1;
    private String mGameRoleId = "roleId";

    //权限动态申请
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Maps a permission name to two strings. InitPermission fills it only on API 23 and above.
     * Both CheckMyPerssion overloads read it, and on older releases they return true before
     * touching it.
     */
    Map<String,String[]> mPermissionMap = new HashMap<>();
    /**
     * Results under this code are logged by onRequestPermissionsResult. A RECORD_AUDIO entry in
     * them makes it send OnSougouSpeechCancel to PlatformListener.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 1000;
    /**
     * Kept distinct from MY_PERMISSION_REQUEST_CODE so that onRequestPermissionsResult can route
     * record results to their own all-granted branch.
     */
    public static final int RECORD_PERMISSION_REQUEST_CODE = 1001;

    /**
     * An album pick returning under this code is sent on to the crop activity together with its
     * resolved path and original Uri.
     */
    public static final int START_ALBUM_REQUESTCODE = 100;
    /**
     * A camera result under this code is expected to have written its photo to TMP_PATH inside the
     * app's files directory. That file is then handed to the crop activity.
     */
    public static final int CAMERA_WITH_DATA = 200;
    /**
     * A file name relative to getFilesDir(). It names both the camera output and the file that
     * saveBitmap overwrites. It is public, static and not final, so any code can change it for
     * every later use.
     */
    public static  String TMP_PATH = "head.jpg";
    /**
     * Passed to UpLoadImageActivity.startActivity. The cropped image path comes back under this
     * code in the "crop_image" extra.
     */
    private static final int CROP_RESULT_CODE = 300;
    /**
     * A picked image returned under this code skips cropping. It is decoded, saved and sent to
     * Unity directly.
     */
    public static  final int NOT_CROP_RESULT_CODE = 400;

    private int m_RequestCode = -1;

    /**
     * Written by BatteryReceiver from the broadcast's "level" extra and read together with total.
     * For example, a level of 37 on a scale of 100 is 37%. Both fields are 0 until the first
     * broadcast arrives.
     */
    public static int current;//当前电量
    public static int total;//总电量

    /**
     * Set once in onCreate from the "start_from_vivo_store" boolean extra, and false when that
     * extra is absent.
     */
    public static boolean fromVivo;

    private Intent m_ScreenRecordData = null;

    // The address that HttpRequestBlueStack pings; runs and tests point it at a server of their own.
    public static String BLUESTACK_PING_URL = "http://10.0.2.2:2871/ping";

    /**
     * The platform calls this when the activity state is dumped through dumpsys. This override
     * turns those dump arguments into a command for the Unity side.
     */
    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        // With no arguments, only a notice is printed and Unity is sent nothing. An empty array
        // still goes through and sends an empty string.
        if(args == null) {
            writer.println("not dump params");
            return;
        }

        // Each argument is prefixed with one space. For example, args {"gm","add","5"} become " gm
        // add 5".
        StringBuilder params = new StringBuilder();
        for(String param : args) {
            params.append(" ").append(param);
        }

        writer.println("【dump from adb】 => " + params.toString());

        // Sends the joined string, including its leading space, to the DispatchCommand method of
        // the AndroidHelper object.
        UnityPlayer.UnitySendMessage("AndroidHelper", "DispatchCommand", params.toString());
    }

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        Log.e(TAG, "onCreate!!!!!");
        Log.e(TAG, "InitMyActivity");
        // A window feature has to be requested before any content is added to the window, which is
        // why this runs ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        Log.e(TAG, "InitMyActivity02");
        Log.e(TAG,"InitMyActivity04");

        //调用系统提供的BroadcastReceiver接收系统电池广播
        receiver=new BatteryReceiver();

        //定义IntentFilter过滤条件，接收系统广播消息的BatteryManager.ACTION_CHANGED
        IntentFilter filter=new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        //注册receiver
        registerReceiver(receiver ,filter);

        // When the activity is launched from the launcher icon while a task for the app already
        // exists, this second copy finishes at once, and the existing task is shown instead. This
        // early return skips the Unity player, the SDK setup and the permission setup, so
        // mUnityPlayer stays null.
        if (!isTaskRoot()){
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                finish();
                return;
            }
        }

        Log.e(TAG,"InitMyActivity05");
        // Keeps the display on for as long as this window is visible, so the game is not dimmed or
        // locked while it runs.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // set the format of window
        getWindow().setFormat(PixelFormat.RGBX_8888);

        Log.e(TAG,"InitMyActivity06");

        // onActivityResult later reads SDKService.instance for the screen-record size, projection
        // and recording flag.
        SDKService sdkService = new SDKService();

        Log.e(TAG,"InitMyActivity07");
        sdkService.init(this);


        mContext = this;

        // Passing this as the lifecycle listener routes the player's quit and unload events to
        // onUnityPlayerQuitted and onUnityPlayerUnloaded. The player then becomes the only content
        // view and takes focus, so key events reach it.
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        initView();
        //判断是否是模拟器
        if(Tools.IsEmulate().equals("1"))
        {
            Log.e(TAG,"设备为模拟器");
        }
        else
        {
            // isFirstRun stores its flag as a side effect, so it runs first, and the battery check
            // is made only when it returns true. On the emulate path it is never called and the
            // flag is never written. The settings prompt therefore appears at most once per
            // install, and only when the app is not already exempt.
            if(isFirstRun() && !isIgnoringBatteryOptimizations())
            {
                Log.e(TAG,"申请关闭电池优化!!!!!");
                requestIgnoreBatteryOptimizations();
            }
        }


        // Fills mPermissionMap. Any later CheckMyPerssion call depends on this having run, or its
        // map lookups find nothing.
        InitPermission();

        Log.e(TAG,"InitMyActivity06");
        // Voice engine setup gets both the application context and this activity.
        GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);

        Log.e(TAG,"InitMyActivity07");
        // Each OneSDK lifecycle call in this class passes an empty completion callback, so nothing
        // here waits on the SDK or reacts when it finishes.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onCreate(savedInstanceState, new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
        // Read only from the launching intent. onNewIntent does not update it.
        if (getIntent() != null) {
            fromVivo = getIntent().getBooleanExtra("start_from_vivo_store", false);
            Log.d(TAG, "judgeFromStore from=" + fromVivo);
        }
    }

    /**
     * Builds the spare dialog from mContext. On Android 9 and above, it also lets the window draw
     * into the display cutout on the short edges, so the game fills notched screens edge to edge.
     */
    private void initView() {
        mAlertDialog = new AlertDialog.Builder(mContext)
                .setPositiveButton("OK", null)
                .create();
        //判断版本是否大于等于9.0
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //全屏沾满显示，并且允许显示应用显示到刘海中。
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }
    /**
     * 将从相册里选择的相片路径出来，转换为String路径
     * @param uri
     * @return
     */
    public String getFilePath(Uri uri){
        try{
            if (uri.getScheme().equals("file")){
                return uri.getPath();
            }else{
                return getFilePathByUri(uri);
            }
        }catch(FileNotFoundException e){
            return null;
        }
    }

    /**
     * Queries every column of the Uri and reads the media DATA column from its first row. That
     * column holds the file system path of a picked image.
     */
    private String getFilePathByUri(Uri uri) throws FileNotFoundException{
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);
        cursor.moveToFirst();
        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(index);
        cursor.close();
        return path;
    }


    //录屏回调
    public void StopScreenRecorder()
    {
        // Stops the foreground service that onActivityResult starts on Android 10 and above. On
        // older releases recording runs inside SDKService, and this intent does not reach it.
        Intent i = new Intent(this, ScreenRecorderService.class);
        stopService(i);

        Log.e(TAG,"stopScreenRecord, stop service");
    }

    /**
     * OneSDK and WMKefuSDK receive every result first, including cancelled ones, before this
     * activity filters on RESULT_OK. SDK-started flows therefore still see their own results.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onActivityResult(requestCode, resultCode, data, new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });

        WMKefuSDK.getInstance().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);


        // Any non-OK result, whatever its request code, sends OnCancelScreenRecord to Unity,
        // clears SDKService.instance.isRecording and ends handling here. That includes a cancelled
        // album, camera or crop result.
        if (resultCode != RESULT_OK)
        {
            String msg = "unityplayeractivity resultCode != RESULT_OK requestCode:" + requestCode + " resultCode:" + resultCode;
            Log.e(TAG,msg);
            UnityPlayer.UnitySendMessage("AndroidHelper", "OnCancelScreenRecord", "");
            SDKService.instance.isRecording = false;
            return;
        }

        // 录屏授权请求的返回
        if (requestCode == 15001) {
            //resultCode = Activity.RESULT_OK，一般值为-1
            SDKService.instance.setConfig(SDKService.instance.metrics.widthPixels,SDKService.instance. metrics.heightPixels, SDKService.instance.metrics.densityDpi);
            // From Android 10, a media projection has to be used from a foreground service. The
            // permission result code and data are therefore handed to ScreenRecorderService as
            // extras, and the method returns. Below that release, the projection is created here
            // and recording starts in SDKService. Control then falls through to the switch, where
            // code 15001 matches no case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.e(TAG,"unityplayeractivity startForegroundService begin");

                Intent intent = new Intent(this, ScreenRecorderService.class);

                intent.putExtra("code",resultCode);
                intent.putExtra("data", data);

                startForegroundService(intent);

                Log.e(TAG,"unityplayeractivity startForegroundService end");
                return;

            } else {
                SDKService.instance.mediaProjection = SDKService.instance.mediaProjectionManager.getMediaProjection(resultCode, data);
                SDKService.instance.startRecord();
            }
        }

        Log.e(TAG,"unityplayeractivity requestCode = " + requestCode);


        // Album and camera results both go to the crop activity, whose result comes back under
        // CROP_RESULT_CODE.
        switch (requestCode) {
            // The resolved file path and the original Uri both go to the crop activity, which
            // gives it a path for file Uris and the Uri for content it cannot resolve.
            case START_ALBUM_REQUESTCODE:
            {
                //进行裁剪
                String msg = "unityplayeractivity startCropImageActivity:" + data.getData();
                Log.e(TAG,msg);
                startCropImageActivity(getFilePath(data.getData()), data.getData());
                break;
            }
            // The camera reports no Uri, so the crop activity gets the fixed file it was told to
            // write, <files dir>/head.jpg, and a null Uri.
            case CAMERA_WITH_DATA:
            {
                startCropImageActivity(getApplicationContext().getFilesDir().getAbsolutePath()+"/" + TMP_PATH, null);
                break;
            }
            // saveBitmap overwrites <files dir>/TMP_PATH with a 500×500 PNG copy. Unity, however,
            // receives tmpPath, the crop activity's own output path, not the saved copy.
            case CROP_RESULT_CODE:
            {
                String tmpPath = data.getStringExtra("crop_image");

                saveBitmap(BitmapFactory.decodeFile(tmpPath));

                UnityPlayer.UnitySendMessage("AndroidHelper", "OnPhotoBePickedUp", tmpPath);

                break;
            }
            // Decodes the picked image from its resolved path. When decoding fails, nothing is
            // saved and Unity receives no message. The path is resolved a second time for the
            // message.
            case NOT_CROP_RESULT_CODE:
            {
                //不裁剪的直接发送过去
                // open the image
                Bitmap b = BitmapFactory.decodeFile(getFilePath(data.getData()));
                if (b != null) {
                    saveBitmap(b);
                    UnityPlayer.UnitySendMessage("AndroidHelper", "OnPhotoBePickedUp", getFilePath(data.getData()));
                }

                break;
            }
        }
    }

    /**
     * 请求授权结果的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // OneSDK sees every permission result before this activity handles its own codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRequestPermissionsResult(requestCode, permissions, grantResults, new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
        // Only a complete, non-empty result under MY_PERMISSION_REQUEST_CODE is handled here. A
        // RECORD_AUDIO entry sends OnSougouSpeechCancel whether that permission was granted or
        // denied.
        if(permissions.length > 0 && grantResults.length == permissions.length)
        {

            if (requestCode == MY_PERMISSION_REQUEST_CODE) {
                for (int i = 0; i < permissions.length; i++) {
                    Log.d(TAG, "onRequestPermissionsResult: "+permissions[i] + " res: "+ grantResults[i]);
                    if(permissions[i].equals(Manifest.permission.RECORD_AUDIO))
                    {
                        UnityPlayer.UnitySendMessage("PlatformListener", "OnSougouSpeechCancel", "");
                    }

                }

            }

        }

        // Unity gets OnRecordPermissionSuccess only when entries are returned and every one is
        // granted. On a denial, or an interrupted request with empty arrays, it is sent nothing.
        if (requestCode == RECORD_PERMISSION_REQUEST_CODE) {
            boolean allGranted = grantResults.length > 0;
            //判断是否所有的权限都已经授予了
            for (int i = 0; i < permissions.length; i++) {
                Log.d(TAG, "onRequestRecordPermissionsResult: "+permissions[i] + " res: "+ grantResults[i]);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnRecordPermissionSuccess", "");
            }
            return;
        }

    }
    /**
     * A null bitmap is only logged. Otherwise the file <files dir>/TMP_PATH is replaced with the
     * bitmap scaled to exactly 500×500, which ignores the aspect ratio: 1000×600 becomes 500×500
     * and is stretched. PNG is lossless, so the quality value of 100 has no effect. Errors are
     * printed and not passed to the caller.
     */
    public void saveBitmap(Bitmap photo)
    {

        Log.e("--------", "保存图片" + this.getFilesDir().getAbsolutePath());
        if(photo == null){
            Log.e("--------", "photo == null");
        }else{
            File file = new File(this.getFilesDir().getAbsolutePath(), TMP_PATH);
            if(file.exists()){
                file.delete();

            }


            // The try-with-resources block closes the stream even when scaling or compression
            // throws.
            try (FileOutputStream outStream = new FileOutputStream(file)) {
                photo = Bitmap.createScaledBitmap(photo, 500, 500,true);
                photo.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                Log.i(TAG, "已经保存");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch(Exception e){e.printStackTrace();}
        }
    }
    /**
     * 裁剪图片方法实现
     *
     */
    private void startCropImageActivity(String filePath,Uri uri) {
        // The crop activity reports back under CROP_RESULT_CODE, which onActivityResult handles.
        String msg = "unityplayeractivity Load CorpImage:" + filePath;
        Log.e(TAG,msg);
        UpLoadImageActivity.startActivity(this, filePath,uri, CROP_RESULT_CODE);
    }

    /**
     * Null checks here and in the other lifecycle methods cover the early finish in onCreate,
     * where no player was made. The call order is the platform, then the player, then OneSDK, then
     * OneFunctionSDK.
     */
    @Override protected void onStart()
    {
        super.onStart();
        if (mUnityPlayer != null) {
            mUnityPlayer.onStart();
        }
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onStart(new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });

        OneFunctionSDK.onStart();
    }

    /**
     * Only OneSDK needs the restart callback; the Unity player gets onStart next.
     */
    @Override protected void onRestart()
    {
        super.onRestart();
        Log.e(TAG, "onRestart");
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRestart(new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends a destroy broadcast with the action "com.tortatix.pwim.destroy" to any listener for it
     * and unregisters the battery receiver, which onCreate registers on every path. The player is
     * destroyed before the platform teardown. OneSDK is notified after it, and ActivitySDK is
     * released last.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        sendBroadcast(new Intent("com.tortatix.pwim.destroy"));
        unregisterReceiver(receiver);
        if (mUnityPlayer != null) {
            mUnityPlayer.destroy();
        }
        super.onDestroy();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onDestroy(new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
        ActivitySDK.getInstance().release();
    }



    /**
     * Unity receives OnAndroidActivityPause before the player itself is paused. onResume reverses
     * this order: it resumes the player first and then sends OnAndroidActivityResume.
     */
    @Override protected void onPause()
    {
        super.onPause();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onPause(new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });

        UnityPlayer.UnitySendMessage("AndroidHelper", "OnAndroidActivityPause", "");
        if (mUnityPlayer != null) {
            mUnityPlayer.onPause();
        }

    }

    @Override protected void onResume()
    {
        super.onResume();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onResume(new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });

        if (mUnityPlayer != null) {
            mUnityPlayer.onResume();
        }

        UnityPlayer.UnitySendMessage("AndroidHelper", "OnAndroidActivityResume", "");
    }

    /**
     * Stop runs in the same order as start: platform, player, OneSDK, then OneFunctionSDK.
     */
    @Override protected void onStop()
    {
        super.onStop();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onStop(new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
        if (mUnityPlayer != null) {
            mUnityPlayer.onStop();
        }

        OneFunctionSDK.onStop();
    }


    /**
     * The platform calls this only for changes the activity declares it handles. Otherwise the
     * activity is recreated. After the player updates, Unity's PlatformListener.OnScreenSizeChange
     * receives the real display size as "width,height", for example "2400,1080" after a turn to
     * landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null)
            mUnityPlayer.configurationChanged(newConfig);

        DisplayMetrics metrics = GetWindowSize();
        UnityPlayer.UnitySendMessage("PlatformListener","OnScreenSizeChange",metrics.widthPixels + "," + metrics.heightPixels);
        Log.w(TAG, "onConfigurationChanged => widthPixels " + metrics.widthPixels + "heightPixels" + metrics.heightPixels);

        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onConfigurationChanged(newConfig, new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Real metrics include the areas under the system bars and the cutout, not only the app's
     * drawable area. If the window service is unavailable, the returned metrics stay zero, and
     * Unity would be sent "0,0".
     */
    public DisplayMetrics GetWindowSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        }
        return dm;
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null)
            mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Force event injection of multiple key events by overriding dispatchKeyEvent().
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (mUnityPlayer == null) {
            return super.dispatchKeyEvent(event);
        }
        // Only ACTION_MULTIPLE events are injected straight into the player. All other key events
        // take the normal dispatch path and reach onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer == null ? super.onKeyUp(keyCode, event) : mUnityPlayer.onKeyUp(keyCode, event); }
    /**
     * Unlike the other three handlers, this one returns false without calling super when there is
     * no player, so the activity's default key-down handling does not run.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer != null && mUnityPlayer.onKeyDown(keyCode, event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer == null ? super.onTouchEvent(event) : mUnityPlayer.onTouchEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer == null ? super.onGenericMotionEvent(event) : mUnityPlayer.onGenericMotionEvent(event); }

    /**
     * setIntent is not called, so getIntent() keeps returning the launching intent, and fromVivo
     * reflects only the first launch.
     */
    @Override protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onNewIntent(intent,new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Returns the Unity player view, or null when onCreate finished early.
     */
    public View getRootView()
    {
        return mUnityPlayer;
    }

    //region 权限代码
    void InitPermission()
    {
        // Runtime permissions start at API 23. Below it the map stays empty, and every check
        // method returns true before reading it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // 每一项权限，第0个是对权限的阐述，第1个是如果点击不给权限后的提示
        mPermissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, new String[]{getResources().getString(R.string.zx_permission_tip_store),getResources().getString(R.string.zx_permission_set_store)});
        mPermissionMap.put(Manifest.permission.RECORD_AUDIO, new String[]{getResources().getString(R.string.zx_permission_tip_audio),getResources().getString(R.string.zx_permission_set_audio)});
        mPermissionMap.put(Manifest.permission.CAMERA, new String[]{getResources().getString(R.string.zx_permission_tip_camera),getResources().getString(R.string.zx_permission_set_camera)});

        List<String> list = new ArrayList<>();
        Integer.valueOf(getResources().getString(R.string.zx_type));

        CheckMyPerssions(list);

    }

    /**
     * Keeps only the permissions in the list that are not yet granted and asks for all of them in
     * one system dialog under MY_PERMISSION_REQUEST_CODE, without any explanation dialog first. An
     * empty list, or a list whose permissions are all granted, does nothing.
     */
    void CheckMyPerssions(List<String> permissionList) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissionList.isEmpty()) {
            return;
        }

        List<String> permissionRequests = new ArrayList<>();
        for (int i = 0; i < permissionList.size(); i++) {
            if (ContextCompat.checkSelfPermission(this, permissionList.get(i)) != PackageManager.PERMISSION_GRANTED) {
                permissionRequests.add(permissionList.get(i));
            }
        }
        if (!permissionRequests.isEmpty()) {
            String[] permissions = permissionRequests.toArray(new String[permissionRequests.size()]);
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Returns true only when nothing needs asking: below API 23, or when every listed permission
     * is already granted. Otherwise it may show a dialog and always returns false. A later grant
     * arrives in onRequestPermissionsResult under requestCode.
     */
    public boolean CheckMyPerssion(List<String> permissionList, final int requestCode) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        List<String> permissionRequests = new ArrayList<>();
        for (int i = 0; i < permissionList.size(); i++) {
            if (ContextCompat.checkSelfPermission(this, permissionList.get(i)) != PackageManager.PERMISSION_GRANTED) {
                permissionRequests.add(permissionList.get(i));
            }
        }
        if (permissionRequests.size() == 0)
            return true;

        // For every missing permission the system says needs a rationale, which means it was
        // denied before, its [1] text is appended. READ_EXTERNAL_STORAGE is skipped. For example,
        // a denied CAMERA and RECORD_AUDIO give camera[1] followed by audio[1], with no separator.
        // An unmapped permission replaces the whole message with the common tip and stops the
        // loop.
        String msg = "";
        for (int i = 0; i < permissionRequests.size(); i++) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionRequests.get(i))) {
                if (!permissionRequests.get(i).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (!mPermissionMap.containsKey(permissionRequests.get(i))) {
                        msg = getResources().getString(R.string.zx_permission_tip_common);
                        break;
                    }
                    msg += mPermissionMap.get(permissionRequests.get(i))[1];
                }
            }
        }
        // A settings dialog is shown, and nothing is requested: the user has to grant the
        // permissions on the app details page.
        if (!msg.isEmpty()) {
            //当权限数组中有任何一个权限，点击了“不在询问”，则弹出提示框告诉用户需要该权限的原因，并引导用户到应用权限页面，自己去开启权限
            AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

            builder.setTitle(R.string.zx_permission_tip);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.zx_permission_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                /*一个intent对象，动作是APPLICATION_DETAILS_SETTINGS，
                这是一个非常明确的intent，指定到到某个应用的详情页面。*/
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                /*data，它是设定属性，打开settings，并且直接到我们指定的应用详情。*/
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    // NEW_TASK opens Settings in its own task. NO_HISTORY drops it from the back
                    // stack once the user leaves, and EXCLUDE_FROM_RECENTS keeps it out of the
                    // recents list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.zx_permission_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //关闭页面或者做跳转操作
                    dialog.dismiss();
                }
            });
            builder.show();

            return false;
        }

        // Reached only when no rationale text was collected, so msg is empty here. Any missing
        // permission other than READ_EXTERNAL_STORAGE that has no map entry makes the method
        // return false with no dialog and no request. When only READ_EXTERNAL_STORAGE is missing,
        // the dialog shows an empty message.
        for (int i = 0; i < permissionRequests.size(); i++) {
            if (!permissionRequests.get(i).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (!mPermissionMap.containsKey(permissionRequests.get(i))) {
                    return false;
                }
                msg += mPermissionMap.get(permissionRequests.get(i))[0];
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        builder.setTitle(R.string.zx_permission_tip);
        builder.setMessage(msg);
        // The array is copied now, because the Allow handler runs later. It holds every missing
        // permission, READ_EXTERNAL_STORAGE included, and is requested under the caller's code.
        final String[] strPermissions = permissionRequests.toArray(new String[permissionRequests.size()]);
        builder.setPositiveButton(R.string.zx_permission_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(UnityPlayerActivity.this, strPermissions, requestCode);
            }
        });
        builder.setNegativeButton(R.string.zx_permission_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //关闭页面或者做跳转操作
                dialog.dismiss();
            }
        });
        builder.show();

        return false;
    }

    /**
     * Checks only the given permission. When asking for WRITE_EXTERNAL_STORAGE, though, it also
     * requests READ_EXTERNAL_STORAGE. A prior denial leads to the settings dialog with the [1]
     * text, or the common tip when unmapped. A mapped permission without a rationale gets the [0]
     * dialog, whose Allow button requests under MY_PERMISSION_REQUEST_CODE. An unmapped one gets
     * no dialog. Every path except an existing grant returns false.
     */
    public boolean CheckMyPerssion(String permission)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        final String[] strPermissions;
        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            strPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        else
        {
            strPermissions = new String[]{permission};
        }

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
        {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after "don't ask again". In that second case the Allow button below leads the system
            // to deny the request at once, without showing its own dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                String msg = getResources().getString(R.string.zx_permission_tip_common);
                if (mPermissionMap.containsKey(permission)) {
                    msg = mPermissionMap.get(permission)[1];
                }
                AlertDialog.Builder  builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setTitle(R.string.zx_permission_tip);
                builder.setMessage(msg);
                builder.setPositiveButton(R.string.zx_permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.zx_permission_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //关闭页面或者做跳转操作
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                String msg = getResources().getString(R.string.zx_permission_tip_common);
                if (mPermissionMap.containsKey(permission)) {
                    msg = mPermissionMap.get(permission)[0];
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    builder.setTitle(R.string.zx_permission_tip);
                    builder.setMessage(msg);
                    builder.setPositiveButton(R.string.zx_permission_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(UnityPlayerActivity.this, strPermissions, MY_PERMISSION_REQUEST_CODE);
                        }
                    });
                    builder.setNegativeButton(R.string.zx_permission_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //关闭页面或者做跳转操作
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
            return false;
        }
        return true;
    }
    /**
     * Queries the grant state without prompting. For WRITE_EXTERNAL_STORAGE, both the write and
     * the read storage permissions must be granted for it to return true.
     */
    public boolean PermissionGranted(String permission)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED||
               ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        else
        {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }

        return true;
    }

    //endregion


    //region 调查问卷
    public void OpenSurvey(String surveyUrl) {
        // Closing the web view sends OnSurveyClose, and completing the survey sends
        // OnSurveyFinish. Both send an empty string, so the survey id and data are not passed to
        // Unity.
        ActivitySDK.getInstance().showSurveyUrl(UnityPlayerActivity.this, surveyUrl, new ActivitySDK.OnWebCloseListener() {
            @Override
            public void onWebClose() {
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnSurveyClose", "");
            }
        }, new ActivitySDK.OnSurveyFinishListener() {
            @Override
            public void onSurveyFinish(String surveyId,String surveyData) {
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnSurveyFinish", "");
            }
        });
    }

    //获取返利信息
    public void GetWebRechargeInfo(boolean openWeb)
    {
        // The user id and token are read from OneSDK at call time. The reply is sent to Unity's
        // GetWebRechargeInfo as one of: "success" (after which the page opens if openWeb is set),
        // "urlIsnull", "noRecharge", "exception:<message>" or "failed". For example,
        // {"success":true,"url":""} gives "urlIsnull", while a reply that has "success" set to
        // true but no "url" key makes getString throw, which gives "exception:…".
        HashMap<String, String> extendMap = new HashMap<>();
        extendMap.put("userId", OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId());
        extendMap.put("token", OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetToken());
        ActivitySDK.getInstance().getActivityData(getApplicationContext(),"https://event.games.sdk-portal.example/m/xmz/reward/checkUserPage",  String.valueOf(ONESDK_APPID), extendMap, true, true, new ActivitySDK.OnActivityDataListener() {
            @Override
            public void onActivityData(boolean isSuccess, String s) {
                if(isSuccess)
                {
                    try {
                        JSONObject object = new JSONObject(s);
                        boolean state = object.getBoolean("success");
                        if(state)
                        {
                            String url = object.getString("url");
                            Log.i("GetWebRechargeInfo", "当前用户有返利,Url是：" + url);
                            if(!TextUtils.isEmpty(url))
                            {
                                // "success" is sent before the page opens, so Unity is told even
                                // when openWeb is false.
                                UnityPlayer.UnitySendMessage("AndroidHelper", "GetWebRechargeInfo", "success");
                                if(openWeb)
                                {
                                    ActivitySDK.getInstance().showWebViewWithUrl(UnityPlayerActivity.this, url);
                                }

                            }
                            else
                            {
                                Log.i("GetWebRechargeInfo", "当前用户有返利,Url为空");
                                UnityPlayer.UnitySendMessage("AndroidHelper", "GetWebRechargeInfo", "urlIsnull");
                            }
                        }
                        else
                        {
                            Log.i("GetWebRechargeInfo", "当前用户无返利");
                            UnityPlayer.UnitySendMessage("AndroidHelper", "GetWebRechargeInfo", "noRecharge");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        UnityPlayer.UnitySendMessage("AndroidHelper", "GetWebRechargeInfo", "exception:" + e.getMessage());
                    }
                }
                else
                {
                    Log.i("GetWebRechargeInfo", "获取返利信息失败");
                    UnityPlayer.UnitySendMessage("AndroidHelper", "GetWebRechargeInfo", "failed");
                }
            }
        });
    }

    //领奖预告
    public void GetPrizeInfo(boolean openWeb)
    {
        // Follows the same flow as GetWebRechargeInfo, but reports to GetPrizeInfo. It sends
        // "noPrize" when there is no prize, and "failed:", with a trailing colon, when the request
        // fails.
        HashMap<String, String> extendMap = new HashMap<>();
        extendMap.put("userId", OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId());
        extendMap.put("token", OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetToken());
        ActivitySDK.getInstance().getActivityData(getApplicationContext(),"https://event.games.game-portal.example/m/xmz/awardsend/hasPrize",  String.valueOf(ONESDK_APPID), extendMap, true, true, new ActivitySDK.OnActivityDataListener() {
            @Override
            public void onActivityData(boolean isSuccess, String s) {
                if(isSuccess)
                {
                    try {
                        JSONObject object = new JSONObject(s);
                        boolean state = object.getBoolean("success");
                        if(state)
                        {
                            String url = object.getString("url");
                            Log.i("GetPrizeInfo", "当前用户有发奖,Url是：" + url);
                            if(!TextUtils.isEmpty(url))
                            {

                                UnityPlayer.UnitySendMessage("AndroidHelper", "GetPrizeInfo", "success");
                                if(openWeb)
                                {
                                    ActivitySDK.getInstance().showWebViewWithUrl(UnityPlayerActivity.this, url);
                                }
                            }
                            else
                            {
                                UnityPlayer.UnitySendMessage("AndroidHelper", "GetPrizeInfo", "urlIsnull");
                            }

                        }
                        else
                        {
                            Log.i("GetPrizeInfo", "当前用户没有发奖");
                            UnityPlayer.UnitySendMessage("AndroidHelper", "GetPrizeInfo", "noPrize");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("GetPrizeInfo", "获取异常:" + e.getMessage());
                        UnityPlayer.UnitySendMessage("AndroidHelper", "GetPrizeInfo", "exception:" + e.getMessage());
                    }
                }
                else
                {
                    Log.i("GetPrizeInfo", "获取失败");
                    UnityPlayer.UnitySendMessage("AndroidHelper", "GetPrizeInfo", "failed:");
                }
            }
        });
    }

    //设置用户信息，用于调查问卷筛选
    public void SetUserInfoForSurvey(String serverId, String serverName, String roleId, String roleName, String roleLevel,String occupation)
    {
        // The extend map stays empty. The uid and token are taken from OneSDK when this runs, so
        // they are as current as the SDK's state at that moment.
        HashMap<String, String> extendMap = new HashMap<>();

        ActivitySDK.getInstance().setGameUserInfo(UnityPlayerActivity.this,
                new GameUserInfo.Builder()
                        .setAppId(String.valueOf(ONESDK_APPID))
                        .setUid(OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId())
                        .setServiceId(serverId)
                        .setServiceName(serverName)
                        .setRoleId(roleId)
                        .setRoleName(roleName)
                        .setRoleLevel(roleLevel)
                        .setExtendMap(extendMap)
                        .setOccupation(occupation)
                        .setToken(OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetToken())
                        .build());

        Log.d("Unity", "Have Set User Token, ServerId:" + serverId);

    }


    //设置带扩展账号信息的用户信息，用于调查问卷筛选
    public void SetLaohuUserInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel, String laohuuid, String laohutoken, String occupation, String sect)
    {
        // Differs from SetUserInfoForSurvey in that it adds the two extra account values to the
        // extend map and also sets the sect.
        HashMap<String, String> extendMap = new HashMap<>();
        extendMap.put("laohuuid", laohuuid);
        extendMap.put("laohutoken", laohutoken);

        ActivitySDK.getInstance().setGameUserInfo(UnityPlayerActivity.this,
                new GameUserInfo.Builder()
                        .setAppId(String.valueOf(ONESDK_APPID))
                        .setUid(OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId())
                        .setServiceId(serverId)
                        .setServiceName(serverName)
                        .setRoleId(roleId)
                        .setRoleName(roleName)
                        .setRoleLevel(roleLevel)
                        .setExtendMap(extendMap)
                        .setToken(OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetToken())
                        .setOccupation(occupation)
                        .setSect(sect)
                        .build());

        Log.d("Unity", "Have Set User Token, ServerId:" + serverId);

    }

    //获取活动列表
    public void GetActivityList()
    {
        // The payload is sent to OnGetActivityList whatever isSuccess is, so the Unity side has to
        // tell an error text from list data itself.
        ActivitySDK.getInstance().getActivityList(getApplicationContext(), String.valueOf(ONESDK_APPID), new ActivitySDK.OnActivityListListener() {
            @Override
            public void onActivityList(boolean isSuccess, String msg) {
                Log.d("Unity", "Get ActivityList Data =" + msg);

                UnityPlayer.UnitySendMessage("AndroidHelper", "OnGetActivityList", msg);
            }
        });
    }


    //上传日志文件
    public void UploadLogFile(String roleInfoString)
    {
        // Expects the keys "logFilePath", "serverId", "roleIds", "AppVersion", "uuid" and
        // "fileName". The plural "roleIds" is read into roleId. A missing key throws, the
        // exception is logged, and nothing is uploaded. Unity is never told the outcome, on any
        // path.
        try {
            JSONObject roleInfoJO = new JSONObject(roleInfoString);
            String filePath = roleInfoJO.getString("logFilePath");
            String serverId = roleInfoJO.getString("serverId");
            String roleId = roleInfoJO.getString("roleIds");
            String appVersion = roleInfoJO.getString("AppVersion");
            String fileUid = roleInfoJO.getString("uuid");
            String logfileName = roleInfoJO.getString("fileName");


            // The timestamp is taken before the upload starts, so the report sent on success
            // carries the request time, not the completion time.
            final String t = String.valueOf(System.currentTimeMillis());
            CosUploadBean.Builder builder = new CosUploadBean.Builder()
                    .setBusinessType("LaunchlogFile")
                    .setFilePath(filePath)
                    .setCustomFileName(logfileName)
                    .setUuid(fileUid);
            CosUploadBean cosUploadBean = builder.build();

            // Runs in two steps. The file is uploaded first. Only on success is a second request
            // sent that records the returned uuid and URL with the user, server, role and device
            // fields. The results of both steps are only logged.
            ActivitySDK.getInstance().cosAPI().uploadFile(getApplicationContext(), cosUploadBean, new ICosUploadCallback() {

                @Override
                public void onSuccess(String uuid, String fileUrl) {
                    Log.d(TAG, "UploadLogFile Upload successful. UUID: " + uuid + ", URL: " + fileUrl);
                    HashMap<String, String> extMap = new HashMap<>();

                    extMap.put("os", OneSDKAnalyticsAPI.getInstance().getDeviceSys());
                    extMap.put("ndid", OneSDKAnalyticsAPI.getInstance().getDeviceModel());
                    extMap.put("appId", String.valueOf(ONESDK_APPID));

                    extMap.put("gameName", "完美世界：诸神之战");
                    extMap.put("AppVersion", appVersion);
                    extMap.put("ChannelId", String.valueOf(GetOneSDKChannelID()));
                    extMap.put("Content", "Android端最新日志文件");

                    HashMap<String, String> extendMap = new HashMap<>();
                    extendMap.put("uid", OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId());

                    extendMap.put("serverId", serverId);
                    extendMap.put("roleId", roleId);
                    extendMap.put("uuid", uuid);
                    extendMap.put("url", fileUrl);
                    extendMap.put("businessType", "LaunchlogFile");
                    extendMap.put("objectType", "0");

                    extendMap.put("t", t);
                    // HashMap.toString produces the "{key=value, …}" form with no fixed key order,
                    // not JSON, and the value is sent in that form.
                    extendMap.put("extend", extMap.toString());



                    ActivitySDK.getInstance().getActivityData(UnityPlayerActivity.this.getApplicationContext(), "https://wos.sdk-portal.example/api/asset/checkAndPut", String.valueOf(ONESDK_APPID), extendMap, true, false, new ActivitySDK.OnActivityDataListener() {
                        @Override
                        public void onActivityData(boolean isSuccess, String s) {
                            if(isSuccess)
                            {
                                Log.i(TAG, "上传日志文件成功:" + s);
                            }
                            else
                            {
                                Log.i(TAG, "上传日志文件失败:" + s);

                            }
                        }
                    });

                }

                @Override
                public void onFail(String uuid, int errorCode, String errorMsg) {
                    Log.d("UploadLogFile", "Upload failed. UUID: " + uuid + ", Message: " + errorMsg);
                }

            });
        }
        catch(Exception e)
        {
            Log.e("UploadLogFile", "Error during uploading log file", e);
        }
    }


    //获取某个活动详情
    public void GetActivityListDetail(String activityId)
    {
        // Like GetActivityList, the payload goes to OnGetActivityDetail whether or not the request
        // succeeded.
        ActivitySDK.getInstance().getActivityDetail(getApplicationContext(), String.valueOf(ONESDK_APPID), activityId, new ActivitySDK.OnActivityDetailListener() {
            @Override
            public void onActivityDetail(boolean isSuccess, String msg) {
                Log.d("Unity", "OnGet ActivityDetail=" + msg);
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnGetActivityDetail", msg);
            }
        });
    }

    //请求红点以及领奖相关信息
    public void GetActivityData(String requestData)
    {
        // Needs "url", "sdkId", "appId", "serverId", "roleId" and "signAppId" in the input. A
        // missing key is only printed. A failed request is only logged. In both cases
        // OnGetActivityData is not sent.
        try
        {
            JSONObject requestDataJO = new JSONObject(requestData);

            final String url = requestDataJO.getString("url");
            String sdkId = requestDataJO.getString("sdkId");
            String appId = requestDataJO.getString("appId");
            String serverId = requestDataJO.getString("serverId");
            String roleId = requestDataJO.getString("roleId");
            String signAppId = requestDataJO.getString("signAppId");

            HashMap<String, String> extendMap = new HashMap<>();
            extendMap.put("sdkId", sdkId);
            extendMap.put("appId", appId);
            extendMap.put("uid", OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId());
            extendMap.put("token", OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetToken());
            extendMap.put("serverId", serverId);
            extendMap.put("roleId", roleId);
            extendMap.put("signAppId", signAppId);


            // The reply is forwarded unparsed, so Unity receives the server's body as it came.
            ActivitySDK.getInstance().getActivityData(getApplicationContext(), url, String.valueOf(ONESDK_APPID), extendMap, true, false, new ActivitySDK.OnActivityDataListener() {
                @Override
                public void onActivityData(boolean isSuccess, String responseData) {
                    if(isSuccess)
                    {
                        UnityPlayer.UnitySendMessage("AndroidHelper", "OnGetActivityData", responseData);
                    }
                    else
                    {
                        Log.i("Unity", "获取红点信息失败");
                    }
                }
            });


        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }



    //加载指定URL网页
    public void ShowWebUrl(String webUrl)
    {
        // Opens the given URL in the ActivitySDK web view. There is no callback when it closes.
        ActivitySDK.getInstance().showWebViewWithUrl(UnityPlayerActivity.this, webUrl);
    }

    /**
     * A null or empty url returns at once. A reply with "success" true and a non-empty "url" opens
     * that page in the web view. Every other outcome is only logged, and Unity is never messaged.
     * Inside the callback, the local url holds the reply's URL, not the parameter.
     */
    public void ShowAdsPicture(String url,String serverId,String roleId,String level,String vipLevel)
    {
        if(TextUtils.isEmpty(url))
        {
            Log.i("ShowAdsPicture", "url is empty return");
            return;
        }

        Log.i("ShowAdsPicture", "Begin Request");

        HashMap<String, String> extendMap = new HashMap<>();
        extendMap.put("userId", OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId());
        extendMap.put("token", OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetToken());
        ActivitySDK.getInstance().getActivityData(getApplicationContext(), url, String.valueOf(ONESDK_APPID), extendMap, true, true, new ActivitySDK.OnActivityDataListener() {
            @Override
            public void onActivityData(boolean isSuccess, String s) {
                if(isSuccess)
                {
                    try {
                        JSONObject object = new JSONObject(s);
                        boolean state = object.getBoolean("success");
                        if(state)
                        {
                            String url = object.getString("url");
                            Log.i("ShowAdsPicture", "拿到,Url是：" + url);
                            if(!TextUtils.isEmpty(url))
                            {
                                ActivitySDK.getInstance().showWebViewWithUrl(UnityPlayerActivity.this, url);
                                Log.i("ShowAdsPicture", "Open AdsPicture");
                            }
                            else
                            {
                                Log.i("ShowAdsPicture", "Current AdsPicture is Null");
                            }
                        }
                        else
                        {
                            Log.i("ShowAdsPicture", "Get Activity Data Fail");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        Log.i("ShowAdsPicture", "Get Activity Exception:" + e.getMessage());

                    }
                }
                else
                {
                    Log.i("ShowAdsPicture", "Get Acitity Data Fail");
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onAttachedToWindow(new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onDetachedFromWindow(new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onUnityPlayerQuitted() {

    }

    @Override
    public void onUnityPlayerUnloaded() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i("GCloud", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onSaveInstanceState(outState, new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });

    }



    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRestoreInstanceState(savedInstanceState, new ICompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The request runs on a new thread, because network I/O on the main thread throws
     * NetworkOnMainThreadException. Connecting and reading each time out after 5 s. An error
     * status makes getInputStream throw an IOException, which is caught, so nothing changes. The
     * body is read with its line breaks removed, and the result is handled on this worker thread.
     */
    public void HttpRequestBlueStack()
    {
        Log.i("HttpRequestBlueStack", "Start");

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;

                try {
                    URL url = new URL(BLUESTACK_PING_URL);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000); // Set timeout to 5 seconds
                    connection.setReadTimeout(5000);

                    Log.i("HttpRequestBlueStack", "SetConnection");

                    // Read the response body
                    InputStream inputStream = connection.getInputStream();
                    Log.i("HttpRequestBlueStack", "getInputStream");


                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    Log.i("HttpRequestBlueStack", "GetBlueStackHttpRequestResult " + response.toString());

                    GetBlueStackHttpRequestResult(response.toString());

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }


    /**
     * Any non-empty body, for example "ok", switches OneSDK to QR-code pay mode and sets
     * SDKService.IsBluestack to 1. An empty body leaves both unchanged.
     */
    private void GetBlueStackHttpRequestResult(String response)
    {
        if(!response.isEmpty())
        {
            OpenQRCodePayMode();
            SDKService.IsBluestack = 1;
        }
    }

    public void OpenQRCodePayMode()
    {
        // Calls the named OneSDK function with null arguments through the advanced API.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction("laohu_setQRCodePayMode", null);
    }


    //ONeSDK 相关方法
    public static int GetOneSDKChannelID()
    {
        // The cache is static and unsynchronized. Callers on two threads may both call the SDK
        // once, but they store the same id.
        if(oneSDKChannelID < 0)
        {
            oneSDKChannelID = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId();
        }

        return oneSDKChannelID;
    }


    public static String GetOneSDKChannelName()
    {
        if(oneSDKChannelName.isEmpty())
        {
            oneSDKChannelName = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelName();
        }

        return oneSDKChannelName;
    }


    /**
     * 判断程序是否初次运行
     */
    private boolean isFirstRun()
    {
        // The first call after install, or after app data is cleared, returns true and stores
        // false, and every later call returns false.
        SharedPreferences sharedPreferences = getSharedPreferences("FirstRun", MODE_PRIVATE);

        boolean isFirst = sharedPreferences.getBoolean("First", true);

        if(isFirst)
        {
            Log.i("Unity", "第一次启动App");

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("First", false);
            // commit writes to disk synchronously, so the false flag is saved before this method
            // returns.
            editor.commit();
        }
        else
        {
            Log.i("Unity", "不是第一次启动App");
        }

        // 返回true代表程序是第一次运行
        return isFirst;
    }



    //判断是否已经忽略电池优化，是否已经加入白名单
    public boolean isIgnoringBatteryOptimizations() {
        // Stays false below API 23, where this exemption does not exist, so onCreate on a first
        // run would still open the request there.
        boolean isIgnoring = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 通过系统服务获取PowerManager
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // 调用isIgnoringBatteryOptimizations方法判断是否已经加入白名单
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            }
        }
        return isIgnoring;
    }

    //弹出对话框引导用户将应用添加到忽略电池优化列表
    public void requestIgnoreBatteryOptimizations() {
        try {
            // 创建一个指向设置应用的Intent
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The platform accepts this action only when the app declares the
            // REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission. Any failure to start the settings
            // screen, such as no activity handling the action, is caught and printed.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSimulatorLogin()
    {
        // Uses the same "1" test that onCreate uses to skip the battery-optimization prompt.
        return Tools.IsEmulate().equals("1");
    }

    /**
     * An inner receiver that onCreate registers for the battery-changed broadcast. Every broadcast
     * overwrites the static current and total with the "level" and "scale" extras. For example,
     * level 37 on scale 100 stores 37 and 100.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取当前电量
            current = intent.getExtras().getInt("level");//获得当前电量
            //获取总电量
            total = intent.getExtras().getInt("scale");//获得总电量
        }
    }
}
