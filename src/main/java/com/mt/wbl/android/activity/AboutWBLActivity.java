/*
 * Shows the app's about screen: a version label, plus rows that open the guide, open help, clear
 * stored voice recordings or check for a newer release. onCreate sets the layout, injects the
 * views, then calls initView and bindClickListeners, in that order, since both use the injected
 * fields. One ProgressDialog, created in initView, serves the cache clearing and is dismissed in
 * onDestroy. The update check asks a server for the latest version and compares it with the
 * installed version name.
 */
package com.mt.wbl.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lidroid.xutils.http.RequestParams;
import com.mt.wbl.android.R;
import com.mt.wbl.android.constant.Constant;
import com.mt.wbl.android.util.MyHttpUtil;
import com.mt.wbl.android.util.MyHttpUtil.SuccessResult;
import com.mt.wbl.android.util.StatusUtil;
import com.mt.wbl.android.util.ToastUtil;

import org.json.JSONObject;

import java.io.File;

public class AboutWBLActivity extends BaseActivity implements View.OnClickListener {
	@InjectView(R.id.rl_root_layout)    LinearLayout rootLayout;
	@InjectView(R.id.tv_myself_about_version)    TextView versionText;
	@InjectView(R.id.rl_myself_about_grade)    RelativeLayout gradeLayout;
	@InjectView(R.id.rl_myself_about_guide)    RelativeLayout guideLayout;
	@InjectView(R.id.rl_myself_about_cache)    RelativeLayout cacheLayout;
	@InjectView(R.id.rl_myself_about_help)    RelativeLayout helpLayout;
	@InjectView(R.id.rl_myself_about_version)  RelativeLayout versionLayout;
	
	/**
	 * Created in initView and reused for every clearing, so it must exist before onClick or
	 * onDestroy runs.
	 */
	ProgressDialog progressDialog;
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		public void run() {
			progressDialog.setMessage("检查更新...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_about);
		ButterKnife.inject(this);
		setStatusBarTint("#4ace7e");
		initView();
		bindClickListeners();
	}
	
	public void initView() {
		setTitle("关于忘不了", true, false);
		progressDialog = new ProgressDialog(this);
		versionText.setText("忘不了" + getVersion());
	}
	
	public void bindClickListeners() {
		titleLeftLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		guideLayout.setOnClickListener(this);
		cacheLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow in the title bar, wired to this listener through titleLeftLayout in
		// bindClickListeners.
		case R.id.titlelay_back_layout:
			finish();
			break;
		case R.id.rl_myself_about_guide:
			Intent intent = new Intent();
			intent.setClass(this, GuideActivity.class);
			intent.putExtra("isGuide", true);
			startActivity(intent);
			break;
		case R.id.rl_myself_about_cache:
			progressDialog.setMessage("正在清理缓存...");
			progressDialog.show();
			// Deletion runs on the main thread after a fixed two-second delay while the dialog
			// shown above spins. The toast confirms only that the pass ran, not that each delete
			// succeeded.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					String voiceDir = Constant.VOICE_DIR;
					File file = new File(voiceDir);
					deleteRecursively(file);
					progressDialog.dismiss();
					ToastUtil.showToast(AboutWBLActivity.this, "清除完成");
				}
			}, 2000);
			break;
		case R.id.rl_myself_about_help:
			Intent helpIntent = new Intent(this, HelpAndSuggestsActivity.class);
			helpIntent.putExtra("isGuide", true);
			startActivity(helpIntent);	
			break;
		case R.id.rl_myself_about_version:
			checkUpdate();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A clearing still under way finishes later; its dialog goes with this window.
		progressDialog.dismiss();
	}

	private void checkUpdate() {
		requestParams = new RequestParams();
		MyHttpUtil.request(MyHttpUtil.GET, this, "ActivityDetailActivity", "https://api.notesapp.example/app/v1/admin/check-update/android", requestParams, new SuccessResult() {
			@Override
			public void onSuccess(JSONObject response, String msg, int status) {
				// Only a status for which handleStatus returns true reaches the version
				// comparison.
				if (StatusUtil.handleStatus(status, AboutWBLActivity.this, msg)) {
					try {
						JSONObject versionObj = response.getJSONObject("version");
						// This is an exact string match with the installed version name: server
						// "2.1" against local "2.0" opens the download page, while "2.0" against
						// "2.0" shows the up-to-date toast. A missing "version" object or field
						// throws JSONException, which is caught below, so nothing is shown.
						if (versionObj.getString("version").equals(getVersion())) {
							ToastUtil.showToast(AboutWBLActivity.this, "已是最新版本");
						} else {
							// A different version is available: open the download page
							openWebsite();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure() {
				
			}
		});
	}
	
	final void openWebsite() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.notesapp.example/app/android"));
		startActivity(intent);
	}
	
	final String getVersion() {
		PackageManager manager = this.getPackageManager();
		// Fallback returned when the package lookup throws NameNotFoundException.
		String versionName = "1.0";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Works depth-first, deleting children before their directory, because File.delete removes
	 * only empty directories. For voice/a/b.txt it deletes b.txt, then a, then voice itself. A
	 * path that is neither a file nor a directory, such as one that does not exist, is left
	 * untouched, and the results of delete are ignored.
	 */
	public void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles returns null when the directory cannot be read, and the delete here then
			// fails if it still holds entries.
			if (files == null || files.length == 0) {
				file.delete();
			} else {
				for (File subFile : files) {
					deleteRecursively(subFile);
				}
				file.delete();
			}
		} 
	}
	
}
