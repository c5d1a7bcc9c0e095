/*
 * Shows and edits the signed-in user's profile: nickname, gender, signature, region, avatar and
 * cover image. Each refresh reads the user from UserDao and fills the labels, using default text
 * where a field is null. An image change runs as a chain of steps. A popup picks camera or
 * gallery, and the image is cropped to a square. An upload token is fetched, the file goes to
 * Qiniu storage, and the new key is saved locally and posted to the user property endpoint. Region
 * changes come from two linked wheels built from a bundled city.json asset and are saved locally
 * only after the server accepts them.
 */
package com.mt.wbl.android.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.constant.Constant;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.entity.User;
import com.mt.wbl.android.util.FileSizeUtil;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.util.Tools;
import com.mt.wbl.android.widget.CircleImageView;
import com.mt.wbl.android.widget.WheelView.OnWheelChangedListener;
import com.mt.wbl.android.widget.WheelView.WheelView;
import com.mt.wbl.android.widget.WheelView.adapter.ArrayWheelAdapter;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every profile row and the change listener for both region
 * wheels, so onClick and onChanged dispatch on the view or wheel that fired.
 */
@SuppressWarnings("deprecation")
public class MyselfInfoActivity extends BaseActivity implements View.OnClickListener,OnWheelChangedListener{

    @InjectView(R.id.iv_myself_information_bg)//背景图
    ImageView ivMyselfInformationBg;
    @InjectView(R.id.tv_myself_information_background)
    TextView tvMyselfInformationBackground;
    @InjectView(R.id.iv_myself_information_back)
    ImageView ivMyselfInformationBack;
    @InjectView(R.id.tv_myself_information_name)
    TextView tvMyselfInformationName;
    @InjectView(R.id.rl_myself_information_name)
    RelativeLayout rlMyselfInformationName;
    @InjectView(R.id.tv_myself_information_id)
    TextView tvMyselfInformationId;
    @InjectView(R.id.rl_myself_information_quickmark)
    RelativeLayout rlMyselfInformationQuickmark;
    @InjectView(R.id.tv_myself_information_sex)
    TextView tvMyselfInformationSex;
    @InjectView(R.id.rl_myself_information_sex)
    RelativeLayout rlMyselfInformationSex;
    @InjectView(R.id.tv_myself_information_region)
    TextView tvMyselfInformationRegion;
    @InjectView(R.id.rl_myself_information_region)
    RelativeLayout rlMyselfInformationRegion;
    @InjectView(R.id.tv_myself_information_sign)
    TextView tvMyselfInformationSign;
    @InjectView(R.id.rl_myself_information_sign)
    RelativeLayout rlMyselfInformationSign;
    @InjectView(R.id.iv_myself_information_icon)
    CircleImageView ivMyselfInformationIcon;

    /**
     * 头像上传弹出选项
     */
    private String[] avatarOptions = new String[]{"选择本地图片", "拍照"};

    /**
     * Holds the label text read when the name row is tapped, passed on as the "nick" extra.
     */
    private String nick;
    private String signValue;
    /**
     * Reused through setClass for the name and signature screens, and replaced with a new Intent
     * for the sex and QR screens and for the broadcast after an upload.
     */
    Intent intent;
    /**
     * Bottom popup for choosing camera or gallery; the avatar and the cover share it, and
     * isAvatarUpload tells them apart.
     */
    PopupWindow avatarPopup;
    PopupWindow regionPopup;

    String userId;
    /**
     * The file name in Constant.WBL_DIR that the camera, crop and upload steps share;
     * onSaveInstanceState keeps it so the later steps can still find the file after the activity
     * is recreated.
     */
    String imageName;  //拍摄的图片，存放到/sdcard/wbl/文件夹
    /**
     * One dialog serves both upload flows: shown in onStart of the token request and dismissed on
     * each failure path and after a finished upload.
     */
    ProgressDialog progressDialog;

    /**
     * 是否是前景图片上传
     */
    private boolean isAvatarUpload;
    /**
     * Set by refreshUserInfo and saveRegion from UserDao; saveRegion writes the picked region into
     * it before its request but saves it only on success.
     */
    User user;
    UserDao userDao;
    /**
     * Parsed city.json, filled by loadCityJson, read once by parseCityJson and then set back to
     * null.
     */
    private JSONObject cityJson;

    /**
     * Maps each province name to its city names in file order; a province without a "c" array gets
     * no entry.
     */
    private Map<String,String[]> provinceCityMap = new HashMap<>();//存放省与市对应关系
    /**
     * Maps each city name to its area names; a city without an "a" array gets no entry.
     */
    private Map<String,String[]> cityAreaMap = new HashMap<>();//存放市与区对应关系

    /**
     * Stored region values set by refreshUserInfo; initRegionPicker uses them for the picker's
     * first label and starting selection.
     */
    private String province;
    private String city;

    /**
     * The current wheel selection, which saveRegion sends; the initial pair matches the defaults
     * refreshUserInfo uses for an unset region.
     */
    String selectedProvince="北京";
    String selectedCity="东城区";

    private RelativeLayout regionPickerLayout;
    private TextView pickerRegionText;
    private TextView pickerConfirmView;
    private TextView pickerCancelView;
    /**
     * The item index of this wheel is an index into provinceNames.
     */
    private WheelView provinceWheel;
    /**
     * Its adapter is rebuilt from provinceCityMap each time the province wheel turns.
     */
    private WheelView cityWheel;
    /**省级行政单位名称*/
    private String[]provinceNames;

    /**
     * Handles the buttons inside the avatar popup; both image choices make a fresh timestamped
     * imageName before launching, so each upload writes its own file and storage key.
     */
    private View.OnClickListener popupClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btn_popup_window_photograph://拍照
                    //要自定义拍照路径，用putExtra()方法，同时指定额外数据，
                    imageName = getTime() + ".png";
                    // With EXTRA_OUTPUT the camera writes the full image to WBL_DIR/imageName, and
                    // result case 1 then crops that same file.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.WBL_DIR, imageName)));
                    // Request code 1 is the camera; onActivityResult treats 1 as camera, 2 as
                    // gallery and 3 as crop.
                    startActivityForResult(cameraIntent, 1);
                    avatarPopup.dismiss();
                    break;

                case R.id.btn_popup_window_pickPhoto://从相册选择
                    // The gallery image keeps its own location, so this name is where the crop
                    // step will write its output.
                    imageName = getTime() + ".png";
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.WBL_DIR, imageName)));//保存在本地
                    // Limiting the pick to external image content makes the result data a content
                    // URI of the chosen image, which case 2 passes to startCrop.
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                    startActivityForResult(pickIntent, 2);
                    avatarPopup.dismiss();
                    break;

                case R.id.btn_popup_window_cancel://取消
                    // Cancel dismisses only a popup that is currently showing.
                    if (avatarPopup.isShowing()) {
                        avatarPopup.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 保存图片
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves imageName and isAvatarUpload so that after a recreation while the camera, gallery
        // or crop screen is open, onActivityResult still knows which file to read and which image
        // to update.
        outState.putSerializable("imageName", imageName);
        outState.putSerializable("isAvatar", isAvatarUpload);
    }

    /**
     * 图片名
     * @return
     */
    final String getTime() {
        Date now = new Date(System.currentTimeMillis());//获取当前时间
        // The pattern yields 14 digits to the second, so with ".png" each name is 18 characters;
        // two picks within the same second produce the same name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");//定义格式
        return format.format(now);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_information);
        // Binds the @InjectView fields; it must run after setContentView and before any method
        // below touches those views.
        ButterKnife.inject(this);

        //透明状态栏
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            // From Lollipop on, the translucent flag is cleared and the content is laid out under
            // a transparent status bar that the window draws itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            // On KitKat only the translucent status flag is available, which also lets content
            // extend under the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Order matters. initView runs refreshUserInfo, which sets province and city before
        // initRegionPicker reads them. avatarPopup must also be built before any click can show
        // it.
        initView();
        bindClickListeners();
        initRegionPicker();
        initAvatarPopup();//初始化头像选择框

        // Restores the values saved in onSaveInstanceState; the views, listeners and popups above
        // are rebuilt either way.
        if (savedInstanceState != null) {
            imageName= (String) savedInstanceState.getSerializable("imageName");
            // putSerializable boxed the boolean, so it comes back as a Boolean and is unboxed
            // here.
            isAvatarUpload= (boolean)savedInstanceState.getSerializable("isAvatar");
        }
    }

    /**
     * Creates the shared intent and progress dialog, fills the labels, and moves the back button
     * down when content is drawn under the status bar.
     */
    public void initView(){
        intent=new Intent();
        progressDialog=new ProgressDialog(this);
        refreshUserInfo();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // From KitKat on the layout reaches under the status bar, so the back button gets new
            // WRAP_CONTENT params whose top margin equals the bar's height.
            params.topMargin= Tools.getStatusBarHeight(this);
            ivMyselfInformationBack.setLayoutParams(params);
        }
    }

    public void bindClickListeners(){
        ivMyselfInformationBack.setOnClickListener(this);
        ivMyselfInformationBg.setOnClickListener(this);
        ivMyselfInformationIcon.setOnClickListener(this);
        rlMyselfInformationName.setOnClickListener(this);
        rlMyselfInformationSex.setOnClickListener(this);
        rlMyselfInformationRegion.setOnClickListener(this);
        rlMyselfInformationQuickmark.setOnClickListener(this);
        rlMyselfInformationSign.setOnClickListener(this);
    }

    /**
     * Reads the user again from UserDao and fills every label; onResume calls it too, so edits
     * made in the name, sex or signature screens show on return.
     */
    public void refreshUserInfo(){
        userDao = new UserDao(this);
        user = userDao.getUser();
        tvMyselfInformationName.setText(Tools.nullToDefault(user.getNickname(), ""));//用户昵称
        tvMyselfInformationSex.setText(Tools.nullToDefault(user.getGender(), "男"));//用户性别
        //用户头像
        if(user.getAvatar().equals("null")) {
            // An avatar stored as the literal string "null" loads the bundled icon. Any other
            // value is a storage key, loaded from the image host with a query for a 150 by 150
            // thumbnail.
            Picasso.with(this)
                    .load(R.drawable.ic_information_icon)
                    .into(ivMyselfInformationIcon);
        }else{
            Picasso.with(this)
                    .load("http://images.example/"+user.getAvatar()+"?imageView2/1/w/150/h/150")
                    .placeholder(R.drawable.ic_information_icon)
                    .into(ivMyselfInformationIcon);
        }

        //用户背景
        if(user.getCover().equals("null")){
            // The hint over the cover appears when no cover is stored; a successful cover upload
            // hides it again.
            tvMyselfInformationBackground.setVisibility(View.VISIBLE);
            Picasso.with(this)
                    .load(R.drawable.ic_information_bg)
                    .into(ivMyselfInformationBg);
        }else{
            // The cover thumbnail query asks for 400 by 240.
            Picasso.with(this)
                    .load("http://images.example/"+user.getCover()+"?imageView2/1/w/400/h/240")
                    .placeholder(R.drawable.ic_information_bg)
                    .into(ivMyselfInformationBg);
        }

        // Region text is the stored city field followed by the stored area field. saveRegion
        // writes the picked province into the city field and the picked city into the area
        // field, so the pair reads back in the same order.
        tvMyselfInformationRegion.setText(Tools.nullToDefault(user.getCity(),"未设置")+Tools.nullToDefault(user.getArea(), ""));//用户地区
        // province and city here hold the stored city and area fields in that crossed order,
        // defaulting to the same pair as selectedProvince and selectedCity.
        province=Tools.nullToDefault(user.getCity(),"北京");
        city=Tools.nullToDefault(user.getArea(),"东城区");
        tvMyselfInformationSign.setText(Tools.nullToDefault(user.getAboutMe(), "这个人很懒"));//用户签名
        tvMyselfInformationId.setText(user.getUsername());
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            //我的信息界面,点切换背景
            case R.id.iv_myself_information_bg:
                // False sends the cropped image to the cover and to uploadCoverImage. The flag is
                // set here because the popup's handler does not set it. The popup sits at the
                // bottom, lifted by the navigation bar height.
                isAvatarUpload=false;
                //将头像选择框在底部显示
                avatarPopup.showAtLocation(v, Gravity.BOTTOM, 0, Tools.getNavigationBarHeight(this));
                break;
            //点返回
            case R.id.iv_myself_information_back:
                finish();
                break;
            case R.id.iv_myself_information_icon://头像
                // True sends the cropped image to the avatar view and to uploadAvatarImage.
                isAvatarUpload=true;
                //将头像选择框在底部显示
                avatarPopup.showAtLocation(v, Gravity.BOTTOM, 0, Tools.getNavigationBarHeight(this));
                break;
            case R.id.rl_myself_information_name://切换名字界面，修改名字，点名字
                // setClass keeps any extras the shared intent already carries, and putExtras then
                // adds or overwrites "nick".
                intent.setClass(MyselfInfoActivity.this,UpdateInfoNameActivity.class);
                Bundle nameBundle=new Bundle();
                nick=tvMyselfInformationName.getText().toString().trim();
                nameBundle.putString("nick", nick);
                intent.putExtras(nameBundle);
                startActivity(intent);
                break;
            case R.id.rl_myself_information_sex://切换性别界面，选择性别，点性别
                intent=new Intent(this,SexSelectActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_myself_information_region://地区选择
                // Opens with the selection set up in initRegionPicker or left by the last wheel
                // turn.
                regionPopup.showAtLocation(v, Gravity.BOTTOM, 0, Tools.getNavigationBarHeight(this));
                break;
            case R.id.rl_myself_information_quickmark://切换我的二维码界面，我的二维码，点二维码
                intent=new Intent(this,MyQuickMarkActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_myself_information_sign://切换签名界面，修改签名，点签名
                // Reuses the shared intent as the name row does, passing the label text as the
                // "sign" extra.
                intent.setClass(MyselfInfoActivity.this,MySignActivity.class);
                Bundle signBundle=new Bundle();
                signValue=tvMyselfInformationSign.getText().toString().trim();
                signBundle.putString("sign", signValue);
                intent.putExtras(signBundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * 初始化用户头像框
     */
    private void initAvatarPopup() {
        // Inflated without a parent; the PopupWindow built below supplies the window it is shown
        // in.
        View avatarPopupView = LayoutInflater.from(this).inflate(R.layout.popup_window_avatar, null);
        RelativeLayout outsideLayout = (RelativeLayout) avatarPopupView.findViewById(R.id.ll_popup_window_layout);
        Button photographButton = (Button) avatarPopupView.findViewById(R.id.btn_popup_window_photograph);
        Button pickPhotoButton = (Button) avatarPopupView.findViewById(R.id.btn_popup_window_pickPhoto);
        Button cancelButton = (Button) avatarPopupView.findViewById(R.id.btn_popup_window_cancel);

        //点背景，相机、相册、取消都有点击事件
        outsideLayout.setOnClickListener(popupClickListener);
        photographButton.setOnClickListener(popupClickListener);
        pickPhotoButton.setOnClickListener(popupClickListener);
        cancelButton.setOnClickListener(popupClickListener);

        //设置头像选择框
        avatarPopup = new PopupWindow(avatarPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key and touch input while it is open.
        avatarPopup.setFocusable(true);//获取焦点
        //设置弹出窗为透明
        avatarPopup.setBackgroundDrawable(new ColorDrawable());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * 启动裁剪图片
     * @param imageUri
     * @param size
     */
    @SuppressLint("SdCardPath")
    private void startCrop(Uri imageUri, int size) {

        // Launches a crop on the given image; its result comes back under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        //裁剪框宽高比
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //设置裁剪的宽和高
        intent.putExtra("outputX", size);
        // With the 1:1 aspect above and the size 480 passed from onActivityResult, the crop is a
        // 480 by 480 square.
        intent.putExtra("outputY", size);
        // Keeps the bitmap out of the result intent; case 3 reads the output file instead.
        intent.putExtra("return-data",false);//是否将数据保留在Bitmap中返回
        //裁剪后的图片存放在本地
        intent.putExtra("output", Uri.fromFile(new File(Constant.WBL_DIR, imageName)));
        // PNG matches the ".png" extension given to imageName.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());//裁剪成的图片的格式
        intent.putExtra("noFaceDetection", true); // no face detection取消人脸识别功能
        startActivityForResult(intent, 3);

    }

    /**
     * 切图等处理，可动态按需求切图片
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled or failed step skips the switch and only reaches super, so the chain stops
        // at that step.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:   // 直接调用相机是因为intent设置了Extra_OUTPUT
                    // The camera file is both the crop input and, through startCrop's output
                    // extra, the crop output.
                    startCrop(Uri.fromFile(new File(Constant.WBL_DIR, imageName)), 480);
                    break;
                case 2:  //本地图片url
                    // The gallery result carries the chosen image's URI; without data nothing
                    // further happens.
                    if (intent != null) {
                        startCrop(intent.getData(), 480);//裁剪图片,480
                    }
                    break;
                case 3:  //处理结果
                    //上传头像至服务器，然后绘制头像

                    Bitmap bitmap = BitmapFactory.decodeFile(Constant.WBL_DIR+imageName);
                    // The cropped file in WBL_DIR is decoded and shown at once, before any upload
                    // has started.
                    FileSizeUtil.getFileSize(Constant.WBL_DIR+imageName, 2);
                    (isAvatarUpload ? ivMyselfInformationIcon : ivMyselfInformationBg).setImageBitmap(bitmap);
                    // The flag set in onClick chooses which upload runs.
                    if(isAvatarUpload) {
                        uploadAvatarImage();
                    }else{
                        uploadCoverImage();
                    }
                    break;
                default:
                    break;
            }
        }
        // super is called for every result code, matched or not.
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Uploads the cropped cover. A GET asks for an upload token, and its onStart shows the dialog.
     * On status 1 the file goes to Qiniu. After a successful upload the key is saved locally,
     * posted with updateCover, reloaded from the image host and broadcast. Other statuses, JSON
     * errors and network failures dismiss the dialog.
     */
    private void uploadCoverImage() {
        String accessToken = WBLApplication.getInstance().getToken();
        // The application's username becomes the middle part of the storage key.
        userId= WBLApplication.getInstance().getUsername();

        // An empty jsonBody goes through setRequestBody before requestParams is sent with the
        // token request, whose only parameter is in the URL query.
        jsonBody = new JSONObject();
        setRequestBody(jsonBody);

        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.example/v1/admin/upload-token?access_token="+accessToken, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    // Unicode escapes in the response are decoded before parsing, so msg holds
                    // readable text.
                    result = Tools.unescapeUnicode(result);
                    jsonBody = new JSONObject(result);
                    String message = (String) jsonBody.get("msg");
                    int status = (Integer) jsonBody.get("status");
                    // Any status other than 1 ends the flow here, after StatusUtil has been given
                    // the message.
                    if(status!=1) {
                        progressDialog.dismiss();
                        StatusUtil.handleStatus(status, MyselfInfoActivity.this, message);
                    }else{
                        // handleStatus is called again for status 1; only a true result leads to
                        // the upload.
                        if (StatusUtil.handleStatus(status, MyselfInfoActivity.this, message)) {
                            try {
                                String token=(String) jsonBody.get("upload_token");
                                File file = new File(Constant.WBL_DIR+imageName);
                                // With username "u1" and image name "N.png", the key is
                                // "cover/u1/N.png". The same key becomes the stored cover and the
                                // path loaded after upload.
                                String key="cover/"+userId+"/"+imageName;
                                UploadManager uploadManager = new UploadManager();
                                // The last argument is null, so the upload runs without extra
                                // options.
                                uploadManager.put(file, key, token, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                                            // A failed upload leaves the stored cover as it was.
                                            if (!info.isOK()) {
                                                progressDialog.dismiss();
                                                ToastUtil.showToastCompat(MyselfInfoActivity.this, "更新失败");
                                                return;
                                            }

                                            // Reads the current stored user so that only its cover
                                            // changes before saveUser.
                                            UserDao userDao = new UserDao(MyselfInfoActivity.this);
                                            User user = userDao.getUser();
                                            user.setCover(key);
                                            userDao.saveUser(user);

                                            // The local copy is saved before the server is told,
                                            // and updateCover's callbacks never undo it.
                                            updateCover(key);

                                            // Loads from the host by the new key with the same 400
                                            // by 240 query refreshUserInfo uses.
                                            Picasso.with(MyselfInfoActivity.this)
                                                    .load("http://images.example/" + key + "?imageView2/1/w/400/h/240")
                                                    .placeholder(R.drawable.ic_information_bg)
                                                    .into(ivMyselfInformationBg);

                                            // A cover now exists, so the hint is hidden.
                                            tvMyselfInformationBackground.setVisibility(View.GONE);

                                        progressDialog.dismiss();
                                        ToastUtil.showToastCompat(MyselfInfoActivity.this, "更新成功");
                                        intent=new Intent();
                                        // The avatar flow sends the same action, so a receiver
                                        // registered for it hears about both kinds of change.
                                        intent.setAction("com.mt.wbl.receiver.avatar");
                                        sendBroadcast(intent);
                                    }
                                }, null);
                            } catch (JSONException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                // Shows the spinner as the token request starts; each end path of the chain
                // dismisses it.
                progressDialog.setMessage("正在更新...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The token request failed at the network level, so no upload is attempted.
                ToastUtil.showToastCompat(MyselfInfoActivity.this, "网络异常,请检查网络设置");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Posts the new cover key as the "cover" property. The result is only handed to StatusUtil. A
     * failure leaves the local cover as already saved.
     */
    final void updateCover(String value){
        try {
            String accessToken = WBLApplication.getInstance().getToken();
            jsonBody = new JSONObject();
            jsonBody.put("cover", value);
            setRequestBody(jsonBody);

            MyHttpUtil.request(MyHttpUtil.POST, this, "MyselfInfoActivity", "https://api.example/v1/user/property?access_token="
                    + accessToken, requestParams, new SuccessResult() {

                @Override
                public void onSuccess(JSONObject jsonObject, String message, int status) {
                    if (StatusUtil.handleStatus(status, MyselfInfoActivity.this, message)) {
                    }
                }

                @Override
                public void onFailure() {

                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Runs the same chain as uploadCoverImage with the "avatar/" key prefix. It reloads a 150 by
     * 150 image into the icon and calls updateAvatar. There is no hint text to hide.
     */
    private void uploadAvatarImage() {
        String accessToken = WBLApplication.getInstance().getToken();
        userId= WBLApplication.getInstance().getUsername();

        jsonBody = new JSONObject();
        setRequestBody(jsonBody);

        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.example/v1/admin/upload-token?access_token="+accessToken, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    result = Tools.unescapeUnicode(result);
                    jsonBody = new JSONObject(result);
                    String message = (String) jsonBody.get("msg");
                    int status = (Integer) jsonBody.get("status");
                    if(status!=1) {
                        progressDialog.dismiss();
                        StatusUtil.handleStatus(status, MyselfInfoActivity.this, message);
                    }else{
                        if (StatusUtil.handleStatus(status, MyselfInfoActivity.this, message)) {
                            try {
                                String token=(String) jsonBody.get("upload_token");
                                File file = new File(Constant.WBL_DIR+imageName);
                                // With username "u1" and image name "N.png", the key is
                                // "avatar/u1/N.png". It becomes the stored avatar and the path
                                // loaded after upload.
                                String key="avatar/"+userId+"/"+imageName;
                                UploadManager uploadManager = new UploadManager();
                                uploadManager.put(file, key, token, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                                        // A failed upload leaves the stored avatar as it was.
                                        if (!info.isOK()) {
                                            progressDialog.dismiss();
                                            ToastUtil.showToastCompat(MyselfInfoActivity.this, "更新失败");
                                            return;
                                        }

                                        UserDao userDao = new UserDao(MyselfInfoActivity.this);
                                        User user = userDao.getUser();
                                        user.setAvatar(key);
                                        userDao.saveUser(user);

                                        // The key is already saved locally before this request is
                                        // sent.
                                        updateAvatar(key);

                                        Picasso.with(MyselfInfoActivity.this)
                                                .load("http://images.example/"+key+"?imageView2/1/w/150/h/150")
                                                .placeholder(R.drawable.ic_information_icon).into(ivMyselfInformationIcon);

                                        progressDialog.dismiss();
                                        ToastUtil.showToastCompat(MyselfInfoActivity.this, "更新成功");
                                        intent=new Intent();
                                        intent.setAction("com.mt.wbl.receiver.avatar");
                                        sendBroadcast(intent);
                                    }
                                }, null);
                            } catch (JSONException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (JSONException e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                progressDialog.setMessage("正在更新...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.showToastCompat(MyselfInfoActivity.this, "网络异常,请检查网络设置");
                progressDialog.dismiss();
            }
        });
    }
    /**
     *
     *
     *
     * 初始化城市选择器
     */
    private void initRegionPicker() {
        // Builds the region popup, loads and parses city.json, fills the province wheel and the
        // first city list, then resets the selection to the stored region.
        View regionPickerView = LayoutInflater.from(this).inflate(R.layout.popup_window_region_picker, null);

        regionPopup = new PopupWindow(regionPickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        regionPickerLayout = (RelativeLayout) regionPickerView.findViewById(R.id.rl_popup_window_region_picker);

        pickerRegionText = (TextView) regionPickerView.findViewById(R.id.tv_popup_window_region_picker);
        // Starts with the stored region, which refreshUserInfo set because onCreate runs initView
        // before this method.
        pickerRegionText.setText(province + " "+city);
        pickerConfirmView = (TextView) regionPickerView.findViewById(R.id.tv_popup_window_confirm);
        pickerCancelView = (TextView) regionPickerView.findViewById(R.id.tv_popup_window_cancel);

        provinceWheel= (WheelView) regionPickerView.findViewById(R.id.province_picker);
        provinceWheel.setWheelBackground(R.color.wheel_bg_holo);
        provinceWheel.setShadowColor(0, 0, 0);
        provinceWheel.setWheelBackground(R.color.wheel_val_holo);

        cityWheel= (WheelView) regionPickerView.findViewById(R.id.city_picker);
        cityWheel.setWheelBackground(R.color.wheel_bg_holo);
        cityWheel.setShadowColor(0, 0, 0);
        cityWheel.setWheelBackground(R.color.wheel_val_holo);

        // Loading must come before parsing, and both must come before the province adapter, which
        // needs provinceNames.
        loadCityJson();
        parseCityJson();

        ArrayWheelAdapter<String> provinceWheelAdapter = new ArrayWheelAdapter<String>(this, provinceNames);
        // Item size 120 and text size 18 match the city adapter built in updateCityWheel.
        provinceWheelAdapter.setItemSize(120);
        provinceWheelAdapter.setTextSize(18);
        provinceWheelAdapter.setTextColor(getResources().getColor(R.color.colorAccent));
        provinceWheel.setViewAdapter(provinceWheelAdapter);

        // Both wheels report to onChanged, which tells them apart by identity.
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);

        // Fills the city wheel for the province at index 0 and sets selectedProvince to that
        // province as a side effect. The two lines below therefore come after it.
        updateCityWheel();
        // Until a wheel turns, confirming saves the stored region that the label shows.
        selectedProvince = province;
        selectedCity = city;

        // Tapping the outer area closes the picker without saving.
        regionPickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regionPopup.dismiss();
            }
        });

        pickerConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming saves; the popup closes only when the server accepts.
                saveRegion();
            }
        });

        pickerCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regionPopup.dismiss();
            }
        });
    }

    /**
     * 解析省市区JSON数据
     */
    private void parseCityJson() {
        // Expects citylist entries with a "p" province name and an optional "c" array of cities.
        // Each city has an "n" name and an optional "a" array of areas with "s" names.
        try {
            JSONArray citylist = cityJson.getJSONArray("citylist");
            // Sized to citylist, so wheel index i names citylist entry i.
            this.provinceNames = new String[citylist.length()];
            for (int i = 0; i < citylist.length(); i++) {
                JSONObject provinceObj = citylist.getJSONObject(i);//每个省级对象
                String provinceName=provinceObj.getString("p");
                provinceNames[i]=provinceName;
                //没有市级数据的省跳过
                JSONArray cities;
                // If "c" is missing or not an array, the province stays in provinceNames but gets
                // no map entry. updateCityWheel then shows one blank city for it.
                try{
                    cities = provinceObj.getJSONArray("c");
                }catch (Exception e){
                    continue;
                }
                String[] cityNames = new String[cities.length()];
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject cityObj = cities.getJSONObject(j);
                    String cityName = cityObj.getString("n");//市名称
                    // The city name is stored before its areas are looked up, so a city without
                    // areas still appears on the wheel.
                    cityNames[j] = cityName;
                    JSONArray areas;
                    try {
                        areas = cityObj.getJSONArray("a");
                    } catch (Exception e) {
                        continue;
                    }
                    String[] areaNames = new String[areas.length()];
                    for (int k = 0; k < areas.length(); k++) {
                        JSONObject areaObj = areas.getJSONObject(k);
                        areaNames[k] = areaObj.getString("s");
                    }
                    cityAreaMap.put(cityName, areaNames);//存放该市对应的所有区
                }
                provinceCityMap.put(provinceName, cityNames);//存放该省对应的所有市

            }
        } catch (JSONException e) {
            // A JSONException stops parsing and keeps the provinces read so far; provinceNames
            // entries after that point stay null.
            e.printStackTrace();
        }
        // Drops the parsed tree once the maps are built; nothing reads cityJson afterwards.
        cityJson=null;
    }

    /**
     * 加载省级行政区数据
     */
    private void loadCityJson() {
        // Reads the asset in 1024-byte chunks into a growing buffer, then decodes it as UTF-8 and
        // parses it as one JSON object.
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            InputStream jsonStream = getAssets().open("city.json");
            byte[] bytes = new byte[1024];
            while (true) {
                int readBytes = jsonStream.read(bytes);
                // read returns -1 only at end of stream; a short read simply writes fewer bytes
                // below.
                if (readBytes == -1) {
                    break;
                }
                buffer.write(bytes, 0, readBytes);
            }
            jsonStream.close(); //关闭读取流

            cityJson = new JSONObject(buffer.toString("utf-8"));//将读取的文本解析为JSON

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the city wheel for the province at the province wheel's index and sets
     * selectedProvince to that province.
     */
    private void updateCityWheel() {
        int provinceIndex =provinceWheel.getCurrentItem();//获取当前省级
        selectedProvince = provinceNames[provinceIndex]; //省级名称
        String[] cities = provinceCityMap.get(selectedProvince);//获取该省级下的所有市
        // A province without cities gets one blank item, so the wheel still has an entry.
        if(cities==null){
            cities=new String[]{""};
        }
        ArrayWheelAdapter<String> cityWheelAdapter=new ArrayWheelAdapter<String>(this,cities);
        cityWheelAdapter.setItemSize(120);
        cityWheelAdapter.setTextSize(18);
        cityWheelAdapter.setTextColor(getResources().getColor(R.color.colorAccent));
        cityWheel.setViewAdapter(cityWheelAdapter);
        // Each province change goes back to the first city.
        cityWheel.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if(wheel==provinceWheel){
            updateCityWheel();
            // After the rebuild the city index is 0, so selectedCity becomes the province's first
            // city. A province mapped to {"A","B"} gives "A", and one with no map entry gives "".
            selectedCity=provinceCityMap.containsKey(selectedProvince)?provinceCityMap.get(selectedProvince)[cityWheel.getCurrentItem()]:"";
        }else if(wheel==cityWheel){
            // Turning the city wheel picks the city at the new index under the current province.
            selectedCity=provinceCityMap.containsKey(selectedProvince)?provinceCityMap.get(selectedProvince)[cityWheel.getCurrentItem()]:"";
        }
        // The picker label joins the two names with a space; the profile row and saved data join
        // them without one.
        pickerRegionText.setText(selectedProvince + " " + selectedCity);//改变picker文本值
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the user so that edits made in child screens show when this screen returns.
        refreshUserInfo();
    }

    /**
     * 保存地区，修改地区
     * POST /v1/user/property
     */
    final void saveRegion(){
        // Reads the stored user again and writes the picked pair into it. It then posts city and
        // area. On success it saves the user, sets the label, closes the popup and refreshes.
        try {
            userDao = new UserDao(this);
            user = userDao.getUser();
            // The picked province goes into the city field and the picked city into the area
            // field; the request below sends them as "city" and "area".
            user.setCity(selectedProvince);
            user.setArea(selectedCity);

            String accessToken = WBLApplication.getInstance().getToken();
            jsonBody = new JSONObject();
            jsonBody.put("city", user.getCity());
            jsonBody.put("area", user.getArea());
            setRequestBody(jsonBody);

            MyHttpUtil.request(MyHttpUtil.POST, this, "MyselfInfoActivity", "https://api.example/v1/user/property?access_token="
                    + accessToken, requestParams, new SuccessResult() {

                @Override
                public void onSuccess(JSONObject jsonObject, String message, int status) {
                    if (StatusUtil.handleStatus(status, MyselfInfoActivity.this, message)) {
                        ToastUtil.showToastCompat(MyselfInfoActivity.this, "更新成功");
                        // The local save happens only here; a rejected or failed request leaves
                        // the stored region and the open popup as they were.
                        userDao.saveUser(user);
                        tvMyselfInformationRegion.setText(selectedProvince + selectedCity);
                        regionPopup.dismiss();

                        // Rebuilds the labels from the saved user and sets province and city to
                        // the new values.
                        refreshUserInfo();//刷新页面信息
                    }
                }

                @Override
                public void onFailure() {

                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the new avatar key as the "avatar" property. As with updateCover, the result only
     * reaches StatusUtil and the local avatar already holds the key.
     */
    final void updateAvatar(String value){
        try {
            String accessToken = WBLApplication.getInstance().getToken();

            jsonBody = new JSONObject();
            jsonBody.put("avatar", value);
            setRequestBody(jsonBody);

            MyHttpUtil.request(MyHttpUtil.POST, this, "MyselfInfoActivity", "https://api.example/v1/user/property?access_token="
                    + accessToken, requestParams, new SuccessResult() {

                @Override
                public void onSuccess(JSONObject jsonObject, String message, int status) {
                    if (StatusUtil.handleStatus(status, MyselfInfoActivity.this, message)) {
                    }
                }

                @Override
                public void onFailure() {

                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
