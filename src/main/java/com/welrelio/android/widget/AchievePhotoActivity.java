/*
 * Lets the user take a photo or pick one from the gallery, and returns its Uri with the caller's
 * viewId as the activity result. onCreate shows a bottom dialog whose options dismiss it and start
 * an external activity; onActivityResult packs the answer and finishes. Cancelling the dialog
 * instead finishes with RESULT_CANCELED.
 */
package com.welrelio.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welrelio.android.sdk.R;

import java.io.File;

/**
 * description：选图页面，弹出拍照/相册选择框，结果以"uri"、"viewId"返回 <br>
 * cropShape 会传进来，但不做裁剪
 */
public class AchievePhotoActivity extends Activity {

	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_ALBUM = 2;

	/**
	 * Sent back unchanged so that the caller can tell which view asked; defaults to 0.
	 */
	private int viewId;

	// 拍照保存的位置
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewId = getIntent().getIntExtra("viewId", 0);
		int layoutResId = getIntent().getIntExtra("layoutResId", R.layout.dialog_achieve_photo);

		// The dialog sets its content view in its constructor, so the findViewById calls below
		// find the option views before the dialog is shown.
		final PhotoDialog dialog = new PhotoDialog(this, layoutResId);
		dialog.findViewById(dialog.getTakePhotoId()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss, unlike cancel, does not fire the OnCancelListener, so the activity
				// stays open to receive the result.
				dialog.dismiss();
				// Kept in a field because onActivityResult returns this Uri for camera results
				// instead of reading it from the result Intent.
				photoUri = dialog.getTakePhotoDestUri();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, REQUEST_TAKE_PHOTO);
			}
		});
		dialog.findViewById(dialog.getAlbumId()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_ALBUM);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Intent result = new Intent();
			// Album results take the picked Uri from the returned Intent; any other request code
			// returns photoUri.
			result.putExtra("uri", requestCode == REQUEST_ALBUM ? data.getData() : photoUri);
			result.putExtra("viewId", viewId);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		// Finishes after every result, whether it succeeded or not.
		finish();
	}

	/**
	 * 底部弹出的拍照/相册选择框
	 */
	private static class PhotoDialog extends AchievePhotoDialog {

		public PhotoDialog(Context context, int layoutResId) {
			super(context, 0);
			// Called before setContentView, because window features must be requested before
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(layoutResId);
			Window window = getWindow();
			window.setBackgroundDrawable(null);
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			// Goes through cancel() so that the activity's OnCancelListener runs, just as it does
			// for the back key.
			findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		}

		@Override
		public int getTakePhotoId() {
			return R.id.tv_take_photo;
		}

		@Override
		public int getAlbumId() {
			return R.id.tv_album;
		}

		@Override
		public Uri getTakePhotoDestUri() {
			// Prefers the external cache directory and falls back to the internal one when that is
			// unavailable; the millisecond timestamp gives each call a new file name.
			File dir = getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir() : getContext().getCacheDir();
			return Uri.fromFile(new File(dir, "photo_" + System.currentTimeMillis() + ".jpg"));
		}
	}
}
