/*
 * Keeps one shared holder of bound-service connections, so screens can bind local services by an
 * integer code and later fetch the live service object. Each ServiceConnection field is an
 * anonymous callback that casts the received binder to LocalBinder and stores the service it
 * returns in a matching field. For every service that bindService can bind, the callback also sets
 * a connected flag and tells the registered listener that service's code. bindService and
 * unbindService turn a code into an Intent and a connection, getServiceConnection hands out
 * connections by code, and the getters read the stored references, which stay null until the
 * system delivers onServiceConnected. The same integer names a service everywhere: 17 selects
 * StoresService when binding and is also the value passed to the listener when that service
 * connects or disconnects.
 */
package com.ce.android.base.app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.ce.android.base.app.beacon.BeaconDetectorService;
import com.ce.sdk.services.appcompatibility.AppCompatibilityService;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterService;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.MessageService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.offers.DistributedOfferRedeemService;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.GetExpiredOffersService;
import com.ce.sdk.services.offers.GetNewOffersService;
import com.ce.sdk.services.offers.GetSavedOffersService;
import com.ce.sdk.services.order.CopyOrderService;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.stores.StoresService;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.services.survey.SubmitSurveyAnswersService;
import com.ce.sdk.util.LocalBinder;

/**
 * Instances come from getInstance, which keeps one in a static field. The class declares no
 * constructor, so Java's default public constructor can also be called, and each object made that
 * way has its own connection objects and service fields.
 */
public class ServiceConnectionsHolder {

    private final String TAG = ServiceConnectionsHolder.class.getSimpleName();

    /**
     * Holds the shared holder. getInstance fills it on first use and flushServiceConnections sets
     * it back to null, so the next getInstance builds a new holder whose connection objects and
     * service fields all start from their initial values.
     */
    private volatile static ServiceConnectionsHolder instance = null;

    //Services Objects
    private MessageService messageService = null;
    /**
     * The fields from messageService down to gcmDeviceUnregisterService have no connected flag,
     * and their connections never notify the listener, so a null reference is the only sign that
     * such a service is not currently connected.
     */
    private PointService pointService = null;
    private RetrieveGIFImageService retrieveGIFImageService = null;
    private GetNewOffersService newOfferService = null;
    private GetSavedOffersService savedOfferService;
    private GetExpiredOffersService expiredOfferService;
    private GCMDeviceRegisterService gcmDeviceRegisterService = null;
    private GCMDeviceUnregisterService gcmDeviceUnregisterService = null;
    /**
     * From here on, each service field is paired with a boolean that its connection sets true in
     * onServiceConnected and false in onServiceDisconnected. bindService reads that boolean to
     * skip a bind when the service has already connected.
     */
    private StoresService storesService = null;
    private boolean storesServiceConnected = false;
    private DistributedMessageService distributedMessageService = null;
    private boolean distributedMessageServiceConnected = false;
    private DistributedOfferService distributedOfferService = null;
    private boolean distributedOfferServiceConnected = false;
    private DistributedOfferRedeemService distributedOfferRedeemService = null;
    private boolean distributedOfferRedeemServiceConnected = false;
    private ActivityBasedContentService activityBasedContentService = null;
    private boolean activityBasedContentServiceConnected = false;
    private AppContentService appContentService = null;
    private boolean appContentServiceConnected = false;
    private CopyOrderService copyOrderService = null;
    private boolean copyOrderServiceConnected = false;
    private GetSurveyQuestionService getSurveyQuestionService = null;
    private boolean getSurveyQuestionServiceConnected = false;
    private BeaconDetectorService beaconDetectorService = null;
    private boolean beaconDetectorServiceConnected = false;
    private SubmitSurveyAnswersService submitSurveyAnswersService = null;
    private boolean submitSurveyServiceConnected = false;
    private AppCompatibilityService appCompatibilityService = null;
    private boolean appCompatibilityServiceConnected = false;
    private AuthenticationService authenticationService = null;
    private boolean authenticationServiceConnected = false;


    //Services Connection Objects
    public ServiceConnection messageServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messageService = null;
            Log.d(TAG, "MESSAGE SERVICE DISCONNECTED");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "MESSAGE SERVICE CONNECTED");
            // The cast throws ClassCastException if the bound service hands back any binder type
            // other than LocalBinder. getService() is then cast to the concrete service class, so
            // getMessageService returns a typed object rather than a plain IBinder.
            LocalBinder binder = (LocalBinder) service;
            messageService = (MessageService) binder.getService();
        }
    };

    /**
     * Like the message connection, this one is public, so callers can pass it straight to
     * Context.bindService. It is also what getServiceConnection returns for code 2.
     */
    public ServiceConnection pointServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            pointService = null;
            Log.d(TAG, "POINTS SERVICE DISCONNECTED");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "POINTS SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            pointService = (PointService) binder.getService();
        }
    };

    /**
     * Public, and returned by getServiceConnection for code 3. It keeps no flag, so
     * getRetrieveGIFImageService returning null is the only way to tell that this service is not
     * connected.
     */
    public ServiceConnection retrieveGIFImageServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            retrieveGIFImageService = null;
            Log.d(TAG, "RETRIEVE GIF IMAGE SERVICE DISCONNECTED");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "RETRIEVE GIF IMAGE SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            retrieveGIFImageService = (RetrieveGIFImageService) binder.getService();
        }
    };

    /**
     * This connection and the four after it are private, so outside code can reach them only
     * through getServiceConnection, using codes 4, 5, 6, 11 and 12. bindService has no case for
     * any of these codes.
     */
    private ServiceConnection getNewOffersServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "NEW OFFERS SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) iBinder;
            newOfferService = (GetNewOffersService) binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            newOfferService = null;
            Log.d(TAG, "NEW OFFERS SERVICE DISCONNECTED");
        }
    };

    /**
     * This callback stores the service before writing its log line, so savedOfferService is
     * already set by the time the message appears.
     */
    private ServiceConnection getSavedOffersServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            LocalBinder binder = (LocalBinder) iBinder;
            savedOfferService = (GetSavedOffersService) binder.getService();
            Log.d(TAG, "SAVED OFFERS SERVICE CONNECTED");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            savedOfferService = null;
            Log.d(TAG, "SAVED OFFERS SERVICE DISCONNECTED");
        }
    };

    private ServiceConnection getExpiredOffersServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "EXPIRED OFFERS SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) iBinder;
            expiredOfferService = (GetExpiredOffersService) binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            expiredOfferService = null;
            Log.d(TAG, "EXPIRED OFFERS SERVICE DISCONNECTED");
        }
    };

    /**
     * Register and unregister are separate services with separate connections. Binding one leaves
     * the other's field null until it is bound on its own.
     */
    private ServiceConnection gcmDeviceRegisterServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "GCM DEVICE REGISTER SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) iBinder;
            gcmDeviceRegisterService = (GCMDeviceRegisterService) binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            gcmDeviceRegisterService = null;
            Log.d(TAG, "GCM DEVICE REGISTER SERVICE DISCONNECTED");
        }
    };

    /**
     * Returned by getServiceConnection for code 12, the only route to it from outside this class.
     */
    private ServiceConnection gcmDeviceUnregisterServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "GCM DEVICE UNREGISTER SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) iBinder;
            gcmDeviceUnregisterService = (GCMDeviceUnregisterService) binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            gcmDeviceUnregisterService = null;
            Log.d(TAG, "GCM DEVICE UNREGISTER SERVICE DISCONNECTED");
        }
    };

    //Listener for the service connections
    private ServiceConnectionsHolderListener serviceConnectionsHolderListener = null;

    /**
     * Each callback carries the integer code of the service whose state changed, the same code
     * passed to bindService, so a single listener can tell services apart. The calls come from
     * inside the ServiceConnection callbacks, which Android delivers on the app's main thread, and
     * only the connections that keep a connected flag make them.
     */
    public interface ServiceConnectionsHolderListener {
        void onServiceConnected(int constantForService);
        void onServiceDisconnected(int constantForService);
    }


    /**
     * Creates the holder on the first call and returns that same object on later calls, until
     * flushServiceConnections clears the static field.
     */
    public static ServiceConnectionsHolder getInstance() {

        if(instance == null)
            instance = new ServiceConnectionsHolder();

        return instance;
    }


    /**
     * This getter and the others below return whatever the matching connection last stored. That
     * value is null before the first onServiceConnected and null again after
     * onServiceDisconnected.
     */
    public GCMDeviceUnregisterService getGcmDeviceUnregisterService() {
        return gcmDeviceUnregisterService;
    }

    public GCMDeviceRegisterService getGcmDeviceRegisterService() {
        return gcmDeviceRegisterService;
    }

    public MessageService getMessageService() {
        return messageService;
    }

    public PointService getPointService() {
        return pointService;
    }

    public RetrieveGIFImageService getRetrieveGIFImageService() {
        return retrieveGIFImageService;
    }

    public GetNewOffersService getNewOfferService() {
        return newOfferService;
    }

    public GetSavedOffersService getSavedOfferService() {
        return savedOfferService;
    }

    public GetExpiredOffersService getExpiredOfferService() {
        return expiredOfferService;
    }

    /**
     * Maps a code to one of the stored connections for codes 1 to 6, 11, 12, 19 and 22. Any other
     * code returns null, including codes that bindService accepts, such as 17. Codes 19 and 22
     * return the same objects that bindService uses, so a caller who binds with them directly
     * still updates the connected flags and notifies the listener.
     */
    public ServiceConnection getServiceConnection(int ServiceConnectionType){

        ServiceConnection selectedServiceConnection = null;

        // The switch has no default branch, so an unmatched code leaves selectedServiceConnection
        // at its initial null. Callers must check for null before using the result.
        switch(ServiceConnectionType){

            case 1 :    selectedServiceConnection = messageServiceConnection;
                        break;

            case 2 :    selectedServiceConnection = pointServiceConnection;
                        break;

            case 3 :    selectedServiceConnection = retrieveGIFImageServiceConnection;
                        break;

            case 4 :    selectedServiceConnection = getNewOffersServiceConnection;
                        break;

            case 5 :    selectedServiceConnection = getSavedOffersServiceConnection;
                        break;

            case 6 :    selectedServiceConnection = getExpiredOffersServiceConnection;
                        break;

            case 11 :   selectedServiceConnection = gcmDeviceRegisterServiceConnection;
                        break;

            case 12 :   selectedServiceConnection = gcmDeviceUnregisterServiceConnection;
                        break;

            case 19 :   selectedServiceConnection = getSurveyQuestionServiceConnection;
                        break;
            case 22 :   selectedServiceConnection = getBeaconDetectorServiceConnection;
                        break;
        }

        return selectedServiceConnection;
    }

    /**
     * Clears only the message connection and the static instance. The next getInstance call builds
     * a new holder, while code that still holds this object keeps its other connections.
     * Connections that are already bound keep receiving callbacks from the system and write into
     * this object, not into the new one.
     */
    public void flushServiceConnections(){

        messageServiceConnection = null;
        instance = null;

    }

    /**
     * Only one listener is held, so setting a new one replaces the old one, and passing null stops
     * all connect and disconnect notifications.
     */
    public void setServiceConnectionsHolderListener(ServiceConnectionsHolderListener serviceConnectionsHolderListener) {
        this.serviceConnectionsHolderListener = serviceConnectionsHolderListener;
    }

    // Lets a screen that sets its own listener give the previous one back when it closes.
    public ServiceConnectionsHolderListener getServiceConnectionsHolderListener() {
        return serviceConnectionsHolderListener;
    }

    /**
     * Builds the Intent, picks the connection for the code, and then binds once at the end of the
     * method. For every code except 7, it first reads the service's connected flag and returns
     * without binding when the flag is true. That flag turns true only inside onServiceConnected,
     * so it reflects a connection the system has already delivered, not a bind request still
     * pending. For example, calling bindService(ctx, 8) a second time after the first connection
     * has arrived only logs "already connected".
     */
    public void bindService(Context context, int serviceType){

        Intent activeServiceIntent = null;
        ServiceConnection activeServiceConnection = null;

        switch (serviceType){

            // Code 7 has no flag check, so every call issues a new bind request with the same
            // appContentServiceConnection object.
            case 7 :    activeServiceIntent = new Intent(context, AppContentService.class);
                        activeServiceConnection = appContentServiceConnection;
                        break;

            // The early return skips the shared bindService call at the end of the method. No
            // Intent is built and the context is not touched.
            case 8 :    if (!distributedMessageServiceConnected) {
                            activeServiceIntent = new Intent(context, DistributedMessageService.class);
                            activeServiceConnection = distributedMessageServiceConnection;
                        } else {
                            Log.v(TAG, "Distributed message service already connected.");
                            return;
                        }
                        break;

            case 10 :   if (!distributedOfferServiceConnected) {
                            activeServiceIntent = new Intent(context, DistributedOfferService.class);
                            activeServiceConnection = distributedOfferServiceConnection;
                        } else {
                            Log.v(TAG, "Distributed offer service already connected.");
                            return;
                        }
                        break;

            case 15 :   if (!distributedOfferRedeemServiceConnected) {
                            activeServiceIntent = new Intent(context, DistributedOfferRedeemService.class);
                            activeServiceConnection = distributedOfferRedeemServiceConnection;
                        } else {
                            Log.v(TAG, "Distributed offer redeem service already connected.");
                            return;
                        }
                        break;

            case 17 :   if (!storesServiceConnected) {
                            activeServiceIntent = new Intent(context, StoresService.class);
                            activeServiceConnection = storesServiceConnection;
                        } else {
                            Log.v(TAG, "Stores service already connected.");
                            return;
                        }
                        break;

            case 14 :   if (!appCompatibilityServiceConnected) {
                            activeServiceIntent = new Intent(context, AppCompatibilityService.class);
                            activeServiceConnection = appCompatibilityServiceConnection;
                        } else {
                            Log.v(TAG, "App Compatibility service already connected.");
                            return;
                        }
                        break;

            case 9 :    if (!activityBasedContentServiceConnected) {
                            activeServiceIntent = new Intent(context, ActivityBasedContentService.class);
                            activeServiceConnection = activityBasedContentServiceConnection;
                        } else {
                            Log.v(TAG, "Activity based content service already connected.");
                            return;
                        }
                        break;

            case 16 :   if (!authenticationServiceConnected) {
                            activeServiceIntent = new Intent(context, AuthenticationService.class);
                            activeServiceConnection = authenticationServiceConnection;
                        } else {
                            Log.v(TAG, "Authentication service already connected.");
                            return;
                        }
                        break;

            case 21 :   if (!copyOrderServiceConnected) {
                            activeServiceIntent = new Intent(context, CopyOrderService.class);
                            activeServiceConnection = copyOrderServiceConnection;
                        } else {
                            Log.v(TAG, "copy order service already connected.");
                            return;
                        }
                        break;

            case 19 :   if (!getSurveyQuestionServiceConnected) {
                            activeServiceIntent = new Intent(context, GetSurveyQuestionService.class);
                            activeServiceConnection = getSurveyQuestionServiceConnection;
                        } else {
                            Log.v(TAG, "survey service already connected.");
                            return;
                        }
                        break;

            // Code 20 uses the same log text as code 19, so that log line alone does not tell the
            // two survey services apart.
            case 20 :   if (!submitSurveyServiceConnected) {
                            activeServiceIntent = new Intent(context, SubmitSurveyAnswersService.class);
                            activeServiceConnection = submitSurveyAnswersServiceConnection;
                        } else {
                            Log.v(TAG, "survey service already connected.");
                            return;
                        }

                        break;

            // Code 22 is also mapped by getServiceConnection, so both paths share
            // getBeaconDetectorServiceConnection and the same beaconDetectorServiceConnected flag.
            case 22 :   if (!beaconDetectorServiceConnected) {
                            activeServiceIntent = new Intent(context, BeaconDetectorService.class);
                            activeServiceConnection = getBeaconDetectorServiceConnection;
                        } else {
                            Log.v(TAG, "beacon detector service already connected.");
                            return;
                        }

                        break;
        }

        // BIND_AUTO_CREATE makes the system create the service if it is not already running. The
        // connection callback arrives later, so the matching getter still returns null right after
        // this call returns.
        context.bindService(activeServiceIntent, activeServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds the connection for a code, using the same numbering as bindService.
     * Context.unbindService throws IllegalArgumentException when the connection is not registered
     * with that context, for example on a second unbind. The catch below logs that exception
     * instead of letting it reach the caller. A code with no case does nothing.
     */
    public void unbindService(Context context, int serviceType){

        try {
            // Covers the same twelve codes as bindService: 7, 8, 9, 10, 14, 15, 16, 17, 19, 20, 21
            // and 22. The codes served only by getServiceConnection have no case here.
            switch(serviceType) {

                case 7 :    context.unbindService(appContentServiceConnection);
                            break;

                case 8 :    context.unbindService(distributedMessageServiceConnection);
                            break;

                case 10 :   context.unbindService(distributedOfferServiceConnection);
                            break;

                case 15 :   context.unbindService(distributedOfferRedeemServiceConnection);
                            break;

                case 17 :   context.unbindService(storesServiceConnection);
                            break;

                case 14 :   context.unbindService(appCompatibilityServiceConnection);
                            break;

                case 9 :    context.unbindService(activityBasedContentServiceConnection);
                            break;

                case 16 :   context.unbindService(authenticationServiceConnection);
                            break;

                case 21 :   context.unbindService(copyOrderServiceConnection);
                            break;

                case 19 :   context.unbindService(getSurveyQuestionServiceConnection);
                            break;

                case 20 :   context.unbindService(submitSurveyAnswersServiceConnection);
                            break;
                case 22 :   context.unbindService(getBeaconDetectorServiceConnection);
                            break;
            }
        }catch(Exception ex){
            // The exception is logged at verbose level and its stack trace printed, then execution
            // continues normally, so the caller cannot tell whether the unbind succeeded.
            Log.v(TAG, "[UnbindService] Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Null until StoresService connects after bindService with code 17, and null again once the
     * system reports that connection lost.
     */
    public StoresService getStoresService(){
        return storesService;
    }

    /**
     * True only between onServiceConnected and onServiceDisconnected of storesServiceConnection.
     * bindService with code 17 returns early while it is true.
     */
    public boolean isStoresServiceConnected(){
        return storesServiceConnected;
    }

    /**
     * The connection for code 17 follows the pattern every flagged connection below uses. On
     * connect it stores the typed service, sets the flag and then notifies the listener. On
     * disconnect it clears both fields before notifying.
     */
    public ServiceConnection storesServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "STORES SERVICE DISCONNECTED");

            // The reference and flag are cleared before the listener runs, so a listener that
            // calls getStoresService or isStoresServiceConnected from inside the callback already
            // sees null and false.
            storesService = null;
            storesServiceConnected = false;

            // The listener field is read when the system delivers the event. Whichever listener is
            // registered at that moment receives code 17, not necessarily the one that was set
            // when bindService was called.
            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(17);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "STORES SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            storesService = (StoresService) binder.getService();
            // The flag is set before the listener is told, so a listener reacting to code 17 finds
            // getStoresService non-null, and a bindService(…, 17) call made from there returns
            // early.
            storesServiceConnected = true;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(17);
        }

    };


    public DistributedMessageService getDistributedMessageService(){
        return distributedMessageService;
    }

    public boolean isDistributedMessageServiceConnected(){
        return distributedMessageServiceConnected;
    }

    /**
     * The connection for code 8 is public, so it is reachable as a field as well as through
     * bindService and unbindService, even though getServiceConnection does not map 8.
     */
    public ServiceConnection distributedMessageServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "DISTRIBUTED MSG SERVICE DISCONNECTED");

            distributedMessageService = null;
            distributedMessageServiceConnected = false;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(8);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "DISTRIBUTED MSG SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            distributedMessageService = (DistributedMessageService) binder.getService();
            distributedMessageServiceConnected = true;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(8);
        }

    };


    public DistributedOfferService getDistributedOfferService(){
        return distributedOfferService;
    }

    public boolean isDistributedOfferServiceConnected(){
        return distributedOfferServiceConnected;
    }

    /**
     * The connection for code 10 follows the same order: store the service, set the flag, then
     * notify with 10. On disconnect it clears both before notifying.
     */
    public ServiceConnection distributedOfferServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "DISTRIBUTED OFFER SERVICE DISCONNECTED");

            distributedOfferService = null;
            distributedOfferServiceConnected = false;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(10);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "DISTRIBUTED OFFER SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            distributedOfferService = (DistributedOfferService) binder.getService();
            distributedOfferServiceConnected = true;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(10);
        }

    };

    public DistributedOfferRedeemService getDistributedOfferRedeemService(){
        return distributedOfferRedeemService;
    }

    public boolean isDistributedOfferRedeemServiceConnected(){
        return distributedOfferRedeemServiceConnected;
    }

    /**
     * Unlike the other connections that bindService uses, this one is private, and
     * getServiceConnection does not map 15. bindService and unbindService with code 15 are the
     * only ways to use it.
     */
    private ServiceConnection distributedOfferRedeemServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "DISTRIBUTED OFFER REDEEM SERVICE DISCONNECTED");

            distributedOfferRedeemService = null;
            distributedOfferRedeemServiceConnected = false;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(15);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "DISTRIBUTED OFFER REDEEM SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            distributedOfferRedeemService = (DistributedOfferRedeemService) binder.getService();
            distributedOfferRedeemServiceConnected = true;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(15);
        }

    };

    public ActivityBasedContentService getActivityBasedContentService(){
        return activityBasedContentService;
    }

    public boolean isActivityBasedContentServiceConnected(){
        return activityBasedContentServiceConnected;
    }

    /**
     * The connection for code 9. Its log lines use the same text as the code 7 connection below,
     * so only the listener code and the getter used tell the two content services apart.
     */
    public ServiceConnection activityBasedContentServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "APP CONTENT SERVICE DISCONNECTED");

            activityBasedContentService = null;
            activityBasedContentServiceConnected = false;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(9);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "APP CONTENT SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            activityBasedContentService = (ActivityBasedContentService) binder.getService();
            activityBasedContentServiceConnected = true;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(9);
        }

    };

    public AppContentService getAppContentService(){
        return appContentService;
    }

    public boolean isAppContentServiceConnected(){
        return appContentServiceConnected;
    }

    /**
     * The connection for code 7. Its flag is set and cleared here like the others, but bindService
     * never reads it, and the getter and isAppContentServiceConnected are the only readers shown.
     */
    public ServiceConnection appContentServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "APP CONTENT SERVICE DISCONNECTED");

            appContentService = null;
            appContentServiceConnected = false;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(7);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "APP CONTENT SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            appContentService = (AppContentService) binder.getService();
            appContentServiceConnected = true;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(7);
        }

    };


    public CopyOrderService getCopyOrderService(){
        return copyOrderService;
    }

    public boolean isCopyOrderServiceConnected(){
        return copyOrderServiceConnected;
    }


    /**
     * The connection for code 21. It notifies the listener with 21 after setting
     * copyOrderServiceConnected, so listeners can fetch the service straight away.
     */
    public ServiceConnection copyOrderServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "COPY ORDER SERVICE DISCONNECTED");

            copyOrderService = null;
            copyOrderServiceConnected = false;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(21);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "COPY ORDER SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            copyOrderService = (CopyOrderService) binder.getService();
            copyOrderServiceConnected = true;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(21);
        }

    };



    /**
     * Returns the stored survey-question service, which is null until code 19 connects.
     */
    public GetSurveyQuestionService getSurveyQuestionService(){
        return getSurveyQuestionService;
    }

    public boolean isGetSurveyQuestionServiceConnected(){
        return getSurveyQuestionServiceConnected;
    }


    /**
     * Reached both through bindService(…, 19) and through getServiceConnection(19). Either way the
     * same field and flag are updated and the listener hears 19.
     */
    public ServiceConnection getSurveyQuestionServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "SURVEY SERVICE DISCONNECTED");

            getSurveyQuestionService = null;
            getSurveyQuestionServiceConnected = false;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(19);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "SURVEY SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            getSurveyQuestionService = (GetSurveyQuestionService) binder.getService();
            getSurveyQuestionServiceConnected = true;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(19);
        }

    };

    /**
     * The connection for code 22. It stores the BeaconDetectorService and the flag that
     * bindService checks before binding 22, and it notifies the listener with 22.
     */
    public ServiceConnection getBeaconDetectorServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "BEACON SERVICE DISCONNECTED");

            beaconDetectorService = null;
            beaconDetectorServiceConnected = false;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(22);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "BEACON SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            beaconDetectorService = (BeaconDetectorService) binder.getService();
            beaconDetectorServiceConnected = true;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(22);
        }

    };

    /**
     * Besides being written by its connection, the submit-survey service and its flag can also be
     * written directly through the setters below.
     */
    public SubmitSurveyAnswersService getSubmitSurveyAnswersService() {
        return submitSurveyAnswersService;
    }

    public void setSubmitSurveyAnswersService(SubmitSurveyAnswersService submitSurveyAnswersService) {
        this.submitSurveyAnswersService = submitSurveyAnswersService;
    }

    public boolean isSubmitSurveyServiceConnected() {
        return submitSurveyServiceConnected;
    }

    /**
     * Setting this to true makes bindService(…, 20) return early without binding. Setting it to
     * false lets the next call bind again, whatever the real connection state is.
     */
    public void setSubmitSurveyServiceConnected(boolean submitSurveyServiceConnected) {
        this.submitSurveyServiceConnected = submitSurveyServiceConnected;
    }

    /**
     * The connection for code 20. Its log text matches the survey-question connection, and it
     * notifies the listener with 20 after setting submitSurveyServiceConnected.
     */
    public ServiceConnection submitSurveyAnswersServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "SURVEY SERVICE DISCONNECTED");

            submitSurveyAnswersService = null;
            submitSurveyServiceConnected = false;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(20);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "SURVEY SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            submitSurveyAnswersService = (SubmitSurveyAnswersService) binder.getService();
            submitSurveyServiceConnected = true;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(20);
        }

    };

    public boolean isAppCompatibilityServiceConnected() {
        return appCompatibilityServiceConnected;
    }

    public AppCompatibilityService getAppCompatibilityService() {
        return appCompatibilityService;
    }

    /**
     * The connection for code 14. The flag is set before the listener hears 14, so
     * isAppCompatibilityServiceConnected is already true inside that callback.
     */
    public ServiceConnection appCompatibilityServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "APP COMPATIBILITY SERVICE DISCONNECTED");

            appCompatibilityService = null;
            appCompatibilityServiceConnected = false;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(14);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "APP COMPATIBILITY SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            appCompatibilityService = (AppCompatibilityService) binder.getService();
            appCompatibilityServiceConnected = true;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(14);
        }

    };

    public boolean isAuthenticationServiceConnected() {
        return authenticationServiceConnected;
    }

    public AuthenticationService getAuthenticationService() {
        return authenticationService;
    }

    /**
     * The connection for code 16. On connect it stores the AuthenticationService and sets the
     * flag, and on disconnect it clears them before notifying the listener with 16.
     */
    public ServiceConnection authenticationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            Log.d(TAG, "AUTHENTICATION SERVICE DISCONNECTED");

            authenticationService = null;
            authenticationServiceConnected = false;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceDisconnected(16);

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "AUTHENTICATION SERVICE CONNECTED");
            LocalBinder binder = (LocalBinder) service;
            authenticationService = (AuthenticationService) binder.getService();
            authenticationServiceConnected = true;

            if(serviceConnectionsHolderListener != null)
                serviceConnectionsHolderListener.onServiceConnected(16);
        }

    };


}
