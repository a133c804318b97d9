// Stand-in for the android-wheel library's kankan.wheel.widget.adapters.NumericWheelAdapter
// (only what Widget_DatePickerBase calls): the numbers min..max.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int mMin;
	private final int mMax;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		mMin = minValue;
		mMax = maxValue;
	}

	@Override
	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return Integer.toString(mMin + index);
	}
}
