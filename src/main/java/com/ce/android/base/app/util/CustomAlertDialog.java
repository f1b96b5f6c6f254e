/*
 * Builds and shows a single-purpose dialog whose layout, texts and buttons depend on a
 * CustomAlertDialogType read from the fragment's arguments bundle. onCreateDialog fills in default
 * labels first, then a switch on the type overrides them and chooses between the horizontal
 * OK/cancel pair and the vertical stack of three buttons. One shared click listener dismisses the
 * dialog, then maps the pressed button id and the current type to a ButtonEvent, and reports both
 * to the registered CustomAlertDialogListener. The isShowing flag is set in show and cleared in
 * dismiss and onCancel. Set the listener and the Android Pay flag before the dialog is created,
 * because onCreateDialog and the click listener read those fields.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;

/**
 * A custom dialog that inherits from DialogFragment typically used to show messages like alerts or to receive
 * information from the user with options to select from etc.
 */
public class CustomAlertDialog extends DialogFragment
{
    public static final String CUSTOM_ALERT_DIALOG_TAG = "custom_alert_dialog_tag";
    /**
     * Argument key for the dialog type; onCreateDialog reads it with Bundle.get and casts it to
     * CustomAlertDialogType, so it must be stored as that enum value, for example through
     * putSerializable.
     */
    public static final String CUSTOM_ALERT_DIALOG_ARGS_TYPE = "custom_alert_dialog_type";
    /**
     * Argument key for the message text, read with getString. Only CUSTOM_ERROR (rendered as
     * HTML), REQUEST_AUTHENTICATION and CHOOSE_PAYMENT_METHOD read it; the other types use fixed
     * string resources.
     */
    public static final String CUSTOM_ALERT_MESSAGE_ARGS_TEXT = "custom_alert_dialog_message_text";

    /**
     * Reflects only calls to show, dismiss and onCancel on this object; it becomes true as soon as
     * the transaction is committed, before the dialog has actually appeared.
     */
    private boolean isShowing = false;
    /**
     * Read only in the CHOOSE_PAYMENT_METHOD branch of onCreateDialog to pick the label of
     * vertical button one, so a change after the dialog is built does not alter the visible text.
     */
    private boolean isAndroidPayEnabled = false;

    /**
     * Optional. Every callback in the click listener is guarded by a null check, so with no
     * listener the buttons only close the dialog.
     */
    private CustomAlertDialogListener customAlertDialogListener = null;
    /**
     * Starts as GENERIC_ERROR and is replaced in onCreateDialog when arguments exist. If the type
     * is missing or null, it falls back to GENERIC_ERROR. The click listener uses it to translate
     * a button id into a ButtonEvent.
     */
    private CustomAlertDialogType customAlertDialogType = CustomAlertDialogType.GENERIC_ERROR;


    /**
     * Interface to receive events from the CustomAlertDialog.
     */
    public interface CustomAlertDialogListener
    {
        /**
         * Receives the dialog type along with the event so that one listener can tell apart
         * several dialogs that share the same buttons. It is called after the dialog has already
         * been dismissed.
         */
        void onCustomAlertDialogClicked(ButtonEvent buttonEvent, CustomAlertDialogType customAlertDialogType);
    }

    /**
     * Custom button events for the dialog.
     */
    public enum ButtonEvent
    {
        /**
         * Events produced by the click listener. OK is reported only for DELETE_CREDIT_CARD,
         * CANCEL_ORDER, USE_OFFER and CUSTOM_ERROR, and DISMISS is reported for the OK button of
         * every other type.
         */
        OK,
        CANCEL,
        DISMISS,
        RETRY,
        SIGN_IN,
        SIGN_UP,
        ANDROID_PAY,
        PAYMENT_METHOD,
        CAMERA,
        GALLERY,
        SHOW_LOCATIONS
    }

    /**
     * A list of possible enum values that depict the type of the dialog currently shown.
     * Use this to take actions for specific events like okay button pressed etc.
     */
    public enum CustomAlertDialogType
    {
        /**
         * Each value selects one case in the onCreateDialog switch, and one branch per button in
         * the click listener; a new value needs handling in both places.
         */
        NO_INTERNET,
        GENERIC_ERROR,
        CUSTOM_ERROR,
        REQUEST_AUTHENTICATION,
        CHOOSE_PAYMENT_METHOD,
        PROFILE_IMAGE_UPLOAD,
        NO_ITEM_ERROR,
        DELETE_CREDIT_CARD,
        CANCEL_ORDER,
        USE_OFFER
    }

    /**
     * Set whether Android Pay is enabled, which decides the text of the Android Pay button
     * in the payment method chooser.
     * @param enable    A boolean denoting if Android Pay is enabled.
     */
    public void setIsAndroidPayEnabled(boolean enable)
    {
        // Only stores the flag; it takes effect the next time onCreateDialog runs.
        isAndroidPayEnabled = enable;
    }
    public boolean isShowing()
    {
        return isShowing;
    }
    @Override
    public void dismiss()
    {
        // Clears the flag before handing over to DialogFragment.dismiss, which removes the
        // fragment and closes the dialog.
        isShowing = false;
        super.dismiss();
    }
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancellation by back press or an outside touch arrives here rather than through
        // dismiss(), so the flag is also cleared on this path.
        isShowing = false;
        super.onCancel(dialog);
    }
    @Override
    public void show(FragmentManager manager, String tag)
    {
        // Adds the fragment with its own transaction instead of calling super.show.
        // commitAllowingStateLoss does not throw if the activity has already saved its state, but
        // the add can then be lost when that state is restored. The commit runs later, so
        // isShowing becomes true before the fragment is attached.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
        isShowing = true;
    }

    /**
     * Set a listener for this object to receive events from the dialog.
     * @param customAlertDialogListener  An object that implements the CustomAlertDialogListener.
     */
    public void setCustomAlertDialogListener(CustomAlertDialogListener customAlertDialogListener)
    {
        this.customAlertDialogListener = customAlertDialogListener;
    }

    /**
     * Default click listener that calls the call back methods in the listener when set.
     */
    private View.OnClickListener listener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // Closes the dialog before any callback, so a listener that opens another dialog does
            // not stack it on top of this one.
            dismiss();

            // OK button. For the three confirmation types and CUSTOM_ERROR it reports OK; for
            // NO_INTERNET, GENERIC_ERROR and NO_ITEM_ERROR, whose button is labelled dismiss or
            // no, it reports DISMISS.
            if(v.getId() == R.id.custom_dialog_button_ok)
            {
                if (customAlertDialogType == CustomAlertDialogType.DELETE_CREDIT_CARD)
                {
                    if (customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                }
                else if (customAlertDialogType == CustomAlertDialogType.CANCEL_ORDER)
                {
                    if (customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                }
                else if (customAlertDialogType == CustomAlertDialogType.USE_OFFER)
                {
                    if (customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                }
                else if(customAlertDialogType == CustomAlertDialogType.CUSTOM_ERROR)
                {
                    if(customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                }
                else if (customAlertDialogType != CustomAlertDialogType.CUSTOM_ERROR)
                {
                    // Reached for every type not matched above, including NO_INTERNET,
                    // GENERIC_ERROR and NO_ITEM_ERROR.
                    if(customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.DISMISS, customAlertDialogType);
                    }
                }

            }
            else if (v.getId() == R.id.custom_dialog_button_cancel)
            {

                // Cancel button. For NO_ITEM_ERROR this button is labelled yes and reports
                // SHOW_LOCATIONS, while the delete, cancel-order and offer dialogs report CANCEL
                // from their no button.
                if (customAlertDialogType == CustomAlertDialogType.NO_ITEM_ERROR)
                {
                    if(customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SHOW_LOCATIONS, customAlertDialogType);
                    }
                }
                else if (customAlertDialogType == CustomAlertDialogType.DELETE_CREDIT_CARD)
                {
                    if(customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                }
                else if (customAlertDialogType == CustomAlertDialogType.CANCEL_ORDER)
                {
                    if(customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                }
                else if (customAlertDialogType == CustomAlertDialogType.USE_OFFER)
                {
                    if(customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                }
                else if (customAlertDialogType == CustomAlertDialogType.CUSTOM_ERROR)
                {

                }
                else
                {
                    // Reached for NO_INTERNET and GENERIC_ERROR, whose cancel button is labelled
                    // retry. CUSTOM_ERROR sends no event here because its cancel button is hidden.
                    if(customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.RETRY, customAlertDialogType);
                    }
                }
            }
            else if (v.getId() == R.id.custom_dialog_vertical_layout_button_one)
            {
                // Vertical button one maps to SIGN_UP, ANDROID_PAY or GALLERY depending on the
                // type. Types that do not use the vertical stack report nothing.
                if (customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION)
                {
                    if (customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SIGN_UP, customAlertDialogType);
                    }
                }
                else if (customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD)
                {
                    if (customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.ANDROID_PAY, customAlertDialogType);
                    }
                }
                else if (customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD)
                {
                    if (customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.GALLERY, customAlertDialogType);
                    }
                }
            }
            else if (v.getId() == R.id.custom_dialog_vertical_layout_button_two)
            {
                // Vertical button two maps to SIGN_IN, PAYMENT_METHOD or CAMERA, matching the
                // labels onCreateDialog gives that button for each type.
                if (customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION)
                {
                    if (customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SIGN_IN, customAlertDialogType);
                    }
                }
                else if (customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD)
                {
                    if (customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.PAYMENT_METHOD, customAlertDialogType);
                    }
                }
                else if (customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD)
                {
                    if (customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CAMERA, customAlertDialogType);
                    }
                }
            }
            else if (v.getId() == R.id.custom_dialog_vertical_layout_button_three)
            {
                // Vertical button three is the cancel choice in each of the three vertical-stack
                // types, and it reports CANCEL for all of them.
                if (customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION || customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD
                        || customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD)
                {
                    if (customAlertDialogListener != null)
                    {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                }
            }
        }
    };

    /**
     * Override onCreateDialog to inflate a specific layout and add custom views.
     * @param savedInstanceState    A bundle containing the saved state of the dialog, if any.
     * @return  The new instance of the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        // Uses a plain Dialog with the title feature removed and a transparent window background,
        // so only the inflated custom layout is drawn. requestFeature must come before
        // setContentView, or it throws.
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable( android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog_layout);

        dialog.show();

        // horizontal layout buttons (ok and cancel).
        Button dialogButtonOK = (Button) dialog.findViewById(R.id.custom_dialog_button_ok);
        // Default labels and texts come first; the type switch below overrides them. If there is
        // no arguments bundle, these defaults are what the user sees.
        dialogButtonOK.setText(R.string.custom_dialog_alert_ok_button_text);
        dialogButtonOK.setOnClickListener(listener);

        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.custom_dialog_button_cancel);
        dialogButtonCancel.setText(R.string.custom_dialog_alert_cancel_button_text);
        dialogButtonCancel.setOnClickListener(listener);

        // Divider between the OK and cancel buttons; it is hidden only when CUSTOM_ERROR hides the
        // cancel button, which leaves a single button.
        View view_divider = dialog.findViewById(R.id.ViewColorPickerHelper);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.custom_dialog_title);
        dialogTitle.setText(R.string.custom_dialog_alert_default_title_text);

        TextView dialogMessage = (TextView) dialog.findViewById(R.id.custom_dialog_text);
        dialogMessage.setText(R.string.custom_dialog_alert_default_message_text);

        // vertical layout buttons (sign in, sign up and cancel).
        LinearLayout horizontalLinearLayout = (LinearLayout) dialog.findViewById(R.id.custom_dialog_horizontal_buttons_layout);
        // The three-choice types hide the horizontal layout and show this one; the other types
        // leave both layouts as inflated.
        LinearLayout verticalLinearLayout = (LinearLayout) dialog.findViewById(R.id.custom_dialog_vertical_buttons_layout);

        Bundle dialog_args = getArguments();
        if(dialog_args != null)
        {
            // Bundle.get returns Object, so the cast relies on the value having been stored as a
            // CustomAlertDialogType. A missing key yields null, which is replaced by GENERIC_ERROR
            // just below.
            customAlertDialogType = (CustomAlertDialogType) dialog_args.get(CUSTOM_ALERT_DIALOG_ARGS_TYPE);
            if(customAlertDialogType == null)
            {
                customAlertDialogType = CustomAlertDialogType.GENERIC_ERROR;
            }

            switch (customAlertDialogType)
            {
                case NO_INTERNET:
                {
                    // NO_INTERNET: no title, with buttons labelled dismiss and retry, which the
                    // click listener reports as DISMISS and RETRY.
                    dialogTitle.setVisibility(View.GONE);
                    dialogMessage.setText(R.string.custom_dialog_alert_no_internet_message_text);

                    dialogButtonOK.setText(R.string.custom_dialog_alert_dismiss_button_text);
                    dialogButtonCancel.setText(R.string.custom_dialog_alert_retry_button_text);
                }
                break;
                case GENERIC_ERROR:
                {
                    dialogTitle.setVisibility(View.GONE);
                    // The error message resource holds a format placeholder that String.format
                    // fills with the brand support URL resource.
                    String message = String.format(getResources().getString(R.string.custom_dialog_alert_default_error_message_text), getResources().getString(R.string.brand_app_support_url));
                    dialogMessage.setText(message);
                    dialogButtonOK.setText(R.string.custom_dialog_alert_dismiss_button_text);
                    dialogButtonCancel.setText(R.string.custom_dialog_alert_retry_button_text);
                }
                break;
                case CUSTOM_ERROR:
                {
                    dialogTitle.setVisibility(View.GONE);

                    // CUSTOM_ERROR shows the caller's text parsed as HTML. A null text keeps the
                    // default message. From API 24 (N) the two-argument fromHtml with
                    // FROM_HTML_MODE_LEGACY is used, and older versions use the one-argument form.
                    String error_message = dialog_args.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if (error_message != null)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            dialogMessage.setText(Html.fromHtml(String.valueOf(error_message), Html.FROM_HTML_MODE_LEGACY));
                        }
                        else
                        {
                            dialogMessage.setText(Html.fromHtml(String.valueOf(error_message)));
                        }
                    }
                    dialogButtonOK.setText(R.string.custom_dialog_alert_ok_button_text);
                    // Hides cancel and the divider, so OK is the only button; that button reports
                    // OK.
                    dialogButtonCancel.setVisibility(View.GONE);
                    view_divider.setVisibility(View.GONE);

                    // Touching outside does not close this dialog, but the back key still cancels
                    // it through onCancel, and then no ButtonEvent is reported.
                    dialog.setCanceledOnTouchOutside(false);
                }
                break;
                case REQUEST_AUTHENTICATION:
                {
                    // REQUEST_AUTHENTICATION uses the caller's message when one is given, and
                    // otherwise a default text. It shows sign-up on button one and sign-in on
                    // button two, which the listener reports as SIGN_UP and SIGN_IN.
                    dialogTitle.setText(R.string.custom_dialog_alert_request_authentication_title_text);
                    String message_alert = dialog_args.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if(message_alert != null)
                    {
                        dialogMessage.setText(message_alert);
                    }
                    else
                    {
                        dialogMessage.setText(R.string.custom_dialog_alert_request_authentication_message_text);
                    }
                    horizontalLinearLayout.setVisibility(View.GONE);
                    verticalLinearLayout.setVisibility(View.VISIBLE);

                    Button signInButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    signInButton.setText(R.string.custom_dialog_alert_sign_in_button_text);

                    Button signUpButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    signUpButton.setText(R.string.custom_dialog_alert_sign_up_button_text);
                    signUpButton.setOnClickListener(listener);
                    signInButton.setOnClickListener(listener);

                    Button cancelButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    cancelButton.setText(R.string.custom_dialog_alert_cancel_button_text);
                    cancelButton.setOnClickListener(listener);

                }
                break;
                case CHOOSE_PAYMENT_METHOD:
                {
                    dialogTitle.setText(R.string.custom_dialog_alert_choose_payment_method_title_text);

                    // With no caller message the message view is hidden, and the title and three
                    // buttons remain.
                    String payment_message_alert = dialog_args.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if (payment_message_alert != null)
                    {
                        dialogMessage.setText(payment_message_alert);
                    }
                    else
                    {
                        dialogMessage.setVisibility(View.GONE);
                    }

                    horizontalLinearLayout.setVisibility(View.GONE);
                    verticalLinearLayout.setVisibility(View.VISIBLE);

                    Button androidPayUpButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    // Button one reads a pay label when isAndroidPayEnabled is true and a setup
                    // label otherwise; either way, a click reports ANDROID_PAY.
                    if(isAndroidPayEnabled)
                    {
                        androidPayUpButton.setText(R.string.custom_dialog_alert_android_pay_button_text);
                    }
                    else
                    {
                        androidPayUpButton.setText(R.string.custom_dialog_alert_android_pay_setup_button_text);
                    }
                    androidPayUpButton.setOnClickListener(listener);

                    // Button two is reported as PAYMENT_METHOD, and button three cancels.
                    Button brainTreeButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    brainTreeButton.setText(R.string.custom_dialog_alert_brain_tree_button_text);
                    brainTreeButton.setOnClickListener(listener);

                    Button cancelPaymentButton  = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    cancelPaymentButton.setText(R.string.custom_dialog_alert_cancel_button_text);
                    cancelPaymentButton.setOnClickListener(listener);

                }
                break;
                case PROFILE_IMAGE_UPLOAD:
                {
                    // PROFILE_IMAGE_UPLOAD has no message. Button one offers the gallery and
                    // button two the camera, reported as GALLERY and CAMERA.
                    dialogTitle.setText(R.string.profile_image_upload_dialog_title);

                    horizontalLinearLayout.setVisibility(View.GONE);
                    verticalLinearLayout.setVisibility(View.VISIBLE);
                    dialogMessage.setVisibility(View.GONE);

                    Button camera = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    camera.setText(R.string.use_camera_text);
                    camera.setOnClickListener(listener);

                    Button gallery = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    gallery.setText(R.string.choose_from_gallery_text);
                    gallery.setOnClickListener(listener);

                    Button cancel = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    cancel.setText(R.string.custom_dialog_alert_cancel_button_text);
                    cancel.setOnClickListener(listener);
                }
                break;
                case NO_ITEM_ERROR:
                {
                    dialogTitle.setVisibility(View.GONE);
                    // NO_ITEM_ERROR labels OK as no, reported as DISMISS, and cancel as yes,
                    // reported as SHOW_LOCATIONS, so the positions are the reverse of the
                    // confirmation dialogs below.
                    String error_message = getResources().getString(R.string.item_not_available_message);
                    dialogMessage.setText(error_message);
                    dialogButtonOK.setText(getResources().getString(R.string.custom_alert_dialog_no_button));
                    dialogButtonCancel.setText(getResources().getString(R.string.custom_alert_dialog_yes_button));
                }
                break;
                case DELETE_CREDIT_CARD:
                {
                    dialogTitle.setVisibility(View.GONE);
                    // DELETE_CREDIT_CARD labels OK as yes, reported as OK, and cancel as no,
                    // reported as CANCEL.
                    String error_message = getResources().getString(R.string.credit_card_delete_message);
                    dialogMessage.setText(error_message);
                    dialogButtonOK.setText(getResources().getString(R.string.custom_alert_dialog_yes_button));
                    dialogButtonCancel.setText(getResources().getString(R.string.custom_alert_dialog_no_button));
                }
                break;
                case CANCEL_ORDER:
                {
                    dialogTitle.setVisibility(View.GONE);
                    // CANCEL_ORDER uses the same yes/no layout and events as DELETE_CREDIT_CARD,
                    // with its own message.
                    String error_message = getResources().getString(R.string.order_cancel_message);
                    dialogMessage.setText(error_message);
                    dialogButtonOK.setText(getResources().getString(R.string.custom_alert_dialog_yes_button));
                    dialogButtonCancel.setText(getResources().getString(R.string.custom_alert_dialog_no_button));
                }
                break;
                case USE_OFFER:
                {
                    dialogTitle.setVisibility(View.GONE);
                    // USE_OFFER uses its own yes and no labels; the events are still OK and
                    // CANCEL.
                    String error_message = getResources().getString(R.string.use_offer_message);
                    dialogMessage.setText(error_message);
                    dialogButtonOK.setText(getResources().getString(R.string.user_offer_dialog_yes_button));
                    dialogButtonCancel.setText(getResources().getString(R.string.user_offer_dialog_no_button));
                }
                break;
            }
        }
        // Returns a dialog that was already shown above and has every view configured. From here
        // DialogFragment manages it.
        return dialog;
    }
}
