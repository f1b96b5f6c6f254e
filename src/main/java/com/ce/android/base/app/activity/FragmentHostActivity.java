/*
 * Hosts one fragment in R.id.content_frame and shows its title in the layout's own title view,
 * hiding the platform action bar. The fragment is chosen by the "bottom_tab_navigation_fragment"
 * extra, compared case-insensitively with fragment class simple names. onCreate reads the extras
 * and builds the UI only when extras exist. onResume then handles two cases: when signed out, it
 * routes to sign-in according to the brand's login flow; when signed in, it reacts to push or
 * beacon notification extras by opening messages or home. Some fragments receive the shared
 * baseFragmentStatusListener, which can go back home or broadcast a sign-in request and finish
 * with a result. Every activity launch from here adds a transition animation.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.CheckInFragment;
import com.ce.android.base.app.fragment.HomeFragment;
import com.ce.android.base.app.fragment.LoyaltyCardFragment;
import com.ce.android.base.app.fragment.LoyaltyPunchFragment;
import com.ce.android.base.app.fragment.LoyaltyYourImpactFragment;
import com.ce.android.base.app.fragment.MessagesFragment;
import com.ce.android.base.app.fragment.OrdersHistoryFragment;
import com.ce.android.base.app.fragment.PointsFragment;
import com.ce.android.base.app.fragment.SettingsFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;

/**
 * Hosts a single fragment chosen by the extras passed in the launching intent.
 */
public class FragmentHostActivity extends Activity {
	/**
	 * Simple class name of the fragment to show; it stays null when the extra is absent, and
	 * initUI then loads no fragment.
	 */
	private String fragmentMode = null;
	/**
	 * When true, openMessagesFragment passes the loyalty-offer flag to MessagesFragment and uses
	 * the loyalty messages title.
	 */
	private boolean shouldOnlyLoadLoyalty = false; 
	/**
	 * Selects the store-list variant of StoresTabFragment in replaceFragment and is forwarded to
	 * both store fragment variants.
	 */
	private boolean isComingFromMenuDrawer = false;

	private IncentivioAplication incentivioAplication;

	/**
	 * Key read from the launching intent's extras, and also the argument key handed to
	 * MessagesFragment.
	 */
	public static final String MESSAGES_FRAGMENT_LOYALTY_OFFER = "messages_fragment_loyalty_offer_key";

	// action bar title text view
	private TextView actionBarTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		incentivioAplication = IncentivioAplication
				.getIncentivioAplicationInstance();
		setContentView(R.layout.activity_fragment_host);
		Bundle bundle = getIntent().getExtras();

		// Without extras, initUI never runs, so actionBarTitle stays null and no fragment is
		// shown; onResume touches actionBarTitle only in branches that also require extras.
		if (bundle != null) {
			fragmentMode = bundle
					.getString("bottom_tab_navigation_fragment");
			isComingFromMenuDrawer = bundle.getBoolean("coming_from_menu_drawer");
			shouldOnlyLoadLoyalty = bundle.getBoolean(MESSAGES_FRAGMENT_LOYALTY_OFFER);
			initUI();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null session means no user is signed in.
		if (incentivioAplication.getAuthenticationSession() == null) {

			// check whether to allow or not to start the app in case of user
			// not
			// signed in.
			if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
				Intent i = new Intent(FragmentHostActivity.this,
						SignInActivity.class);
				// The overridden startActivity below also applies the up transition animation
				// after launching.
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				startActivity(i);
				// Leaving through onBackPressed also runs its task-root handling, which starts
				// StarterActivity when this activity is the task root.
				onBackPressed(); 
			}

			// home screen first: open the sign in screen only if automatic
			// sign in is enabled
			else if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {
				// Reads the "myPreference" file in private mode; a missing key counts as false, so
				// the sign-in screen opens only when automatic sign-in was stored as true.
				boolean isAutoSignIn = getSharedPreferences(
						"myPreference", 0).getBoolean(
								"automatic_sign_in",
								false);
				if (isAutoSignIn) {
					final Intent intent = new Intent(this,
							AuthenticationActivity.class);
					intent.putExtra(AUTHENTICATION_KEY, "SIGN_IN");
					startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
				}
			}

			// get the extended data recieved from notification
			Bundle bundle = getIntent().getExtras();
			// A notification intent opened while signed out is recorded on the application, so the
			// messages fragment can load after sign-in.
			if (bundle != null && ((bundle
					.containsKey("is_push_notification_data") && bundle
					.getBoolean("is_push_notification_data")) || (bundle
					.containsKey("is_beacon_notification_data") && bundle
					.getBoolean("is_beacon_notification_data")))) {
				incentivioAplication.setLoadMessageFragmentAfterSignIn(true);
			}
		}

		else {

			// get the extended data recieved from notification
			final Bundle bundle = getIntent().getExtras();
			// A flag counts only when its key exists and is true; for example,
			// is_push_notification_data=false with is_beacon_notification_data=true still matches.
			if (bundle != null
					&& ((bundle
							.containsKey("is_push_notification_data") && bundle
							.getBoolean("is_push_notification_data")) || (bundle
							.containsKey("is_beacon_notification_data") && bundle
							.getBoolean("is_beacon_notification_data")))) {
				// Defaults to true, so notifications without the
				// is_notification_load_on_message_fragment key open messages.
				boolean shouldLoadMessagesFragment = true;
				if (bundle.containsKey("is_notification_load_on_message_fragment")) {
					shouldLoadMessagesFragment = bundle
							.getBoolean("is_notification_load_on_message_fragment");
				}
				final FragmentManager fragmentManager = getFragmentManager();
				if (shouldLoadMessagesFragment) {
					if (bundle
							.containsKey("MessageID")
							|| bundle
									.containsKey("OfferID")) {
						// The tag lookup avoids replacing a Messages fragment that is already
						// shown. Messages opens only when a MessageID or OfferID is present, but
						// the flags below are reset either way.
						if (fragmentManager
								.findFragmentByTag("Messages") == null) {
							openMessagesFragment(fragmentManager);
						}
					}
					// Both flags are reset on the intent, so later resumes do not open messages again.
					getIntent().putExtra("is_push_notification_data", false);
					getIntent().putExtra("is_beacon_notification_data", false);
				} else {
					// Home loads only if no fragment carries the "Home" tag; this branch does not
					// reset the notification flags, so each later resume repeats the check.
					if (fragmentManager
							.findFragmentByTag("Home") == null) {
						fragmentManager
								.beginTransaction()
								.replace(R.id.content_frame,
										new HomeFragment(),
										"Home")
								.commit();
						actionBarTitle.setText(getString(R.string.title_home));
					}
				}

			}
		}

	}

	/**
	 * Called from onResume for notifications and from replaceFragment for the MessagesFragment
	 * mode; the refresh argument is set on every call.
	 */
	private void openMessagesFragment(final FragmentManager fragmentManager) {
		final Bundle argumentsBundle = new Bundle();
		argumentsBundle.putBoolean("refresh_messages_fragment", true);
		if (!shouldOnlyLoadLoyalty) {
			actionBarTitle.setText(getString(R.string.fragment_messages_title_text));
		} else {
			argumentsBundle.putBoolean(MESSAGES_FRAGMENT_LOYALTY_OFFER, true);
			actionBarTitle.setText(getString(R.string.fragment_messages_loyalty_title_text));
		}
		MessagesFragment messagesFragment = new MessagesFragment();
		messagesFragment.setArguments(argumentsBundle);
		// Gives the fragment the shared listener, so it can ask to return home or to sign in.
		messagesFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, messagesFragment, "Messages")
				.commit();
	}

	private void initUI() {

		// hide the activity action bar
		if (getActionBar() != null) {
			// The layout's own title view and back button take the place of the hidden platform
			// bar.
			getActionBar().hide();
		}
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
		final ImageButton backBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		if (fragmentMode != null) {
			// Matches fragmentMode against each branch in turn; a value matching none leaves the
			// content frame empty and sets no title.
			replaceFragment();
		}

	}

	/**
	 * Swaps the content with a tag and a title. The four branches differ only in the card-flip
	 * animations (enter, exit, pop enter, pop exit) and in whether the transaction is added to the
	 * back stack under the same tag. The title is set right after the commit is scheduled.
	 */
	public void replaceFragment(final Fragment fragment, final String tag,
			final String title, final boolean addToBackStack,
			final boolean shouldLoadAnim) {
		if (addToBackStack) {
			if (shouldLoadAnim) {
				getFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.animator.card_flip_right_in,
								R.animator.card_flip_right_out,
								R.animator.card_flip_left_in,
								R.animator.card_flip_left_out)
						.replace(R.id.content_frame, fragment, tag)
						.addToBackStack(tag).commit();
			} else {
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame, fragment, tag)
						.addToBackStack(tag).commit();
			}

		} else {
			if (shouldLoadAnim) {
				getFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.animator.card_flip_right_in,
								R.animator.card_flip_right_out,
								R.animator.card_flip_left_in,
								R.animator.card_flip_left_out)
						.replace(R.id.content_frame, fragment, tag).commit();
			} else {
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame, fragment, tag).commit();
			}
		}
		actionBarTitle.setText(title);
	}

	private void replaceFragment() {
		// Branch order matters: the StoresTabFragment case with isComingFromMenuDrawer is tested
		// before the plain StoresTabFragment case further down, so that later case only handles
		// launches not coming from the menu drawer.
		if (fragmentMode
				.equalsIgnoreCase(CheckInFragment.class.getSimpleName())) {
			// No tag is given here, so tag lookups such as those in onResume cannot find this
			// fragment.
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, new CheckInFragment())
					.commit();
			actionBarTitle.setText(getString(R.string.check_in_page_header));
		}

		else if (fragmentMode.equalsIgnoreCase(StoresTabFragment.class
				.getSimpleName()) && isComingFromMenuDrawer) {

			// menu mode if the brand can order from the menu, otherwise location mode
			Bundle storeFragmentBundle = new Bundle();
			storeFragmentBundle
					.putSerializable(
							"store_fragment_mode_type",
							incentivioAplication.getBrand().isApplicationHasMenuOrderCapability() ? StoresTabFragment.StoresFragmentMode.MENU
									: StoresTabFragment.StoresFragmentMode.LOCATION);

			// Only this menu-drawer path asks the fragment to show the store list.
			storeFragmentBundle.putBoolean("show_store_list",
					true);
			
			storeFragmentBundle.putBoolean("coming_from_menu_drawer",
					isComingFromMenuDrawer);
			
			
			final StoresTabFragment storeFragment = new StoresTabFragment();
			storeFragment.setArguments(storeFragmentBundle);
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, storeFragment,
							"Locations").commit();
			actionBarTitle.setText(getString(R.string.store_list));

		}

		else if (fragmentMode.equalsIgnoreCase(OrdersHistoryFragment.class
				.getSimpleName())) {
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, new OrdersHistoryFragment())
					.commit();
			actionBarTitle.setText(getString(R.string.past_orders_title));
		}

		else if (fragmentMode.equalsIgnoreCase(SettingsFragment.class
				.getSimpleName())) {
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, new SettingsFragment())
					.commit();
			actionBarTitle
					.setText(getString(R.string.title_activity_settings));
		}

		else if (fragmentMode.equalsIgnoreCase(LoyaltyCardFragment.class
				.getSimpleName())) {
			// for card mode
			String title = getString(R.string.title_loyalty_card);
			// Only the two card-ID modes load the fragment; for any other member card mode only
			// the title is set and the frame stays empty.
			if (incentivioAplication.getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID
					|| incentivioAplication.getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT) {
				LoyaltyCardFragment loyaltyCardFragment = new LoyaltyCardFragment();
				loyaltyCardFragment.setBaseFragmentStatusListener(this.baseFragmentStatusListener);
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame, loyaltyCardFragment,
								"LoyaltyCard").commit();
			}
			actionBarTitle.setText(title);
		}

		else if (fragmentMode.equalsIgnoreCase(PointsFragment.class
				.getSimpleName())) {
			// The title stays title_loyalty unless the mode is punch; if the loyalty mode is
			// neither punch nor point, no fragment is loaded.
			String title = getString(R.string.title_loyalty);
			// for the loyatly punch card mode
			if (incentivioAplication.getBrand().getLoyaltyMode() == IBrandProperties.LoyaltyMode.LOYALTY_MODE_PUNCH) {
				title = getString(R.string.title_loyalty_punches);
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame, new LoyaltyPunchFragment(),
								"Loyalty").commit();
			}

			// for the point mode
			else if (incentivioAplication.getBrand()
					.getLoyaltyMode() == IBrandProperties.LoyaltyMode.LOYALTY_MODE_POINT) {
				PointsFragment pointsFragment = new PointsFragment();
				pointsFragment.setBaseFragmentStatusListener(this.baseFragmentStatusListener);

				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame,
								pointsFragment,
								"Loyalty").commit();
			}

			actionBarTitle.setText(title);
		} else if (fragmentMode
				.equalsIgnoreCase(LoyaltyYourImpactFragment.class
						.getSimpleName())) {
			// Uses the same "Loyalty" tag as the punch and points fragments.
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame,
							new LoyaltyYourImpactFragment(),
							"Loyalty").commit();
			// This overload takes the string resource ID directly.
			actionBarTitle.setText(R.string.loyalty_your_impact_title);
		}

		else if (fragmentMode.equalsIgnoreCase(StoresTabFragment.class
				.getSimpleName())) {

			// Bundle of data to load the store fragment in menu mode.
			Bundle storeFragmentBundle = new Bundle();
			// This path always uses MENU mode, whatever the brand's menu ordering capability.
			storeFragmentBundle.putSerializable(
					"store_fragment_mode_type",
					StoresTabFragment.StoresFragmentMode.MENU);

			storeFragmentBundle.putBoolean("coming_from_menu_drawer",
					isComingFromMenuDrawer);
			
			final StoresTabFragment storeFragment = new StoresTabFragment();
			storeFragment.setArguments(storeFragmentBundle);
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, storeFragment,
							"Locations").commit();
			actionBarTitle.setText(getString(R.string.store_list));

		} else if (fragmentMode.equalsIgnoreCase(MessagesFragment.class
				.getSimpleName())) {
			openMessagesFragment(getFragmentManager());
		}
	}

	/**
	 * When this is the task root, StarterActivity is started with CLEAR_TOP before the default
	 * back handling runs, so backing out lands there instead of leaving the app; the back
	 * animation is applied before super.onBackPressed.
	 */
	@Override
	public void onBackPressed() {
			// by default we need to move to previous screen.
			if (isTaskRoot()) {
				final Intent i = new Intent(this, StarterActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			CommonUtils.makeScreenBackTransitionAnimation(this);
			super.onBackPressed();
	}

	/**
	 * Every launch from this activity, including the sign-in launches in onResume, gets the up
	 * transition animation.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	/**
	 * Request code for the AuthenticationActivity launch in onResume.
	 */
	public static final int SIGN_IN_REQUEST_CODE = 1;

	/**
	 * Extra key carrying the authentication action; onResume sets it to "SIGN_IN".
	 */
	public static final String AUTHENTICATION_KEY = "AUTHENTICATION_KEY";

	/**
	 * Created as a field initializer, so it exists before onCreate runs; replaceFragment and
	 * openMessagesFragment hand it to the fragments they create.
	 */
	private BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragment.BaseFragmentStatusListener() {

		// Process results are ignored here.
		@Override
		public void isProcessSuccessful(final BaseFragment.ProcessType processType,
				final boolean isSuccess, final boolean emailVerified) {
		}

		@Override
		public void requestLoadFragment(final BaseFragment.LinkType linkType) {
			// LOAD_HOME goes back through onBackPressed; link types other than the two handled
			// here do nothing.
			switch (linkType) {
			case LOAD_HOME:
				onBackPressed();
				break;

			case SIGN_IN:
				// The local broadcast with action "open_sign_in" reaches receivers in this app;
				// the activity then returns RESULT_OK with Authentication=true to its caller and
				// finishes.
				final Intent i = new Intent().setAction("open_sign_in");
				LocalBroadcastManager lb = LocalBroadcastManager
						.getInstance(FragmentHostActivity.this);
				// trigger broadcast
				lb.sendBroadcast(i);

				final Intent intent = new Intent();
				intent.putExtra("Authentication", true);
				setResult(RESULT_OK, intent);
				finish();

				break;
			default:
				break;
			}
		}
	};
}
