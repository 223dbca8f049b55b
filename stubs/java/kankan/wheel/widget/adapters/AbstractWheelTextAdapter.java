// Stand-in for the kankan Android Wheel library: a wheel adapter whose items are texts, shown in a
// plain TextView or in the text view itemTextResource of the layout itemResource.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	private final Context context;
	private final int itemResource;
	private final int itemTextResource;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, 0, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			if (itemResource != 0) {
				view = LayoutInflater.from(context).inflate(itemResource, parent, false);
			} else {
				TextView text = new TextView(context);
				text.setGravity(Gravity.CENTER);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				text.setPadding(0, 12, 0, 12);
				view = text;
			}
		}
		TextView text = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
		text.setText(getItemText(index));
		return view;
	}
}
