/*
 * Shows a horizontal row of image thumbnails for a list of URLs, followed by a placeholder cell
 * with the configured background while the list holds fewer URLs than the attribute-set image
 * count. Every change to the list goes through addImageUrl or removeImageUrl, and both call
 * drawChildImageView, which throws away all children and rebuilds them from urlList. Cell size
 * comes from the measured width, so onSizeChanged posts another rebuild whenever the width
 * changes. A delete tap inside a cell is only forwarded to the registered listener, and the cell
 * stays until the caller removes its URL.
 */
package com.torvenia.qihu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.torvenia.qihu.R;
import com.torvenia.qihu.util.StringUtils;
import com.welrelio.android.widget.AchievePhotoImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 横向显示多张图片,可删除图片,未满时末尾显示默认背景的占位图
 */
public class MultiImageView extends LinearLayout {

	/**
	 * Kept so every child image is created with the same attributes this layout was inflated with.
	 */
	private AttributeSet attrs;
	private static final int MAX_IMAGE_NUM = 4;// 定义同一行个数
	private static final int HORIZONTAL_MARGIN = 12;
	private static final int IMAGE_WIDTH = 100;
	private static final int IMAGE_HEIGHT = 100;
	/**
	 * Capacity read from the sectionImageNum attribute; the placeholder appears only while fewer
	 * URLs than this are held, so 0 means no placeholder.
	 */
	private int imageNum = 0;
	private int defaultImageBackgroundId = 0;

	private List<String> urlList = new ArrayList<String>();
	/**
	 * Section index from attributes; child ids are shifted by section * MAX_IMAGE_NUM, so each
	 * section gets its own block of ids.
	 */
	private int section = 0;
	private onItemDeleteListener onItemDeleteListener = null;

	public MultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiImageView);
		defaultImageBackgroundId = typedArray.getResourceId(R.styleable.MultiImageView_sectionBackground, 0);
		section = typedArray.getInt(R.styleable.MultiImageView_section, 0);
		imageNum = typedArray.getInt(R.styleable.MultiImageView_sectionImageNum, 0);
		typedArray.recycle();

		setOrientation(HORIZONTAL);
		// Draws right away so the placeholder can show before any URL is added.
		drawChildImageView();
	}

	public void addImageUrl(String imageUrl) {
		// URLs that fail the check are ignored without a redraw; accepted ones are stored trimmed,
		// so removeImageUrl matches them after trimming too.
		if (StringUtils.isRealUrl(imageUrl)) {
			urlList.add(imageUrl.trim());
			drawChildImageView();
		}
	}

	public void removeImageUrl(String imageUrl) {
		if (StringUtils.isRealUrl(imageUrl)) {
			// Removes only the first equal entry; if none matches, the list is unchanged but the
			// row is still rebuilt.
			urlList.remove(imageUrl.trim());
			drawChildImageView();
		}
	}

	/**
	 * 动态添加ImageView用来显示图片
	 */
	public void drawChildImageView() {
		removeAllViews();
		int len = urlList.size();
		for (int i = 0; i < len; i++) {
			AchievePhotoImageView childImage = new AchievePhotoImageView(this.getContext(), attrs);
			// Example: base id 1000, section 1 and index 2 give 1000 + 4 + 2 + 1 = 1007.
			childImage.setId(getId() + (section * MAX_IMAGE_NUM + i + 1));
			// The size comes from the measured width at call time (onSizeChanged draws again once
			// it is known). For example, 1080 px wide at 480 dpi gives margin 36, and
			// (1080 - 36 * 5) / 4 = 225 px.
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(getButtonSize(), getButtonSize());
			itemParam.rightMargin = dp2px(HORIZONTAL_MARGIN);
			resizeImage(childImage, urlList.get(i));
			childImage.setImageUrl(urlList.get(i));
			addView(childImage, itemParam);
			// The callback only reports the layout id, cell id and URL; removing the cell is left
			// to the listener calling removeImageUrl.
			childImage.setOnPhotoDeleteCallBack(new AchievePhotoImageView.OnPhotoDeleteCallBack() {

				@Override
				public void deleteItemClick(int viewId, String imageUrl) {
					if (null != onItemDeleteListener) {
						onItemDeleteListener.onItemClick(getId(), viewId, imageUrl);
					}
				}
			});
		}
		// The placeholder has no delete callback and no right margin, and its id continues the
		// image sequence: two URLs in section 1 with base 1000 give images 1005 and 1006 and
		// placeholder 1007.
		if (urlList.size() < imageNum) {
			AchievePhotoImageView childImage = new AchievePhotoImageView(this.getContext(), attrs);
			childImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			childImage.setId(getId() + urlList.size() + section * MAX_IMAGE_NUM + 1);

			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(getButtonSize(), getButtonSize());
			childImage.setBackground(getResources().getDrawable(defaultImageBackgroundId));
			addView(childImage, itemParam);
		}
	}

	private void resizeImage(SimpleDraweeView image, String url) {
		// Asks Fresco to decode at about 100 x 100 px whatever the cell size, and passes the old
		// controller so it can be reused.
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
				.setResizeOptions(new ResizeOptions(IMAGE_WIDTH, IMAGE_HEIGHT)).build();
		PipelineDraweeControllerBuilder pdcb = Fresco.newDraweeControllerBuilder();
		DraweeController adc = pdcb.setOldController(image.getController()).setImageRequest(request).build();
		image.setController(adc);
	}

	public List<String> getUrlList() {
		// Returns the live list, so changes made through it appear only after the next rebuild.
		return urlList;
	}

	public void setUrlList(List<String> urlList) {
		// Appends to the current list instead of replacing it, and rebuilds the row once for each
		// accepted URL.
		for (String item : urlList) {
			addImageUrl(item);
		}
	}

	public void setUrlList(String[] urlList) {
		setUrlList(Arrays.asList(urlList));
	}

	public boolean isEmpty() {
		return null == this.urlList || this.urlList.isEmpty();
	}

	public interface onItemDeleteListener {
		void onItemClick(int layout_id, int item_id, String url);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// post defers the rebuild until after the current layout pass, when getMeasuredWidth holds
		// the new width; a change of height alone does nothing.
		if (w != oldw) {
			post(new Runnable() {
				@Override
				public void run() {
					drawChildImageView();
				}
			});
		}
	}

	private int getButtonSize() {
		// Subtracts MAX_IMAGE_NUM + 1 margins from the width and splits the rest into
		// MAX_IMAGE_NUM equal cells; before the first measure the width is 0.
		int width = getMeasuredWidth();
		return (width - dp2px(HORIZONTAL_MARGIN) * (MAX_IMAGE_NUM + 1)) / MAX_IMAGE_NUM;
	}

	@SuppressLint("NewApi")
	protected int dp2px(float dp) {
		DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
		// densityDpi / 160 is the scale: 480 dpi gives factor 3 (12 dp becomes 36 px), 240 dpi 1.5.
		return Math.round(displayMetrics.densityDpi / 160f * dp);
	}

	public void setOnItemDeleteListener(onItemDeleteListener onItemDeleteListener) {
		// Read only when a delete tap happens, so it can be set before or after images are added.
		this.onItemDeleteListener = onItemDeleteListener;
	}

}
