package com.application.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Reselecting the current item still fires the listener, which plain Spinner does not do.
 */
public class FDSpinner extends Spinner
{

    public FDSpinner(Context context)
    {
        super(context);
    }

    public FDSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FDSpinner(Context context, AttributeSet attrs, int defStyle)
    {
    	super(context, attrs, defStyle);    
    } 

    @Override
    public void setSelection(int position, boolean animate)
    {
        // Compared before super changes the selection; afterwards the position would always match.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        // The listener is called without a null check, so one must be set before an already
        // selected item is reselected.
        if(sameSelected)
        {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position)
    {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if(sameSelected)
        {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
