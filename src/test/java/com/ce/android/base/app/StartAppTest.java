/*
 * Starts the launcher activity, collects the texts of its first screen, draws that screen into a
 * 720 by 1280 bitmap saved as a PNG, and then checks that the sign-in and sign-up labels are shown
 * and that tapping the sign-in button starts the sign-in activity.
 */
package com.ce.android.base.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.activity.StarterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app from its launcher, through the brand application, against the API server.
 * It prints the first screen's texts and writes its picture to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

	@Test
	public void startsOnTheSignInOrSignUpChoice() throws Exception {
		Activity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
		AppHost.settle();
		View root = starter.getWindow().getDecorView();
		List<String> texts = texts(root);
		System.out.println("First screen: " + texts);
		// The 1280 passed here matches the bitmap height below, so the drawn screen fills the
		// picture.
		layOut(starter, 1280);
		Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 has no effect on the written image.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		assertTrue(texts.contains(starter.getString(R.string.starting_page_sign_in_button_text)));
		assertTrue(texts.contains(starter.getString(R.string.starting_page_sign_up_button_text)));
		Button signIn = null;
		// Only touchable views are scanned, and the last Button whose text equals the sign-in
		// label is the one kept.
		for (View v : root.getTouchables()) {
			if (v instanceof Button && ((Button) v).getText().toString()
					.equals(starter.getString(R.string.starting_page_sign_in_button_text))) {
				signIn = (Button) v;
			}
		}
		signIn.performClick();
		// The shadow records activities started from the starter, so the click's Intent can be
		// read back without launching it.
		Intent next = shadowOf(starter).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
	}
}
