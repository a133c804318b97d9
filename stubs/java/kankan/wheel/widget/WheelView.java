// Stand-in for the android-wheel library's kankan.wheel.widget.WheelView (only what
// Widget_DatePickerBase calls): shows the current item and its neighbours, a vertical drag
// moves the current item, and the changing listeners are told.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

	private AbstractWheelTextAdapter mAdapter;
	private int mCurrent = 0;
	private float mLastY;
	private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mListeners.add(listener);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mAdapter = adapter;
		mCurrent = Math.min(mCurrent, adapter.getItemsCount() - 1);
		showItems();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	/** Indexes outside the adapter's items are ignored; there is no animation. */
	public void setCurrentItem(int index, boolean animated) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrent) {
			return;
		}
		final int old = mCurrent;
		mCurrent = index;
		showItems();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	// the current item between its two neighbours; a missing neighbour keeps its place empty
	private void showItems() {
		removeAllViews();
		// Always three rows here; the library shows five visible items by default.
		for (int i = mCurrent - 1; i <= mCurrent + 1; i++) {
			View item = mAdapter.getItem(i, null, this);
			if (item == null) {
				item = mAdapter.getItem(mCurrent, null, this);
				item.setVisibility(INVISIBLE);
			}
			addView(item);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				// one item per item height dragged; dragging down brings the previous item
				final float itemHeight = Math.max(1, getHeight() / 3);
				// Jumps in whole items with no fling, where the library scrolls smoothly and then
				// settles on an item.
				final int steps = (int)((mLastY - event.getY()) / itemHeight);
				if (steps != 0) {
					mLastY -= steps * itemHeight;
					setCurrentItem(Math.max(0, Math.min(mAdapter.getItemsCount() - 1, mCurrent + steps)), false);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}
