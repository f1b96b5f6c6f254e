/*
 * Tests push registration, push delivery and beacon sightings in the app. PushApp gives the brand
 * a GCM sender id and one beacon region, which the registration and beacon tests need. push starts
 * the GCM listener service with a message and returns the intent its notification opens; tests
 * deliver that intent to MainActivity and check that the inbox fragment is shown. devices reads
 * the API server's device registry by reflection so registering and unregistering can be checked
 * on the server side, and beaconDetector binds to the detector service so a test can call its
 * sighting callback directly.
 */
package com.ce.android.base.app;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.beacon.BeaconDetectorService;
import com.ce.android.base.app.brand.BrandApplication;
import com.ce.android.base.app.fragment.MessagesFragment;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications, device registration and beacons, from the app's start. */
public class PushJobsTest extends AppTest {

	/**
	 * Sender id the brand reports and push puts in each message's from extra; the control-message
	 * test sends a different from.
	 */
	static final String SENDER = "370128840125";
	/**
	 * The one region the brand watches; in the beacon test a sighting here notifies, while one in
	 * a separate new Beacon() adds none.
	 */
	static final Beacon REGION = new Beacon();

	/** A brand with push (a GCM sender id) and beacons in one region. */
	public static class PushApp extends BrandApplication {
		/**
		 * Turns on push with SENDER and beacons with REGION; the singleton list can't be changed,
		 * so it is copied into a new ArrayList on each call.
		 */
		@Override
		protected IBrandProperties createBrand() {
			return new Brand() {
				@Override
				public String getGcmSenderID() {
					return SENDER;
				}

				@Override
				public boolean isBeaconEnabled() {
					return true;
				}

				@Override
				public ArrayList<Beacon> getBeaconRegions() {
					return new ArrayList<>(Collections.singletonList(REGION));
				}
			};
		}
	}

	@Test
	@Config(application = PushApp.class)
	public void signingInRegistersTheDeviceAndSigningOutUnregistersIt() throws Exception {
		String email = freshAccount();
		Activity main = next(signIn(email, "Passw0rd"));
		// The same sender and GCM scope give the token the device was registered under, which keys
		// the server's device map.
		String token = InstanceID.getInstance(main).getToken(SENDER, "GCM", null);
		Object device = devices().get(token);
		// The regex takes the accountId value out of the account JSON, so {"accountId":"A1"} gives
		// A1, and the device record must mention it.
		assertTrue(String.valueOf(device), String.valueOf(device).contains(api(email, "GET", "/useraccounts", null)
				.replaceAll("(?s).*\"accountId\"\\s*:\\s*\"([^\"]+)\".*", "$1")));
		assertTrue(CommonUtils.getBooleanPreference(main, "gcmRegisteredWithServer"));

		// Sign-out asks for confirmation; after OK the device must leave the server's map and the
		// registered flag be cleared.
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_sign_out_text));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button_ok).performClick();
		AppHost.settle();
		assertFalse(devices().containsKey(token));
		assertFalse(CommonUtils.getBooleanPreference(main, "gcmRegisteredWithServer"));
	}

	@Test
	public void devicesWithoutSerialOrMacGetDifferentDeviceIds() {
		Context app = RuntimeEnvironment.getApplication();
		// Only ANDROID_ID changes between the two calls, so the two ids differing shows the id
		// follows it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1e5b7d4a60");
		String first = CommonUtils.getUniqueDeviceID(app);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9d8e7f6a5b4c3d21");
		assertNotEquals(first, CommonUtils.getUniqueDeviceID(app));
	}

	@Test
	public void aPushMessageIsNotifiedAndOpensTheInbox() throws Exception {
		// launch keeps the controller so the same MainActivity can get the notification intent
		// through pause, newIntent and resume, as when a notification is tapped while the app
		// runs.
		ActivityController<?> main = launch(signIn(freshAccount(), "Passw0rd"));
		assertFalse(shownFragment(main.get()) instanceof MessagesFragment);
		Intent tap = push("Lunch is on us today", "MessageID", "M-1");
		main.pause().newIntent(tap).resume();
		AppHost.settle();
		assertTrue(shownFragment(main.get()) instanceof MessagesFragment);
		// The inbox must list a message that a fresh account already has.
		assertTrue(InboxJobsTest.titles(main.get().findViewById(R.id.appContentList)).contains("Welcome to the club!"));
	}

	@Test
	public void aPushMessageTappedWhenSignedOutOpensTheInboxAfterSignIn() throws Exception {
		// The notification is tapped with no one signed in: MainActivity finishes and starts
		// sign-in, and the MainActivity after sign-in must still open the inbox.
		Intent tap = push("Lunch is on us today", "OfferID", "OF-1");
		Activity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		AppHost.settle();
		Activity signIn = next(main);
		assertTrue(main.isFinishing());
		assertTrue(signIn instanceof SignInActivity);
		Activity afterSignIn = next(signIn(freshAccount(), "Passw0rd"));
		assertTrue(String.valueOf(shownFragment(afterSignIn)), shownFragment(afterSignIn) instanceof MessagesFragment);
		assertTrue(InboxJobsTest.titles(afterSignIn.findViewById(R.id.appContentList)).contains("Welcome to the club!"));
	}

	@Test
	public void aControlMessageFromGooglePostsNoNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The from is google.com/iid rather than SENDER and the extra is a CMD, and the service
		// must post no notification for it.
		app.startService(new Intent(app, GCMListenerService.class).putExtra("CMD", "RST_FULL").putExtra("from", "google.com/iid"));
		AppHost.settle();
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	@Config(application = PushApp.class)
	public void bluetoothStartsAndStopsBeaconDetectionAndASightingIsNotifiedOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<?> main = launch(signIn("sam@example.com", "Passw0rd"));
		// Cleared so the next started service is the one the Bluetooth broadcast causes.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		// Idling the main looper delivers the broadcast to its receiver.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).peekNextStartedService();
		assertEquals(BeaconDetectorService.class.getName(), started.getComponent().getClassName());
		AppHost.settle();

		BeaconDetectorService detector = beaconDetector(app);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications already posted are counted so only those from the sightings below are
		// measured.
		int before = shadowOf(notifications).getAllNotifications().size();
		Bundle offer = new Bundle();
		offer.putString("message", "A free cookie is waiting");
		offer.putString("OfferID", "OF-COOKIE");
		// The first sighting notifies; the second repeats the same beacon in the region and the
		// third comes from another region, and the total may rise by one only.
		detector.onBeaconSighted(REGION, "beacon-1", offer);
		// Each call gets its own copy of the extras.
		detector.onBeaconSighted(REGION, "beacon-1", (Bundle) offer.clone());
		detector.onBeaconSighted(new Beacon(), "beacon-2", (Bundle) offer.clone());
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(before + 1, posted.size());
		// The newest notification's tap intent must carry the beacon flag and the offer id.
		Intent tap = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
		assertTrue(tap.getBooleanExtra("is_beacon_notification_data", false));
		assertEquals("OF-COOKIE", tap.getStringExtra("OfferID"));
		main.pause().newIntent(tap).resume();
		AppHost.settle();
		assertTrue(shownFragment(main.get()) instanceof MessagesFragment);
		// Going Home and then resuming must not reopen the inbox, so the beacon intent is acted on
		// only once.
		clickDrawerItem(main.get(), main.get().getString(R.string.navigation_drawer_item_home_text));
		main.pause().resume();
		AppHost.settle();
		assertFalse(shownFragment(main.get()) instanceof MessagesFragment);

		// Bluetooth off must stop the detector service.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BeaconDetectorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** Delivers a push message the way the GCM stand-in takes it; returns the intent its notification opens. */
	static Intent push(String message, String idKey, String id) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The from extra is SENDER, and settle lets the service post its notification before the
		// newest one is read.
		app.startService(new Intent(app, GCMListenerService.class).putExtra("message", message).putExtra(idKey, id)
				.putExtra("from", SENDER));
		AppHost.settle();
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// The newest notification is taken as this message's; its text must match before its tap
		// intent is returned.
		Notification notification = posted.get(posted.size() - 1);
		assertEquals(message, notification.extras.getString(Notification.EXTRA_TEXT));
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	static Fragment shownFragment(Activity main) {
		return main.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The beacon detector the app bound at its start, as a scanner would reach it. */
	static BeaconDetectorService beaconDetector(Application app) throws Exception {
		// A one-slot array holds the service because the anonymous connection can't assign a local
		// variable.
		final BeaconDetectorService[] out = new BeaconDetectorService[1];
		app.bindService(new Intent(app, BeaconDetectorService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The binder is the SDK's LocalBinder, and getService gives the service object
				// itself.
				out[0] = (BeaconDetectorService) ((LocalBinder<?>) service).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// settle lets onServiceConnected run; until then out[0] stays null.
		AppHost.settle();
		return out[0];
	}

	/** The API server's registered devices, by id. */
	static Map<?, ?> devices() throws Exception {
		// The running API server object is found through a system property and its private devices
		// field read by reflection; tests call this again after each change.
		Object server = System.getProperties().get("stubs.server.running");
		Field devices = server.getClass().getDeclaredField("devices");
		devices.setAccessible(true);
		return (Map<?, ?>) devices.get(server);
	}
}
