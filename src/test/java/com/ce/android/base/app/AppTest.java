package com.ce.android.base.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.util.CustomFontAssetsManager;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.database.ErrorMessageDb;

import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the app runs from its manifest's brand application against the API server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContext.class)
public abstract class AppTest {

	@Before
	public void startHost() throws Exception {
		AppHost.server();
		AppHost.install();
		AppHost.settle();
	}

	/**
	 * A test's process ends with it: the singletons that Robolectric does not reset (the support library's
	 * LocalBroadcastManager, the SDK's and the app's) start anew in the next test, as in a new process, so that no
	 * earlier screen's receivers, listeners or session reach it.
	 */
	@After
	public void endProcess() throws Exception {
		drop(LocalBroadcastManager.class, "mInstance");
		SDKContext.getContextInstance().clearAuthenticationSession();
		drop(ServiceConnectionsHolder.class, "instance");
		drop(OrderManager.class, "orderManagerInstance");
		drop(LocationUtil.class, "locationUtilInstance");
		drop(CustomFontAssetsManager.class, "instance");
		drop(DatabaseHelper.class, "dbHelper");
		drop(ErrorMessageDb.class, "errorMessageDb");
	}

	private static void drop(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Signs in on the app's sign-in screen; the screen it opened next is at {@link #next(Activity)}. */
	public static Activity signIn(String email, String password) throws Exception {
		Activity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
		AppHost.settle();
		((EditText) activity.findViewById(R.id.email)).setText(email);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.sign_in_button).performClick();
		AppHost.settle();
		return activity;
	}

	/** Opens, as Android would, the next activity started by name (requests such as permissions pass); null when none. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && intent.getComponent() == null) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		AppHost.settle();
		return activity;
	}

	/** The texts of the shown text views under a view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
