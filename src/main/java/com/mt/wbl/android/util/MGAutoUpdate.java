/*
 * Downloads an APK over HTTP to WBL.apk in external storage while a horizontal progress dialog
 * tracks it, then opens the package installer on that file. The constructor shows the dialog at
 * once. startDownload runs the transfer on its own thread and hands every progress tick and the
 * final outcome to mHandler, so progress updates, dismissal and the install intent run on the
 * handler's thread. Cancelling the dialog does not stop the transfer; it only sets cancelled,
 * which makes update skip the finish listener and the installer.
 */
package com.mt.wbl.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.mt.wbl.android.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MGAutoUpdate {

	private Context mCtx;
	/**
	 * Created with the default Handler constructor, so the object must be built on a thread with a
	 * Looper, normally the UI thread that also shows the dialog.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Progress is counted in thousands of bytes to match the max set in startDownload.
				// For a 5,000,000 byte file, 2,500,000 bytes read shows 2500 of 5000.
				progressDialog.setProgress((int) (downloadedBytes / 1000));
				break;

			default:
				break;
			}
		};
	};

	long downloadedBytes;
	ProgressDialog progressDialog;

	public MGAutoUpdate(Context ctx) {
		mCtx = ctx;
		progressDialog = new ProgressDialog(mCtx);
		progressDialog.setTitle(R.string.app_name);
		progressDialog.setMessage(mCtx.getString(R.string.update_downloading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A placeholder max; startDownload replaces it once the response length is known.
		progressDialog.setMax(100);
		progressDialog.show();
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelled = true;
				if (cancelListener != null) {
					cancelListener.cancel();
				}
			}
		});
	}

	boolean cancelled = false;

	public void startDownload(final String url) {
		Thread t = new Thread() {

			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try {
					HttpResponse response = httpClient.execute(get);
					HttpEntity entity = response.getEntity();

					long lengthOfFile = entity.getContentLength();

					progressDialog.setMax((int) (lengthOfFile / 1000));

					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					try {
						if (is != null) {
							File file = new File(
									Environment.getExternalStorageDirectory(),
									"WBL.apk");
							fileOutputStream = new FileOutputStream(file);
							byte buf[] = new byte[1024];
							downloadedBytes = 0;
							while (true) {
								int numread = is.read(buf);
								if (numread == -1)
									break;
								fileOutputStream.write(buf, 0, numread);
								downloadedBytes += numread;
								// One message is sent per read of up to 1024 bytes. The handler
								// reads downloadedBytes when it runs, so it shows the latest total
								// rather than the value at send time.
								mHandler.sendEmptyMessage(1);
							}

						}
						fileOutputStream.flush();
					} finally {
						if (is != null)
							is.close();
						if (fileOutputStream != null)
							fileOutputStream.close();
					}

					// Reached only after the streams are closed, so the installer sees the whole
					// file.
					notifyDownloadComplete();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					notifyDownloadFailed();
				} catch (IOException e) {
					e.printStackTrace();
					notifyDownloadFailed();
				}

			}

		};
		t.start();

	}

	void notifyDownloadComplete() {
		mHandler.post(new Runnable() {
			public void run() {
				update();
			}
		});
	}

	void notifyDownloadFailed() {
		mHandler.post(new Runnable() {
			public void run() {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				ToastUtil.showToast(mCtx, "下载失败");
			}
		});
	}

	void update() {

		if (progressDialog.isShowing())
			progressDialog.dismiss();

		if (!cancelled) {
			if (finishListener != null)
				finishListener.onFinish();

			Intent intent = new Intent(Intent.ACTION_VIEW);
			File file = new File(Environment.getExternalStorageDirectory(), "WBL.apk");
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			mCtx.startActivity(intent);
		}

	}

	private OnUpdateFinishListener finishListener;
	public interface OnUpdateFinishListener {
		void onFinish();
	}

	UpdateOnCancleListener cancelListener;
	public interface UpdateOnCancleListener {
		void cancel();
	}

}
