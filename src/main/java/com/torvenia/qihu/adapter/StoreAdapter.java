/*
 * Binds each Product from a list it shares with its owner into a grid cell: image, name, yield,
 * period in months, type, up to two tags and a payment progress bar. Cells are recycled through a
 * view holder stored as the view's tag, so each bind sets every field again. Tapping the image
 * opens the product detail screen for a result when the context is the main activity.
 */
package com.torvenia.qihu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.torvenia.qihu.R;
import com.torvenia.qihu.activity.MainActivity;
import com.torvenia.qihu.activity.ProductDetailActivity;
import com.torvenia.qihu.entity.Product;
import com.torvenia.qihu.util.StringUtils;
import com.torvenia.qihu.widget.ProgressBarAnimation;

import java.util.List;

public class StoreAdapter extends BaseAdapter {

	private String[] productType = {"全部","信托","资管","私募","PE/AC"};
	private LayoutInflater inflater;
	private List<Product> list;
	private Context context;
	/**
	 * Length in milliseconds of the progress bar fill animation.
	 */
	private static final int PROGRESS_INTERVAL = 480;

	public StoreAdapter(Context context, List<Product> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Product getItem(int position) {
		// list.get throws IndexOutOfBoundsException for a position outside the list.
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoloderView holoderView;
		// A new cell is inflated and its child views are looked up once; a recycled cell reuses
		// the holder saved in its tag.
		if (convertView == null) {
			holoderView = new HoloderView();
			convertView = inflater.inflate(R.layout.listitem_store, null);
			holoderView.iv_picture = (ImageView) convertView.findViewById(R.id.iv_store_picture);
			holoderView.progressbar = (TextRoundCornerProgressBar) convertView.findViewById(R.id.progressbar);
			holoderView.tv_store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
			holoderView.income = (TextView) convertView.findViewById(R.id.tv_income);
			holoderView.period = (TextView) convertView.findViewById(R.id.tv_period);
			holoderView.tv_product_type = (TextView) convertView.findViewById(R.id.tv_product_type);
			holoderView.ly_tags = (LinearLayout) convertView.findViewById(R.id.ly_tags);
			holoderView.tv_mark1 = (TextView) convertView.findViewById(R.id.tv_mark1);
			holoderView.tv_mark2 = (TextView) convertView.findViewById(R.id.tv_mark2);
			convertView.setTag(holoderView);
		} else {
			holoderView = (HoloderView) convertView.getTag();
		}
		List<String> tags = list.get(position).getTags();
		// One tag shows only the first mark. Two or more show the first two and drop the rest, so
		// tags a, b, c display a and b.
		if (tags.size() == 1){
			holoderView.tv_mark1.setVisibility(View.VISIBLE);
			holoderView.tv_mark1.setText(tags.get(0));
			holoderView.tv_mark2.setVisibility(View.GONE);
		} else if (tags.size() >= 2){
			holoderView.tv_mark1.setVisibility(View.VISIBLE);
			holoderView.tv_mark1.setText(tags.get(0));
			holoderView.tv_mark2.setVisibility(View.VISIBLE);
			holoderView.tv_mark2.setText(tags.get(1));
		} else {
			// a recycled view must not keep the tags of an earlier item
			holoderView.tv_mark1.setVisibility(View.GONE);
			holoderView.tv_mark2.setVisibility(View.GONE);
		}
		if (list.get(position).getProductName() != null) {
			holoderView.tv_store_name.setText(list.get(position).getProductName());
		} else {
			// Empty text clears a name left over from a recycled cell.
			holoderView.tv_store_name.setText("");
		}
		holoderView.income.setText(list.get(position).getExpectYield());
		holoderView.period.setText(list.get(position).getInvestPeriod() + "个月");
		holoderView.tv_product_type.setText(list.get(position).getInvestAspectStr());
		// Only strings that StringUtils accepts as URLs are loaded; anything else gets the default
		// store picture.
		if (StringUtils.isRealUrl(list.get(position).getProductImage())) {
			holoderView.iv_picture.setImageURI(Uri.parse(list.get(position).getProductImage()));
		} else {
			holoderView.iv_picture.setImageResource(R.drawable.ic_store_default);
		}
		// The listener is replaced on each bind, so it always uses this cell's current position.
		holoderView.iv_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProductDetailActivity.class);
				intent.putExtra("productId", list.get(position).getProductId());
				// Request code 2 is passed with the result request; with any other context type
				// the tap starts nothing.
				if(context instanceof MainActivity)
					((MainActivity)context).startActivityForResult(intent,2);
			}
		});
		// The pay ratio is truncated to an int and capped at 100, so 87.9 shows 87% and 130 shows
		// 100%.
		int progress = (int)list.get(position).getPayRatio();
		if (progress > 100){
			progress = 100;
		}
		holoderView.progressbar.setProgress(progress);
		holoderView.progressbar.setProgressText(progress+ "%");
		// The bar animates from 0 up to that value on every bind, including when a recycled cell
		// is bound again.
		ProgressBarAnimation anim = new ProgressBarAnimation(holoderView.progressbar, 0f, progress);
		anim.setDuration(PROGRESS_INTERVAL);
		holoderView.progressbar.startAnimation(anim);
		return convertView;
	}
	
	class HoloderView {
		ImageView iv_picture;
		TextView tv_store_name;
		TextView income;
		TextView period;
		TextView tv_finish_percent;
		TextRoundCornerProgressBar progressbar;
		TextView tv_mark1;
		TextView tv_mark2;
		LinearLayout ly_tags;
		TextView tv_product_type;
	}

}
