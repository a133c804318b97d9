// Stand-in for the android-wheel library's text adapter base (kankan.wheel.widget.adapters),
// extended by NumericWheelAdapter and ArrayWheelAdapter; only what Widget_DatePickerBase calls,
// plus the item count and text its two subclasses supply to WheelView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	protected Context context;
	private int mItemResource;
	private int mItemTextResource;
	private int mTextSize = 24;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResourceId) {
		mItemResource = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		mItemTextResource = itemTextResourceId;
	}

	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	protected void configureTextView(TextView view) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
	}

	/** The item view for the index from the item layout, or null outside the items. */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Inflates the item layout, so setItemResource must come first; the library instead makes
		// a plain TextView when no layout is set.
		View view = cachedView != null ? cachedView : LayoutInflater.from(context).inflate(mItemResource, parent, false);
		TextView text = (TextView)view.findViewById(mItemTextResource);
		text.setText(getItemText(index));
		configureTextView(text);
		return view;
	}
}
