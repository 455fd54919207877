/*
 * Stand-in for the wheel picker library's scrolling listener (kankan.wheel.widget), which cannot
 * be had: f() when the user starts moving a wheel, a(wheel) when its selection has settled.
 */
package kankan.wheel.widget;

public interface b
{
	void f();

	void a(WheelView wheel);
}
