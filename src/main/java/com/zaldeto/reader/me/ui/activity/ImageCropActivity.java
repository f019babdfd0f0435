/*
 * An image cropping screen gets an image path from the "photoPath" intent extra. It decodes a
 * sampled bitmap bounded by the screen size and hands it to CropImageView. Cancel finishes with
 * RESULT_CANCELED. Select asks the view for the cropped result and returns it to the caller with
 * RESULT_OK.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaldeto.baselib.utils.BitmapUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.me.ui.commonview.CropImageView;

/**
 * 裁剪图片
 */
public class ImageCropActivity extends Activity implements View.OnClickListener {
    /**
     * 设置压缩比
     */
    public static final int SIZE_DIVISOR = 3;
    /**
     * 裁切框
     */
    private CropImageView cropImageView;
    /**
     * 取消
     */
    private TextView cancelView;
    /**
     * 选择
     */
    private TextView selectView;
    /**
     * 图片路径
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; Android throws if this call
        // comes after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.activity_image_crop);

        initViews();
        loadPhoto();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        cropImageView = (CropImageView) findViewById(R.id.img_crop);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        selectView = (TextView) findViewById(R.id.tv_select);
        cancelView.setOnClickListener(this);
        selectView.setOnClickListener(this);
    }

    /**
     * 加载图片
     */
    private void loadPhoto() {
        photoPath = getIntent().getStringExtra("photoPath");
        // The bounds passed are half the screen width and the full screen height. For example, a
        // 1080x1920 screen requests 540x1920. If the extra is missing, photoPath is null and is
        // passed to BitmapUtils as is.
        Bitmap bitmap = BitmapUtils.decodeSampledFile(photoPath, getScreenWidth() / 2, getScreenHeight() / 1);
        cropImageView.setBitmap(bitmap); // 设置裁切图片
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel: // 取消
                // No data intent is returned, so the caller must check for RESULT_OK before
                // reading head_path.
                setResult(RESULT_CANCELED, null);
                finish();
                break;
            case R.id.tv_select: // 选择
                // The cropped image is saved to a file and its path returned under "head_path".
                Intent intent = new Intent();
                String headPath = cropImageView.getCropImage();
                intent.putExtra("head_path", headPath);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * 获得屏的宽:像素
     */
    public int getScreenWidth() {
        // Both size helpers query the default display metrics afresh on each call instead of
        // caching them.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    /**
     * 获得屏的高:像素
     */
    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }
}
