/*
 * Previews an animation rendered from frames and selection areas passed in the starting intent,
 * lets the user restyle it with a filter chosen from a gallery strip or from three wheels, and
 * then saves, discards or sends the user to purchasing. onCreate reads the frame metadata, wires
 * every widget to this class as listener, and loads per-filter settings from preferences and
 * unlock state from a private file. After the first layout, onGlobalLayout seeds the player with
 * the reference frame and starts the first render. Gallery taps go through applyColorFilter and
 * PreviewLoadTask, wheel scrolls go through onScrollingFinished and PreviewBitmapTask, and both
 * write the selected atomics that the renders read. Request code 4 links the save and cart buttons
 * to the purchase result in onActivityResult.
 */
package com.application.fotodanz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.application.callback.ButtonListener;
import com.application.callback.PageListener;
import com.application.callback.ToggleListener;
import com.application.callback.SwitchButtonListener;
import com.application.callback.TouchListener;
import com.application.common.AppPaths;
import com.application.common.DisplayUtils;
import com.application.common.FilterOptionsView;
import com.application.common.HelpOverlay;
import com.application.common.ImageManager;
import com.application.common.LoopConstants;
import com.application.widgets.AnimationPlayer;
import com.application.widgets.FilterGallery;
import com.application.widgets.PushButton;
import com.application.widgets.SwitchButton;
import com.application.widgets.TriToggleButton;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class PreviewActivity extends Activity implements View.OnClickListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, ButtonListener, ToggleListener, SwitchButtonListener, TouchListener, PageListener, OnWheelScrollListener {

    Context context;
	TriToggleButton loopButton;
	private boolean purchaseStarted;
	AnimationPlayer player;
	FilterGallery filterGallery;
	private PreviewGalleryAdapter galleryAdapter;
    private WheelView modeWheel;
    private WheelView premiumWheel;
    private WheelView regularWheel;

    private SwitchButton helpButton;
	private SwitchButton moreButton;
	private SwitchButton inappButton;
	PushButton settingsButton;
    PushButton saveButton;
    PushButton cancelButton;
    private View wheelPanel;
   
    /**
     * Labels for mode ids 0 to 3, where a wheel position equals its mode id (see modeIds); every
     * mode selection starts at 2.
     */
    String[] modeNames = { "Lower", "Low", "---", "High" };
    /**
     * Indexed by filter id 0..16; the name is both the dialog title and the preference key prefix,
     * so id 12 reads and writes the keys "HDR effect" and "HDR mode".
     */
    final String[] filterNames = { "Black and White", "Warm", "Normal", "Cool", "Sepia",  "Saturation", "Tone S-Curve", "Vintage", "Soft", "Focus", "Vignette", "Sobel", "HDR", "Cartoon", "Orton", "Old Film", "Oil Paint" };
    /**
     * Parallel to regularFilterIds and regularIcons: wheel position i shows name i and selects id
     * regularFilterIds[i], so position 2 ("Normal") selects id 0, the starting item.
     */
    final String[] regularFilterNames = { "Sepia", "B&W", "Normal", "Cool", "Warm", "Vintage" };
    /**
     * Parallel to premiumFilterIds and premiumIcons; position 3 ("---") selects id 0, which means
     * no premium filter and is where the premium wheel starts.
     */
    final String[] premiumFilterNames = { "Soft", "Focus", "HDR", "---", "Sobel", "Vignette", "Cartoon", "Oil Paint", "Old Film" };

    private HelpOverlay tipHelper;
    FilterOptionsView filterOptions;

	String fileName;
	private int frameWidth;
	private int frameHeight;
    private int frameCount;
    int frameDelay;
    /**
     * Frame whose display buffer becomes the player's first bitmap in onGlobalLayout.
     */
    int refFrameIndex = 0;
    int selectionCount;
    /**
     * One short[] per selection area; entry i here pairs with entry i of selectionYs, and both
     * lists hold selectionCount entries.
     */
    ArrayList selectionXs;
    ArrayList selectionYs;
    boolean fullFrame = false;
	boolean saving = false;
	Toast toast;
	int toastOffset;

	/**
	 * Each wheel value comes in three forms: selected is the live wheel value read by the render
	 * tasks, saved is the value last handed to a wheel-triggered render, and initial is the value
	 * compared in onTouch and restored by resetWheels.
	 */
	AtomicInteger selectedModeLow;	
	AtomicInteger savedModeLow;
	AtomicInteger selectedModeHigh;	
	AtomicInteger savedModeHigh;
	int initialModeLow;
	int initialModeHigh;
	
	private View.OnClickListener loopClickListener = new PlayModeButtonListener(this);

	int loopMode; // loop mode shown on the loop button
	AtomicInteger selectedFilter;
	AtomicInteger selectedPremium;
	AtomicInteger savedFilter;
	AtomicInteger savedPremium;
	int initialFilter;
	int initialPremium;
	
	private boolean filterChanged;
	
	AtomicBoolean wheelChanged;
	
	/**
	 * Maps regular wheel positions to filter ids; onCreate and resetWheels search it with indexOf
	 * to turn an id back into a position.
	 */
	private final Integer[] regularFilterIds = { 4, 1, 0, 3, 2, 7 };
	final Integer[] regularIcons = { R.drawable.filter_sepia, R.drawable.filter_bw, R.drawable.filter_normal, R.drawable.filter_cool, R.drawable.filter_warm, R.drawable.filter_warm };
	
	private final Integer[] premiumFilterIds = { 8, 9, 12, 0, 11, 10, 13, 15, 14 };
	final Integer[] premiumIcons = { R.drawable.filter_soft, R.drawable.filter_focus, R.drawable.filter_hdr, R.drawable.filter_normal, R.drawable.filter_sobel, R.drawable.filter_vignette, R.drawable.filter_sobel, R.drawable.filter_sobel, R.drawable.filter_normal };
	
	/**
	 * Identity map from mode wheel position to mode id, kept so mode lookups use the same indexOf
	 * pattern as the filter wheels.
	 */
	private final Integer[] modeIds = { 0, 1, 2, 3 };
	
	/**
	 * applyRunning is set when onScrollingFinished starts a wheel render; while it is set, later
	 * wheel changes only raise applyPending instead of starting another render.
	 */
	AtomicBoolean applyRunning;
	AtomicBoolean applyPending;
	
	/**
	 * Static, so the flag set by setReady stays set for later instances of the activity in the
	 * same process.
	 */
	static boolean sReady = false;

    Object lock;
    /**
     * True only for medium-density screens at least 600 pixels wide, as computed in onCreate.
     */
    boolean isTablet;

    /**
     * Static setters that take the activity as argument; each writes one flag and returns the
     * value it stored, here false.
     */
    static boolean clearSaving(PreviewActivity activity) {
        activity.saving = false;
        return false;
    }

    // Renders the view into a new bitmap through its drawing cache
    static Bitmap createBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);
        // The cache bitmap belongs to the view and is destroyed when caching is turned off on the
        // next line, so it is copied first.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Stores the effect and mode of one filter under the same keys loadFilterSettings reads;
     * commit writes synchronously before returning.
     */
    static void saveFilterSettings(PreviewActivity activity, int index) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("FilterPrefs", MODE_PRIVATE).edit();
        editor.putInt(activity.filterNames[index] + " effect", activity.effectValues[index]);
        editor.putInt(activity.filterNames[index] + " mode", activity.modeValues[index]);
        editor.commit();
    }

    /**
     * The info label container is always shown; the flag decides only whether its filter type
     * caption is shown too.
     */
    static void showInfoLabel(PreviewActivity activity, boolean hideFilterType) {
        View filterTypeLabel = activity.findViewById(R.id.Preview_Lbl_FilterType);
        if (hideFilterType) {
            filterTypeLabel.setVisibility(View.GONE);
        }
        else {
            filterTypeLabel.setVisibility(View.VISIBLE);
        }
        activity.findViewById(R.id.Preview_Layout_InfoLabel).setVisibility(View.VISIBLE);
    }

    /**
     * Passes reset true, so save and cancel stay disabled and the loop button stays hidden until
     * the new render is done.
     */
    static void applyFilter(PreviewActivity activity) {
        activity.applyColorFilter(true);
    }

    // Moves the generated animation from the work folder to the output folder
    static void moveToOutput(PreviewActivity activity) {
        // Nothing happens when no work file exists; the output name is "FD" plus a timestamp in
        // yyyyMMdd_HHmmss form plus ".gif", so it changes once per second.
        String tempPath = AppPaths.workDir + activity.fileName;
        File file = new File(tempPath);
        if (file.exists()) {
            String outputDir = AppPaths.outputDir;
            String outputName = "FD" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".gif";
            String outputPath = outputDir + outputName;
            file.renameTo(new File(outputPath));
        }
    }

    static boolean setReady() {
        sReady = true;
        return true;
    }

    static boolean clearGalleryLocked(PreviewActivity activity) {
        activity.galleryLocked = false;
        return false;
    }

    static boolean setApplyDone(PreviewActivity activity) {
        activity.applyDone = true;
        return true;
    }

    static boolean setAlreadyLoaded(PreviewActivity activity) {
        activity.alreadyLoaded = true;
        return true;
    }

    /**
     * Reads the intent, wires all widgets, and sets defaults before the first layout; the render
     * itself waits for onGlobalLayout, which needs the player's laid-out position.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);

        selectionXs = new ArrayList();        
        selectionYs = new ArrayList();
        context = this;
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {        
            frameCount = extras.getInt("FrameCount", 0);
            frameWidth = extras.getInt("FrameWidth", 0);
            frameHeight = extras.getInt("FrameHeight", 0);
            // Missing delays default to 1000 / 15, which integer division makes 66 ms, about 15
            // frames per second.
            frameDelay = extras.getInt("FrameDelay", 1000 / 15);
            refFrameIndex = extras.getInt("RefFrameIndex", 0);

            selectionCount = extras.getInt("SelectionAreasCount", 0);
            // Area i stores its points under "SelectionPointsX_i" and "SelectionPointsY_i"; with
            // no extras selectionCount stays 0 and both lists stay empty.
            for (int i = 0; i < selectionCount; i++) {
            	short[] xA = extras.getShortArray("SelectionPointsX_" + i);
            	short[] yA = extras.getShortArray("SelectionPointsY_" + i);
            	selectionXs.add(xA);
            	selectionYs.add(yA);
            }
            fullFrame = extras.getInt("FullFrame", 0) == 1;
            showHelp = extras.getBoolean("ShowHelp", false);
            // getExtras returns a copy, so only removeExtra on the intent itself keeps a recreated
            // activity from showing help again; helpShown keeps the original request.
            extras.putBoolean("ShowHelp", false);
            getIntent().removeExtra("ShowHelp");
            helpShown = showHelp;
            extras.clear();
        }

        player = (AnimationPlayer) findViewById(R.id.Preview_AnimationPlayer);
        // onGlobalLayout runs its one-time setup while layoutDone is false.
        player.getViewTreeObserver().addOnGlobalLayoutListener(this);
        player.setListener(this);
        layoutDone = false;
                

        helpButton = (SwitchButton) findViewById(R.id.Help_Button);
        helpButton.setImages(R.drawable.help_btn_up, R.drawable.help_btn_dn);
    	helpButton.setListener(this);
    	
        moreButton = (SwitchButton) findViewById(R.id.Preview_Btn_More);
        moreButton.setImages(R.drawable.more_btn_up, R.drawable.more_btn_dn);
        moreButton.setListener(this);
        findViewById(R.id.Preview_More_Layout_Main).setVisibility(View.INVISIBLE);
        
        inappButton = (SwitchButton) findViewById(R.id.Preview_Btn_Inapp);
        inappButton.setImages(R.drawable.cart_btn_up, R.drawable.cart_btn_dn);
        inappButton.setListener(this);  

        settingsButton = (PushButton) findViewById(R.id.Preview_Btn_FilterSettings); 
        settingsButton.setImages(R.drawable.settings_btn_up, R.drawable.settings_btn_dn, R.drawable.settings_btn_gray);
        settingsButton.setListener(this);
        settingsButton.setEnabled(false);

        loopButton = (TriToggleButton) findViewById(R.id.Preview_YoYoButton);
        loopButton.setImageResource(R.drawable.fwd_btn_dn);
        loopButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loopButton.reset();
        loopButton.setOnClickListener(loopClickListener);
       
        saveButton = (PushButton) findViewById(R.id.Preview_Save_Button);
        saveButton.setImages(R.drawable.save_btn_up, R.drawable.save_btn_dn, R.drawable.save_btn_gray);
        saveButton.setListener(this);
        saveButton.setEnabled(false);

        cancelButton = (PushButton) findViewById(R.id.Preview_Cancel_Button);
        cancelButton.setImages(R.drawable.cancel_btn_up, R.drawable.cancel_btn_dn);
        cancelButton.setListener(this);
        cancelButton.setEnabled(false);


        findViewById(R.id.Preview_AnimationPlayer).setOnTouchListener(this);
        findViewById(R.id.Preview_Lbl_FilterType).setOnTouchListener(this);
        
        filterGallery = (FilterGallery) findViewById(R.id.Album_Gallery);
        galleryAdapter = new PreviewGalleryAdapter(this, this);
        filterGallery.setAdapter(galleryAdapter);
        filterGallery.setOnItemClickListener(this);
        filterGallery.setListener(this);
        // Gallery index 2 is filter id 0 in filterIdsByGallery and gallery position 3; since
        // updateGallerySelection compares against galleryIndex, this call swaps icons only if that
        // index differs.
        galleryIndex = 2;
        updateGallerySelection(filterToGalleryIndex(galleryIndex));
        currentFilter = 0;
        loopMode = LoopConstants.DEFAULT;
        loadFilterSettings();
        locked = true;
        // Filter ids 0..7 start unlocked and 8..16 locked; loadPurchases runs after this loop so
        // purchased items can override it.
        for(int i = 0; i < 17; i++) {
        	if(i >= 8)
        		filterUnlocked[i] = false;
        	else
        		filterUnlocked[i] = true;
        }

        loadPurchases();
        hideInfoLabels();
        tipHelper = new HelpOverlay();
        tipHelper.setListener(this);
        lock = new Object();
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if ((dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) && (dm.widthPixels >= 600)) {
        	isTablet = true;
        }
        else {
        	isTablet = false;
        }
        
        wheelPanel = findViewById(R.id.Wheels_Layout_Panel);
        wheelPanel.setVisibility(View.GONE);
        
        PushButton showWheelsButton = (PushButton)findViewById(R.id.Wheels_Btn_ShowWheels);
        showWheelsButton.setImages(R.drawable.filters_btn_up, R.drawable.filters_btn_dn);
        showWheelsButton.setListener(this);
        
        ((ImageButton)findViewById(R.id.Wheels_Btn_HideWheels)).setOnClickListener(this);
        
        regularWheel = (WheelView)findViewById(R.id.Wheel_RegularFilter);
        regularWheel.a();

        regularWheel.setViewAdapter(new RegularFilterWheelAdapter(this, this));
        // indexOf on the boxed array finds id 0 at position 2, the "Normal" entry.
        int selection = Arrays.asList(regularFilterIds).indexOf(0);
        regularWheel.setCurrentItem(selection);
        regularWheel.addScrollingListener(this);

        // wire up premium filters wheel
        premiumWheel = (WheelView)findViewById(R.id.Wheel_PremiumFilter);
        premiumWheel.a();

        premiumWheel.setViewAdapter(new PremiumFilterWheelAdapter(this, PreviewActivity.this));
        // Id 0 sits at position 3 here, the "---" entry that means no premium filter.
        selection = Arrays.asList(premiumFilterIds).indexOf(0);
        premiumWheel.setCurrentItem(selection);
        premiumWheel.addScrollingListener(this);

        // wire up mode wheel
        modeWheel = (WheelView)findViewById(R.id.Wheel_FilterMode);
        modeWheel.a();

        modeWheel.setViewAdapter(new FilterModeWheelAdapter(this, this));
        // Mode 2 is the default for both low and high modes set below.
        selection = Arrays.asList(modeIds).indexOf(2);
        modeWheel.setCurrentItem(selection);
        modeWheel.addScrollingListener(this);
        
        // The atomic flags and selections are created after the wheels get their listeners; they
        // are read only in the scroll callbacks and tasks that come after onCreate.
        inputBlocked = new AtomicBoolean(false);
        applyRunning = new AtomicBoolean(false);
        applyPending = new AtomicBoolean(false);
        filterChanged = false;
        wheelChanged = new AtomicBoolean(false);

        selectedFilter = new AtomicInteger(0);
        savedFilter = new AtomicInteger(0);
        initialFilter = 0;
        
        selectedPremium = new AtomicInteger(0);
        savedPremium = new AtomicInteger(0);
        initialPremium = 0;
        
        selectedModeLow = new AtomicInteger(2);
        savedModeLow = new AtomicInteger(2);
        selectedModeHigh = new AtomicInteger(2);
        savedModeHigh = new AtomicInteger(2);
        initialModeHigh = 2;
        
    }

	/**
	 * Writes a breadcrumb to the crash log each time the activity becomes visible.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        Crashlytics.log("preview activity started");
	}

	@Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
        	player.onActivityPause();
        }
	}

	/**
	 * The player resumes only after the first layout and while not paused; on the first resume
	 * layoutDone is still false, so playback starts from the render started in onGlobalLayout
	 * instead.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        if ((player != null) && (!paused) && (layoutDone)) {
        	player.onActivityResume();
        }
        
        Log.i("Preview", "***** onResume *****");
        // Crash reporting is set up here when no earlier screen has done it.
        if (!Fabric.isInitialized()) {
        	Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        }
	}

	@Override
    protected void onStop() {
        super.onStop();
	}

	/**
	 * Stops the player thread before releasing anything, then removes the layout listener with the
	 * call the platform offers: removeOnGlobalLayoutListener exists only from API 16.
	 */
	@Override
    protected void onDestroy() {
        if (player != null) {
            player.stopThread();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                player.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            else {
                player.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
		if (helpButton != null) {
			helpButton.release();
			helpButton = null;
		}
		if (cancelButton != null) {
			cancelButton.release();
			cancelButton = null;
		}
		if (saveButton != null) {
			saveButton.release();
			saveButton = null;
		}
		if (inappButton != null) {
			inappButton.release();
			inappButton = null;
		}
		if (settingsButton != null) {
			settingsButton.release();
			settingsButton = null;
		}
        if (selectionXs != null) {
            // Removes entries from the end, using the count that onCreate used to fill the lists.
            for (int i = selectionCount-1; i >= 0; i--) {
    	        selectionXs.remove(i);
            }
            selectionXs.trimToSize();
            selectionXs = null;
        }
        if (selectionYs != null) {
            for (int i = selectionCount-1; i >= 0; i--) {
    	        selectionYs.remove(i);
            }
            selectionYs.trimToSize();
            selectionYs = null;
        }
        toast = null;
        
        // The player is released last, after its thread was stopped at the top of this method.
        if (player != null) {
        	player.release();
        	player = null;
        }
        
        super.onDestroy();
    }
   			
    /**
     * Reads up to 1024 characters from the private file "Purchased" and splits them on ';'. Item
     * 01 clears locked; item 02 unlocks filter ids 8 to 16, sets allUnlocked and also clears
     * locked. A missing file or a read error returns early and leaves the defaults set in
     * onCreate.
     */
    private void loadPurchases() {
	    FileInputStream file;
	    
		try {
			file = openFileInput("Purchased");
		}
		catch(FileNotFoundException e) {
			return;
		}
		Reader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(file, "UTF-8"));
		}
		catch (UnsupportedEncodingException e1) {
			try {
				file.close();
			}
			catch (IOException e) {	}
			return;
		}
		char[] buffer = new char[1024];
		try {
			reader.read(buffer);
			file.close(); 
		} catch (IOException e) {
			return;
		}
		String sBuffer = new String(buffer);
		String[] split = sBuffer.split("[;]");
		for(int i = 0; i < split.length; i++) {
			if(split[i].equalsIgnoreCase("fotodanz_item_01"))
				locked = false;
			else if(split[i].equalsIgnoreCase("fotodanz_item_02")) {
				
				filterUnlocked[8] = true;
				filterUnlocked[11] = true;
				filterUnlocked[10] = true;
				filterUnlocked[9] = true;
				filterUnlocked[12] = true;
				filterUnlocked[13] = true;
				filterUnlocked[14] = true;
				filterUnlocked[15] = true;
				filterUnlocked[16] = true;
				allUnlocked = true;
				locked = false;
			}
		}
		
	}
        
    /**
     * Id 0 is fixed at effect 0 and mode 0; ids 1..16 load their effect (default 0) and mode
     * (default 2). HDR, id 12, is then read again with default mode 1, so a fresh install gives
     * HDR mode 1 and every other filter mode 2.
     */
    private void loadFilterSettings() {
    	effectValues[0] = 0;
    	modeValues[0] = 0;
    	SharedPreferences prefs = getSharedPreferences("FilterPrefs", MODE_PRIVATE); 
    	for(int i = 1; i < 17; i++) {
    		effectValues[i] = prefs.getInt(filterNames[i] + " effect", 0);
    		modeValues[i] = prefs.getInt(filterNames[i] + " mode", 2);
    	}
    	effectValues[12] = prefs.getInt(filterNames[12] + " effect", 0);
    	modeValues[12] = prefs.getInt(filterNames[12] + " mode", 1);

    	return;
    }
    
    /**
     * Only premium ids (8 and above) have settings; the dialog starts from the stored effect and
     * mode, OK is handled by FilterDialogClickListener, and Cancel just closes it.
     */
    final void showFilterSettings() {
    	if(currentFilter >= 8) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);

    		builder.setPositiveButton("Ok", new FilterDialogClickListener(PreviewActivity.this));
    		builder.setNegativeButton("Cancel", null);
    		builder.setTitle(filterNames[currentFilter] + " settings");
        	builder.setIcon(android.R.drawable.ic_menu_preferences);
        	AlertDialog dialog = builder.create();
    		filterOptions = new FilterOptionsView(PreviewActivity.this, null);
    		dialog.setView(filterOptions);
			filterOptions.setEffectIndex(effectValues[currentFilter]);
    		filterOptions.setModeIndex(modeValues[currentFilter]);

    		dialog.show();
    	}
    	
    }

	/**
	 * Set for the duration of a wheel scroll, see onScrollingStarted and onScrollingFinished.
	 */
	private AtomicBoolean inputBlocked;
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so keys such as Back do nothing while a wheel is
		// scrolling.
		boolean ret = inputBlocked.get();
		if (!ret) {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = inputBlocked.get();
		if (!ret) {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

    /**
     * With the wheel panel open, Back cancels the wheel render and closes the panel without
     * leaving; otherwise it deletes the work file and returns RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
    	
    	if(wheelPanel.getVisibility() == View.VISIBLE) {
    		new CancelRenderTask(PreviewActivity.this).execute();
    		wheelPanel.setVisibility(View.GONE);	
    	}
    	else {
    		backPressed = true;
	    	File file = new File(AppPaths.workDir + fileName);
	    	if (file.exists() && file.isFile()) {
	    		file.delete();
	    	}
	        setResult(RESULT_CANCELED);
	    	super.onBackPressed();
    	}
    	
    }

	/**
	 * Tapping the preview or caption while the wheel panel is open closes it: any selection that
	 * differs from its initial value regenerates the whole animation, otherwise the existing work
	 * file is played again. Returning false leaves the touch to the view, so the player's own tap
	 * handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId())
		{
			case R.id.Preview_AnimationPlayer:
			case R.id.Preview_Lbl_FilterType:
				if(wheelPanel.getVisibility() != View.GONE) {
					boolean change = (initialFilter != selectedFilter.get()) || (initialPremium != selectedPremium.get()) ||
									 (initialModeLow != selectedModeLow.get()) || (initialModeHigh != selectedModeHigh.get()); 
					if (change) {
						new AnimationGenerateTask(this).execute();
					}
					else {
						player.load(AppPaths.workDir + fileName);
					}
					wheelPanel.setVisibility(View.GONE);
				}
				break;
		}
		
		return false;
	}
	
	/**
	 * Save first disables itself. A premium selection that is still locked opens purchasing with
	 * request code 4 and stops the player; selectedPremium is 0 when no premium filter is chosen,
	 * and id 0 is always unlocked. The default loop mode saves the rendered file directly; other
	 * modes go through saveImage and render again.
	 */
	@Override
    public void onBtnClick(View v) {
		switch(v.getId()) {
			case R.id.Preview_Save_Button:
    			v.setEnabled(false);
    			saving = true;
    			if(!filterUnlocked[selectedPremium.get()]) {
	            	purchaseStarted = true;
	    			Intent intent = new Intent(PreviewActivity.this, PurchaseActivity.class);
	            	startActivityForResult(intent, 4);
	            	player.stopPlayback();
	            	player.stopThread();
	            	break;
    			}

    			if (loopMode == LoopConstants.DEFAULT) {
                	new SaveAnimationTask(PreviewActivity.this).execute();
    			}
    			else {
                	saveImage();
    			}
				break;
				
    		// Cancel discards the work file and finishes with result code 2, which differs from
    		// the RESULT_CANCELED that Back returns.
    		case R.id.Preview_Cancel_Button:
    	    	File file = new File(AppPaths.workDir + fileName);
    	    	if (file.exists() && file.isFile()) {
    	    		file.delete();
    	    	}
                setResult(2);
    			finish();
    			break;
    			
			// Opening the wheel panel starts a PreviewBitmapTask right away.
			case R.id.Wheels_Btn_ShowWheels:
				wheelPanel.setVisibility(View.VISIBLE);
	    		new PreviewBitmapTask(this).execute();
				break;


    		case R.id.Preview_Btn_FilterSettings:
    			showFilterSettings();
    			break;

		}
	}
	
    /**
     * saving is cleared first and set again only when a save started from the save button may go
     * on. If the purchase came from Save and succeeded, saving becomes true only when the chosen
     * filter is now unlocked. If purchasing from the cart cleared locked, the animation is
     * rendered again; otherwise the existing work file is reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	saving = false;

    	if (requestCode == 4) { // purchasing request code
    		saveButton.setEnabled(true);

    		boolean wasLocked = locked;
    		loadPurchases();

            if (resultCode == Activity.RESULT_OK) {
            	if (purchaseStarted) {
	    			// rendered anew under the new lock state, and saved if the filter is unlocked now
	    			saving = filterUnlocked[selectedPremium.get()];
	    			saveImage();
            	}
            }
            else if (wasLocked && !locked) {
            	saveImage(); // an earlier purchase lifted the lock: rendered anew without the mark
            }
            else {
            	player.load(AppPaths.workDir + fileName);
            }
            
            // The cart toggle is switched off only when the purchase was started from the cart
            // button.
            if (!purchaseStarted) {
            	inappButton.setOn(false);
            }
    	}
    }
    
    /**
     * The More panel shows a toast for the current loop mode; the toast is created in
     * onGlobalLayout, so this path expects the first layout to have run.
     */
    @Override
    public void onToggleOn(View button) {
		switch(button.getId()) {
		case R.id.Help_Button:
			tipHelper.show(this, R.string.help_preview, 0);
			break;
		case R.id.Preview_Btn_More:
			findViewById(R.id.Preview_More_Layout_Main).setVisibility(View.VISIBLE);
			if (!paused) {
				switch(loopMode) {
				case LoopConstants.FORWARD:
					loopButton.setImageResource(R.drawable.fwd_btn_dn);
					toast.setText("Forward Looping is ON");
					break;
				case LoopConstants.YOYO:
					loopButton.setImageResource(R.drawable.yo_btn_dn);
					toast.setText("YO-YO Looping is ON");
					break;
				case LoopConstants.REVERSE:
					loopButton.setImageResource(R.drawable.rev_btn_dn);
					toast.setText("Reverse Looping is ON");
					break;
				default:
					break;
				}
				toast.show();
			}
			break;
			
		case R.id.Preview_Btn_Inapp:
			
    		// purchaseStarted false marks this as a cart purchase, which onActivityResult handles
    		// differently from one started by Save.
    		startActivityForResult(new Intent(this, PurchaseActivity.class), 4);
    		purchaseStarted = false;
			break;
    	}
    }
    
    /**
     * Only the More toggle has an off action; the help toggle is turned off through hideHelp and
     * onHelpClosed.
     */
    @Override
    public void onToggleOff(View button) {
		switch(button.getId()) {
		case R.id.Preview_Btn_More:
			findViewById(R.id.Preview_More_Layout_Main).setVisibility(View.INVISIBLE);
			break;
		}
    }
    
    private boolean layoutDone;
    
	private boolean backPressed;
	
	boolean applyDone = false;
	
	boolean alreadyLoaded = false;

	private boolean showHelp = false;

	boolean helpShown = false;

	boolean pendingRedraw = false;
	
    /**
     * Runs on every layout pass; both blocks are guarded so their work happens only once.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        if (toastOffset == 0) { // create the toast once, placed at the top of the preview
        	// Offset is the player's top plus its container's top plus 20 dp, so the toast sits
        	// just inside the top of the preview.
        	toastOffset = player.getTop() + findViewById(R.id.Preview_ImageView_Layout).getTop() + DisplayUtils.dpToPx(20, this);
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, toastOffset);
        }
        // ImageManager fills display properties whose entries 2 and 3 are width and height; the
        // buffer needs width times height ARGB ints, for example 480 x 320 gives 153600. The
        // reference frame is shown at once while the first render runs.
        if (!layoutDone) {
        	layoutDone = true;

        	int[] displayProps = new int[4];
        	ImageManager.getDisplayProperties(displayProps);
    		int displayWidth = displayProps[2];
    		int displayHeight = displayProps[3];
    		
    		int[] displayBuffer = new int[displayWidth * displayHeight];
        	ImageManager.getDisplayBuffer(refFrameIndex, displayBuffer);
        	
    		Bitmap bitmap = Bitmap.createBitmap(displayBuffer, displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        	player.setBitmap(bitmap);

        	new AnimationGenerateTask(this).execute();
        	// Help requested by the intent is shown only once, after the first layout, with its
        	// toggle turned on to match.
        	if (showHelp) {
        		showHelp = false;
        		helpButton.setOn(true);
        		tipHelper.show(this, R.string.help_preview, 0);
        	}
        }
        
        
    }

    final void hideInfoLabels() {
    	findViewById(R.id.Preview_Layout_InfoLabel).setVisibility(View.GONE);
    	findViewById(R.id.Preview_Lbl_FilterType).setVisibility(View.GONE);

    }

    // the animation is rendered: labels hidden, gallery free again
    final void finishGeneration() {
    	hideInfoLabels();
    	clearGalleryLocked(this);
    }

    /**
     * Does the same as hideInfoLabels; the gallery lock stays as it is, unlike finishGeneration.
     */
    final void hideProgressDialog() {
    	hideInfoLabels();
    }

    // shows the info label, with the filter type caption when a filter is previewed
    final void setPreviewAsFilter(boolean filter) {
    	// A filter preview shows the caption, so the flag is passed inverted into showInfoLabel's
    	// hide argument.
    	showInfoLabel(this, !filter);
    }

    /**
     * Sets applyDone through the static setter.
     */
    final void setFilterSplash() {
    	setApplyDone(this);
    }

    /**
     * Sets alreadyLoaded through the static setter.
     */
    final void setRegularFilterSplash() {
    	setAlreadyLoaded(this);
    }

    // both prompts have been shown: no more prompts
    static void resetApplyState() {
    	// Static, like sReady, so the state outlives this instance.
    	setReady();
    }

    /**
     * Hides the tip overlay and syncs the help toggle and helpShown with it.
     */
    final void hideHelp() {
    	tipHelper.hide();
    	helpButton.setOn(false);
    	helpShown = false;
    }

    // the new animation file is in forward order: the player plays it in the mode the button shows
    final void resetPlayer() {
    	player.setLoopMode(loopMode);
    }
    
    /**
     * Gallery positions 0 and 7 are labels, so positions 1..6 become indexes 0..5 and positions 8
     * and up lose two, for example 8 gives 6.
     */
    private static int galleryToFilterIndex(int position) {
        return (position < 7) ? (position - 1) : (position - 2);
    }

    /**
     * Inverse of galleryToFilterIndex: indexes 0..5 gain one and indexes 6 and up gain two, so 6
     * gives position 8, the first premium entry.
     */
    static int filterToGalleryIndex(int index) {
        return (index < 6) ? (index + 1) : (index + 2);
    }
    
    /**
     * Takes a gallery position, switches the old entry to its up icon when it is visible, the new
     * entry to its down icon, and stores the new index. Views are fetched relative to the first
     * visible position, and nothing changes when the index is the same.
     */
    void updateGallerySelection(int newPosition) {
    	int newGalleryIndex = galleryToFilterIndex(newPosition);
    	int oldGalleryPosition = filterToGalleryIndex(galleryIndex);
    	
        if (galleryIndex != newGalleryIndex) {
            int first = filterGallery.getFirstVisiblePosition();
            int last = filterGallery.getLastVisiblePosition();

            if (oldGalleryPosition >= first && oldGalleryPosition <= last) {
            	ImageView oldView = (ImageView) filterGallery.getItemAtPosition(oldGalleryPosition - first);
                oldView.setImageResource(upIcons[oldGalleryPosition]);
            }
            ImageView newView = (ImageView)filterGallery.getItemAtPosition(newPosition - first);
            newView.setImageResource(downIcons[newPosition]);
            galleryIndex = newGalleryIndex;
        }
    }
    
    boolean paused;
    int galleryIndex;
    int currentFilter;
    boolean[] filterUnlocked = new boolean[17];
	private boolean allUnlocked = false;
	boolean locked;
	boolean galleryLocked = false;
	int[] effectValues = new int[17];
	int[] modeValues = new int[17];

    /**
     * Maps the gallery index to a filter id and writes the selection the render reads. A premium
     * id (8 and up) becomes selectedPremium, its stored effect becomes selectedFilter and its
     * stored mode becomes selectedModeHigh; a regular id goes to selectedFilter with
     * selectedPremium 0. For example gallery index 6 gives id 8 and loads effectValues[8].
     */
    private void applyColorFilter(boolean reset) {
    	player.stopPlayback();
        currentFilter = filterIdsByGallery[galleryIndex];
        selectedPremium.set(currentFilter >= 8 ? currentFilter : 0); // the render reads the selection
        selectedFilter.set(currentFilter >= 8 ? effectValues[currentFilter] : currentFilter); // a premium filter's effect is a regular filter id
        if (currentFilter >= 8) selectedModeHigh.set(modeValues[currentFilter]);
        // Regular entries (indexes below 6) disable the settings button; this method does not
        // enable it for premium entries.
        if (galleryIndex < 6) {
        	settingsButton.setEnabled(false);
        }
        
        if (reset) { // filter was changed
        	saveButton.setEnabled(false);
        	cancelButton.setEnabled(false);
        	loopButton.setVisibility(View.INVISIBLE);
        }
        
        try { // beside the serial executor, where it waits for the render task that it starts
        	// A task start failure is logged and the current state is left as it is.
        	new PreviewLoadTask(PreviewActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception e){
        	Log.e("ApplyColorFilter task", e.getMessage());
        }
    }
    
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
    	// A new filter renders with reset; tapping the current filter while paused renders it
    	// again without disabling save and cancel.
    	if(!galleryLocked && position != 0 && position != 7) { // 0 and 7 are the labels, no filters
    		if(position < 7)
    			settingsButton.setEnabled(false);
    		if (galleryIndex != galleryToFilterIndex(position)) { // filter is changed
	            updateGallerySelection(position); // visually select new selected filter
	            applyColorFilter(true);
	
	    	} 
    		else if(paused) {
	            applyColorFilter(false);
	
	    	}
    	}

    }

    /**
     * Runs when a render is playing; on API levels above Froyo the player is given its current
     * bitmap again, then the gallery scrolls to and highlights the current filter.
     */
    @Override
    public final void onPlayerReady() {
    	paused = false; // the player plays again, also after the wheels closed without a new render
    	
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
    		Bitmap bitmap = player.getCurrentBitmap();
    		player.setBitmap(bitmap);
    	}
    	filterGallery.setSelection(filterToGalleryIndex(galleryIndex), true);
    	updateGallerySelection(filterToGalleryIndex(galleryIndex));
    }
    
    /**
     * While playing, a tap on the player acts like a tap on the loop button, which steps the loop
     * mode.
     */
    @Override
	public final void onPlayerTapped() {
    	if (!paused) { 
    		loopButton.performClick();
    	}
	}
    
    @Override
	public final void onPlayerLongPressed() {
	}

    /**
     * Stops playback, then renders again through the same AnimationGenerateTask used for the first
     * preview.
     */
    private void saveImage() {
        player.stopPlayback();
    	new AnimationGenerateTask(this).execute();
    }
    
    @Override
    public final void onHelpClosed() {
    	helpButton.setOn(false);
    }
	
    /**
     * Indexed by gallery index (label positions removed): entries 0..5 are regular ids and 6
     * onward premium ids, for example index 12 gives id 16.
     */
    private final Integer[] filterIdsByGallery = {4,1,0,3,2,7,8,9,10,11,12,13,16,14,15}; 
    
    /**
     * Indexed by gallery position including the labels at 0 and 7, as used in
     * updateGallerySelection; downIcons follows the same order.
     */
    final Integer[] upIcons = {
	    	R.drawable.filter_label_standard,
	    	R.drawable.filter_sepia_up,
	    	R.drawable.filter_bw_up,
	    	R.drawable.filter_normal_up,
	    	R.drawable.filter_cool_up,
	    	R.drawable.filter_warm_up,
	    	R.drawable.filter_warm_up,
	    	R.drawable.filter_label_premium,
	    	R.drawable.filter_soft_up,
	    	R.drawable.filter_focus_up,
	    	R.drawable.filter_vignette_up,
	    	R.drawable.filter_sobel_up,
	    	R.drawable.filter_hdr_up,
    };

    final Integer[] downIcons = {
	    	R.drawable.filter_label_standard,
	    	R.drawable.filter_sepia_dn, 
	    	R.drawable.filter_bw_dn, 
	    	R.drawable.filter_normal_dn, 
	    	R.drawable.filter_cool_dn,
	    	R.drawable.filter_warm_dn,
	    	R.drawable.filter_warm_dn,
	    	R.drawable.filter_label_premium,
	    	R.drawable.filter_soft_dn,
	    	R.drawable.filter_focus_dn,
	    	R.drawable.filter_vignette_dn,
	    	R.drawable.filter_sobel_dn,
	    	R.drawable.filter_hdr_dn,
    };

	/**
	 * The hide button does the same as Back with the panel open: the wheel render is cancelled and
	 * the panel closed.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Wheels_Btn_HideWheels) {
			new CancelRenderTask(this).execute();
			wheelPanel.setVisibility(View.GONE);
		}
	}
	
    /**
     * Restores every selected and saved value to its initial value, drops any pending render and
     * moves the wheels back. The mode wheel shows the low mode when initialPremium is 0 and the
     * high mode otherwise, as in onScrollingFinished.
     */
    final void resetWheels() {
    	selectedFilter.set(initialFilter);
    	savedFilter.set(initialFilter);
    	selectedPremium.set(initialPremium);
    	savedPremium.set(initialPremium);    	
    	selectedModeLow.set(initialModeLow);
    	savedModeLow.set(initialModeLow);
    	selectedModeHigh.set(initialModeHigh);
    	savedModeHigh.set(initialModeHigh);    	
    	filterChanged = false;
    	applyPending.set(false);

    	int selection = Arrays.asList(regularFilterIds).indexOf(initialFilter);
    	regularWheel.setCurrentItem(selection);
        selection = Arrays.asList(premiumFilterIds).indexOf(initialPremium);
        premiumWheel.setCurrentItem(selection);
        // the mode wheel sets the low mode while no premium filter is chosen
        selection = Arrays.asList(modeIds).indexOf(initialPremium == 0 ? initialModeLow : initialModeHigh);
        modeWheel.setCurrentItem(selection);
    }

    /*
     * Blocks key input until the wheel selection is handled
     */
	@Override
	public final void onScrollingStarted(WheelView wheel) {
		inputBlocked.set(true);
	}

	/*
     * Handles a new wheel selection
     */
	@Override
	public final void onScrollingFinished(WheelView wheel) {
		// The -1 defaults make an unknown wheel id compare equal below, so it never touches the
		// null accessedSelection.
		int newSelectionModified = -1;
		int newSelection = -1;
		int newFilter = - 1;
		AtomicInteger accessedSelection = null;
		switch(wheel.getId()) {
		case R.id.Wheel_RegularFilter:
			newFilter = regularFilterIds[wheel.getCurrentItem()];
		    selectedFilter.set(newFilter);
		    newSelection = savedFilter.get();
		    newSelectionModified = newFilter;
		    accessedSelection = savedFilter;
		    filterChanged = (initialFilter != newFilter);
		    break;
		// After a premium change the mode wheel is handled again, so its value moves into the low
		// or high slot that matches the new premium choice. If that inner call starts a render,
		// applyRunning is already set when this case is compared, so the premium change only
		// raises applyPending.
		case R.id.Wheel_PremiumFilter:
			newFilter = premiumFilterIds[wheel.getCurrentItem()];
		    selectedPremium.set(newFilter);
		    newSelection = savedPremium.get();
		    newSelectionModified = newFilter;
		    accessedSelection = savedPremium;
		    filterChanged = (initialPremium != newFilter);
		    onScrollingFinished(modeWheel);
		    break;		    
		case R.id.Wheel_FilterMode:
		    newFilter = modeIds[wheel.getCurrentItem()];
		    if (selectedPremium.get() == 0) { // regular
			    selectedModeLow.set(newFilter);
			    newSelection = savedModeLow.get();
			    newSelectionModified = newFilter;
			    accessedSelection = savedModeLow;
			    filterChanged = (initialModeLow != newFilter);
		    }
		    else { // premium filter
			    selectedModeHigh.set(newFilter);
			    newSelection = savedModeHigh.get();
			    newSelectionModified = newFilter;
			    accessedSelection = savedModeHigh;
			    filterChanged = (initialModeHigh != newFilter);
		    }
		    break;		    
		}
		// A render starts only when the new value differs from its saved value and none is
		// running. Example: the regular wheel moved to position 0 gives id 4; savedFilter 0
		// differs, so savedFilter becomes 4 and a PreviewBitmapTask starts. An equal value clears
		// any pending render.
		if (newSelectionModified != newSelection) {
			if (applyRunning.get()) {
				applyPending.set(true);
			}
			else {
				applyRunning.set(true);
				accessedSelection.set(newSelectionModified);
				new PreviewBitmapTask(this).execute();
			}
		}
		else {
			applyPending.set(false);
		}
		// Key input is unblocked only after the selection is handled, ending the block set in
		// onScrollingStarted.
		inputBlocked.set(false);
	}

}
