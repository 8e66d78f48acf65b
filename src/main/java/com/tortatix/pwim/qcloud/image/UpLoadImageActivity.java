/*
 * Crop screen for a picked image: startActivity launches it for a result with a file path and/or a
 * content Uri, onCreate decodes the image and wires the OK and cancel buttons, and onOk saves the
 * centred square as a JPEG in filesDir. The caller receives RESULT_OK with the file's absolute
 * path under "crop_image", or RESULT_CANCELED when nothing decoded, saving failed or the user
 * cancelled.
 */
package com.tortatix.pwim.qcloud.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pwrd.pwr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 裁剪图片页面. 取图片中间的正方形存成 jpg, 路径通过 "crop_image" 返回.
 */
public class UpLoadImageActivity extends Activity {

    private static final String TAG = "UpLoadImageActivity";

    /**
     * Decoded source image; stays null when neither the path nor the Uri decodes, which onOk then
     * treats as a cancel.
     */
    private Bitmap bitmap;

    /** 打开裁剪页面, 结果通过 onActivityResult 的 requestCode 返回. */
    public static void startActivity(Activity activity, String filePath, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, UpLoadImageActivity.class);
        intent.putExtra("file_path", filePath);
        intent.putExtra("uri", uri);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_image);

        String filePath = getIntent().getStringExtra("file_path");
        Uri uri = getIntent().getParcelableExtra("uri");
        if (filePath != null) {
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        // The Uri is tried only when there is no file path or the path does not decode.
        if (bitmap == null && uri != null) {
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e(TAG, "decode uri failed", e);
            }
        }
        ((ImageView) findViewById(R.id.crop_image_view)).setImageBitmap(bitmap);

        findViewById(R.id.crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /** 取中间的正方形写到 filesDir, 成功返回路径, 否则返回取消. */
    private void onOk() {
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Worked example: an 80x40 image gives side 40, x 20 and y 0, a 40x40 square from the
        // middle.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - side) / 2;
        int y = (bitmap.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(bitmap, x, y, side, side);
        // The millisecond timestamp gives each crop its own file name.
        File file = new File(getFilesDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90; the OK result is set only after the file opened, so a failed open
            // falls to the catch and reports cancel.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra("crop_image", file.getAbsolutePath()));
        } catch (Exception e) {
            Log.e(TAG, "save crop failed", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
