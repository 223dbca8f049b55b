/*
 * A Fresco image view that acts as a photo slot and picks its click action from the shared
 * imageUrl field. With no URL, a click starts AchievePhotoActivity for a result, passing the crop
 * shape, the picker layout and this view's id. With a URL, a click shows a full-width delete
 * dialog at the bottom of the screen, whose delete button reports the view id and URL to the
 * registered callback. imageUrl is set by setImageURI from http URIs or directly by setImageUrl.
 * Clicks do nothing unless the view's context is an Activity.
 */
package com.welrelio.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welrelio.android.sdk.R;

public class AchievePhotoImageView extends SimpleDraweeView {

	private String imageUrl;
	private int deleteLayoutResId;
	private OnPhotoDeleteCallBack mDeleteCallBack = null;
	

	public AchievePhotoImageView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AchievePhotoImageView);
		// The attributes are read once here and captured by the click listener; cropShape defaults
		// to 1, and both layouts fall back to the bundled dialog layouts.
		final int cropShape = typedArray.getInt(R.styleable.AchievePhotoImageView_cropShape, 1);
		final int photoLayoutResId = typedArray.getResourceId(R.styleable.AchievePhotoImageView_photoDialogLayout, R.layout.dialog_achieve_photo);
		deleteLayoutResId = typedArray.getResourceId(R.styleable.AchievePhotoImageView_deleteDialogLayout, R.layout.dialog_delete_photo);
		typedArray.recycle();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a non-Activity context, such as a wrapper context, the click is ignored
				// because startActivityForResult needs an Activity.
				if(context instanceof Activity) {
					if( imageUrl == null) {
						Intent intent = new Intent(context, AchievePhotoActivity.class);
						intent.putExtra("cropShape", cropShape);
						intent.putExtra("layoutResId", photoLayoutResId);
						// The request code is 0 for every instance, so this view's id travels as
						// an extra instead.
						intent.putExtra("viewId", getId());
						((Activity)context).startActivityForResult(intent, 0);
					} else {
						Dialog dialog = createDialog();
						dialog.show();
						// The window attributes are copied and overridden after show(), forcing
						// full width and content height.
						Window window = dialog.getWindow();
						WindowManager.LayoutParams params = new WindowManager.LayoutParams();
						params.copyFrom(window.getAttributes());
						params.width = WindowManager.LayoutParams.MATCH_PARENT;
						params.height = WindowManager.LayoutParams.WRAP_CONTENT;
						window.setAttributes(params);
					}
				}
			}
		});
	}
	
	private Dialog createDialog() {
		final Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		dialog.setContentView(deleteLayoutResId);
		// A null background removes the default dialog frame, so only the inflated layout is
		// drawn.
		window.setBackgroundDrawable(null);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// The delete layout must contain tv_delete and tv_cancel; a missing id gives null here and
		// the setOnClickListener call then throws.
		View btnDelete = dialog.findViewById(R.id.tv_delete);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the callback sees it
				// already closed.
				dialog.dismiss();
				if(mDeleteCallBack != null) {
					mDeleteCallBack.deleteItemClick(getId(), imageUrl);
				}
			}
		});
		View btnCacel = dialog.findViewById(R.id.tv_cancel);
		btnCacel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	//http地址记为imageUrl，点击时弹出删除对话框；否则点击进入选图
	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		// Any string starting with "http", https included, counts as a remote URL; local or null
		// URIs clear imageUrl, so the next click opens the picker again.
		if( uri != null && uri.toString().startsWith("http") ) {
			imageUrl = uri.toString();
		} else {
			imageUrl = null;
		}
	}
	
	public void setOnPhotoDeleteCallBack(OnPhotoDeleteCallBack callback) {
		this.mDeleteCallBack = callback;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	/**
	 * This changes only which action the next click takes; the displayed image is not reloaded.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public interface OnPhotoDeleteCallBack {
		public void deleteItemClick(int viewId, String imageUrl);
	}
}
