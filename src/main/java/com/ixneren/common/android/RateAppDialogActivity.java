/*
 * Shows a dialog-style screen that asks the user to rate the app, with a +1 button and rate, later
 * and no buttons. Rate opens the app's store page, No turns further prompts off through
 * RateAppHelper, and Later only closes the screen. A boolean extra switches to a +1-only variant.
 * The +1 button is initialized on each resume with request code 7, and a result for that code
 * closes the screen.
 */
package com.ixneren.common.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.ixneren.ads.lib.res.IdRes;
import com.ixneren.ads.lib.res.LayoutRes;
import com.ixneren.ads.lib.res.StringRes;

public class RateAppDialogActivity extends Activity {
	private PlusOneButton plusOneButton;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutRes.activity_common_code_rate_app_dialog);
		
		plusOneButton = (PlusOneButton) findViewById(IdRes.plus_one_button);
		
		plusOneButton.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener() {
		    @Override
		    public void onPlusOneClick(Intent intent) {
		    	AnalyticsFactory.getAnalytics().trackEvent("rateDialogPlusOne");
		    	try {
		    		// If launching the +1 intent fails, the failure is ignored and the dialog
		    		// stays open.
		    		startActivityForResult(intent, 7);
		    	} catch (Throwable t) {}
		    }
		});
		
		Button noButton = (Button)findViewById(IdRes.noButton);
		noButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RateAppHelper.disableRatePrompt(RateAppDialogActivity.this);
				finish();
			}
		});
		Button laterButton = (Button)findViewById(IdRes.laterButton);
		laterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button rateButton = (Button) findViewById(IdRes.rateButton);
		rateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String manufacturer = AppUtil.getStoreName(RateAppDialogActivity.this);
				
				if (manufacturer.contains("SMSNG")) {

					Intent intent = new Intent();
					intent.setData(Uri.parse("samsungapps://ProductDetail/" + ActivityViews.getPackageName(RateAppDialogActivity.this)));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					
					finish();
					
				} else {
				
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ActivityViews.getPackageName(RateAppDialogActivity.this))));
					finish();
				}
				
			}
		});
		
		
		// When true, only the +1 button and the Later button, relabeled Cancel, remain, and the
		// title and message are replaced.
		boolean isPlusQuery = getIntent().getBooleanExtra("a", false);
		if (isPlusQuery) {
			plusOneButton.setAnnotation(PlusOneButton.ANNOTATION_NONE);
			rateButton.setVisibility(View.GONE);
			noButton.setVisibility(View.GONE);
			
			TextView messageTextView = (TextView)findViewById(IdRes.message_text);
			messageTextView.setText(StringRes.adslib_please_support_our_team);
			
			TextView titleTextView = (TextView)findViewById(IdRes.rate_dialog_title);
			titleTextView.setText(StringRes.adslib_like_this_app);
			
			laterButton.setText(android.R.string.cancel);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Return from +1
	  if (requestCode == 7) {
		  super.onActivityResult(requestCode, resultCode, data);
		  finish();
	  }
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the prompt is recorded whenever the screen becomes visible, even
		// if the user then picks Later.
		RateAppHelper.markRatePrompted(RateAppDialogActivity.this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every resume with the same request code 7 that onActivityResult checks.
		plusOneButton.initialize(ActivityViews.getPlusOneUrl(this), 7);
	}

}
