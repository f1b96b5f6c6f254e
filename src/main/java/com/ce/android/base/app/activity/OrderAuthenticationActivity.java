/*
 * Runs the sign-in, sign-up, guest and password-reset screens shown before an order, swapping
 * fragments in a single container and returning one result to the caller. onCreate reads the
 * incoming authentication flag and redirect type to choose the first screen. After that, the
 * fragments drive the flow through listener callbacks, which open the next fragment or finish the
 * activity. The fields isAuthenticated, isComingFromSignUp and redirectType are shared by those
 * callbacks and decide when the flow ends. Every open method looks its fragment up by tag and
 * builds a new one only when none is attached.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.BaseFragment.BaseFragmentStatusListener;
import com.ce.android.base.app.fragment.BaseFragment.FragmentMode;
import com.ce.android.base.app.fragment.BaseFragment.LinkType;
import com.ce.android.base.app.fragment.BaseFragment.ProcessType;
import com.ce.android.base.app.fragment.GuestDetailsFragment;
import com.ce.android.base.app.fragment.GuestOrSignUpFragment;
import com.ce.android.base.app.fragment.OrderAuthenticationMoreFragment;
import com.ce.android.base.app.fragment.RequestPasswordResetFragment;
import com.ce.android.base.app.fragment.SignInFragment;
import com.ce.android.base.app.fragment.SignUpFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Each exit goes through sendSuccessResponse (RESULT_OK) or onBackPressed (RESULT_CANCELED), and
 * both put the current isAuthenticated value under EXTRA_ORDER_AUTHENTICATION_STATUS.
 */
public class OrderAuthenticationActivity extends Activity {

    /**
     * The same key serves as input (the caller says the user is already signed in) and as output
     * in both result paths.
     */
    public static final String EXTRA_ORDER_AUTHENTICATION_STATUS = "extra_order_authentication_status";

    /**
     * The redirect extra expects 1 for sign in or 2 for sign up; a missing extra reads as 0 and is
     * handled like sign up.
     */
    public static final String EXTRA_REDIRECT_TYPE = "extra_order_redirect_type";
    public static final int EXTRA__VALUE_SIGN_IN = 1;
    public static final int EXTRA__VALUE_SIGN_UP = 2;

    private TextView activityTitle;

    /**
     * Set only after a successful sign up, so the sign-in success that follows finishes the
     * activity instead of opening the more-info screen.
     */
    private boolean isComingFromSignUp = false;
    private boolean isAuthenticated = false;
    /**
     * Stays 0 when the caller was already authenticated, because the extra is read only in the
     * unauthenticated branch.
     */
    private int redirectType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_authentication);

        // getActionBar returns null when the theme has no action bar; either way, the custom bar
        // inflated from the layout is what the user sees.
        if (this.getActionBar() != null) {

            /* Hiding the action bar */
            this.getActionBar().hide();
        }

        ImageButton backBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        // Routing the custom back button through onBackPressed gives it the same canceled result
        // as the system back key.
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderAuthenticationActivity.this.onBackPressed();
            }
        });

        activityTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(this, activityTitle, TextViewUtils.TextViewTypes.ACTION_BAR);

        // The input flag is kept in the isAuthenticated field. It chooses the first screen and is
        // reported back in the result.
        isAuthenticated = getIntent().getBooleanExtra(EXTRA_ORDER_AUTHENTICATION_STATUS, false);

        // An already-authenticated caller skips the credential screens and goes straight to the
        // more-info fragment.
        if(isAuthenticated) {
            openMoreInformationFragment();
        } else {

            // Passing the current field (0) as the default means a missing extra lands in case 0.
            redirectType = getIntent().getIntExtra(EXTRA_REDIRECT_TYPE, redirectType);
            switch (redirectType) {
                // Cases 0 and 2 share one branch: if the brand allows guest checkout, the user
                // first chooses between guest and sign up; otherwise the sign-up form opens
                // directly.
                case 0:
                case EXTRA__VALUE_SIGN_UP:
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGuestCheckoutAllowed()) {
                        openGuestOrSignUpFragment();
                    } else {
                        openSignUpFragment();
                    }

                    break;
                case EXTRA__VALUE_SIGN_IN:
                    openSignInFragment(false);

                    break;

                // Any other value, for example 3, opens no fragment and leaves the container
                // empty.
                default:
                    break;
            }


        }

    }

    /**
     * BaseFragmentStatusListener implementation reacting to sign in / sign up results and link requests
     * */
    private BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragmentStatusListener() {

        /**
         * Receives the process type and status from the fragment
         *
         * @param - processType {@link ProcessType} representing the process type
         * @param - isSuccess status of the process
         * @param - emailVerified whether the user's email address is verified
         */
        @Override
        public void isProcessSuccessful(ProcessType processType, boolean isSuccess, boolean emailVerified) {

            switch (processType) {
                case SIGN_IN:

                    // Failed sign-in reports are ignored, leaving the current fragment on screen.
                    if (isSuccess) {

                        // The flag is set before either finishing path runs, so the returned
                        // result carries true.
                        isAuthenticated = true;

                        // This local broadcast reaches only receivers registered in this app's
                        // process, announcing the sign-in before the activity decides how to
                        // continue.
                        Intent intent = new Intent().setAction("open_sign_in_success");
                        LocalBroadcastManager.getInstance(OrderAuthenticationActivity.this).sendBroadcast(intent);

                        if (isComingFromSignUp) {
                            sendSuccessResponse();
                        } else {

                            // Example: launched with redirect 1 or 2, a sign in finishes at once
                            // with RESULT_OK. Launched with 0, it opens the more-info fragment,
                            // and that fragment's done button finishes later.
                            if(redirectType == EXTRA__VALUE_SIGN_UP || redirectType == EXTRA__VALUE_SIGN_IN) {
                                sendSuccessResponse();
                            } else {
                                openMoreInformationFragment();
                            }
                        }
                    }
                    break;

                case SIGN_UP:

                    if (isSuccess) {

                        // Marked before switching screens, so the next sign-in success takes the
                        // immediate-finish branch. emailVerified is passed through as the sign-in
                        // fragment's argument.
                        isComingFromSignUp = true;
                        openSignInFragment(emailVerified);

                    }

                    break;

                default:
                    break;
            }

        }

        /**
         * Directly launches sign_in, sign_up or reset password fragment based on linkType
         *
         * @param - linkType {@link LinkType} representing the link type
         */
        @Override
        public void requestLoadFragment(LinkType linkType) {

            // Both forgot-password links open the same reset fragment; the boolean records which
            // screen asked, so that fragment knows where to return.
            switch (linkType) {
                case SIGN_IN:
                    openSignInFragment(false);
                    break;
                case SIGN_UP:
                    openSignUpFragment();
                    break;
                case SIGN_UP_SCR_LINK_FORGOT_PWD:
                    openResetPasswordFragment(true);
                    break;
                case SIGN_IN_SCR_LINK_FORGOT_PWD:
                    openResetPasswordFragment(false);
                    break;

                default:

                    break;
            }
        }
    };

    /**
     * Used by sign-in success, the guest continue button and the more-info done button. On the
     * guest path isAuthenticated may still be false, so callers must read the extra rather than
     * assume RESULT_OK means signed in.
     */
    private void sendSuccessResponse() {

        Intent intent = new Intent();
        intent.putExtra(EXTRA_ORDER_AUTHENTICATION_STATUS, isAuthenticated);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Opens sign in fragment
     */
    public void openSignInFragment(boolean isComingFromSignUp) {

        // The parameter shadows the isComingFromSignUp field. Every caller passes false except the
        // sign-up success, which passes emailVerified.
        FragmentManager fragmentManager = getFragmentManager();
        // While the fragment is present, a repeat call only reattaches its listener, and the titles
        // are left unchanged.
        SignInFragment signInFragment = (SignInFragment) fragmentManager.findFragmentByTag("SignInFragment");
        if (signInFragment != null) {
            // If the fragment already exists, only its listener is reattached; no transaction runs
            // and the titles are not changed.
            signInFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
        }

        if (signInFragment == null) {

            signInFragment = new SignInFragment();
            signInFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);

            Bundle signInArgs = new Bundle();
            // The fragment receives the parameter's value under "isSignUp", not the activity
            // field.
            signInArgs.putBoolean("isSignUp", isComingFromSignUp);
            signInFragment.setArguments(signInArgs);

            // commitAllowingStateLoss lets the swap happen even after the activity has saved its
            // state, for example when the callback arrives in the background, at the cost of the
            // swap possibly being lost on recreation.
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_order_authentication_container, signInFragment,
                            "SignInFragment").addToBackStack(null).commitAllowingStateLoss();

            this.setTitle(getResources().getString(R.string.fragment_sign_in_title_text));
            activityTitle.setText(getResources().getString(R.string.order_authentication_sign_in_text));
        }
    }

    /**
     * Callback to open sign up fragment
     */
    private void openSignUpFragment() {

        // Unlike the sign-in path, an existing sign-up fragment keeps whatever listener it already
        // has.
        FragmentManager fragmentManager = getFragmentManager();
        SignUpFragment signUpFragment = (SignUpFragment) fragmentManager.findFragmentByTag("SignUpFragment");

        if (signUpFragment == null) {

            signUpFragment = new SignUpFragment();
            signUpFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            signUpFragment.setFragmentMode(FragmentMode.ORDER_AUTHENTICATION);

            // Plain commit throws IllegalStateException if it runs after onSaveInstanceState. The
            // back-stack entry is never popped by back, because onBackPressed finishes the
            // activity instead.
            fragmentManager.beginTransaction().replace(R.id.activity_order_authentication_container,
                    signUpFragment, "SignUpFragment").addToBackStack(null).commit();

            this.setTitle(getResources().getString(R.string.fragment_sign_up_title_text));
            activityTitle.setText(getResources().getString(R.string.order_authentication_sign_up_text));

            // commit only schedules the transaction on the main thread, so setting the arguments
            // just after it still happens before the fragment is attached.
            Bundle bundle = new Bundle();

            // The address and apartment values are copied from the shared OrderManager only when
            // they are non-null and non-empty; otherwise the bundle stays empty and the fragment
            // gets no prefill.
            if (OrderManager.getOrderManagerInstance().getFullAddress() != null
                    && !OrderManager.getOrderManagerInstance().getFullAddress().equals("")) {
                bundle.putString("extras_sign_up_frg_order_address",
                        OrderManager.getOrderManagerInstance().getFullAddress());
            }

            if (OrderManager.getOrderManagerInstance().getAptSuite() != null
                    && !OrderManager.getOrderManagerInstance().getAptSuite().equals("")) {
                bundle.putString("extras_sign_up_frg_order_apt",
                        OrderManager.getOrderManagerInstance().getAptSuite());
            }

            signUpFragment.setArguments(bundle);
        }
    }

    private void openGuestOrSignUpFragment() {

        FragmentManager fragmentManager = getFragmentManager();
        GuestOrSignUpFragment guestOrSignUpFragment = (GuestOrSignUpFragment) fragmentManager.findFragmentByTag("GuestOrSignUpFragment");

        if (guestOrSignUpFragment == null) {

            guestOrSignUpFragment = GuestOrSignUpFragment.newInstance();
            // This fragment gets the choice-routing listener, not baseFragmentStatusListener, so
            // its process reports are dropped.
            guestOrSignUpFragment.setBaseFragmentStatusListener(authTypeSelectedListener);
            guestOrSignUpFragment.setFragmentMode(FragmentMode.ORDER_AUTHENTICATION);

            // No back-stack entry is added, because this is the first screen in the flow.
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_order_authentication_container, guestOrSignUpFragment,
                            "GuestOrSignUpFragment").commit();

            this.setTitle(getResources().getString(R.string.fragment_sign_up_title_text));
            activityTitle.setText(getResources().getString(R.string.fragment_sign_up_title_text));

            Bundle bundle = new Bundle();

            if (OrderManager.getOrderManagerInstance().getFullAddress() != null
                    && !OrderManager.getOrderManagerInstance().getFullAddress().equals("")) {
                bundle.putString("extras_sign_up_frg_order_address",
                        OrderManager.getOrderManagerInstance().getFullAddress());
            }

            if (OrderManager.getOrderManagerInstance().getAptSuite() != null
                    && !OrderManager.getOrderManagerInstance().getAptSuite().equals("")) {
                bundle.putString("extras_sign_up_frg_order_apt",
                        OrderManager.getOrderManagerInstance().getAptSuite());
            }

            guestOrSignUpFragment.setArguments(bundle);
        }
    }


    /**
     * Only routes the user's choice between sign in, sign up and guest; process results from the
     * chooser are intentionally left empty.
     */
    BaseFragmentStatusListener authTypeSelectedListener = new BaseFragmentStatusListener() {
        @Override
        public void isProcessSuccessful(ProcessType processType, boolean isSuccess, boolean emailVerified) {

        }

        @Override
        public void requestLoadFragment(LinkType linkType) {

            switch (linkType) {
                case SIGN_IN:
                    openSignInFragment(false);
                    break;
                case SIGN_UP:
                    openSignUpFragment();
                    break;
                case GUEST:
                    openGuestDetailsFragment();
                    break;

                default:

                    break;
            }
        }

    };

    /**
     * The guest form finishes the activity through its continue listener and never reports sign-in
     * results.
     */
    private void openGuestDetailsFragment() {

        FragmentManager fragmentManager = getFragmentManager();
        GuestDetailsFragment guestDetailsFragment = (GuestDetailsFragment) fragmentManager.findFragmentByTag("GuestDetailsFragment");

        if (guestDetailsFragment == null) {

            guestDetailsFragment = new GuestDetailsFragment();

            // Only the continue listener is set; no BaseFragmentStatusListener is attached to this
            // fragment.
            guestDetailsFragment.setGuestContinueListener(guestContinueListener);

            guestDetailsFragment.setFragmentMode(FragmentMode.ORDER_AUTHENTICATION);

            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activity_order_authentication_container, guestDetailsFragment,
                            "GuestDetailsFragment").addToBackStack(null).commit();

            // Both titles use the upper-cased guest checkout string, the first one through the
            // Activity's getString shortcut.
            this.setTitle(getString(R.string.guest_checkout).toUpperCase());
            activityTitle.setText(getResources().getString(R.string.guest_checkout).toUpperCase());

            Bundle bundle = new Bundle();

            if (OrderManager.getOrderManagerInstance().getFullAddress() != null
                    && !OrderManager.getOrderManagerInstance().getFullAddress().equals("")) {
                bundle.putString("extras_sign_up_frg_order_address",
                        OrderManager.getOrderManagerInstance().getFullAddress());
            }

            if (OrderManager.getOrderManagerInstance().getAptSuite() != null
                    && !OrderManager.getOrderManagerInstance().getAptSuite().equals("")) {
                bundle.putString("extras_sign_up_frg_order_apt",
                        OrderManager.getOrderManagerInstance().getAptSuite());
            }

            guestDetailsFragment.setArguments(bundle);
        }
    }

    /**
     * Continuing as a guest returns RESULT_OK without touching isAuthenticated.
     */
    private GuestDetailsFragment.GuestContinueListener guestContinueListener = new GuestDetailsFragment.GuestContinueListener() {
        @Override
        public void onContinueButtonClicked() {
            sendSuccessResponse();
        }
    };

    /**
     * Opens Password reset fragment
     */
    private void openResetPasswordFragment(boolean isComingFromSignUp) {

        // The parameter shadows the isComingFromSignUp field; it reflects which link was tapped,
        // not whether a sign up succeeded.
        FragmentManager fragmentManager = getFragmentManager();
        RequestPasswordResetFragment requestPasswordResetFragment = (RequestPasswordResetFragment) fragmentManager
                .findFragmentByTag("RequestPasswordResetFragment");

        if (requestPasswordResetFragment == null) {

            requestPasswordResetFragment = new RequestPasswordResetFragment();
            requestPasswordResetFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);

            Bundle frgArgumentsBundle = new Bundle();

            // The return key tells the reset fragment which screen it came from, sign up or sign
            // in.
            if (isComingFromSignUp) {

                frgArgumentsBundle.putString("req_pwd_reset_frg_key_return_frg",
                        "req_pwd_reset_frg_return_frg_sign_up");
            } else {
                frgArgumentsBundle.putString("req_pwd_reset_frg_key_return_frg",
                        "req_pwd_reset_frg_return_frg_sign_in");

            }

            requestPasswordResetFragment.setArguments(frgArgumentsBundle);

            // The reset screen replaces the current fragment without a back-stack entry.
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_order_authentication_container, requestPasswordResetFragment,
                            "RequestPasswordResetFragment").commit();

            this.setTitle(getResources().getString(R.string.fragment_request_password_reset_title_text));
            activityTitle.setText(getResources().getString(R.string.fragment_request_password_reset_title_text));

        }

    }

    /**
     * Every options item is treated as back, so any menu selection finishes the activity as
     * canceled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback to open more info fragment
     */
    private void openMoreInformationFragment() {

        FragmentManager fragmentManager = getFragmentManager();
        OrderAuthenticationMoreFragment moreFragment = (OrderAuthenticationMoreFragment) fragmentManager
                .findFragmentByTag("order_auth_more_info_frg_tag");

        // Reached either at start-up for an authenticated caller or after a sign-in success with
        // redirect 0.
        if (moreFragment == null) {

            moreFragment = new OrderAuthenticationMoreFragment();
            moreFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
            moreFragment.setOrderAuthenticationMoreInfoListener(orderAuthenticationMoreInfoListener);

            // State loss is allowed here because this can run from onCreate or from a sign-in
            // callback. No back-stack entry is added, and only the custom title is updated, not
            // the window title.
            fragmentManager.beginTransaction()
                    .replace(R.id.activity_order_authentication_container, moreFragment, "order_auth_more_info_frg_tag")
                            .commitAllowingStateLoss();

            activityTitle.setText(getResources().getString(R.string.order_authentication_more_info_text));

        }
    }

    private OrderAuthenticationMoreFragment.OrderAuthenticationMoreInfoListener orderAuthenticationMoreInfoListener = new OrderAuthenticationMoreFragment.OrderAuthenticationMoreInfoListener() {
        @Override
        public void onDoneButtonClicked() {

            // Done is the only way out of the more-info screen that reports success.
            sendSuccessResponse();
        }
    };

    /**
     * Back always finishes with RESULT_CANCELED rather than popping the fragment back stack.
     * Example: a user signs in with redirect 0, reaches more info, then presses back; the caller
     * gets RESULT_CANCELED with the status true.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra(EXTRA_ORDER_AUTHENTICATION_STATUS, isAuthenticated);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }


    /**
     * Because every exit path calls finish, this override gives them all the same back-transition
     * animation, played after super.finish.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

}
