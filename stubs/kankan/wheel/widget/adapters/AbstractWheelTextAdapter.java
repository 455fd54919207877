/*
 * Stand-in for the wheel picker library's text adapter base (kankan.wheel.widget.adapters), which
 * cannot be had: inflates the item layout (the tablet one on tablets) and puts the item's text
 * into the text view named by setItemTextResource(int).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter
{
	private final Context context;
	private final int itemLayout;
	private int textViewId;

	protected AbstractWheelTextAdapter(Context context, int itemLayout, int tabletItemLayout, boolean isTablet)
	{
		this.context = context;
		this.itemLayout = isTablet ? tabletItemLayout : itemLayout;
	}

	/** Sets the id of the text view that shows the item's text. */
	public void setItemTextResource(int textViewId)
	{
		this.textViewId = textViewId;
	}

	/** Returns the view of item index, reusing convertView when given. */
	public View getItem(int index, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
		}
		((TextView) view.findViewById(textViewId)).setText(getItemText(index));
		return view;
	}

	/** Number of items. */
	public abstract int getItemsCount();

	/** Text of item index. */
	protected abstract CharSequence getItemText(int index);
}
