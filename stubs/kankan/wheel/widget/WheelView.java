/*
 * Stand-in for the wheel picker library's WheelView (kankan.wheel.widget), which cannot be had:
 * shows the adapter's item before, at and after the current one; a drag up or down, or a tap on
 * the upper or lower half, moves to the neighbouring item and tells the listeners
 * (onScrollingStarted at the start, onScrollingFinished once the new item is set).
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout
{
	private AbstractWheelTextAdapter adapter;
	private final List<OnWheelScrollListener> listeners = new ArrayList<OnWheelScrollListener>();
	private int current;
	private float downY;

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** Sets the wheel up: items stacked vertically. */
	public void a()
	{
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter)
	{
		this.adapter = adapter;
		showItems();
	}

	/** Selects item index without telling the listeners. */
	public void setCurrentItem(int index)
	{
		current = index;
		showItems();
	}

	public void addScrollingListener(OnWheelScrollListener listener)
	{
		listeners.add(listener);
	}

	/** The current item. */
	public int getCurrentItem()
	{
		return current;
	}

	private void showItems()
	{
		removeAllViews();
		if (adapter == null)
		{
			return;
		}
		// Only three rows are shown, the current item and its neighbours; the library's wheel
		// shows five by default.
		for (int i = current - 1; i <= current + 1; i++)
		{
			if (i >= 0 && i < adapter.getItemsCount())
			{
				View item = adapter.getItem(i, null, this);
				item.setAlpha(i == current ? 1f : 0.4f);
				addView(item);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			downY = event.getY();
			for (OnWheelScrollListener listener : listeners)
			{
				listener.onScrollingStarted(this);
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			float dy = event.getY() - downY;
			// Each gesture moves exactly one item, whatever its length or speed, unlike the
			// library, which scrolls by distance.
			boolean next = (Math.abs(dy) > 10) ? dy < 0 : downY > getHeight() / 2;
			int count = (adapter == null) ? 0 : adapter.getItemsCount();
			current = Math.max(0, Math.min(count - 1, current + (next ? 1 : -1)));
			showItems();
			for (OnWheelScrollListener listener : listeners)
			{
				listener.onScrollingFinished(this);
			}
		}
		return true;
	}
}
