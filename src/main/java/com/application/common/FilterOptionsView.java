/*
 * Inflates a layout of five effect radio buttons and four mode buttons and keeps the current index
 * of each group, with one click listener per group. setEffectIndex and setModeIndex uncheck every
 * button in their group, check the chosen one and store the index; the getters return the stored
 * value. Effect indices follow a different order from the button array, and setEffectIndex does
 * the mapping.
 */
package com.application.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.application.fotodanz.R;

public class FilterOptionsView extends LinearLayout
{
	int effectIndex;
	int modeIndex;
	
	/**
	 * The sizes match the loops in initViews and in the setters: five effects, four modes.
	 */
	RadioButton[] effectButtons = new RadioButton[5];
	RadioButton[] modeButtons = new RadioButton[4];
	RadioButton selectedEffectButton;
	RadioButton selectedModeButton;
	
	/**
	 * Each listener receives this view, and one instance serves every button in its group.
	 */
	OnClickListener effectClickListener = new EffectClickListener(this);
	OnClickListener modeClickListener = new ModeClickListener(this);
		
	public FilterOptionsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
		initViews(context);
	}
	
	private void initViews(Context context)
	{
		// Inflate the user interface
		LayoutInflater inflater = LayoutInflater.from(context);
		View viewControls = inflater.inflate(R.layout.filter_options, null, false);		
		addView(viewControls);		
		this.setGravity(Gravity.CENTER);
		
		effectIndex = 0;
		modeIndex = 0;
		
		// Get a reference to the Effects Button List
		effectButtons[0] = (RadioButton)findViewById(R.id.effect_bw);
		effectButtons[1] = (RadioButton)findViewById(R.id.effect_cool);
		effectButtons[2] = (RadioButton)findViewById(R.id.effect_normal);
		effectButtons[3] = (RadioButton)findViewById(R.id.effect_sepia);
		effectButtons[4] = (RadioButton)findViewById(R.id.effect_warm);
		
		// Get a reference to the Color Modes Button List
		modeButtons[0] = (RadioButton)findViewById(R.id.mode_1);
		modeButtons[1] = (RadioButton)findViewById(R.id.mode_2);
		modeButtons[2] = (RadioButton)findViewById(R.id.mode_3);
		modeButtons[3] = (RadioButton)findViewById(R.id.mode_4);
		
		// Handle Effect Click
		for(int i = 0; i < 5; i++)
		{
			effectButtons[i].setOnClickListener(effectClickListener);
		}
		
		// Handle Mode Click
		for(int i = 0; i < 4; i++)
		{
			modeButtons[i].setOnClickListener(modeClickListener);
		}
		
		// effect_normal starts selected; it is the button setEffectIndex maps index 0 to, so it
		// agrees with effectIndex 0.
		selectedEffectButton = effectButtons[2];
		selectedModeButton = modeButtons[0];
	}
	
	public final int getEffectIndex()
	{
		return this.effectIndex;
	}
	
	public final int getModeIndex()
	{
		return this.modeIndex;
	}
	
	public final void setEffectIndex(int value)
	{
		for(int i = 0; i < 5; i++)
		{
			effectButtons[i].setChecked(false);			
		}
		// Index to button: 0 effect_normal, 1 effect_bw, 2 effect_warm, 3 effect_cool, 4
		// effect_sepia. Any other value matches no case, so the previously selected button is
		// checked again while effectIndex still stores the new value.
		switch(value)
		{
		case 0:
			selectedEffectButton = effectButtons[2];
			break;
		case 1:
			selectedEffectButton = effectButtons[0];
			break;
		case 2:
			selectedEffectButton = effectButtons[4];
			break;
		case 3:
			selectedEffectButton = effectButtons[1];
			break;
		case 4:
			selectedEffectButton = effectButtons[3];
			break;
		}
		
		selectedEffectButton.setChecked(true);
		this.effectIndex = value;
	}
	
	public final void setModeIndex(int value)
	{
		for(int i = 0; i < 4; i++)
		{
			modeButtons[i].setChecked(false);
		}
		// value indexes the array directly, so it must be 0 to 3; anything else throws
		// ArrayIndexOutOfBoundsException after every button has already been unchecked.
		selectedModeButton = modeButtons[value];
		selectedModeButton.setChecked(true);
		this.modeIndex = value;
	}
}
