/*
 * Robolectric tests of the main screen: drawer and bottom-tab navigation, home, inbox badge,
 * contact, blog, video chapters, the back key and two loyalty variants. TabsApp and ContentApp are
 * picked per test through @Config to switch on the brand features a test needs. TabsApp's loyalty
 * mode is static state shared by every test using that application. The two tests that change it
 * set it before signing in and put it back in a finally block, so the other tab tests see point
 * mode. The opened helper names what a step brought up. It looks in order at the next started
 * activity, then a dialog it closes, then the content fragment, and each call consumes what it
 * finds. serverField reads expected numbers from the API instead of fixing them.
 */
package com.ce.android.base.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.activity.StarterActivity;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.ce.android.base.app.brand.BrandApplication;
import com.ce.android.base.app.model.VideoChapter;
import com.ce.android.base.app.util.brand.IBrandProperties;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs: drawer, bottom tabs, home, inbox badge, contact, blog, videos and loyalty screens. */
public class MainScreenJobsTest extends AppTest {

	/** Bottom tabs, with the loyalty mode a test names, and HockeyApp crash reports. */
	public static class TabsApp extends BrandApplication {
		/**
		 * Read on every getLoyaltyMode call, so a test must set it before the screens it affects
		 * are built.
		 */
		static IBrandProperties.LoyaltyMode loyaltyMode = IBrandProperties.LoyaltyMode.LOYALTY_MODE_POINT;

		@Override
		protected IBrandProperties createBrand() {
			return new Brand() {
				@Override
				public boolean isBottomTabMenuEnabled() {
					return true;
				}

				@Override
				public LoyaltyMode getLoyaltyMode() {
					return loyaltyMode;
				}

				@Override
				public String getYouTubeAPIKey() {
					return "yt-key";
				}

				@Override
				public boolean isHockeyAppCrashReportEnabled() {
					return true;
				}
			};
		}
	}

	/** A drawer with a profile row; a home screen with slideshow, help and the locations link; a blog; video chapters. */
	public static class ContentApp extends BrandApplication {
		@Override
		protected IBrandProperties createBrand() {
			return new Brand() {
				@Override
				public boolean isDrawerProfileEnabled() {
					return true;
				}

				@Override
				public boolean isHomeScreenAnimationEnabled() {
					return true;
				}

				@Override
				public boolean isHelpEnable() {
					return true;
				}

				@Override
				public boolean isHomeScreenViewLocationLinkEnabled() {
					return true;
				}

				@Override
				public Location getDefaultLocation() {
					// Fixed coordinates used as the brand's default location.
					Location location = new Location("");
					location.setLatitude(40.71);
					location.setLongitude(-74.00);
					return location;
				}

				@Override
				public String getBlogURL() {
					return "https://blog.example.com/news";
				}

				@Override
				public List<VideoChapter> getVideoChapters() {
					// A new list on each call, so a caller that changes it does not affect the
					// next call.
					return new ArrayList<>(Arrays.asList(
							new VideoChapter("Our farm", "Where it grows", "A walk", "3:20", R.drawable.img_videochapters,
									"https://www.youtube.com/embed/abc123"),
							new VideoChapter("Our kitchen", "How it is made", "A tour", "2:05", R.drawable.img_videochapters,
									"https://vimeo.com/76979871")));
				}
			};
		}
	}

	@Test
	public void drawerItemsOpenTheirScreens() throws Exception {
		Activity main = next(signIn("jane@example.com", "Passw0rd"));
		ListView drawer = main.findViewById(R.id.left_drawer);
		// The pages resource must list the drawer rows in drawer order; each index is checked
		// against the adapter, clicked and recorded.
		String[] pages = main.getResources().getStringArray(R.array.pages);
		List<String> opened = new ArrayList<>();
		for (int i = 0; i < pages.length; i++) {
			assertEquals(pages[i], drawer.getAdapter().getItem(i));
			drawer.performItemClick(null, i, i);
			AppHost.settle();
			// Because opened consumes the started intent and dismisses any dialog, each iteration
			// records only what its own click opened.
			opened.add(opened(main));
		}
		// Two rows lead to LoyaltyCardFragment, and the sign-out row opens a confirmation dialog
		// rather than a screen.
		assertEquals(Arrays.asList("HomeFragment", "MessagesFragment", "LoyaltyCardFragment", "LoyaltyCardFragment",
				"PointsFragment", "PointScannerFragment", "CheckInFragment", "StoresTabFragment", "SettingsFragment",
				"FeedbackFragment", "ContactUsFragment", "BlogWebViewFragment", "ProductCatalogFragment",
				"OrdersHistoryFragment", "BrandMenuGroupActivity", "VideoChaptersFragment", "SignOutConfirmDialog"), opened);
	}

	@Test
	@Config(application = ContentApp.class)
	public void drawerRowsRecycledOnScrollingShowTheirOwnCaption() throws Exception {
		Activity main = next(signIn("jane@example.com", "Passw0rd"));
		ListView drawer = main.findViewById(R.id.left_drawer);
		for (int i = 0; i < 5; i++) {
			// Five scrolls of 300 pixels move the drawer to its end, recycling rows that left the
			// top.
			drawer.scrollListBy(300);
		}
		AppHost.settle();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < drawer.getChildCount(); i++) {
			shown.addAll(texts(drawer.getChildAt(i)));
		}
		List<String> pages = Arrays.asList(main.getResources().getStringArray(R.array.pages));
		// The visible rows must be the last pages in order, so a recycled row that kept an old
		// caption fails the check.
		assertEquals(pages.subList(pages.size() - drawer.getChildCount(), pages.size()), shown);
	}

	@Test
	@Config(application = HomeScreenFirstApp.class)
	public void guestPickingALockedItemIsAskedToSignIn() throws Exception {
		// StarterActivity is built without signing in, so the user is a guest.
		Activity main = next(buildStarter());
		assertEquals("HomeFragment", opened(main));
		// The first launch asks once; the guest cancels.
		alert(main).findViewById(R.id.custom_dialog_vertical_layout_button_three).performClick();
		AppHost.settle();

		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_locations_text));
		assertEquals("StoresTabFragment", opened(main));
		// Locations opens for a guest without any sign-in alert.
		assertNull(main.getFragmentManager().findFragmentByTag("custom_alert_dialog_tag"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_messages_text));
		Dialog alert = alert(main);
		assertTrue(texts(alert.getWindow().getDecorView()).contains(main.getString(R.string.custom_dialog_alert_request_authentication_message_text)));
		// The locked Messages item leaves Stores in place and shows the sign-in request instead.
		assertEquals("StoresTabFragment", opened(main));
		// The second button of the alert accepts and leads to the sign-in screen.
		alert.findViewById(R.id.custom_dialog_vertical_layout_button_two).performClick();
		AppHost.settle();
		assertEquals("SignInFragment", opened(main));
	}

	@Test
	@Config(application = TabsApp.class)
	public void bottomTabsOpenTheirScreens() throws Exception {
		Activity main = next(signIn("jane@example.com", "Passw0rd"));
		List<String> opened = new ArrayList<>();
		for (int tab : new int[]{R.id.tab_one_layout, R.id.tab_two_layout, R.id.tab_three_layout}) {
			main.findViewById(tab).performClick();
			AppHost.settle();
			// Each tab starts an activity, and opened reads that activity's content fragment.
			opened.add(opened(next(main)));
		}
		assertEquals(Arrays.asList("PointsFragment", "StoresTabFragment", "MessagesFragment"), opened);
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		assertFalse(drawer.isDrawerVisible(Gravity.RIGHT));
		main.findViewById(R.id.tab_menu_layout).performClick();
		// A second of idle time plus drawing a frame let the drawer slide in before its visibility
		// on the right is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawFrame(main);
		assertTrue(drawer.isDrawerVisible(Gravity.RIGHT));
	}

	@Test
	@Config(application = ContentApp.class)
	public void homeShowsSlidesHelpAndTheLocationsLink() throws Exception {
		Activity main = next(signIn("jane@example.com", "Passw0rd"));
		View question = main.findViewById(R.id.img_help_question);
		// The help dialog is already up when home opens, and the question icon stays hidden while
		// it shows.
		DialogFragment help = (DialogFragment) main.getFragmentManager().findFragmentByTag("fragment_edit_name");
		assertEquals(View.GONE, question.getVisibility());
		help.getDialog().findViewById(R.id.help_close_button).performClick();
		AppHost.settle();
		assertEquals(View.VISIBLE, question.getVisibility());
		question.performClick();
		AppHost.settle();
		// The question icon reopens help; it is dismissed so it does not cover later steps.
		assertTrue(((DialogFragment) main.getFragmentManager().findFragmentByTag("fragment_edit_name")).getDialog().isShowing());
		((DialogFragment) main.getFragmentManager().findFragmentByTag("fragment_edit_name")).dismiss();

		assertEquals(R.drawable.sign_in_bg, shadowOf(((ImageView) main.findViewById(R.id.slide_one)).getDrawable()).getCreatedFromResId());
		// Four seconds of main-looper time advance the slideshow so the second slide has its
		// image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(R.drawable.ic_photo2, shadowOf(((ImageView) main.findViewById(R.id.slide_two)).getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.home_fragment_link_to_location).performClick();
		AppHost.settle();
		assertEquals("StoresTabFragment", opened(main));
		List<String> texts = texts(main.findViewById(R.id.content_frame));
		// The store name comes from the locations the server returns, proving the list loaded and
		// not just the tab.
		assertTrue(texts.toString(), texts.contains("Downtown Deli"));
	}

	@Test
	public void inboxBadgeCountsNewItemsAndDropsOneWhenRead() throws Exception {
		Activity main = InboxJobsTest.openInbox(freshAccount());
		assertEquals("5", inboxBadge(main));
		ListView list = main.findViewById(R.id.appContentList);
		// Only the first item of type MESSAGE is tapped; break stops a second one being read.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof MessageArrayAdaptor.AppContentArrayItem
					&& ((MessageArrayAdaptor.AppContentArrayItem) item).itemType == MessageArrayAdaptor.AppContentItemType.MESSAGE) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		AppHost.settle();
		// Consumes the detail activity the tap started, so the badge is read back on the main
		// screen.
		next(main);
		// Reading one message takes the badge from 5 to 4.
		assertEquals("4", inboxBadge(main));
	}

	@Test
	public void contactUsShowsTheBrandsContactDetails() throws Exception {
		Activity main = next(signIn("jane@example.com", "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_contact_us_text));
		List<String> texts = texts(main.findViewById(R.id.content_frame));
		// The content frame must hold exactly these two texts: the contact blurb and the brand's
		// URL.
		assertEquals(Arrays.asList(main.getString(R.string.contact_us_text),
				IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBrandUrl()), texts);
		assertEquals(main.getString(R.string.title_contact), main.getActionBar().getTitle().toString());
	}

	@Test
	@Config(application = ContentApp.class)
	public void blogOpensTheBrandsBlogInAWebView() throws Exception {
		Activity main = next(signIn("jane@example.com", "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_blog_text));
		assertEquals("https://blog.example.com/news",
				shadowOf((WebView) main.findViewById(R.id.fragment_blog_web_view)).getLastLoadedUrl());
	}

	@Test
	@Config(application = ContentApp.class)
	public void videoChapterPlaysInTheVideoPlayer() throws Exception {
		Activity main = next(signIn("jane@example.com", "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_video_chapters_text));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ListView list = main.findViewById(R.id.video_chapters_list_view);
		assertEquals(2, list.getCount());
		list.performItemClick(null, 0, 0);
		AppHost.settle();
		Activity player = next(main);
		// The player loads generated HTML instead of a URL, so the check searches that HTML for
		// the iframe.
		String page = shadowOf((WebView) player.findViewById(R.id.activity_video_player_view)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<iframe src=\"https://www.youtube.com/embed/abc123\""));
	}

	@Test
	@Config(application = ContentApp.class)
	public void offlineVideoTapSaysSoAndRetryPlaysOnceOnline() throws Exception {
		Activity main = next(signIn("jane@example.com", "Passw0rd"));
		clickDrawerItem(main, main.getString(R.string.navigation_drawer_item_video_chapters_text));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// Network is cut before tapping the second chapter and restored before the retry button,
		// so the retry runs online.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		((ListView) main.findViewById(R.id.video_chapters_list_view)).performItemClick(null, 1, 1);
		AppHost.settle();
		Dialog alert = alert(main);
		assertTrue(texts(alert.getWindow().getDecorView()).contains(main.getString(R.string.custom_dialog_alert_no_internet_message_text)));

		shadowOf(connectivity).setActiveNetworkInfo(online);
		alert.findViewById(R.id.custom_dialog_button_cancel).performClick();
		AppHost.settle();
		String page = shadowOf((WebView) next(main).findViewById(R.id.activity_video_player_view)).getLastLoadDataWithBaseURL().data;
		// The vimeo.com/76979871 page link is expected as the player.vimeo.com/video/76979871
		// embed.
		assertTrue(page, page.contains("<iframe src=\"https://player.vimeo.com/video/76979871\""));
	}

	@Test
	public void backWarnsOnceAndLeavesOnASecondPressWithinTwoSeconds() throws Exception {
		Activity main = next(signIn("jane@example.com", "Passw0rd"));
		// The first press only warns with a toast.
		main.onBackPressed();
		assertEquals(main.getString(R.string.please_press_back_again_to_exit_notification), ShadowToast.getTextOfLatestToast());
		// Three seconds pass, more than the two-second window, so the next press warns again
		// instead of leaving.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// This press comes right after the previous one, inside the window, so the activity
		// finishes.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	@Config(application = TabsApp.class)
	public void yourImpactShowsBalanceAndTotalPoints() throws Exception {
		TabsApp.loyaltyMode = IBrandProperties.LoyaltyMode.YOUR_IMPACT;
		try {
			Activity main = next(signIn("jane@example.com", "Passw0rd"));
			main.findViewById(R.id.tab_one_layout).performClick();
			AppHost.settle();
			Activity host = next(main);
			assertEquals("LoyaltyYourImpactFragment", opened(host));
			// Expected values come from the same API the app calls, so the test follows the
			// server's data instead of fixed numbers.
			assertEquals(serverField("/loyaltyaccounts", "confirmedPoints"), ((TextView) host.findViewById(R.id.serving_points)).getText().toString());
			assertEquals(serverField("/loyaltypointssummary", "totalOriginalpoints"),
					((TextView) host.findViewById(R.id.serving_points_total)).getText().toString());
		} finally {
			TabsApp.loyaltyMode = IBrandProperties.LoyaltyMode.LOYALTY_MODE_POINT;
		}
	}

	@Test
	@Config(application = TabsApp.class)
	public void rainForestCountsUpThePointsAndOffersTheVideo() throws Exception {
		TabsApp.loyaltyMode = IBrandProperties.LoyaltyMode.RAIN_FOREST;
		try {
			Activity main = next(signIn("jane@example.com", "Passw0rd"));
			main.findViewById(R.id.tab_one_layout).performClick();
			AppHost.settle();
			Activity trust = next(main);
			// Five seconds of idle time let the points count finish before its final text is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			// Total points divided by 100 with two decimals in English format, so 1234 points
			// would read 12.34.
			assertEquals(String.format(java.util.Locale.ENGLISH, "%.2f", Integer.parseInt(serverField("/loyaltypointssummary", "totalOriginalpoints")) / 100D),
					((TextView) trust.findViewById(R.id.tv_points)).getText().toString());
			trust.findViewById(R.id.btn_details).performClick();
			Activity detail = next(trust);
			// Tapping the thumbnail shows the YouTube view and a dialog that must be showing.
			detail.findViewById(R.id.img_video_thumbnail).performClick();
			AppHost.settle();
			assertEquals(View.VISIBLE, detail.findViewById(R.id.youtube_view).getVisibility());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			TabsApp.loyaltyMode = IBrandProperties.LoyaltyMode.LOYALTY_MODE_POINT;
		}
	}

	/** A number field of what the API server answers Jane for a GET. */
	private static String serverField(String path, String field) throws Exception {
		// With (?s) the dots also match line breaks, and the greedy lead means the last occurrence
		// of the field is captured. If the field is absent, replaceAll returns the whole body
		// unchanged.
		return api("jane@example.com", "GET", path, null).replaceAll("(?s).*\"" + field + "\"\\s*:\\s*(\\d+).*", "$1");
	}

	private static Activity buildStarter() throws Exception {
		// setup drives the activity through create, start and resume before the settle.
		Activity starter = org.robolectric.Robolectric.buildActivity(StarterActivity.class).setup().get();
		AppHost.settle();
		return starter;
	}

	/** What the last step opened: a started activity, a dialog (which it closes), or the content fragment. */
	private static String opened(Activity activity) {
		// Robolectric hands each started intent out once, so the next call sees only later starts;
		// the package part of the class name is stripped.
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null && started.getComponent() != null) {
			return started.getComponent().getShortClassName().replaceAll(".*\\.", "");
		}
		// Dialog screens are closed and the transaction executed right away, so the next step
		// starts without the dialog.
		for (String tag : new String[]{"product_catalog_fragment", "sign_out"}) {
			Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
			if (dialog != null) {
				((DialogFragment) dialog).dismiss();
				activity.getFragmentManager().executePendingTransactions();
				return dialog.getClass().getSimpleName();
			}
		}
		Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content_frame);
		// Null when nothing is in the content frame.
		return shown == null ? null : shown.getClass().getSimpleName();
	}

	private static Dialog alert(Activity activity) {
		// The cast means the fragment with that tag must be a DialogFragment.
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("custom_alert_dialog_tag")).getDialog();
	}

	/** The badge of the drawer's Inbox row as the drawer draws it; null when hidden. */
	private static String inboxBadge(Activity main) {
		ListView drawer = main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (main.getString(R.string.navigation_drawer_item_messages_text).equals(drawer.getAdapter().getItem(i))) {
				// getView with no view to reuse builds a fresh row, so the badge reflects the
				// adapter's current data even when the row is scrolled off.
				TextView badge = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.tv_drawer_badge_count);
				return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
			}
		}
		return null;
	}

	/** Draws a frame of the activity's window, as the screen would. */
	private static void drawFrame(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Drawing into an offscreen bitmap the size of the window runs a real draw pass over the
		// view tree.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
