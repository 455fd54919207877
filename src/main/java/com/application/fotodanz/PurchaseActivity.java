package com.application.fotodanz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.application.billing.IabHelper;
import com.application.billing.OnConsumeFinishedListener;
import com.application.billing.OnIabSetupFinishedListener;
import com.application.billing.OnInventoryListener;
import com.application.billing.OnPurchaseFinishedListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Timer;

public class PurchaseActivity extends Activity implements View.OnClickListener {
	
	// Debug tag, for logging
    private static final String TAG = "PurchaseActivity";
		
	static final SkuItem SKU_ITEMS[] = {
		new SkuItem("fotodanz_item_01", "Removal of watermark", "", ""), 
		new SkuItem("fotodanz_item_02", "Premium filters plus Removal of watermark", "", ""), 
	};

    // The helper object
    IabHelper billingHelper;

	// request code to be used for the purchase flow in Google Play
    private int purchaseRequestCode;
	
	// flag to let finish know if we are awaiting response from
	// the purchase activity
	boolean awaitingResult = false;
	boolean dialogPending = false;
	/**
	 * resultState is 0 initially, 2 while a purchase runs (set by startTimeout), 3 when done and
	 * -1 after a failure. Only 3 makes finish report RESULT_OK.
	 */
	int resultState = 0;
	
	// The item the user has select to buy
	String selectedSku;
	ArrayList purchasedItems;
    private ProgressDialog progressDialog;
	
	// items list
	ListView itemList;
	
	// buttons
	Button buyButton;
    private Timer timeoutTimer;
    
	private final SecureRandom random = new SecureRandom();
    private Handler handler = null;

    // Listener that's called when the billing setup is finished
    OnIabSetupFinishedListener setupListener = new PurchaseSetupListener(this);

    // Listener that's called when we finish querying the items we own
    OnInventoryListener inventoryListener = new InitialInventoryListener(this);

    // Callback for when a purchase is finished
    OnPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);

    // Callback for when a consumption is finished
    OnConsumeFinishedListener consumeListener = new PurchaseHelperListener(this);

    final Handler messageHandler = new PurchaseMessageHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.purchase);
        
        // get the button and disable it
        buyButton = (Button)findViewById(R.id.Button_Buy);
        buyButton.setOnClickListener(this);
        buyButton.setEnabled(false);

        ArrayList additionalSkuList = new ArrayList();
		for(int i=0; i<SKU_ITEMS.length; i++) {
			final SkuItem item = SKU_ITEMS[i];
			additionalSkuList.add(item.sku);
		}
        itemList = (ListView)findViewById(R.id.sku_items);
        itemList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        final PurchaseItemAdapter adapter = new PurchaseItemAdapter(this, this, SKU_ITEMS);
        itemList.setAdapter(adapter);
       	itemList.setEnabled(false);

        // prepare the rest
        handler = new Handler();
        progressDialog = new ProgressDialog(this);
        purchasedItems = new ArrayList();

        // Create the helper, passing it our context and the public key to verify signatures with
        billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // The billing setup must not crash the activity.
        Log.d(TAG, "Starting setup.");
        try {
        	billingHelper.startSetup(setupListener);
        } catch(IllegalStateException e) {
        	Log.e(TAG, e.getMessage());
        	// A failed setup is recorded as -1 so finish reports RESULT_CANCELED.
        	resultState = -1;
        }
    }
     
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
	protected void onPause() {
	    super.onPause();
	}

	// finish() hands the result over to the caller, so it is set here rather than in onPause
	@Override
	public void finish() {
	    // Return the result if not waiting
	    if(!awaitingResult) {
		    final Intent intent = getIntent();
		    int resultCode = RESULT_CANCELED;
		    if(resultState != -1) {
		    	if(resultState == 3) {
		    		resultCode = RESULT_OK;
		    	}
		    }
	    	setResult(resultCode, intent);
	    }
	    super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		if(billingHelper != null) {
	        billingHelper.dispose();
		}
		billingHelper = null;
	}

	@Override
	public void onClick(View view) {
		// check if any button pressed
		switch(view.getId()) {
		case R.id.Button_Buy:
			// get a new request code
			purchaseRequestCode = random.nextInt(Integer.MAX_VALUE);
			// start timer for the purchase attempt to not more than 2min
			startTimeout(2);
			try {
				// Set before launching, so the pause caused by the purchase screen does not set a
				// result; reverted if the launch throws.
				awaitingResult = true;
		        billingHelper.launchPurchaseFlow(this, selectedSku, purchaseRequestCode, purchaseListener);
			} catch (Exception e) {
	        	Log.e(TAG, e.getMessage());
	        	resultState = -1;
	        	awaitingResult = false;
			}
			break;
		default:
			break;
		}
	}

	// Enables or disables the "please wait" screen.
    final void showWaitDialog(boolean show) {
    	// No-op while progressDialog is null; the dialog cannot be cancelled by the user.
    	if(progressDialog != null) {
    		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
    		progressDialog.setMessage("Please wait");
    		if(show) {
    			progressDialog.show();
    		} else {
    			progressDialog.dismiss();
    		}
    	}
    }

    // Arms the timeout for the inventory query
    final void queryInventory() {
    	startTimeout(0);
    }

    // The alert's OK button needs no further action
    final void onAlertConfirmed() {
    }

    // Ends a step that got no answer in time
    final void onTimeout() {
    	showWaitDialog(false);
    	awaitingResult = false;
    	if(resultState == 2) {
    		resultState = -1;
    	}
    	showError("Timeout");
    }

    // Shows an error message, asynchronously
    final void showError(String message) {
    	Log.e(TAG, "**** TrivialDrive Error: " + message);
    	// Posted to the handler created in onCreate, so the alert is built on the UI thread
    	// whichever thread reports the error.
    	handler.post(new PurchaseErrorRunnable(this, message));
    }

    // Shows an alert dialog
    final void showAlert(String message) {
    	dialogPending = false;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(message);
    	builder.setNeutralButton("Ok", new PurchaseDialogClickListener(this));
        Log.d(TAG, "Showing alert dialog: " + message);
    	AlertDialog dialog = builder.create();
    	dialog.show();
    }

    // Enables the items list and refreshes its content
    final void enableItemList() {
    	itemList.setEnabled(true);
    	((BaseAdapter) itemList.getAdapter()).notifyDataSetChanged();
    	itemList.invalidate();
    }

    // Hides the "please wait" screen and marks a running purchase as done
    final void onPurchaseStepFinished() {
    	showWaitDialog(false);
    	switch(resultState) {
    	case 2:
    		resultState = 3;
    		break;
    	default:
    		break;
    	}
    }
    
	/**
	 * Passes the activity result to the billing helper first; results the
	 * helper does not handle go to the superclass implementation.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		awaitingResult = false;
        try {
    		Log.d(TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
    		// Pass on the activity result to the helper for handling
    		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
    			// not handled, so handle it ourselves (here's where you'd
    			// perform any handling of activity results not related to in-app
    			// billing...
    			super.onActivityResult(requestCode, resultCode, data);
    		} else {
    			Log.d(TAG, "onActivityResult handled by IABUtil.");
    		}
        	// Any result that reaches here without an exception marks the purchase done, whether
        	// or not the helper handled it.
        	resultState = 3;
        } catch(Exception e) {
        	Log.e(TAG, e.getMessage());
        	resultState = -1;
        }
	}
	
	private void startTimeout(int state) {
		// State 2 marks a running purchase; the timeout fires after 2 * 60 * 1000 = 120000 ms.
		resultState = state;
		timeoutTimer = new Timer();
		// timeout after 2 minutes
		timeoutTimer.schedule(new PurchaseTimeoutTask(this), 2 * 60 * 1000);
	}
		
	/**
	 * Timer.cancel discards the pending timeout; calling it again has no further effect.
	 */
	public final void cancelTimeout() {
		if(timeoutTimer != null) {
			timeoutTimer.cancel();
		}
	}
	
	/**
	 * Writes each item followed by ";", e.g. [fotodanz_item_01, fotodanz_item_02] gives
	 * "fotodanz_item_01;fotodanz_item_02;". An empty list leaves an empty file. Items must be
	 * Strings. Returns 0 on success and -1 if the file cannot be opened or written.
	 */
	int savePurchasedItems(ArrayList items) {
		int result = -1;
		FileOutputStream purchasedFile = null;
		try {
			purchasedFile = getApplication().getBaseContext().openFileOutput("Purchased", Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			purchasedFile = null;
		}
		// check if we opened the file properly
		if(purchasedFile != null) {
			// let's create the SKU list
			StringBuilder buffer = new StringBuilder();
			for(Object obj : items) {
				final String item = (String)obj;
				buffer.append(item);
				buffer.append(";");
			}
			// get the chars from the buffer
			char[] chars = new char[buffer.length()];
			buffer.getChars(0, buffer.length(), chars, 0);
			// write the stuff
			OutputStreamWriter writer = new OutputStreamWriter(purchasedFile);
			try {
				writer.write(chars, 0, chars.length);
				writer.flush();
				purchasedFile.close();
				result = 0;
			} catch (IOException e) {
				result = -1;
			}
		}
		
		return result;
	}

}
