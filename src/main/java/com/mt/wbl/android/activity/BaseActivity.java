/*
 * Base activity that locks screens to portrait and offers helpers for a tinted status bar, a
 * shared title bar and a JSON request body. setStatusBarTint pads the view with id mainlayout by
 * the status bar height from getStatusBarHeight and adds a coloured view of that height to the
 * window. The title views are looked up once, on the first setTitle call, and the other title
 * helpers rely on that lookup. setRequestBody replaces requestParams with one whose body is the
 * JSON text.
 */
package com.mt.wbl.android.activity;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.mt.wbl.android.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public abstract class BaseActivity extends ActionBarActivity {

    protected HttpUtils httpUtils;
    protected RequestParams requestParams;
    protected TextView titleText;
    protected ImageView titleImage;
    private boolean titleNeedsLookup = true;
    protected LinearLayout titleLeftLayout;
    protected LinearLayout titleRightLayout;
    protected ImageView titleRightIcon;
    protected ImageView titleBackIcon;
    protected JSONObject jsonBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass is fixed to portrait once super.onCreate runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Needs the content view set first, because it looks up the view with id mainlayout. On API 21
     * and up the window draws its own system bar background with a transparent status bar colour;
     * on API 19 and 20 only the translucent status flag is used; below 19 nothing changes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setStatusBarTint(String barColor){
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup)findViewById(R.id.mainlayout);
            int statusHeight = getStatusBarHeight();
            // Top padding equal to the bar height keeps content from sitting under the tint view.
            contentView.setPadding(0, statusHeight, 0, 0);

            // A plain view of status bar height is added on top of the decor view and painted with
            // barColor. barColor must be a string Color.parseColor accepts, such as "#4ace7e".
            View statusBarTintView = new View(this);
            LinearLayout.LayoutParams tintParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            tintParams.gravity = Gravity.TOP;
            statusBarTintView.setBackgroundColor(Color.parseColor(barColor));
            statusBarTintView.setLayoutParams(tintParams);
            ViewGroup decor = (ViewGroup)getWindow().getDecorView();
            Window w = getWindow();

            //取消设置Window半透明的Flag
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //让布局延伸到状态栏下方
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //由窗口绘制系统栏背景
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A transparent bar colour lets the tint view added next show through.
            w.setStatusBarColor(Color.TRANSPARENT);

            decor.addView(statusBarTintView);
        } else if(Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup)findViewById(R.id.mainlayout);
            int statusHeight = getStatusBarHeight();
            contentView.setPadding(0, statusHeight, 0, 0);

            View statusBarTintView = new View(this);
            LinearLayout.LayoutParams tintParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            tintParams.gravity = Gravity.TOP;
            statusBarTintView.setBackgroundColor(Color.parseColor(barColor));
            statusBarTintView.setLayoutParams(tintParams);
            ViewGroup decor = (ViewGroup)getWindow().getDecorView();
            decor.addView(statusBarTintView);
        }
    }

    //通过反射读取系统状态栏高度
    private int getStatusBarHeight() {
        // Stays 0 when the lookup fails, which gives zero padding and a zero-height tint view.
        int statusHeight = 0;
        try {
            // Reads the resource id from the platform's internal dimen class by field name, then
            // turns it into pixels for this device; any exception is printed and swallowed.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimens = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            // field.get returns a boxed int; converting it through its string yields the id.
            int resourceId = Integer.parseInt(field.get(dimens).toString());
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    private void initTitle() {
        titleText = (TextView) findViewById(R.id.tv_wbltitle_text);
        titleImage = (ImageView) findViewById(R.id.iv_wbltitle_text);
        titleLeftLayout = (LinearLayout) findViewById(R.id.titlelay_back_layout);
        titleRightLayout = (LinearLayout) findViewById(R.id.titlelay_right_layout);
        titleRightIcon = (ImageView) findViewById(R.id.iv_wbltitle_right_icon);
        titleBackIcon = (ImageView) findViewById(R.id.iv_wbl_return);

        // Cleared so later setTitle calls reuse the found views instead of searching again.
        titleNeedsLookup = false;
    }

    protected void setTitle(String text, boolean left, boolean right) {
        // Lazy lookup: the title views are found on the first call, so the layout must contain
        // them by then.
        if (titleNeedsLookup) {
            initTitle();
        }
        // setTitle always shows the text. setTitleImageVisible(true) switches to the image instead.
        titleText.setText(text);
        setTitleImageVisible(false);
        if (left) {
            titleLeftLayout.setVisibility(View.VISIBLE);
        } else {
            titleLeftLayout.setVisibility(View.GONE);
        }
        if (right) {
            titleRightLayout.setVisibility(View.VISIBLE);
        } else {
            titleRightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * titleRightIcon is assigned only in initTitle, so setTitle must have been called before this.
     */
    protected void setTitleIcon(int resourceId) {
        titleRightIcon.setImageResource(resourceId);
    }

    /**
     * Same precondition: titleText and titleImage are set only after the first setTitle.
     */
    protected void setTitleImageVisible(boolean visible) {
        if (visible) {
            titleText.setVisibility(View.GONE);
            titleImage.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.GONE);
        }
    }


    protected void setRequestBody(JSONObject json) {
        // A fresh RequestParams on each call, so earlier parameters are dropped.
        requestParams = new RequestParams();
        try {
            requestParams.setBodyEntity(new StringEntity(json.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
