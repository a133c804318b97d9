// Stand-in for the android-wheel library's kankan.wheel.widget.adapters.ArrayWheelAdapter
// (only what Widget_DatePickerBase calls): the given items.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return mItems[index].toString();
	}
}
