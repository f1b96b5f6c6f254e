/*
 * Entry screen that branches on the brand's login flow. For HOME_SCREEN_FIRST it may bind
 * RetrieveMessageService to fetch error messages, then starts MainActivity and finishes. Otherwise
 * it hides the action bar and may hand off to SignInActivity when automatic sign-in is saved and
 * not skipped. It then shows the starting page, whose sign-in and sign-up handlers open the
 * matching activity and close this one. onDestroy unbinds the service only when
 * isMessageServiceBound says a bind was made.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.language.RetrieveMessageListener;
import com.ce.sdk.services.language.RetrieveMessageService;
import com.ce.sdk.util.LocalBinder;

public class StarterActivity extends Activity implements RetrieveMessageListener {

	private static final String TAG = StarterActivity.class.getSimpleName();

	private RetrieveMessageService retrieveMessageService;

	/**
	 * Set only when bindService is called, so onDestroy never unbinds a connection that was not
	 * requested.
	 */
	private boolean isMessageServiceBound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() ==
				IBrandProperties.LoginFlow.HOME_SCREEN_FIRST){
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMultiLanguagesSupport()){
	        	Intent retrieveErrorMessageServiceIntent = new Intent(this,RetrieveMessageService.class);
	        	// BIND_AUTO_CREATE starts the service if needed. Connection is reported later
	        	// through the ServiceConnection below, even though finish() is called right after.
	        	bindService(retrieveErrorMessageServiceIntent, 
	        			retrieveErrorMessagesServiceConnection, Context.BIND_AUTO_CREATE);
	        	isMessageServiceBound = true;
	        }
			startHomeScreen();
			finish();
		}else{
			if (getActionBar() != null) {
				getActionBar().hide();
			}
			
			// check if automatic sign-in was asked to be skipped
			Bundle extras = getIntent().getExtras();
			// Auto sign-in is skipped only when the extra exists and is true, as SignInActivity's
			// back handling sends it.
			if(!(extras != null && extras.containsKey("is_auto_sign_in_skip")
					&& extras.getBoolean("is_auto_sign_in_skip"))) {
				// If it signs in, SignInActivity is started and finish is called, but the rest of
				// onCreate still runs.
				tryAutomaticSignIn();
			}
			
			setContentView(R.layout.starting_page);
			CommonUtils.centerActionBarTitle(this, 0);
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(isMessageServiceBound){
			unbindService(retrieveErrorMessagesServiceConnection);
			isMessageServiceBound = false;
		}
	}
	
	public void onSignInClick(View v) {
		Intent i = new Intent(this, SignInActivity.class);
		startActivity(i);
		finish();
	}

	public void onSignUpClick(View v) {
		Intent i = new Intent(this, SignUpActivity.class);
		startActivity(i);
		finish();
	}
	
	private void startHomeScreen() {
		Intent homeIntent = new Intent(StarterActivity.this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of its task and
		// removes activities above it, instead of stacking a second copy.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
				Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeIntent);
	}

	private void tryAutomaticSignIn() {
		// The "automatic_sign_in" flag in the private "myPreference" file defaults to false, so
		// without a saved value the starting page stays.
		SharedPreferences myPreferences = getSharedPreferences("myPreference", Context.MODE_PRIVATE);
		boolean isAutoSignIn = myPreferences.getBoolean("automatic_sign_in", false);
		if(isAutoSignIn) {
			Log.d(TAG, "Automatically signing in");
			Intent i = new Intent(this, SignInActivity.class);
			startActivity(i);
			finish();
		}
		
	}
	/**
	 * Defines callbacks for service error message retrieval 
	 */ 
	private ServiceConnection retrieveErrorMessagesServiceConnection = new ServiceConnection() {

	        @Override
	        public void onServiceConnected(ComponentName className,
	                IBinder service) {
	        	// The binder is a LocalBinder that returns the service. The activity registers as
	        	// listener before requesting messages, so the result reaches
	        	// onMessageRetrieveSuccess or onMessageRetrieveError, which only log.
	        	retrieveMessageService = (RetrieveMessageService) ((LocalBinder)service).getService();
				if (retrieveMessageService != null) {
					retrieveMessageService.setRetrieveMessageListener(StarterActivity.this);
					retrieveMessageService.retrieveErrorMessages();
				}
	        }

	        @Override
	        public void onServiceDisconnected(ComponentName name) {
	        	// Drops the reference when the service connection is lost; the binding itself is
	        	// still released in onDestroy.
	        	retrieveMessageService = null;
	        }
	    };
	@Override
	public void onMessageRetrieveSuccess() {
		Log.d(TAG, "Error message retrieve successful");
		
	}

	@Override
	public void onMessageRetrieveError(IncentivioException e) {
		Log.d(TAG, "Exception occurred :" + e.getMessage());
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity start from this screen, including the MainActivity and sign-in launches,
		// uses the up transition.
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the starting page through finish, which applies the back transition.
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
