/*
 * Holds app-wide state for the whole process: a static instance and context set in onCreate, brand
 * properties that configure SDKContext and back the brand getters, in-memory store, beacon,
 * message and offer data, and a lazily built cache. onCreate requires brandProperties to be
 * non-null already, because it reads it directly. It binds five service types by number through
 * ServiceConnectionsHolder; releaseServices unbinds them plus three more. Token renewal runs in a
 * loop: processAuthenticationSuccess arms an alarm at 90% of expiry, the alarm broadcast binds
 * AuthenticationService, and the listener either processes the new token, which re-arms the alarm,
 * or clears the session, then unbinds.
 */
package com.ce.android.base.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.ce.android.base.app.beacon.BeaconDetectorService;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.brand.BrandProperties;
import com.ce.android.base.app.util.brand.IBrand;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.cache.SimpleCacheManager;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.oauth.RefreshAuthenticationRequest;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterService;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.util.LocalBinder;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class IncentivioAplication extends MultiDexApplication implements IBrand {

	/**
	 * Null until onCreate runs; it then holds the application context, not this Application
	 * object.
	 */
	private static Context context;
	// Private application wide global instance of IncentivioAplication.
	private static IncentivioAplication instance = null;

	// The selected catalog.
	private String selectedCatalogId;
		
	private boolean loadMessageFragmentAfterSignIn = false;	

	/**
	 * Set through setBrand, or lazily by getBrand; onCreate and every brand getter dereference it
	 * without a null check.
	 */
	private IBrandProperties brandProperties = null;
	/* 21600 sec = 6 hours */
	private static final int CACHE_TIME_TO_LIVE = 21600;
	/* cache size => max 10 items */
	private static final int CACHE_MAX_LENGTH = 10;
	/* house keep the instance of Cache manager */
	private SimpleCacheManager simpleCacheManager = null;

	/**
	 * Null until the first get or set; the getter replaces null with an empty list.
	 */
	private List<DistributedMessageResponse> messageList = null;

	private List<DistributedOfferResponse> offerList = null;

	/**
	 * Created on the first startRefreshAlarm and reused, so stopRefreshAlarm cancels the same
	 * PendingIntent that was scheduled.
	 */
	private AlarmManager alarmManager = null;

	private PendingIntent alarmPendingIntent = null;

	/**
	 * A null value means not authenticated; GCMRegistrationIntentService checks this to decide
	 * whether to register the token with the server now.
	 */
	private AuthenticationResponse authenticationResponse = null;

	private AuthenticationService authenticationService = null;

	private boolean isComingFromStoreDetail=false;

	private BroadcastReceiver mLangReceiver = null;

	/**
	 * Used both in the alarm's broadcast intent and in the receiver's filter, so the two must stay
	 * identical for the refresh to fire.
	 */
	private static final String BROADCAST_ACTION_REFRESH_AUTH_EXPIRED = "com.ce.android.base.app.refresh_token_broadcast";

	/**
	 * Used only for token renewal: refreshAuthBroadcastReceiver binds it, and the listener unbinds
	 * it after success or error.
	 */
	private ServiceConnection authenticationServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			authenticationService = ((LocalBinder<AuthenticationService>) service).getService();
			if (authenticationService != null) {
				// The listener is attached before the refresh request, so the result of that
				// request reaches it.
				authenticationService.setAuthenticationServiceListener(authenticationServiceListener);
				
				// Request a new access token using the stored refresh token
				try{
					// The refresh token comes from the session stored by
					// processAuthenticationSuccess, the same call that armed the alarm leading
					// here.
					RefreshAuthenticationRequest refreshAuthenticationRequest = new RefreshAuthenticationRequest(getIncentivioAplicationInstance().getAuthenticationSession().getRefreshToken());
					authenticationService.refreshAuthenticationToken(refreshAuthenticationRequest);
				}catch (IncentivioException e) {
					e.printStackTrace();
					// A failed request is sent down the normal error path, which clears the
					// session and unbinds this connection.
					authenticationServiceListener.onAuthenticationServiceError(e);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			authenticationService = null;
		}
	};

	/**
	 * Registered each time startRefreshAlarm runs and unregistered in stopRefreshAlarm.
	 */
	private BroadcastReceiver refreshAuthBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v(IncentivioAplication.class.getSimpleName(), "Received Action::" +intent.getAction());
			Intent refreshAuthIntent = new Intent(context, AuthenticationService.class);
			// BIND_AUTO_CREATE starts AuthenticationService if it is not running; the actual
			// refresh begins in onServiceConnected.
			bindService(refreshAuthIntent, authenticationServiceConnection, Context.BIND_AUTO_CREATE);
		}
	};
	
	/* connected to the authentication service */
	private AuthenticationServiceListener authenticationServiceListener = new AuthenticationServiceListener() {
		
		@Override
		public void onAuthenticationServiceSuccess(final AuthenticationResponse authenticationResponse) {
			// Stores the new token and re-arms the alarm with the new expiry, keeping the renewal
			// loop going.
			getIncentivioAplicationInstance().processAuthenticationSuccess(authenticationResponse);	
			try{
				// unbindService throws IllegalArgumentException if the connection is no longer
				// bound, so the failure is only printed.
				unbindService(authenticationServiceConnection);
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		@Override
		public void onAuthenticationServiceError(final IncentivioException error) {
			Log.v(IncentivioAplication.class.getSimpleName(), "Exception Occurred:: " +error.getErrorMessage());
			// Clears the session, cancels the alarm, unregisters the receiver and empties the
			// cache, which ends the renewal loop.
			getIncentivioAplicationInstance().clearAuthenticationSession();
			try{
				unbindService(authenticationServiceConnection);
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	};

	/**
	 * Starts as an empty list; the setter swaps in the caller's list reference.
	 */
	private List<Store> stores = new ArrayList<Store>();
	private HashMap<String,String> beaconList = new HashMap<>();

	public HashMap<String,String> getBeaconList(){
		return beaconList;
	}

	public void setBeaconList(HashMap<String,String> beaconList){
		this.beaconList = beaconList;
	}

	public List<Store> getStores(){
		return stores;
	}

	public void setStores(List<Store> stores){
		this.stores = stores;
	}


	/**
	 * Get the application context.
	 */
	public static Context getContext(){
		return context;
	}
	
	/**
	 * The application has a global instance of itself.
	 * Such that we can access the global instance throughout the components of this application.
	 * @return The global instance.
	 */
	public static IncentivioAplication getIncentivioAplicationInstance(){
		return instance;
	}
	
	/**
	 * Whether to show Message Fragment once user has been authenticated.
	 */
	public boolean isLoadMessageFragmentAfterSignIn(){
		return loadMessageFragmentAfterSignIn;
	}

	public void setLoadMessageFragmentAfterSignIn(boolean needLoadMessageFragmentAfterSignIn){
		this.loadMessageFragmentAfterSignIn = needLoadMessageFragmentAfterSignIn;
		Log.d(IncentivioAplication.class.getSimpleName(), "[setLoadMessageFragmentAfterSignIn] Value changes to:" + loadMessageFragmentAfterSignIn);
	}

	/**
	 * Get the default location.
	 * @return Location
	 */
	public Location getDefaultLocation(){
		// When the brand gives no location, a new Location with an empty provider at latitude 0,
		// longitude 0 is built on each call.
		Location location;
		if( brandProperties.getDefaultLocation() == null ){
			location = new Location("");
			location.setLatitude(0);
			location.setLongitude(0);	
		}else{
			location = brandProperties.getDefaultLocation();
		}
		return location;
	}

	/**
	 * Get the authentication session
	 * @return AuthenticationResponse
	 */
	public AuthenticationResponse getAuthenticationSession(){
		return authenticationResponse;
	}
	
	/**
	 * Set the authentication session
	 */
	public void setAuthenticationSession(AuthenticationResponse authenticationResponse) {
		this.authenticationResponse = authenticationResponse;		
	}
	 
	@Override
	public void onCreate(){
		super.onCreate();
		MultiDex.install(this);
		SDKContext sdkContext  = SDKContext.getContextInstance();
		// brandProperties must already be set here, for example through setBrand, or this line
		// fails.
		sdkContext.setBaseUrl(brandProperties.getBaseURL());
		sdkContext.setClientId(brandProperties.getClientID());
		sdkContext.setClientSecret(brandProperties.getClientSecret());
		sdkContext.setMultiLanguageSupport(brandProperties.isMultiLanguagesSupport());
		// The language is chosen by getLanguageCode, matching the device locale against the
		// brand's supported list.
		sdkContext.setLanguageCode(getLanguageCode());

		// Images are cached on disk only, decoded as RGB_565 at 2 bytes per pixel instead of 4 for
		// ARGB_8888, and a failed load shows the default store image.
		DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.drawable.img_store_default)
				.build();

		//Initialize a default ImageLoader configuration to optimize the size of the cache in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(4)
				.diskCacheExtraOptions(480, 320, null)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.defaultDisplayImageOptions(defaultDisplayImageOptions)
				.build();
		ImageLoader.getInstance().init(config);
		
		context = getApplicationContext();

		// Binds service types 2, 3, 11, 12 and 22; releaseServices unbinds the same keys.
		initializeServiceConnections();

		// getIncentivioAplicationInstance returns null until this assignment, so code run earlier
		// in onCreate cannot rely on it.
		instance = this;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				// The method is looked up by reflection only on API 24 and above; any failure is
				// printed and startup continues.
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		setupLangReceiver();
	}
	
	@Override
	public void onTerminate() {
		releaseServices();
		LocationUtil.resetInstance();
		super.onTerminate();
	}
	
	/**
	 * Getting Cache Manager from Application
	 * @return simpleCacheManager
	 */
	public SimpleCacheManager getSimpleCacheManager() {
		// Built on first use with a 21600-second time to live and at most 10 entries, then reused.
		if (simpleCacheManager == null) {
			simpleCacheManager = new SimpleCacheManager(CACHE_TIME_TO_LIVE, CACHE_MAX_LENGTH);
		}
		return simpleCacheManager;
	}

	/* Getting Message/Offer List from Application */
	public List<DistributedMessageResponse> getMessageList() {
		if(null == messageList){
			messageList = new ArrayList<DistributedMessageResponse>();
		}
		return messageList;
	}

	/**
	 * The empty list created here is replaced at once by the argument, so after the call the field
	 * equals the argument, even when it is null; the getter then recreates an empty list.
	 */
	public void setMessageList(List<DistributedMessageResponse> messageList) {
		if(null == this.messageList){
			this.messageList = new ArrayList<DistributedMessageResponse>();
		}
		this.messageList = messageList;
	}

	public List<DistributedOfferResponse> getOfferList() {

		if(null == offerList){
			offerList = new ArrayList<DistributedOfferResponse>();
		}
		return offerList;
	}

	public void setOfferList(List<DistributedOfferResponse> offerList) {
		if(null == this.offerList){
			this.offerList = new ArrayList<DistributedOfferResponse>();
		}
		this.offerList = offerList;
	}
	
	// Service types are the keys used by ServiceConnectionsHolder.
	public void initializeServiceConnections( ){		
		// The integer is the key ServiceConnectionsHolder uses to hand out the connection object
		// for that service.
		performBind(new Intent(this, PointService.class), 2);
		performBind(new Intent(this,RetrieveGIFImageService.class), 3);
		performBind(new Intent(this,GCMDeviceRegisterService.class), 11);
		performBind(new Intent(this,GCMDeviceUnregisterService.class), 12);
		performBind(new Intent(this,BeaconDetectorService.class),22);
	}
	
		public void performBind(Intent serviceintent, int serviceType){
			// The connection comes from the holder, so performUnbind must look it up with the same
			// key to unbind the same object.
			this.bindService(serviceintent, 
					ServiceConnectionsHolder.getInstance().getServiceConnection(serviceType), BIND_AUTO_CREATE);
		}

		protected void setupLangReceiver() {
			// The receiver is created and registered only once, even if this method runs again.
			if (mLangReceiver == null) {
				mLangReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context pContext, Intent pIntent) {
						SDKContext sdkContext  = SDKContext.getContextInstance();
						// The SDK language is updated before the restart, so the relaunched
						// activity requests content in the new locale.
						sdkContext.setLanguageCode(getLanguageCode());
						doRestart();
					}
				};
				IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
				registerReceiver(mLangReceiver, filter);
			}
		}

		public void doRestart() {
		// Uses the package's launch intent with FLAG_ACTIVITY_CLEAR_TOP to bring the app back to
		// its start screen.
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);

	}
		public void releaseServices(){
		performUnbind(2);
		performUnbind(3);
		performUnbind(11);
		performUnbind(12);
		performUnbind(22);
		// Types 10, 9 and 15 are not bound in initializeServiceConnections; they go through the
		// holder's own unbind by key, to pair with bindService(int).
		unbindService(10);
		unbindService(9);
		unbindService(15);
	}
	
	public void performUnbind(int serviceType){
		this.unbindService(ServiceConnectionsHolder.getInstance().getServiceConnection(serviceType));
	}
	
	/**
	 * Bind service
	 */
	public void bindService(int serviceType) {
		ServiceConnectionsHolder.getInstance().bindService(this,serviceType);
	}
	
	/**
	 * Unbind service
	 */
	public void unbindService(int serviceType) {
		// Passes the static application context rather than this object to the holder.
		ServiceConnectionsHolder.getInstance().unbindService(getContext(),serviceType);
	}

	/**
	 * Do this on Authentication Success 
	 * 1. Set access_token to sdk context 
	 * 2. Set account id to sdk context 
	 * 3. Assign incoming authenticationResponse to application class authenticationResponse
	 * 4. Start Refresh alarm : this alarm will be used to automatically renew the token
	 */
	public void processAuthenticationSuccess(AuthenticationResponse authenticationResponse){
		// The SDK gets the token and account before the session is stored, and the alarm is armed
		// last with the response's expiry.
		SDKContext.getContextInstance().setAccessToken(authenticationResponse.getAccessToken());
		SDKContext.getContextInstance().setAccountID(authenticationResponse.getAccountId());
		setAuthenticationSession(authenticationResponse);		
		startRefreshAlarm(authenticationResponse.getExpiresIn());
	}
	/**
	 * Reset the authentication session
	 */
	public void clearAuthenticationSession(){
		setAuthenticationSession(null);
		SDKContext.getContextInstance().clearAuthenticationSession();
		stopRefreshAlarm();
		getSimpleCacheManager().cleanupCache();
	}
	
	
	private void startRefreshAlarm(final int expiresInSeconds){
		// Holds seconds, 90% of expiry: for example 3600 becomes 3240, scheduled 3,240,000 ms
		// ahead. The later multiplication by 1000 is an int product, so values above 2,147,483
		// seconds wrap.
		int expiresInMillSeconds = (int) (expiresInSeconds * 0.9);
		if(alarmManager == null){
			alarmManager = (AlarmManager) context.getSystemService(IncentivioAplication.ALARM_SERVICE);

		}
		if(alarmPendingIntent == null){
			Intent receiverIntent = new Intent().setAction(BROADCAST_ACTION_REFRESH_AUTH_EXPIRED);
			// Request code 0 and no flags; the lazily created intent is reused on every later
			// call.
			alarmPendingIntent = PendingIntent.getBroadcast(context,0, receiverIntent, 0);	
		}
		// ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device. Setting an alarm
		// with an equal PendingIntent replaces the earlier one, so only one refresh is pending.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() +  (expiresInMillSeconds * 1000), alarmPendingIntent);
		// This runs on every successful authentication, so the receiver is registered again each
		// time.
		registerReceiver(refreshAuthBroadcastReceiver, new IntentFilter(BROADCAST_ACTION_REFRESH_AUTH_EXPIRED));

	}
	
	private void stopRefreshAlarm(){
		// Both objects exist only after a startRefreshAlarm, so clearing before any login skips
		// the cancel.
		if(alarmManager != null && alarmPendingIntent != null){
			alarmManager.cancel(alarmPendingIntent);
		}
		try{
			// Throws if the receiver is not registered, such as on a clear before any login, so
			// the error is only logged.
			unregisterReceiver(refreshAuthBroadcastReceiver);
		}catch (Exception ex) {
			Log.v(IncentivioAplication.class.getSimpleName(), "Exception::unregisterReceiver::refreshAuthBroadcastReceiver" +ex.getMessage());
		}
	}

	//Brand related.

	public String getClientID(){
		return brandProperties.getClientID();
	}

	public String getClientSecret(){
		return brandProperties.getClientSecret();
	}

	public String getBaseURL(){
		return brandProperties.getBaseURL();
	}

	public String getGcmSenderID(){
		return brandProperties.getGcmSenderID();
	}

	public boolean isEnableHomeScreenAnimation(){
		return brandProperties.isHomeScreenAnimationEnabled();
	}
	
	public  String getLanguageCode() {

		// For example, with {"en","es"}: a device language of "es" returns "es" and "fr" returns
		// "en". A list with one entry returns that entry, and an empty array throws.
		String[] supportedLanguages = brandProperties.getLanguageCode();

		if(supportedLanguages.length > 1) {
			String defaultLanguage = Locale.getDefault().getLanguage();
			for (int i = 0; i < supportedLanguages.length; i++) {
				if (defaultLanguage.equalsIgnoreCase(supportedLanguages[i])) {
					return supportedLanguages[i];
				}
			}
			return supportedLanguages[0];
		}
		else{

			return supportedLanguages[0];
		}

	}	
	/**
	 * @return Default the language code configured in the Brand properties
	 */
	public String getDefaultLanguageCode(){
		// Always the first configured code, with no locale matching.
		return brandProperties.getLanguageCode()[0];
	}
	
	public boolean isBlurDetailViewBackground(){
		return brandProperties.isEnableDetailViewBlurBackground();
	}
	
	public boolean isAllowShareOfferOnSocialMedia(){
		return brandProperties.isAllowShareOfferOnSocialMedia();
	}
	
	public List<DrawerMenuItem> getDrawerMenuItems(){
		return brandProperties.getDrawerMenuItems();
	}
	
	public CustomActionBarResource getCustomActionBarResource(){
		return brandProperties.getCustomActionBarResource();
	}
		
	@Override
	public IBrandProperties getBrand() {
		// Falls back to an anonymous BrandProperties with its default values when setBrand has not
		// been called.
		if(brandProperties == null ){
			brandProperties = new BrandProperties(){
			};
		}
		return brandProperties;
	}

	@Override
	public void setBrand( IBrandProperties brandProperties) {
		this.brandProperties = brandProperties;
	}

	public String getSelectedCatalogId() {
		return selectedCatalogId;
	}

	public void setSelectedCatalogId(String selectedCatalogId) {
		this.selectedCatalogId = selectedCatalogId;
	}

	public boolean isComingFromStoreDetail() {
		return isComingFromStoreDetail;
	}

	public void setComingFromStoreDetail(boolean comingFromStoreDetail) {
		isComingFromStoreDetail = comingFromStoreDetail;
	}
	
}
