// Stand-in for the android-wheel library's kankan.wheel.widget.OnWheelChangedListener
// (only what Widget_DatePickerBase calls).
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
