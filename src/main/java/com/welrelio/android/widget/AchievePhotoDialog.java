/*
 * Abstract Dialog that only passes its context and theme to Dialog; subclasses must supply two
 * integer ids and a destination Uri.
 */
package com.welrelio.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

public abstract class AchievePhotoDialog extends Dialog {

	public AchievePhotoDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public abstract int getTakePhotoId();
	
	public abstract int getAlbumId();
	
	public abstract Uri getTakePhotoDestUri();

}
