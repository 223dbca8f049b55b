// Stand-in for the kankan Android Wheel library: told of every change of a wheel's current item.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
