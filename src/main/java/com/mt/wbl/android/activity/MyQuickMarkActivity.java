/*
 * Shows the signed-in user's profile card from the local UserDao record (nickname, gender icon,
 * location and avatar) beside a QR code that encodes a scan link carrying the app username.
 * onCreate sets the layout and binds the views, then runs initView before setListeners, because
 * initView writes into the bound views.
 */
package com.mt.wbl.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.zxing.WriterException;
import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.entity.User;
import com.mt.wbl.android.util.EncodingHandler;
import com.mt.wbl.android.widget.CircleImageView;
import com.squareup.picasso.Picasso;

public class MyQuickMarkActivity extends BaseActivity implements View.OnClickListener{
    private UserDao userDao;

    private User user;

    CircleImageView avatarView;
    TextView nameView;
    ImageView sexView;
    TextView locationView;
    ImageView qrCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickmark);
        // Must follow setContentView, because binding looks the ids up in the inflated layout.
        ButterKnife.inject(this);
        setStatusBarTint("#4ace7e");

        initView();
        setListeners();
    }

    public void initView() {
        setTitle("我的二维码", true, false);
        userDao = new UserDao(this);
        user = userDao.getUser();

        nameView.setText(user.getNickname());
        // The sex value comes from getGender; only these two exact strings set an icon, and any
        // other value leaves sexView as the layout set it.
        String sex = user.getGender();
        if (sex.equals("男")) {
            sexView.setImageResource(R.drawable.ic_male);
        } else if (sex.equals("女")) {
            sexView.setImageResource(R.drawable.ic_female);
        }

        // The literal string "null" marks an unset field. If either part is unset, the placeholder
        // is shown; otherwise the city and area are joined by one space.
        if (user.getArea().equals("null") || user.getCity().equals("null")) {
            locationView.setText("未设置");
        } else {
            locationView.setText(user.getCity() + " " + user.getArea());
        }

        refresh();

        String username = WBLApplication.getInstance().getUsername();
        String url = "http://app.example/scan?ref=" + username;
        Bitmap qrbmp = null;
        try {
            // The bitmap is generated at size 650. On WriterException the stack trace is printed
            // and qrCodeView keeps whatever the layout gave it.
            qrbmp = EncodingHandler.generateQrCode(url, 650);
            qrCodeView.setImageBitmap(qrbmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    public void refresh() {
        // Again "null" means no avatar. Otherwise the key is appended to the image host with a
        // query asking for an 80 by 80 version, and the default avatar shows while Picasso loads.
        if (user.getAvatar().equals("null")) {
            avatarView.setImageResource(R.drawable.ic_default_user_avatar);
        } else {
            Picasso.with(this).load("http://cdn.example/" + user.getAvatar() + "?imageView2/1/w/80/h/80")
                    .placeholder(R.drawable.ic_default_user_avatar).into(avatarView);
        }
    }

    /**
     * onClick finishes the activity when the title bar's back layout is clicked.
     */
    public void setListeners() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_back_layout:
                finish();
                break;
        }
    }
}
