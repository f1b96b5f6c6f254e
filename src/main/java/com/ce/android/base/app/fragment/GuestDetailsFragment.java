/*
 * Collects a guest's name, email, phone and, for delivery orders, address, plus acceptance of the
 * terms of use, before an order continues. onCreateView finds and styles each field and puts a
 * digit mask on the phone field. It shows the address block only when the OrderManager singleton's
 * order type is delivery, and it wires the terms caption, checkbox and continue button. The
 * caption opens TermsOfUseActivity for a result, and onActivityResult copies the returned box
 * state back. On continue, isGuestDetailsValid marks each bad field, and only when all pass is a
 * Customer stored in OrderManager and the optional GuestContinueListener told.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.domain.order.Customer;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

public class GuestDetailsFragment extends BaseFragment {

    public static final String GUEST_DETAILS_FRG_TAG = "GuestDetailsFragment";
    private EditText fNameEdiText;
    private EditText lNameEditText;
    private EditText emailEditText;
    private EditText addressEditText;
    private EditText phoneEditText;
    private Button continueButton;
    private LinearLayout addressLayout;
    private CheckBox termsOfUseCheckBox;
    private TextView termsOfUse;

    /**
     * Callback for the hosting code, fired after the guest's Customer has been saved to
     * OrderManager; it is set through setGuestContinueListener and may be left null.
     */
    public interface GuestContinueListener{
        void onContinueButtonClicked();
    }
    private GuestDetailsFragment.GuestContinueListener guestContinueListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_guest_details, container, false);

        fNameEdiText = (EditText) view.findViewById(R.id.firstName);
        lNameEditText = (EditText) view.findViewById(R.id.lastName);
        emailEditText = (EditText) view.findViewById(R.id.email);
        addressEditText = (EditText) view.findViewById(R.id.address);
        phoneEditText = (EditText) view.findViewById(R.id.phone);
        continueButton = (Button) view.findViewById(R.id.continue_guest_button);
        addressLayout = (LinearLayout) view.findViewById(R.id.addressView);
        termsOfUseCheckBox = (CheckBox) view.findViewById(R.id.termsAndCondition);

        termsOfUse = (TextView) view.findViewById(R.id.termOfUse);

        if(fNameEdiText != null){
            CommonUtils.setTextViewStyle(getActivity(), fNameEdiText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }

        if(lNameEditText != null){
            CommonUtils.setTextViewStyle(getActivity(), lNameEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }

        if(emailEditText != null){
            CommonUtils.setTextViewStyle(getActivity(), emailEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        if(phoneEditText != null){
            CommonUtils.setTextViewStyle(getActivity(), phoneEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
            phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);

            // The mask groups typed digits as three in parentheses, then three, a dash and four.
            // The value listener does nothing, so getPhoneNumber later reads the digits back from
            // the raw text.
            MaskedTextChangedListener listener = new MaskedTextChangedListener("([000]) [000]-[0000]", false, phoneEditText, null, new MaskedTextChangedListener.ValueListener() {
                @Override
                public void onTextChanged(boolean maskFilled, @NonNull String extractedValue) {

                }
            });
            phoneEditText.addTextChangedListener(listener);
            // The same mask listener also handles focus changes, so it is registered both as a
            // text watcher and as the focus listener.
            phoneEditText.setOnFocusChangeListener(listener);
        }

        if(addressEditText != null){
            CommonUtils.setTextViewStyle(getActivity(), addressEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        }

        // The address view is shown only for delivery orders, and isGuestDetailsValid likewise
        // checks the address only for delivery.
        if(OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY){
            addressLayout.setVisibility(View.VISIBLE);
        }

        if(termsOfUse != null){
            CommonUtils.setTextViewStyle(getActivity(), termsOfUse, TextViewUtils.TextViewTypes.LABELS);
            termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));

            termsOfUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Spannable spanText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
                    // Marks the tap by giving the caption a background colour from character
                    // offset 15 to its end.
                    spanText.setSpan(new BackgroundColorSpan(0xFF00A3CC), 15, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    termsOfUse.setText(spanText);
                    // The caption stays unclickable until the terms screen returns, so further
                    // taps do not start the activity again.
                    termsOfUse.setClickable(false);

                    Intent termsOfUse = new Intent(getActivity(), TermsOfUseActivity.class);
                    // The current checkbox state goes to the terms screen under the same key that
                    // onActivityResult reads back.
                    termsOfUse.putExtra("tou_key_is_checked",termsOfUseCheckBox.isChecked());
                    startActivityForResult(termsOfUse, 8448);
                }
            });
        }

        if(termsOfUseCheckBox != null){
            CommonUtils.setTextViewStyle(getActivity(), termsOfUseCheckBox, TextViewUtils.TextViewTypes.LABELS);
            termsOfUseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checking the box clears its error; unchecking it sets nothing here.
                    if(isChecked){
                        termsOfUseCheckBox.setError(null);
                    }
                }
            });
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Name and email are stored as typed, without the trimming validation applies,
                // while the phone is stored as digits only via getPhoneNumber.
                if(isGuestDetailsValid()){
                    Customer customer = new Customer();
                    customer.setEmail(emailEditText.getText().toString());
                    customer.setFirstName(fNameEdiText.getText().toString());
                    customer.setLastName(lNameEditText.getText().toString());
                    customer.setPhone(getPhoneNumber());

                    OrderManager.getOrderManagerInstance().setCustomer(customer);

                    // The listener is optional; without one the Customer is still saved and
                    // nothing further happens here.
                    if(guestContinueListener != null){
                        guestContinueListener.onContinueButtonClicked();
                    }
                }
            }
        });

        return view;
    }

    /**
     * The terms screen (request code 8448) hands back the box state, and the caption becomes
     * clickable again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for this request code restores the caption; with any other result it
        // keeps the highlight and stays unclickable.
        if (requestCode == 8448 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A missing extra defaults to unchecked.
                termsOfUseCheckBox.setChecked(data.getBooleanExtra("tou_key_is_checked", false));
            }
            termsOfUse.setText(Html.fromHtml(getString(R.string.sign_up_terms_caption)));
            termsOfUse.setClickable(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Strips every non-digit, so "(555) 123-4567" gives "5551234567"; when no digits are left it
     * returns a single space instead.
     */
    private String getPhoneNumber(){
        String text = phoneEditText.getText().toString();
        String digits = text.replaceAll("[^0-9]", "");
        if(digits.matches("")){
            digits = " ";
        }

        return digits;
    }

    /**
     * Counts the same digits as getPhoneNumber but without the space substitution, so an empty
     * field counts 0 rather than 1.
     */
    private int getPhoneNumbersCount(){
        String text = phoneEditText.getText().toString();
        String digits = text.replaceAll("[^0-9]", "");
        int count = digits.length();
        return count;
    }

    /**
     * Runs every check without stopping at the first failure, so each bad field gets its own error
     * and each good one has an earlier error cleared; the result is false if any check failed.
     */
    private boolean isGuestDetailsValid(){

        boolean doReturn = true;

        // Trimmed before the empty test, so a name made only of spaces counts as empty.
        if(fNameEdiText.getText()!=null && !Validator.isEmpty(fNameEdiText.getText().toString().trim())){
            fNameEdiText.setError(null);
        }
        else {
            fNameEdiText.setError(getString(R.string.first_name_empty_error));
            doReturn = false;
        }

        if(lNameEditText.getText()!=null && !Validator.isEmpty(lNameEditText.getText().toString().trim())){
            lNameEditText.setError(null);
        }
        else {
            lNameEditText.setError(getString(R.string.last_name_empty_error));
            doReturn = false;
        }

        if(emailEditText.getText()!=null && !Validator.isEmpty(emailEditText.getText().toString().trim())){

            // A non-empty email is then checked for format, so empty and malformed addresses get
            // different messages.
            if(!Validator.isValidEmail(emailEditText.getText().toString().trim())){
                emailEditText.setError(getString(R.string.email_invalid_error));
                doReturn = false;
            }
            else {
                emailEditText.setError(null);
            }
        }
        else {
            emailEditText.setError(getString(R.string.email_empty_error));
            doReturn = false;
        }

        if(OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY){
            if(addressEditText.getText()!=null && !Validator.isEmpty(addressEditText.getText().toString().trim())){
                addressEditText.setError(null);
            }
            else {
                addressEditText.setError(getString(R.string.address_invalid_error));
                doReturn = false;
            }
        }

        // The phone passes on digit count alone: ten digits from the full mask pass, and this
        // check also accepts more than ten.
        if(getPhoneNumber()!=null && getPhoneNumbersCount() >= 10) {
            phoneEditText.setError(null);
        }
        else {
            phoneEditText.setError(getString(R.string.phone_number_invalid_error));
            doReturn = false;
        }

        // Unlike the other checks, a checked box does not clear an error here; the checkbox
        // listener does that when the box becomes checked.
        if(!termsOfUseCheckBox.isChecked()){
            termsOfUseCheckBox.setError(getString(R.string.terms_of_use_not_accept_error));
            doReturn = false;
        }

        return doReturn;
    }

    public GuestDetailsFragment.GuestContinueListener getGuestContinueListener() {
        return guestContinueListener;
    }

    public void setGuestContinueListener(GuestDetailsFragment.GuestContinueListener guestContinueListener) {
        this.guestContinueListener = guestContinueListener;
    }
}
