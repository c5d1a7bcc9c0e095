/*
 * Decodes a chat image off the UI thread, then shows it in the given ImageView, caches it and
 * makes a tap open ShowBigImage. doInBackground copies its positional arguments into fields so
 * onPostExecute and the click listener can use them. When no bitmap comes back and the message
 * status is FAIL, the message is passed to EMChatManager's asyncFetchMessage on a new thread, but
 * only while the network is available.
 */
package com.mt.wbl.android.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Direct;
import com.mt.wbl.android.activity.ShowBigImage;

import java.io.File;

public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
	private ImageView imageView = null;
	String filePath = null;
	String sendPath = null;
	String remotePath = null;
	ChatType chatType ;
	Activity activity;
	EMMessage message = null;

	@Override
	protected Bitmap doInBackground(Object... args) {
		// Expected order: local file path, sent file path, remote path, ChatType, ImageView,
		// Activity, EMMessage; a different order fails the casts.
		filePath = (String) args[0];
		sendPath = (String) args[1];
		remotePath = (String) args[2];
		chatType = (ChatType) args[3];
		imageView = (ImageView) args[4];
		activity = (Activity) args[5];
		message = (EMMessage) args[6];

		Bitmap bitmap = null;
		// The local file is preferred. Otherwise only a sent message falls back to sendPath, so a
		// received image with no local file yields null. Both decodes are scaled to 320 by 320.
		if (new File(filePath).exists()) {
			bitmap = com.easemob.util.ImageUtils.decodeScaleImage(filePath, 320, 320);
		} else {
			if (message.direct == Direct.SEND) {
				bitmap = com.easemob.util.ImageUtils.decodeScaleImage(sendPath, 320, 320);
			} 
			return bitmap;
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			//如果返回bitmap不为null则显示返回图片
			imageView.setImageBitmap(bitmap);
			ImageCache.getInstance().put(filePath, bitmap);
			imageView.setClickable(true);
			imageView.setTag(filePath);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (filePath != null) {
						Intent intent = new Intent(activity, ShowBigImage.class);		
						// The large view gets the sent file's Uri when that file exists, else the
						// remote path.
						File file = new File(sendPath);
						if (file.exists()) {
							Uri uri = Uri.fromFile(file);
							intent.putExtra("uri", uri);
						} else {
							intent.putExtra("remotepath", remotePath);
						}
						if (message.getChatType() != ChatType.Chat) {
						}
						activity.startActivity(intent);
					}
				}
			});
		} else {
			if (message.status == EMMessage.Status.FAIL) {
				if (CommonUtils.isNetworkAvailable(activity)) {
					new Thread(new Runnable() {
						public void run() {
							EMChatManager.getInstance().asyncFetchMessage(message);
						}
					}).start();
				}

			}

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
