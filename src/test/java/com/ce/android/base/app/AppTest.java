package com.ce.android.base.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import com.ce.android.base.app.activity.SignInActivity;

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

	/** Opens, as Android would, the activity that an activity started last; null when it started none. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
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
