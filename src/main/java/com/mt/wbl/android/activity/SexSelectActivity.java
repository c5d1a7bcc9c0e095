/*
 * Shows the current choice with a check mark, and on a tap sends the chosen value to the server,
 * saving it locally and closing once the server reports success. onCreate inflates the layout and
 * binds the views, then runs initView and bindClickListeners. loadGender sets the female flag and
 * the gender string; onClick updates both, and submitGender sends the string.
 */
package com.mt.wbl.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.mt.wbl.android.R;
import com.mt.wbl.android.app.WBLApplication;
import com.mt.wbl.android.dao.UserDao;
import com.mt.wbl.android.entity.User;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;
import com.mt.wbl.android.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing one of two genders. The choice is stored in the User's gender field and sent
 * to the server.
 */
public class SexSelectActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivSexSelectWomen;
    RelativeLayout rlSexSelectWomen;
    ImageView ivSexSelectMan;
    RelativeLayout rlSexSelectMan;

    /**
     * female and gender change together: female is true exactly when gender is not "男".
     */
    private boolean female;
    private String gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex_select);

        // Views are looked up in the layout set just above, and initView and bindClickListeners
        // use them, so this order must hold.
        ButterKnife.inject(this);
        setStatusBarTint("#4ace7e");

        initView();
        bindClickListeners();
    }

    public void initView() {
        setTitle("修改性别", true, false);
        loadGender();
        // Only the loaded choice's mark is made visible here; the other keeps whatever visibility
        // the layout gives it.
        if (!female) {
            ivSexSelectMan.setVisibility(View.VISIBLE);
        } else {
            ivSexSelectWomen.setVisibility(View.VISIBLE);
        }
    }

    public void bindClickListeners() {
        titleLeftLayout.setOnClickListener(this);
        rlSexSelectWomen.setOnClickListener(this);
        rlSexSelectMan.setOnClickListener(this);
    }

    // Reads the stored gender, defaulting to male when none is set
    public void loadGender() {
        gender = Tools.nullToDefault(new UserDao(this).getUser().getGender(), "男");
        // Any stored value other than "男" counts as female, so an unexpected value shows the women
        // mark.
        female = !gender.equals("男");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_back_layout:
                finish();
                break;
            case R.id.rl_sex_select_women:
                // The marks swap only on a change, but the value is submitted either way, so
                // tapping the current choice sends it again. For example, with gender "男", a tap
                // here shows the women mark, sets "女" and submits "女".
                if (!female) {
                    ivSexSelectWomen.setVisibility(View.VISIBLE);
                    ivSexSelectMan.setVisibility(View.GONE);
                    female = true;
                    gender = "女";
                }
                submitGender();
                break;
            case R.id.rl_sex_select_man:
                if (female) {
                    ivSexSelectWomen.setVisibility(View.GONE);
                    ivSexSelectMan.setVisibility(View.VISIBLE);
                    female = false;
                    gender = "男";
                }
                submitGender();
                break;
        }
    }

    private void submitGender() {
        try {
            final UserDao userDao = new UserDao(SexSelectActivity.this);
            final User user = userDao.getUser();
            // Only the in-memory user gets the new gender now; it is written back through saveUser
            // only after the server accepts it.
            user.setGender(gender);
            final String token = WBLApplication.getInstance().getToken();

            jsonBody = new JSONObject();
            jsonBody.put("gender", user.getGender());
            setRequestBody(jsonBody);
            // The token goes in the query string, while the body carries only the gender.
            MyHttpUtil.request(MyHttpUtil.POST, SexSelectActivity.this, "SexSelectActivity", "https://api.service.example/app/v1/user/property?access_token=" + token, requestParams, new SuccessResult() {
                @Override
                public void onSuccess(JSONObject response, String msg, int code) {
                    // When handleStatus returns false, nothing is saved and the screen stays open.
                    if (StatusUtil.handleStatus(code, SexSelectActivity.this, msg)) {
                        ToastUtil.showToastCompat(SexSelectActivity.this, "更新成功");
                        userDao.saveUser(user);
                        finish();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
