package com.ce.android.base.app;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, which Robolectric leaves out: it starts the replacement API server,
 * binds the app's services with their real binders, runs the IntentServices that the app starts
 * and idles the main looper until nothing is pending. It creates none of the app's objects for the app.
 */
public final class AppHost {

	private static final Map<String, Service> services = new HashMap<>();

	private AppHost() {
	}

	/**
	 * Starts the API server at the address brand.baseUrl names, once for the JVM: it is loaded by the system
	 * class loader, so that every Robolectric sandbox talks to the same server and sees the same switches.
	 */
	public static synchronized Class<?> server() throws Exception {
		Class<?> server = ClassLoader.getSystemClassLoader().loadClass("stubs.server.Server");
		if (System.getProperties().get("stubs.server.running") == null) {
			String url = System.getProperty("brand.baseUrl", "http://127.0.0.1:8089");
			System.setProperty("brand.baseUrl", url);
			System.getProperties().put("stubs.server.running", server.getMethod("start", int.class)
					.invoke(null, Integer.parseInt(url.substring(url.lastIndexOf(':') + 1))));
		}
		return server;
	}

	/** Makes the API server's access tokens expire, as time would. */
	public static void expireAccessTokens() throws Exception {
		Object running = System.getProperties().get("stubs.server.running");
		running.getClass().getMethod("expireAccessTokens").invoke(running);
	}

	/** Sets the API server's billing stand-in to answer paid or unpaid. */
	public static void setBillingPaid(boolean paid) throws Exception {
		server().getField("billingPaid").setBoolean(null, paid);
	}

	/** Runs AsyncTasks in order, on the thread that starts them. */
	public static void install() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Creates the service that an intent binds, once per application, and registers its binder for that intent; a
	 * service that the manifest does not declare is not bound, as on a device.
	 */
	static void bind(Intent intent) {
		if (intent.getComponent() == null) {
			return;
		}
		Application app = RuntimeEnvironment.getApplication();
		if (app.getPackageManager().resolveService(intent, 0) == null) {
			shadowOf(app).declareComponentUnbindable(intent.getComponent());
			return;
		}
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
					service(cls).onBind(intent));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Service service(Class<?> cls) {
		Service service = services.get(cls.getName());
		if (service == null || service.getApplication() != RuntimeEnvironment.getApplication()) {
			service = Robolectric.buildService((Class<Service>) cls).create().get();
			services.put(cls.getName(), service);
		}
		return service;
	}

	/** Runs what the app has started and posted until nothing is pending. */
	@SuppressWarnings("unchecked")
	public static void settle() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 500; i++) {
			main.idle();
			Intent intent = app.getNextStartedService();
			if (intent == null) {
				if (main.isIdle()) {
					return;
				}
				continue;
			}
			if (intent.getComponent() == null) {
				continue;
			}
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(cls)) {
				Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().handleIntent();
			} else if (Service.class.isAssignableFrom(cls)) {
				service(cls).onStartCommand(intent, 0, i);
			}
		}
	}
}
