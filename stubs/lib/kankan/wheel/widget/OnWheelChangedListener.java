/* Stand-in for android-wheel's listener of a wheel's turns (see WheelView). */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
