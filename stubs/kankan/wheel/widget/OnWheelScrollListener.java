/*
 * Stand-in for the wheel picker library's scrolling listener (kankan.wheel.widget), which cannot
 * be had: onScrollingStarted when the user starts moving a wheel, onScrollingFinished when its
 * selection has settled.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener
{
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
