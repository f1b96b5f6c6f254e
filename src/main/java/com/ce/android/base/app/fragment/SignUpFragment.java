/*
 * Runs the account sign-up screen: it builds a brand-specific form, checks the input, and submits
 * it through a bound UserSignUpService. onCreateView inflates the layout, binds the service and
 * shows or hides optional sections based on brand flags and on whether the fragment runs in
 * ORDER_AUTHENTICATION mode. When the sign-up button is pressed, isSignInDataValid checks every
 * field. If the brand requires an access code, verifyAccessCode runs first and its success
 * callback calls signUp; otherwise signUp is called directly, and the service reports back through
 * onSignUpSuccess or onSignUpError. The error flags tell the shared alert-dialog listener which
 * step a Retry repeats, and the static dobEditText and dateOfBirth fields are shared with the
 * nested DatePickerFragment.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.Validator;
import com.ce.android.base.app.util.brand.IBrandProperties.LoginFlow;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UserSignUpListener;
import com.ce.sdk.services.user.UserSignUpService;
import com.ce.sdk.services.user.VerifyAccessCodeListener;
import com.ce.sdk.util.LocalBinder;
import com.redmadrobot.inputmask.MaskedTextChangedListener;
import com.redmadrobot.inputmask.MaskedTextChangedListener.ValueListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as the click listener for the sign-up button, the date-of-birth field and the optional
 * gender field, and as the UserSignUpListener that the bound service calls with the sign-up
 * result.
 */
public class SignUpFragment extends BaseFragment implements OnClickListener, UserSignUpListener {

    /**
     * ********************************** Constants **********************************************
     */
    private static final String TAG = SignUpFragment.class.getSimpleName();

    public static final String SIGN_UP_FRG_TAG = "SignUpFragment";

    /**
     * ******************************* Member Variables ******************************************
     */
    private ProgressDialog progressDialog = null;

    /**
     * Static, so every instance shares it; it is overwritten with the application context on each
     * onCreateView and is used mainly to style the fields.
     */
    private static Context appContext = null;

    /**
     * Singleton captured when the field is initialised. Brand settings are read through it each
     * time they are needed rather than being cached, so every check sees the brand's current
     * flags.
     */
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();

    private EditText firstNameEditText = null;

    private EditText lastNameEditText = null;

    private EditText emailEditText = null;

    private TextView termsOfUse = null;

    private CheckBox termsOfUseCheckBox = null;

    private CheckBox emailSubscribeCheckBox = null;

    private TextView emailSubscribe = null;

    private Switch genderSwitch = null;

    private EditText optionalGenderEditText = null;

    private EditText passwordEditText = null;

    private EditText confirmPasswordEditText = null;

    /**
     * Static so the static nested DatePickerFragment can read and write it. It always refers to
     * the field of the most recently created view.
     */
    private static EditText dobEditText = null;

    /**
     * Stores the date picked in the dialog as year-month-day with unpadded numbers; for example, 5
     * January 1990 becomes "1990-1-5". An empty string means no date is selected, and
     * getDOBSelected turns that into null for the request.
     */
    private static String dateOfBirth = "";

    /**
     * Created on first use by openDatePicker and reused after that, so its Calendar keeps the last
     * value shown.
     */
    private DatePickerFragment datePickerFragment;

    private EditText referralCodeEditText = null;

    private LinearLayout referralCodeLinearLayout = null;

    private EditText postalCodeEditText = null;

    private LinearLayout postalCodeLinearLayout = null;

    private EditText accessCodeEditText = null;

    private LinearLayout accessCodeLinearLayout = null;

    private LinearLayout orderAdditionalValuesLinearLayout = null;

    /**
     * Stays null when the inflated layout has no phone field. The later code checks for null
     * before touching it, except in ORDER_AUTHENTICATION mode, where the field is expected to
     * exist.
     */
    private EditText phoneNumberMaskedEditText = null;

    private EditText addressEditText = null;

    private EditText aptSuiteEditText = null;

    /**
     * Read from OrderManager only in ORDER_AUTHENTICATION mode when arguments are present. It
     * decides whether the address fields are prefilled or hidden.
     */
    private OrdersBaseFragment.OrderType orderType;

    private String addreFromDelivery;

    private String aptFromDelivery;

    private LinearLayout categoryListLinearLayout = null;

    private CheckBox categoryListOptionOneCheckBox = null;

    private CheckBox categoryListOptionTwoCheckBox = null;

    private CheckBox categoryListOptionThreeCheckBox = null;

    private CheckBox categoryListOptionFourCheckBox = null;

    private CheckBox categoryListOptionFiveCheckBox = null;

    private LinearLayout optionOneLinearLayout = null;

    private EditText optionOneEditText = null;

    private EditText favoriteMovieEditText = null;

    private EditText favoriteMovieQuoteEditText = null;

    private CheckBox barDisplayCheckBox = null;

    private Button signUpButton = null;

    private TextView barDisplay = null;

    private TextView barDisplayYesLable = null;

    private TextView emailSubscribeYesLable = null;

    /**
     * Null until onServiceConnected runs and again after a disconnect. Binding is asynchronous, so
     * a tap that arrives very early can find this still null.
     */
    private UserSignUpService userSignUpService = null;

    /**
     * Argument keys read in ORDER_AUTHENTICATION mode for delivery orders. A non-empty value is
     * copied into the address or apartment field and that field is locked.
     */
    public static final String EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS = "extras_sign_up_frg_order_address";

    public static final String EXTRAS_SIGN_UP_FRG_ORDER_APT = "extras_sign_up_frg_order_apt";

    /**
     * Receives the local binder from the bind call in onCreateView. It unwraps the service and
     * registers this fragment as the sign-up listener, so results come back through
     * onSignUpSuccess and onSignUpError.
     */
    private ServiceConnection userSignUpServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {

            userSignUpService = (UserSignUpService) ((LocalBinder) service).getService();

            if (userSignUpService != null) {
                userSignUpService.setUserSignUpListener(SignUpFragment.this);
            }

        }

        public void onServiceDisconnected(ComponentName className) {

            userSignUpService = null;
        }

    };

    /**
     * Set whenever sign-up fails (no connection, a service exception or onSignUpError) and cleared
     * on success. A Retry in the alert dialog uses it to repeat signUp.
     */
    private boolean isSignUpError = false;

    /**
     * Set when access-code verification fails for lack of a connection or through the error
     * callback, and cleared on success. A Retry checks it only when isSignUpError is false.
     */
    private boolean isVerifyAccessCodeError = false;

    /**
     * ************************************* Interface Listener
     * ***********************************
     */
    private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {

        // Ignores CUSTOM_ERROR dialogs entirely, so they offer no retry. For other dialogs, RETRY
        // repeats the last failed step: a failed sign-up is re-validated before signUp runs again,
        // and a failed verification is simply re-run. Because the sign-up flag is checked first,
        // sign-up wins if both flags are set.
        public void onCustomAlertDialogClicked(ButtonEvent event,
                CustomAlertDialogType customAlertDialogType) {

            if (customAlertDialogType != CustomAlertDialogType.CUSTOM_ERROR) {
                switch (event) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;

                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");

                        if (isSignUpError) {
                            if (isSignInDataValid()) {
                                signUp();
                            }
                        }
                        else if (isVerifyAccessCodeError) {
                            verifyAccessCode();
                        }
                        break;

                    default:
                        break;
                }
            }

        }
    };

    /**
     * Registered on the service each time verifyAccessCode runs. On success it runs the full form
     * validation again and then submits the sign-up, which makes the access-code path a two-step
     * chain driven by one button press.
     */
    private VerifyAccessCodeListener verifyAccessCodeListener = new VerifyAccessCodeListener() {

        public void onVerifyAccessCodeSuccess(VerifyAccessCodeResponse response) {

            stopProgressDialog();

            isVerifyAccessCodeError = false;

            Log.v(TAG, "[onVerifyAccessCodeSuccess]Response:" + response);

            if (isSignInDataValid()) {
                signUp();
            }

        }

        public void onVerifyAccessCodeError(IncentivioException error) {

            stopProgressDialog();

            isVerifyAccessCodeError = true;

            Log.v(TAG, "[onVerifyAccessCodeError]Exception Occurred:" + error);

            if (error != null && error.getErrorMessage() != null) {
                // The not-found code gets a specific message as CUSTOM_ERROR, which the dialog
                // listener does not retry. Any other failure shows GENERIC_ERROR, whose Retry
                // re-runs verification because isVerifyAccessCodeError is now true.
                if (error.getErrorMessage().equalsIgnoreCase("USER_ACCESS_CODE_NOT_FOUND")) {
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            customAlertDialogListener,
                            CustomAlertDialogType.CUSTOM_ERROR, getResources()
                                    .getString(R.string.custom_dialog_alert_invalid_access_code_text));
                }
                else {
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
                }

            }
            else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.GENERIC_ERROR, null);
            }

        }

    };

    /**
     * ************************************* Application Lifecycle
     * **********************************
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View signUpRootView;

        // Compares the brand theme's enum name case-insensitively; the CARD theme gets its own
        // layout and every other theme uses the standard one. The rest of the method looks up the
        // same view ids in either layout.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name()
                .equalsIgnoreCase("CARD")) {
            signUpRootView = inflater.inflate(R.layout.sign_up_card, container, false);
        }
        else {
            signUpRootView = inflater.inflate(R.layout.sign_up, container, false);
        }

        Log.d(TAG, "Creating Sign-Up View.");

        ScrollView parentLayout = (ScrollView) signUpRootView.findViewById(R.id.signUpRootView);

        CommonUtils.setupSurface(parentLayout, getActivity());

        // Binds with BIND_AUTO_CREATE so the service is started if needed. The binding belongs to
        // the activity and is released in onDestroy.
        Intent signUpIntent = new Intent(getActivity().getApplicationContext(),
                UserSignUpService.class);

        getActivity()
                .bindService(signUpIntent, userSignUpServiceConnection, Context.BIND_AUTO_CREATE);

        appContext = getActivity().getApplicationContext();

        dobEditText = (EditText) signUpRootView.findViewById(R.id.dob);

        // The null checks here and below let a layout leave out optional fields; later code treats
        // a null field as "feature absent".
        if (dobEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), dobEditText,
                    TextViewTypes.EDIT_TEXT);
        }

        termsOfUseCheckBox = (CheckBox) signUpRootView.findViewById(R.id.termsAndCondition);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), termsOfUseCheckBox,
                TextViewTypes.LABELS);

        firstNameEditText = (EditText) signUpRootView.findViewById(R.id.firstName);

        if (firstNameEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), firstNameEditText,
                    TextViewTypes.EDIT_TEXT);
        }

        lastNameEditText = (EditText) signUpRootView.findViewById(R.id.lastName);

        if (lastNameEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), lastNameEditText,
                    TextViewTypes.EDIT_TEXT);
        }

        favoriteMovieEditText = (EditText) signUpRootView
                .findViewById(R.id.sign_up_favorite_movie_value);

        if (favoriteMovieEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                    favoriteMovieEditText, TextViewTypes.EDIT_TEXT);

            // setFilters replaces any filters already on the field, so only this maximum length
            // (read from an integer resource) applies. The quote field below gets the same limit.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(getActivity().getResources().getInteger(
                    R.integer.extended_attributes_text_length));
            favoriteMovieEditText.setFilters(filterArray);
        }

        favoriteMovieQuoteEditText = (EditText) signUpRootView
                .findViewById(R.id.sign_up_favorite_movie_quote_value);

        if (favoriteMovieQuoteEditText != null) {
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                    favoriteMovieQuoteEditText, TextViewTypes.EDIT_TEXT);

            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(getActivity().getResources().getInteger(
                    R.integer.extended_attributes_text_length));
            favoriteMovieQuoteEditText.setFilters(filterArray);
        }

        // Looked up and pre-checked without a null check, so both layouts must contain this
        // checkbox.
        barDisplayCheckBox = (CheckBox) signUpRootView.findViewById(R.id.barDisplayCheckBox);
        barDisplayCheckBox.setChecked(true);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplayCheckBox,
                TextViewTypes.LABELS);

        // Looked up only when the brand asks for email subscription. Otherwise the field stays
        // null, and the terms launcher, onActivityResult and getExtendedAttributes all skip it.
        if (incentivioAplication.getBrand().isEmailSubscribeRequired()) {
            emailSubscribeCheckBox = (CheckBox) signUpRootView
                    .findViewById(R.id.emailSubscribeCheckBox);

            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                    emailSubscribeCheckBox, TextViewTypes.LABELS);
        }

        phoneNumberMaskedEditText = (EditText) signUpRootView
                .findViewById(R.id.fragment_sign_up_phone_number_masked_edit_text);

        if (phoneNumberMaskedEditText != null) {
            CommonUtils.setTextViewStyle(appContext, phoneNumberMaskedEditText,
                    TextViewTypes.EDIT_TEXT);
            phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);

            // The mask turns typed digits into the form (123) 456-7890. The value callback is
            // empty, so the digits are later read back from the visible text by getPhoneNumber and
            // getPhoneNumbersCount. The listener is installed as both text watcher and focus
            // listener, as the library requires.
            MaskedTextChangedListener listener = new MaskedTextChangedListener(
                    "([000]) [000]-[0000]", true, phoneNumberMaskedEditText, null,
                    new ValueListener() {
                        @Override
                        public void onTextChanged(boolean maskFilled, @NonNull String extractedValue) {}
                    });

            phoneNumberMaskedEditText.addTextChangedListener(listener);
            phoneNumberMaskedEditText.setOnFocusChangeListener(listener);
        }

        // In order mode the name hints get an asterisk, which matches isSignInDataValid requiring
        // both names in that mode whatever the brand flags say.
        if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
            firstNameEditText.setHint(getActivity().getResources().getString(
                    R.string.sign_up_first_name_caption)
                    + " *");
            lastNameEditText.setHint(getActivity().getResources().getString(
                    R.string.sign_up_last_name_caption)
                    + " *");
            if (phoneNumberMaskedEditText != null) {
                phoneNumberMaskedEditText.setHint(getActivity().getResources().getString(
                        R.string.sign_up_phone_number_hint_text));
            }
        }

        emailEditText = (EditText) signUpRootView.findViewById(R.id.email);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailEditText,
                TextViewTypes.EDIT_TEXT);

        genderSwitch = (Switch) signUpRootView.findViewById(R.id.gender);

        // The lookups sit in a try block because the runtime throws NoSuchFieldError when a
        // referenced R.id field is absent. In that case the gender locals stay null and the gender
        // setup at the end of the method skips them.
        LinearLayout optionalGenderLinearLayout = null;
        try {
            optionalGenderLinearLayout = (LinearLayout) signUpRootView
                    .findViewById(R.id.sign_up_fragment_gender_layout);

            optionalGenderEditText = (EditText) signUpRootView
                    .findViewById(R.id.sign_up_fragment_edit_text_gender);

            if (optionalGenderEditText != null) {
                CommonUtils.setTextViewStyle(appContext, optionalGenderEditText,
                        TextViewTypes.EDIT_TEXT);
            }

        }
        catch (Exception ex) {
            Log.v(TAG, "[Exception]Exception Occurred:" + ex.getMessage());
        }
        catch (NoSuchFieldError ex) {
            Log.v(TAG, "[NoSuchFieldError]Exception Occurred:" + ex.getMessage());
        }

        passwordEditText = (EditText) signUpRootView.findViewById(R.id.password);

        CommonUtils.setTextViewStyle(appContext, passwordEditText, TextViewTypes.EDIT_TEXT);

        confirmPasswordEditText = (EditText) signUpRootView.findViewById(R.id.confirmPassword);

        CommonUtils.setTextViewStyle(appContext, confirmPasswordEditText, TextViewTypes.EDIT_TEXT);

        termsOfUse = (TextView) signUpRootView.findViewById(R.id.termOfUse);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), termsOfUse,
                TextViewTypes.LABELS);

        barDisplay = (TextView) signUpRootView.findViewById(R.id.barDisplayLable);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplay,
                TextViewTypes.LABELS);

        barDisplayYesLable = (TextView) signUpRootView.findViewById(R.id.barDisplayCheckBoxYesLable);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), barDisplayYesLable,
                TextViewTypes.LABELS);

        // Fills the app name into the subscription label's format string.
        emailSubscribe = (TextView) signUpRootView.findViewById(R.id.emailSubscribeLable);

        emailSubscribe.setText(getResources().getString(
                R.string.sign_up_email_subscribe_label_caption,
                getResources().getString(R.string.app_name)));

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailSubscribe,
                TextViewTypes.LABELS);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), emailSubscribeYesLable,
                TextViewTypes.LABELS);

        emailSubscribeYesLable = (TextView) signUpRootView
                .findViewById(R.id.emailSubscribeCheckBoxYesLable);

        signUpButton = (Button) signUpRootView.findViewById(R.id.sighUpButton);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), signUpButton,
                TextViewTypes.BUTTON);

        signUpButton.setOnClickListener(this);

        if (incentivioAplication.getBrand().isSignUpHelpTextAvailable()) {
            TextView brandLevelTextView = (TextView) signUpRootView
                    .findViewById(R.id.brand_level_text);

            if (brandLevelTextView != null) {
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                        brandLevelTextView, TextViewTypes.LABELS);
            }
        }

        LinearLayout mainLinearLayout = (LinearLayout) signUpRootView
                .findViewById(R.id.sign_up_main_linear_layout);

        // A touch anywhere on the main layout removes focus from the confirm-password field.
        // Returning false leaves the touch unconsumed, so child views still receive it.
        mainLinearLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                confirmPasswordEditText.clearFocus();

                return false;
            }
        });

        termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));

        // Highlights the caption from character offset 15 to the end and disables further clicks,
        // so the terms screen cannot be opened twice. The current checkbox states go to that
        // screen, and onActivityResult restores the caption, re-enables clicks and copies the
        // returned states back.
        termsOfUse.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(
                        Html.fromHtml(getString(R.string.sign_up_terms_caption)));

                spanText.setSpan(new BackgroundColorSpan(0xFF00A3CC), 15, spanText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                termsOfUse.setText(spanText);
                termsOfUse.setClickable(false);

                Intent termsOfUse = new Intent(getActivity(), TermsOfUseActivity.class);
                termsOfUse.putExtra("tou_key_is_checked", termsOfUseCheckBox
                        .isChecked());

                if (emailSubscribeCheckBox != null) {
                    termsOfUse.putExtra("es_key_is_checked",
                            emailSubscribeCheckBox.isChecked());
                }

                // The request code must match the one checked in onActivityResult. The call goes
                // through this class's override, which also plays the screen-up transition.
                startActivityForResult(termsOfUse, 8448);
            }
        });

        // Checking the box clears a previous validation error. Unchecking it sets no error until
        // the next validation pass.
        termsOfUseCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

                if (isChecked) {
                    termsOfUseCheckBox.setError(null);

                }

            }
        });

        // Making the date field non-focusable keeps the keyboard closed, so a tap reaches onClick
        // and opens the date picker instead.
        if (dobEditText != null) {
            dobEditText.setFocusable(false);
            dobEditText.setClickable(true);
            dobEditText.setOnClickListener(this);
        }

        final TextView linkToSignInScreen = (TextView) signUpRootView
                .findViewById(R.id.sign_up_link_to_sign_in);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToSignInScreen,
                TextViewTypes.LINKS);

        if (linkToSignInScreen != null) {

            // Highlights the whole link, disables it and asks the host to load the sign-in screen.
            // This class never re-enables the link, so it stays inert for the lifetime of this
            // view.
            linkToSignInScreen.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Spannable spanText = Spannable.Factory.getInstance().newSpannable(
                            Html.fromHtml(getString(R.string.sign_up_fragment_link_to_sign_in_fragment_text)));

                    spanText.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, spanText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkToSignInScreen.setText(spanText);
                    linkToSignInScreen.setClickable(false);

                    if (baseFragmentStatusListener != null) {
                        baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
                    }

                }
            });
        }

        final TextView linkToResetPasswordScreen = (TextView) signUpRootView
                .findViewById(R.id.sign_up_link_to_reset_password_link);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                linkToResetPasswordScreen, TextViewTypes.LINKS);

        if (linkToResetPasswordScreen != null) {
            linkToResetPasswordScreen.setText(Html
                    .fromHtml(getString(R.string.link_to_request_password_reset_fragment_text)));

            linkToResetPasswordScreen.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Spannable spanText = Spannable.Factory.getInstance().newSpannable(
                            Html.fromHtml(
                                    getString(R.string.link_to_request_password_reset_fragment_text)));

                    spanText.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, spanText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkToResetPasswordScreen.setText(spanText);
                    linkToResetPasswordScreen.setClickable(false);

                    if (baseFragmentStatusListener != null) {
                        baseFragmentStatusListener
                                .requestLoadFragment(LinkType.SIGN_UP_SCR_LINK_FORGOT_PWD);
                    }

                }
            });
        }

        // Under the DEFAULT login flow the sign-in link is hidden; under any other flow it gets
        // its HTML text. The link's visibility is left untouched in that case.
        if (incentivioAplication.getBrand().getLoginFlow() == LoginFlow.DEFAULT) {
            if (linkToSignInScreen != null) {
                linkToSignInScreen.setVisibility(View.GONE);
            }

        }
        else {
            if (linkToSignInScreen != null) {
                linkToSignInScreen.setText(Html
                        .fromHtml(getString(R.string.sign_up_fragment_link_to_sign_in_fragment_text)));
            }

        }

        // When referrals are enabled the section is shown and its field is styled. Otherwise only
        // the container is hidden, and a NoSuchFieldError from a missing id is logged;
        // referralCodeEditText stays null, so getReferralCode returns null.
        if (incentivioAplication.getBrand().isReferralProgramEnabled()) {
            referralCodeLinearLayout = (LinearLayout) signUpRootView
                    .findViewById(R.id.sign_up_layout_referral_code);
            referralCodeLinearLayout.setVisibility(View.VISIBLE);

            referralCodeEditText = (EditText) signUpRootView
                    .findViewById(R.id.sign_up_referral_code_value);

            CommonUtils.setTextViewStyle(appContext, referralCodeEditText, TextViewTypes.EDIT_TEXT);

        }
        else {
            try {
                referralCodeLinearLayout = (LinearLayout) signUpRootView
                        .findViewById(R.id.sign_up_layout_referral_code);
                referralCodeLinearLayout.setVisibility(View.GONE);
            }
            catch (NoSuchFieldError ex) {
                Log.d(TAG, "Exception Occurred: " + ex.getMessage());
            }

        }

        // The postal-code section follows the same pattern as referrals. When it is not required,
        // postalCodeEditText stays null, so both validation and getPostalCode skip it.
        if (incentivioAplication.getBrand().isPostalCodeRequired()) {
            postalCodeLinearLayout = (LinearLayout) signUpRootView
                    .findViewById(R.id.sign_up_layout_postal_code);

            postalCodeLinearLayout.setVisibility(View.VISIBLE);

            postalCodeEditText = (EditText) signUpRootView.findViewById(R.id.sign_up_postal_code_value);

            CommonUtils.setTextViewStyle(appContext, postalCodeEditText, TextViewTypes.EDIT_TEXT);

        }
        else {
            try {
                postalCodeLinearLayout = (LinearLayout) signUpRootView
                        .findViewById(R.id.sign_up_layout_postal_code);

                if (postalCodeLinearLayout != null) {
                    postalCodeLinearLayout.setVisibility(View.GONE);
                }

            }
            catch (NoSuchFieldError ex) {
                Log.d(TAG, "Exception Occurred: " + ex.getMessage());
            }

        }

        // Shows the access-code section only when the brand requires one; onClick then routes the
        // sign-up button through verifyAccessCode instead of straight to signUp.
        if (incentivioAplication.getBrand().isSignUpAccessCodeRequired()) {
            accessCodeLinearLayout = (LinearLayout) signUpRootView
                    .findViewById(R.id.sign_up_layout_access_code);

            accessCodeLinearLayout.setVisibility(View.VISIBLE);

            accessCodeEditText = (EditText) signUpRootView
                    .findViewById(R.id.sign_up_access_code_value);

            CommonUtils.setTextViewStyle(appContext, accessCodeEditText, TextViewTypes.EDIT_TEXT);

        }
        else {
            try {
                accessCodeLinearLayout = (LinearLayout) signUpRootView
                        .findViewById(R.id.sign_up_layout_access_code);

                if (accessCodeLinearLayout != null) {
                    accessCodeLinearLayout.setVisibility(View.GONE);
                }

            }
            catch (NoSuchFieldError ex) {
                Log.d(TAG, "Exception Occurred: " + ex.getMessage());
            }

        }

        // Extended attributes enable five category checkboxes and one free-text option. These
        // views are read by getExtendedAttributes, and each one is null-checked there because the
        // disabled branch never assigns them.
        if (incentivioAplication.getBrand().isUserInfoExtendedAttributesEnabled()) {
            categoryListLinearLayout = (LinearLayout) signUpRootView
                    .findViewById(R.id.sign_up_layout_option_category_list);
            categoryListLinearLayout.setVisibility(View.VISIBLE);

            TextView checkBoxesLbl = (TextView) signUpRootView
                    .findViewById(R.id.sign_up_option_category_list_label);
            CommonUtils.setTextViewStyle(appContext, checkBoxesLbl, TextViewTypes.EDIT_TEXT);

            categoryListOptionOneCheckBox = (CheckBox) signUpRootView
                    .findViewById(R.id.sign_up_option_category_list_option_one);

            CommonUtils.setTextViewStyle(appContext, categoryListOptionOneCheckBox,
                    TextViewTypes.EDIT_TEXT);

            categoryListOptionTwoCheckBox = (CheckBox) signUpRootView
                    .findViewById(R.id.sign_up_option_category_list_option_two);

            CommonUtils.setTextViewStyle(appContext, categoryListOptionTwoCheckBox,
                    TextViewTypes.EDIT_TEXT);

            categoryListOptionThreeCheckBox = (CheckBox) signUpRootView
                    .findViewById(R.id.sign_up_option_category_list_option_three);

            CommonUtils.setTextViewStyle(appContext, categoryListOptionThreeCheckBox,
                    TextViewTypes.EDIT_TEXT);

            categoryListOptionFourCheckBox = (CheckBox) signUpRootView
                    .findViewById(R.id.sign_up_option_category_list_option_four);

            CommonUtils.setTextViewStyle(appContext, categoryListOptionFourCheckBox,
                    TextViewTypes.EDIT_TEXT);

            categoryListOptionFiveCheckBox = (CheckBox) signUpRootView
                    .findViewById(R.id.sign_up_option_category_list_option_five);

            CommonUtils.setTextViewStyle(appContext, categoryListOptionFiveCheckBox,
                    TextViewTypes.EDIT_TEXT);

            optionOneLinearLayout = (LinearLayout) signUpRootView
                    .findViewById(R.id.sign_up_layout_option_one);
            optionOneLinearLayout.setVisibility(View.VISIBLE);

            optionOneEditText = (EditText) signUpRootView
                    .findViewById(R.id.sign_up_layout_option_one_value);

            CommonUtils.setTextViewStyle(appContext, optionOneEditText, TextViewTypes.EDIT_TEXT);

        }
        else {
            try {
                categoryListLinearLayout = (LinearLayout) signUpRootView
                        .findViewById(R.id.sign_up_layout_option_category_list);

                if (categoryListLinearLayout != null) {
                    categoryListLinearLayout.setVisibility(View.GONE);
                }

                optionOneLinearLayout = (LinearLayout) signUpRootView
                        .findViewById(R.id.sign_up_layout_option_one);
                if (optionOneLinearLayout != null) {
                    optionOneLinearLayout.setVisibility(View.GONE);
                }

            }
            catch (NoSuchFieldError ex) {
                Log.d(TAG, "Exception Occurred: " + ex.getMessage());
            }

        }

        // Order mode always shows the extra block with phone and address and re-finds the phone
        // field. This block assumes the layout contains all of these views, since none of them are
        // null-checked here.
        if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
            orderAdditionalValuesLinearLayout = (LinearLayout) signUpRootView
                    .findViewById(R.id.fragment_sign_up_additional_order_items_layout);
            orderAdditionalValuesLinearLayout.setVisibility(View.VISIBLE);

            phoneNumberMaskedEditText = (EditText) signUpRootView
                    .findViewById(R.id.fragment_sign_up_phone_number_masked_edit_text);

            CommonUtils.setTextViewStyle(appContext, phoneNumberMaskedEditText,
                    TextViewTypes.EDIT_TEXT);

            MaskedTextChangedListener listener = new MaskedTextChangedListener(
                    "([000]) [000]-[0000]", true, phoneNumberMaskedEditText, null,
                    new ValueListener() {

                        @Override
                        public void onTextChanged(boolean maskFilled, @NonNull String extractedValue) {}
                    });

            phoneNumberMaskedEditText.addTextChangedListener(listener);
            phoneNumberMaskedEditText.setOnFocusChangeListener(listener);

            phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneNumberMaskedEditText.setHint(R.string.sign_up_phone_number_hint_text);

            addressEditText = (EditText) signUpRootView
                    .findViewById(R.id.fragment_sign_up_address_edit_text);

            CommonUtils
                    .setTextViewStyle(appContext, addressEditText, TextViewTypes.EDIT_TEXT);

            aptSuiteEditText = (EditText) signUpRootView
                    .findViewById(R.id.fragment_sign_up_apt_suite_edit_text);
            CommonUtils.setTextViewStyle(appContext, aptSuiteEditText, TextViewTypes.EDIT_TEXT);

            // Address handling needs the arguments; without a bundle the address fields keep their
            // layout defaults.
            Bundle bundle = getArguments();

            if (bundle != null) {

                // The order type comes from the OrderManager singleton rather than from the
                // arguments, so it reflects the order currently in progress.
                orderType = OrderManager
                        .getOrderManagerInstance().getOrderType();

                if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {

                    if (bundle.containsKey(EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS)) {
                        addreFromDelivery = bundle.getString(EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS);
                        // A non-empty delivery address is copied in and the field is disabled, so
                        // the account address matches the one already chosen for the order. An
                        // empty or null value leaves the field editable.
                        if (addreFromDelivery != null && !addreFromDelivery.equals("")) {
                            addressEditText.setText(addreFromDelivery);
                            addressEditText.setEnabled(false);
                        }
                    }

                    if (bundle.containsKey(EXTRAS_SIGN_UP_FRG_ORDER_APT)) {
                        aptFromDelivery = bundle.getString(EXTRAS_SIGN_UP_FRG_ORDER_APT);
                        if (aptFromDelivery != null && !aptFromDelivery.equals("")) {
                            aptSuiteEditText.setText(aptFromDelivery);
                            aptSuiteEditText.setEnabled(false);
                        }
                    }

                }
                else {
                    // Pickup and other non-delivery orders need no address, so both fields are
                    // hidden; their text is never read by signUp.
                    addressEditText.setVisibility(View.GONE);

                    aptSuiteEditText.setVisibility(View.GONE);
                }

            }

        }
        else {
            // Outside order mode the phone field is optional in the layout. Its hint tells the
            // user whether the brand requires it, and the mask is set up the same way as above.
            try {
                phoneNumberMaskedEditText = (EditText) signUpRootView
                        .findViewById(R.id.fragment_sign_up_phone_number_masked_edit_text);

                if (phoneNumberMaskedEditText != null) {
                    CommonUtils.setTextViewStyle(appContext, phoneNumberMaskedEditText,
                            TextViewTypes.EDIT_TEXT);

                    phoneNumberMaskedEditText.setInputType(InputType.TYPE_CLASS_PHONE);

                    if (incentivioAplication.getBrand().isPhoneNumberRequired()) {
                        phoneNumberMaskedEditText
                                .setHint(R.string.sign_up_phone_number_hint_text_required);
                    }
                    else {
                        phoneNumberMaskedEditText
                                .setHint(R.string.sign_up_phone_number_hint_text_optional);
                    }

                    MaskedTextChangedListener listener = new MaskedTextChangedListener(
                            "([000]) [000]-[0000]", true, phoneNumberMaskedEditText, null,
                            new ValueListener() {

                                @Override
                                public void onTextChanged(boolean maskFilled,
                                        @NonNull String extractedValue) {}
                            });

                    phoneNumberMaskedEditText.addTextChangedListener(listener);
                    phoneNumberMaskedEditText.setOnFocusChangeListener(listener);
                }

            }
            catch (NoSuchFieldError ex) {
                Log.v(TAG, "Exception");
                ex.printStackTrace();
            }

        }

        // When gender is optional, the switch is hidden and the free-text field is shown as a
        // non-focusable tap target. Its clicks reach onClick, which opens
        // openGenderSelectionDialog.
        if (!incentivioAplication.getBrand().isGenderRequired()) {

            if (genderSwitch != null) {
                genderSwitch.setVisibility(View.GONE);
            }
            if (optionalGenderLinearLayout != null) {
                optionalGenderLinearLayout.setVisibility(View.VISIBLE);
            }
            if (optionalGenderEditText != null) {
                optionalGenderEditText.setFocusable(false);
                optionalGenderEditText.setClickable(true);
                optionalGenderEditText.setOnClickListener(this);
            }
        }

        return signUpRootView;
    }

    /**
     * Only a successful return from the terms screen started with this request code is handled.
     * The checkbox states come from the result extras and default to unchecked when missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8448
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isChecked = data.getBooleanExtra("tou_key_is_checked", false);
                termsOfUseCheckBox.setChecked(isChecked);

                boolean isCheckedEs = data.getBooleanExtra("es_key_is_checked",
                        false);

                if (emailSubscribeCheckBox != null) {
                    emailSubscribeCheckBox.setChecked(isCheckedEs);
                }
            }

            // Restores the plain caption and re-enables the click that the terms listener disabled
            // before launching the screen.
            termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));

            termsOfUse.setClickable(true);

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dismisses the progress dialog once the fragment is no longer visible so it does not stay on
     * screen. A result that arrives later calls stopProgressDialog again, which does nothing when
     * no dialog is shown.
     */
    @Override
    public void onStop() {

        super.onStop();

        stopProgressDialog();

    }

    /**
     * unbindService throws IllegalArgumentException when the connection is not bound, so the call
     * is wrapped and any exception is only printed.
     */
    @Override
    public void onDestroy() {

        try {
            getActivity().unbindService(userSignUpServiceConnection);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

    }

    /**
     * ********************************** Interface Implementation *******************************
     */
    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View view) {

        // The button is matched by reference and the other two views by id. Validation runs first;
        // on success any leftover errors are cleared and the request goes either through
        // access-code verification or straight to signUp.
        if (view == signUpButton) {
            if (isSignInDataValid()) {

                clearErrorText();

                if (incentivioAplication.getBrand().isSignUpAccessCodeRequired()) {
                    verifyAccessCode();
                }
                else {
                    signUp();
                }
            }

        }
        else if (view.getId() == R.id.dob) {
            openDatePicker();
        }
        else if (view.getId() == R.id.sign_up_fragment_edit_text_gender) {
            Log.d(TAG, "Optional Gender Edit Text field clicked.");
            openGenderSelectionDialog();
        }

    }

    /**
     * Clears all the Error Text.
     */
    private void clearErrorText() {
        if (firstNameEditText != null) {
            firstNameEditText.setError(null);
        }

        if (lastNameEditText != null) {
            lastNameEditText.setError(null);

        }
        emailEditText.setError(null);

        if (dobEditText != null) {
            dobEditText.setError(null);
        }
        confirmPasswordEditText.setError(null);
        passwordEditText.setError(null);
        termsOfUseCheckBox.setError(null);
    }

    /**
     * Shows the date dialog only when it is not already added, so a double tap cannot stack two
     * dialogs. resetSelection runs before each show, which clears the previously stored date and
     * re-arms onDateSet.
     */
    private void openDatePicker() {

        if (datePickerFragment == null) {
            datePickerFragment = new DatePickerFragment();
        }

        if (!(datePickerFragment.isAdded())) {
            datePickerFragment.resetSelection();
            datePickerFragment.show(getFragmentManager(), "datePicker");
        }
    }

    /**
     * This method will be used to perform the SignUp process.
     */
    private void signUp() {

        // Stays null, so a blank last name is sent as null, the same as a blank first name.
        String lastName = null;

        if (CommonUtils.isConnectionAvailable(getActivity())) {

            // Trimmed names are sent as null when empty, while the email and password are sent
            // trimmed as they are. The language code and sign-up source are fixed strings, and
            // gender, date of birth, referral code and extended attributes come from their helper
            // methods.
            SignUpRequest signUpRequest = new SignUpRequest((firstNameEditText != null && !firstNameEditText
                    .getText()
                    .toString().trim().equalsIgnoreCase("")) ? firstNameEditText.getText()
                    .toString().trim() : null,
                    ((lastNameEditText != null && !lastNameEditText.getText().toString().trim()
                            .equalsIgnoreCase("")) ? lastNameEditText.getText().toString().trim()
                            : lastName), emailEditText.getText().toString().trim(), "EN",
                    "THROUGH_AN_ANDROID", getGenderSelected(), getDOBSelected(),
                    passwordEditText.getText().toString().trim(), getReferralCode(),
                    getExtendedAttributes());

            // The address carries only the postal code, which is null when the brand does not
            // require it or the field is blank.
            Address address = new Address();
            address.setPostalCode(getPostalCode());

            signUpRequest.setAddress(address);

            // The phone number is attached in order mode and whenever the phone field exists. An
            // empty field yields the single-space value that getPhoneNumber returns for no digits.
            if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
                signUpRequest.setPhoneNumber(getPhoneNumber());
            }
            else if (phoneNumberMaskedEditText != null) {
                signUpRequest.setPhoneNumber(getPhoneNumber());
            }

            // The progress dialog appears only after the service accepts the request. If signUp
            // throws, the flag is set but no dialog is shown, so the failure shows only in the
            // log.
            try {
                userSignUpService.signUp(signUpRequest);
                showProgressDialog();
            }
            catch (IncentivioException e) {
                e.printStackTrace();
                isSignUpError = true;
            }

        }
        else {
            isSignUpError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * This method will be used to verify the access code.
     */
    private void verifyAccessCode() {

        // The listener is registered again on every call so the verification result reaches
        // verifyAccessCodeListener. If the service is not yet bound, the call does nothing and
        // shows no dialog.
        if (CommonUtils.isConnectionAvailable(getActivity())) {

            try {
                if (userSignUpService != null) {
                    userSignUpService.setVerifyAccessCodeListener(verifyAccessCodeListener);
                    userSignUpService.verifyAccessCode(accessCodeEditText.getText().toString());
                    showProgressDialog();
                }

            }
            catch (IncentivioException e) {
                e.printStackTrace();
                stopProgressDialog();
            }

        }
        else {
            isVerifyAccessCodeError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
        }

    }

    /**
     * Builds the extended user attributes sent with the sign-up request.
     * @return Extended attributes keyed by attribute name.
     */
    private HashMap<String, String> getExtendedAttributes() {

        // Keys come from string resources, so each brand can rename them. The map is built fresh
        // on every sign-up.
        HashMap<String, String> extendedAttributes = new HashMap<String, String>();

        if (incentivioAplication.getBrand().isUserInfoExtendedAttributesEnabled()) {
            if (optionOneEditText != null
                    && !optionOneEditText.getText().toString().trim().equalsIgnoreCase("")) {
                extendedAttributes.put(
                        getResources().getString(R.string.sign_up_layout_option_one_value),
                        optionOneEditText.getText().toString().trim());
            }
            else {
                // A blank option field is stored as a present key with a null value rather than
                // being left out of the map.
                extendedAttributes.put(
                        getResources().getString(R.string.sign_up_layout_option_one_value), null);
            }

            ArrayList<String> categoryArray = new ArrayList<String>();

            if (categoryListOptionOneCheckBox != null && categoryListOptionOneCheckBox.isChecked()) {
                categoryArray.add(getResources().getString(
                        R.string.sign_up_option_category_list_option_one));
            }

            if (categoryListOptionTwoCheckBox != null && categoryListOptionTwoCheckBox.isChecked()) {
                categoryArray.add(getResources().getString(
                        R.string.sign_up_option_category_list_option_two));
            }

            if (categoryListOptionThreeCheckBox != null
                    && categoryListOptionThreeCheckBox.isChecked()) {
                categoryArray.add(getResources().getString(
                        R.string.sign_up_option_category_list_option_three));
            }

            if (categoryListOptionFourCheckBox != null
                    && categoryListOptionFourCheckBox.isChecked()) {
                categoryArray.add(getResources().getString(
                        R.string.sign_up_option_category_list_option_four));
            }

            if (categoryListOptionFiveCheckBox != null
                    && categoryListOptionFiveCheckBox.isChecked()) {
                categoryArray.add(getResources().getString(
                        R.string.sign_up_option_category_list_option_five));
            }

            // Builds a bracketed, quoted, comma-separated list of the labels of the checked boxes.
            // For example, with options one and three checked and labels A and C, the result is
            // ['A','C']; with none checked it is [].
            String categoryString = "[";

            for (int i = 0; i < categoryArray.size(); i++) {
                categoryString += "'" + categoryArray.get(i) + "'";

                if (i < categoryArray.size() - 1) {
                    categoryString += ",";
                }
            }

            categoryString += "]";

            extendedAttributes.put(
                    getResources().getString(R.string.sign_up_option_category_list_option_value),
                    categoryString);
        }

        // The postal code is also sent as an attribute. Its value can be null when the field is
        // blank.
        if (incentivioAplication.getBrand().isPostalCodeRequired()) {
            extendedAttributes.put(
                    getResources().getString(R.string.sign_up_postal_code_attribute_key),
                    getPostalCode());
        }

        // Unlike option one above, blank movie fields are stored as empty strings rather than
        // null.
        if (incentivioAplication.getBrand().isMovieDetailsRequired()) {
            if (favoriteMovieEditText != null
                    && !favoriteMovieEditText.getText().toString().trim()
                            .equalsIgnoreCase("")) {
                extendedAttributes.put(
                        getResources().getString(R.string.sign_up_favorite_movie_attribute_key),
                        favoriteMovieEditText.getText().toString().trim());
            }
            else {
                extendedAttributes.put(
                        getResources().getString(R.string.sign_up_favorite_movie_attribute_key),
                        "");
            }

            if (favoriteMovieQuoteEditText != null
                    && !favoriteMovieQuoteEditText.getText().toString().trim()
                            .equalsIgnoreCase("")) {
                extendedAttributes
                        .put(getResources().getString(
                                R.string.sign_up_favorite_movie_quote_attribute_key),
                                favoriteMovieQuoteEditText.getText().toString().trim());
            }
            else {
                extendedAttributes.put(
                        getResources().getString(
                                R.string.sign_up_favorite_movie_quote_attribute_key), "");
            }

            if (barDisplayCheckBox != null) {
                if (barDisplayCheckBox.isChecked()) {
                    extendedAttributes.put(
                            getResources().getString(
                                    R.string.sign_up_bar_display_check_box_value_attribute_key),
                            "FALSE");
                }
                else {
                    extendedAttributes.put(
                            getResources().getString(
                                    R.string.sign_up_bar_display_check_box_value_attribute_key),
                            "TRUE");
                }

            }

        }
        // Stored only when the brand uses email subscription and the checkbox was found, as TRUE
        // or FALSE depending on the checkbox.
        if (incentivioAplication.getBrand().isEmailSubscribeRequired()
                && emailSubscribeCheckBox != null) {
            if (emailSubscribeCheckBox.isChecked()) {
                extendedAttributes.put(getResources().getString(
                        R.string.sign_up_email_subscribe_check_box_value_attribute_key), "TRUE");
            }
            else {
                extendedAttributes.put(getResources().getString(
                        R.string.sign_up_email_subscribe_check_box_value_attribute_key), "FALSE");
            }
        }

        // The affiliation pair is added to every request, with both key and value taken from
        // resources.
        extendedAttributes
                .put(getResources().getString(R.string.sign_up_user_affiliation_attribute_key),
                        getResources()
                                .getString(R.string.sign_up_user_affiliation_attribute_value));

        return extendedAttributes;
    }

    /**
     * Returns the trimmed referral code, or null when referrals are disabled, the field is missing
     * or the text is blank.
     */
    private String getReferralCode() {
        return incentivioAplication.getBrand().isReferralProgramEnabled() && referralCodeEditText != null
                && !referralCodeEditText.getText().toString().trim().equalsIgnoreCase("") ? referralCodeEditText
                .getText().toString().trim() : null;
    }

    /**
     * Returns the trimmed postal code, or null when it is not required, the field is missing or
     * the text is blank. Both the address and the extended attributes use this value.
     */
    private String getPostalCode() {
        return incentivioAplication.getBrand().isPostalCodeRequired() && postalCodeEditText != null
                && !postalCodeEditText.getText().toString().trim().equalsIgnoreCase("") ? postalCodeEditText
                .getText().toString().trim() : null;
    }

    /**
     * Called by the service after a successful sign-up. Credentials are saved only for verified
     * accounts. The DEFAULT login flow then moves to the sign-in screen, while other flows hand
     * the result to the host fragment listener.
     */
    public void onSignUpSuccess(SignUpResponse signUpResponse) {

        stopProgressDialog();

        isSignUpError = false;

        if (signUpResponse.isVerified()) {
            saveUserCredentials();
        }

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoginFlow() == LoginFlow.DEFAULT) {
            Toast.makeText(IncentivioAplication.getContext(), R.string.sign_up_successfully_notification, Toast.LENGTH_LONG).show();

            // The isSignUp extra tells the sign-in activity it was opened right after a sign-up.
            // The current activity finishes after the slide animation is set, so Back does not
            // return to this form.
            Intent i = new Intent(getActivity(), SignInActivity.class).putExtra("isSignUp", true);
            getActivity().startActivity(i);
            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            getActivity().finish();
        }
        else {
            // Save the user details in the the Customer object for future
            // references.
            if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {
                // Keeps the contact details for the order in progress. The names and email are
                // copied untrimmed, unlike in the sign-up request.
                Customer customer = new Customer();
                customer.setEmail(emailEditText.getText().toString());
                customer.setFirstName(firstNameEditText.getText().toString());
                customer.setLastName(lastNameEditText.getText().toString());
                customer.setPhone(getPhoneNumber());

                OrderManager.getOrderManagerInstance().setCustomer(customer);

            }

            if (baseFragmentStatusListener != null) {
                // The third argument is true when the account is not yet verified, so the host can
                // react to a pending verification.
                baseFragmentStatusListener.isProcessSuccessful(ProcessType.SIGN_UP, true,
                        (!signUpResponse.isVerified()));
            }
        }
    }

    /**
     * Picks one of three dialogs. A meaningful server message and description shows the localized
     * description as CUSTOM_ERROR, which offers no retry. An "Exception Occurred." error whose
     * description mentions an SSLException is shown as NO_INTERNET. Anything else is
     * GENERIC_ERROR. The flag is set first so a Retry repeats the sign-up.
     */
    public void onSignUpError(IncentivioException error) {

        stopProgressDialog();

        isSignUpError = true;

        if (error != null
                && error.getErrorMessage() != null && !error.getErrorMessage().equals("")
                && !error.getErrorMessage().equalsIgnoreCase("Error")
                && !error.getErrorMessage().equalsIgnoreCase("Exception Occurred.")
                && error.getErrorDescription() != null
                && !error.getErrorDescription().equalsIgnoreCase("Error")
                && !error.getErrorDescription().equalsIgnoreCase("")) {

            CommonUtils
                    .displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialogType.CUSTOM_ERROR, error
                                    .getErrorDescription(getActivity().getApplicationContext()));
        }
        else if (error != null && error.getErrorMessage() != null
                && error.getErrorMessage().equalsIgnoreCase("Exception Occurred.")
                && error.getErrorDescription().contains("javax.net.ssl.SSLException")) {

            CommonUtils.displayAlertDialog(getActivity().getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialogType.NO_INTERNET, null);
        }
        else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.GENERIC_ERROR, null);
        }

    }

    /**
     * This method will display the Progress dialog.
     */
    private void showProgressDialog() {

        // Only one dialog exists at a time; a second call while one is showing does nothing.
        // Because it cannot be cancelled, the form stays blocked until a result callback or onStop
        // dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * This method will stop the Progress dialog.
     */
    private void stopProgressDialog() {

        // Clearing the reference lets the next showProgressDialog create a fresh dialog. A dialog
        // that exists but is not showing is neither dismissed nor cleared.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Checks every rule without stopping at the first failure, so each invalid field gets its own
     * error marker in one pass. The result is false if any rule fails; fields that pass have their
     * earlier errors cleared.
     */
    private boolean isSignInDataValid() {

        boolean result = true;

        if (incentivioAplication.getBrand().isFirstNameRequired() && firstNameEditText != null) {

            if (firstNameEditText.getText() != null
                    && !Validator.isEmpty(firstNameEditText.getText().toString().trim())) {
                firstNameEditText.setError(null);

            }
            else {
                firstNameEditText.setError(getString(R.string.first_name_empty_error));
                result = false;
            }
        }

        if (incentivioAplication.getBrand().isLastNameRequired() && lastNameEditText != null) {

            if (lastNameEditText.getText() != null
                    && !Validator.isEmpty(lastNameEditText.getText().toString().trim())) {
                lastNameEditText.setError(null);

            }
            else {
                lastNameEditText.setError(getString(R.string.last_name_empty_error));
                result = false;
            }
        }

        // Order mode always requires both names, whatever the brand flags say. These lines assume
        // both name fields exist.
        if (fragmentMode == FragmentMode.ORDER_AUTHENTICATION) {

            if (firstNameEditText.getText() != null
                    && firstNameEditText.getText().toString().trim().length() > 0) {
                firstNameEditText.setError(null);

            }
            else {
                firstNameEditText.setError(getString(R.string.first_name_empty_error));
                result = false;
            }

            if (lastNameEditText.getText() != null
                    && lastNameEditText.getText().toString().trim().length() > 0) {
                lastNameEditText.setError(null);

            }
            else {
                lastNameEditText.setError(getString(R.string.last_name_empty_error));
                result = false;
            }

            // In order mode a required phone number fails when the text is empty, has fewer than
            // 10 digits, or yields the single-space "no digits" value.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isPhoneNumberRequired() && phoneNumberMaskedEditText != null) {
                if (phoneNumberMaskedEditText.getText() != null
                        && (phoneNumberMaskedEditText.getText().toString().equals("")
                                || (getPhoneNumbersCount() < 10)
                                || getPhoneNumber().equalsIgnoreCase(" "))) {
                    phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
                    result = false;

                }
            }
        }

        // An empty email gets the empty-field error; otherwise the trimmed text must pass
        // Validator.isValidEmail.
        if (emailEditText.getText() != null && !emailEditText.getText().toString().trim().equals("")) {
            if (!Validator.isValidEmail(emailEditText.getText().toString().trim())) {
                emailEditText.setError(getString(R.string.email_invalid_error));
                result = false;

            }
            else if (emailEditText != null) {
                emailEditText.setError(null);
            }

        }
        else {
            emailEditText.setError(getString(R.string.email_empty_error));
            result = false;
        }

        // The password is checked untrimmed, and the confirmation must be valid too and exactly
        // equal to the password, also untrimmed.
        if (passwordEditText.getText() != null
                && Validator.isValidPassword(passwordEditText.getText().toString())) {

            if (passwordEditText != null) {
                passwordEditText.setError(null);
            }
        }
        else {
            passwordEditText.setError(getString(R.string.password_invalid_error));
            result = false;

        }
        if (confirmPasswordEditText.getText() != null
                && Validator.isValidPassword(confirmPasswordEditText.getText().toString())
                && passwordEditText.getText().toString()
                        .equals(confirmPasswordEditText.getText().toString())) {

            if (confirmPasswordEditText != null) {
                confirmPasswordEditText.setError(null);
            }
        }
        else {
            confirmPasswordEditText.setError(getString(R.string.password_mismatch_error));
            result = false;
        }

        // When the brand requires a date of birth, any non-empty text in the date field counts as
        // present.
        if (incentivioAplication.getBrand().isDOBRequired() && dobEditText != null) {

            if (dobEditText.getText() != null
                    && !Validator.isEmpty(dobEditText.getText().toString().trim())) {
                if (dobEditText != null) {
                    dobEditText.setError(null);
                }
            }
            else {
                dobEditText.setError("Please select your date of birth");
                result = false;
            }
        }

        // An optional phone number may be left empty: an empty field gives the single-space value,
        // which skips this error. A partial number is rejected; for example, "(555) 12" has 5
        // digits, so it fails.
        if (phoneNumberMaskedEditText != null
                && !incentivioAplication.getBrand().isPhoneNumberRequired()
                && (phoneNumberMaskedEditText.getText() == null
                        || (getPhoneNumbersCount() < 10))
                && !getPhoneNumber().equalsIgnoreCase(" ")) {
            phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
            result = false;

        }

        // A required phone number needs at least 10 digits, so an empty field fails here too.
        if (phoneNumberMaskedEditText != null
                && incentivioAplication.getBrand().isPhoneNumberRequired()
                && (phoneNumberMaskedEditText.getText() == null || (getPhoneNumbersCount() < 10))) {
            phoneNumberMaskedEditText.setError(getString(R.string.phone_number_invalid_error));
            result = false;
        }

        if (!termsOfUseCheckBox.isChecked()) {
            termsOfUseCheckBox.setError(getString(R.string.terms_of_use_not_accept_error));
            result = false;

        }
        else if (termsOfUseCheckBox != null) {
            termsOfUseCheckBox.setError(null);
        }

        // The access code is only checked for presence here; whether it is valid is decided by the
        // server in verifyAccessCode.
        if (incentivioAplication.getBrand().isSignUpAccessCodeRequired()
                && accessCodeEditText != null) {
            if (accessCodeEditText.getText() != null
                    && !Validator.isEmpty(accessCodeEditText.getText().toString().trim())) {
                accessCodeEditText.setError(null);

            }
            else {
                accessCodeEditText.setError(getString(R.string.access_code_empty_error));
                result = false;
            }

        }
        // A blank postal code passes and has its error cleared. Non-blank text must pass
        // Validator.isValidPostalCode.
        if (incentivioAplication.getBrand().isPostalCodeRequired() && postalCodeEditText != null) {
            if (postalCodeEditText.getText() != null
                    && !Validator.isEmpty(postalCodeEditText.getText().toString().trim())) {
                if (Validator.isValidPostalCode(postalCodeEditText.getText().toString().trim())) {
                    postalCodeEditText.setError(null);

                }
                else {
                    postalCodeEditText.setError(getString(R.string.postal_code_invalid_error));
                    result = false;
                }

            }
            else {
                postalCodeEditText.setError(null);
            }

        }

        return result;
    }

    /**
     * This method will be used to get the Date of Birth which user has selected.
     * @return Date of Birth which user has already selected, Otherwise "null".
     */
    private String getDOBSelected() {

        // Returns null when no date was picked or when the field shows the "rather not say"
        // choice. Otherwise it returns the year-month-day string stored by onDateSet.
        return (!(dateOfBirth.equalsIgnoreCase("")) && !(dobEditText.getText().toString().trim()
                .equalsIgnoreCase(getString(R.string.dob_optional_selection_i_d_rather_not_say_text)))) ? dateOfBirth
                : null;
    }

    /**
     * Static so the system can recreate it without an outer instance. It talks to the form only
     * through the static dobEditText and dateOfBirth fields. setDate is cleared by cancel and by
     * the optional negative button, so a later onDateSet call stores nothing.
     */
    public static class DatePickerFragment extends DialogFragment
            implements
                DatePickerDialog.OnDateSetListener {

        Calendar c;
        boolean setDate = true;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            if (c == null) {
                // The Calendar is created once and kept, so a date that cannot be parsed leaves
                // the picker on the last date it held.
                c = Calendar.getInstance();
            }

            try {
                // Text already in the field is parsed with the device's short date pattern in the
                // US locale after dashes are replaced by slashes; for example, "03-15-1990"
                // becomes "03/15/1990". If parsing fails, the exception is only printed and c
                // keeps its earlier value.
                if ((dobEditText.getText().toString().trim()).isEmpty()) {
                    // Do nothing as "c" is already initialized with the Current date.
                }
                else {
                    SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat
                            .getDateFormat(getActivity());
                    SimpleDateFormat date = new SimpleDateFormat(simpleDateFormat.toPattern(),
                            Locale.US);
                    c.setTime(date.parse(dobEditText.getText().toString().trim()
                            .replace('-', '/'))); // Convert time string to time

                }

            }
            catch (ParseException e) {
                e.printStackTrace();
            }

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year,
                    month, day);
            // Dates after the current moment cannot be chosen.
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());

            // When the date of birth is optional, a negative button lets the user decline. It puts
            // the "rather not say" text in the field and clears the stored date, and
            // getDOBSelected then sends null.
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDOBRequired()) {

                datePickerDialog
                        .setButton(
                                DialogInterface.BUTTON_NEGATIVE,
                                getResources()
                                        .getString(
                                                R.string.dob_optional_selection_i_d_rather_not_say_text),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dobEditText
                                                .setText(R.string.dob_optional_selection_i_d_rather_not_say_text);
                                        dateOfBirth = "";
                                        setDate = false;

                                        dialog.dismiss();
                                    }
                                });

            }

            return datePickerDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {

            // Marks the selection as abandoned so an onDateSet call after a cancel does not store
            // a date.
            setDate = false;

            super.onCancel(dialog);
        }

        /**
         * Called by openDatePicker before each show: it re-arms onDateSet and clears the
         * previously stored date.
         */
        public void resetSelection() {

            setDate = true;
            dateOfBirth = "";
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            if (setDate) {
                // Calendar months start at zero, so one is added for the stored string. For
                // example, (1990, 2, 15) is stored as "1990-3-15" and shown as "03-15-1990".
                dateOfBirth = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

                dobEditText.setText(formatDate(year, monthOfYear, dayOfMonth));
                dobEditText.setError(null);
            }
            else {
                dateOfBirth = "";
            }

        }
    }

    /**
     * Resetting to time zero first gives the Calendar fixed time-of-day fields before the date is
     * set. The output is always month-day-year with dashes and zero-padding, for example
     * 03-15-1990.
     */
    private static String formatDate(int year, int month, int day) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);
        cal.set(year, month, day);
        Date date = cal.getTime();
        return dateFormatter.format(date);
    }

    /**
     * Counts only the digits in the masked text; for example, "(555) 123-4567" gives 10.
     */
    private int getPhoneNumbersCount() {
        String digits = phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "");
        int count = digits.length();

        return count;
    }

    /**
     * Returns the raw digits, or a single space when there are none. Validation checks for that
     * space to tell an empty field apart from a partial number.
     */
    private String getPhoneNumber() {
        String digits = phoneNumberMaskedEditText.getText().toString().replaceAll("[^0-9]", "");
        if (digits.matches("")) {
            digits = " ";
        }

        return digits;
    }

    /**
     * This method will be used to open the Gender Selection Dialog.
     */
    private void openGenderSelectionDialog() {

        // Starts with nothing selected (-1). Picking an entry writes its label into the field and
        // closes the dialog; getGenderSelected later maps that label back to a value.
        final String[] genderItems = getResources().getStringArray(R.array.optional_gender_selection);
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, genderItems);

        AlertDialog.Builder genderBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sign_up_optional_gender_dialog_title)
                .setSingleChoiceItems(genderAdapter, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                optionalGenderEditText.setText(genderItems[which]);
                                dialog.cancel();
                            }
                        });

        AlertDialog genderAlert = genderBuilder.create();

        genderAlert.show();
    }

    /**
     * This method will be used to get the Gender which user has selected.
     * @return Gender which user has already selected, Otherwise "null".
     */
    private String getGenderSelected() {
        // A required gender comes from the switch, where checked means FEMALE. An optional gender
        // compares the field text case-insensitively with the female and male labels, and any
        // other text or an empty field gives null.
        String genderSelection = null;

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGenderRequired()) {
            genderSelection = genderSwitch.isChecked() ? "FEMALE" : "MALE";
        }

        else if (optionalGenderEditText != null) {
            if (optionalGenderEditText
                    .getText()
                    .toString()
                    .trim()
                    .equalsIgnoreCase(
                            getActivity().getResources().getString(
                                    R.string.optional_gender_selection_female_text))) {
                genderSelection = "FEMALE";
            }
            else if (optionalGenderEditText
                    .getText()
                    .toString()
                    .trim()
                    .equalsIgnoreCase(
                            getActivity().getResources().getString(
                                    R.string.optional_gender_selection_male_text))) {
                genderSelection = "MALE";
            }
        }

        return genderSelection;
    }

    /**
     * Save the User Credentials in the Preference for future use.
     */
    private void saveUserCredentials() {

        SharedPreferences sharedPreferences = IncentivioAplication.getContext()
                .getSharedPreferences(
                        "myPreference", 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("remember_me", true);
        editor.putBoolean("automatic_sign_in", true);
        editor.putString("username", emailEditText.getText().toString().trim());
        editor.putString("password", passwordEditText.getText().toString());

        editor.commit();
    }

    /**
     * Every activity this fragment starts for a result, including the terms screen, also plays the
     * screen-up transition on the host activity.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        super.startActivityForResult(intent, requestCode);

        CommonUtils.makeScreenUpTransitionAnimation(getActivity());
    }
}
