/*
 * Fills the account's name, email and phone either from the simple cache under user_details_cache
 * or, when that key is absent, by binding UserManagementService and asking it for the account
 * details. The success callback caches the reply and shows it, so later openings skip the server.
 * On Done, a Customer is built from the SDK account id, the shown details and the phone field's
 * digits. It is set on OrderManager, and the host is told through
 * OrderAuthenticationMoreInfoListener. A binding made here is undone in onDestroy.
 */
package com.ce.android.base.app.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;

/**
 * Shown before payment when the user is signed in: shows the account's name and email, lets the
 * user confirm the phone number, and on Done stores the signed-in user as the order's Customer.
 */
public class OrderAuthenticationMoreFragment extends BaseFragment implements UserManagementListener {

    public interface OrderAuthenticationMoreInfoListener {
        void onDoneButtonClicked();
    }

    /**
     * May be null; Done then still stores the Customer but nobody is notified.
     */
    private OrderAuthenticationMoreInfoListener orderAuthenticationMoreInfoListener;
    private UserManagementService userManagementService = null;
    /**
     * Stays null until the cache or the service supplies details; Done then builds a Customer with
     * only the id and phone.
     */
    private UserDetailsResponse userDetails = null;
    /**
     * Holds the result of bindService, so onDestroy unbinds only a binding that was made.
     */
    private boolean userManagementServiceBound = false;
    private TextView nameTextView;
    private TextView emailTextView;
    private EditText phoneEditText;

    public void setOrderAuthenticationMoreInfoListener(OrderAuthenticationMoreInfoListener orderAuthenticationMoreInfoListener) {
        this.orderAuthenticationMoreInfoListener = orderAuthenticationMoreInfoListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_authentication_more, container, false);

        nameTextView = (TextView) view.findViewById(R.id.order_auth_more_name);
        emailTextView = (TextView) view.findViewById(R.id.order_auth_more_email);
        phoneEditText = (EditText) view.findViewById(R.id.order_auth_more_phone);
        Button doneButton = (Button) view.findViewById(R.id.order_auth_more_done_button);

        CommonUtils.setTextViewStyle(getActivity(), nameTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity(), emailTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity(), phoneEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        // The details cached at sign-in are used; otherwise they are fetched from the server.
        if (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().contains("user_details_cache")) {
            // The view fields are assigned above because showUserDetails writes into them straight
            // away. The cached object is the one put there by onGetUserDetailsSuccess or at
            // sign-in.
            showUserDetails((UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache"));
        } else {
            // With no cached details, they arrive later through onServiceConnected and
            // onGetUserDetailsSuccess.
            userManagementServiceBound = getActivity().bindService(new Intent(getActivity(), UserManagementService.class), userManagementServiceConnection, Context.BIND_AUTO_CREATE);
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Customer customer = new Customer();
                // The customer id comes from the SDK context, not from the fetched details.
                customer.setCustomerId(SDKContext.getContextInstance().getAccountID());
                if (userDetails != null) {
                    customer.setFirstName(userDetails.getFirstName());
                    customer.setLastName(userDetails.getLastName());
                    customer.setEmail(userDetails.getEmail());
                }
                // Only digits are kept, e.g. "(555) 123-4567" becomes "5551234567"; an empty field
                // gives an empty phone.
                customer.setPhone(phoneEditText.getText().toString().replaceAll("[^0-9]", ""));

                OrderManager.getOrderManagerInstance().setCustomer(customer);

                if (orderAuthenticationMoreInfoListener != null) {
                    orderAuthenticationMoreInfoListener.onDoneButtonClicked();
                }
            }
        });

        return view;
    }

    private void showUserDetails(UserDetailsResponse userDetailsResponse) {
        userDetails = userDetailsResponse;
        if (userDetails != null) {
            nameTextView.setText(userDetails.getFirstName() + " " + userDetails.getLastName());
            emailTextView.setText(userDetails.getEmail());
            phoneEditText.setText(userDetails.getPhoneNumber());
        }
    }

    private ServiceConnection userManagementServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service hands back the SDK's LocalBinder, so the cast gives the in-process
            // service object.
            userManagementService = ((LocalBinder<UserManagementService>) service).getService();
            if (userManagementService != null) {
                // The listener is set before the request so the reply reaches
                // onGetUserDetailsSuccess of this fragment.
                userManagementService.setUserManagementListener(OrderAuthenticationMoreFragment.this);
                try {
                    userManagementService.getUserAccountDetails();
                } catch (IncentivioException e) {
                    // If the request cannot be sent, the form stays empty and the user can still
                    // type a phone and press Done.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            userManagementService = null;
        }
    };

    @Override
    public void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse) {
        // A null reply is not cached, so a later opening asks the server again; showUserDetails
        // also skips null.
        if (userDetailsResponse != null) {
            IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().put("user_details_cache", userDetailsResponse);
        }
        showUserDetails(userDetailsResponse);
    }

    @Override
    public void onGetUserDetailsError(IncentivioException incentivioException) {
    }

    /**
     * Nothing here asks for an update, so the update callbacks have no work.
     */
    @Override
    public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse updateUserDetailsResponse) {
    }

    @Override
    public void onUpdateUserDetailsError(IncentivioException incentivioException) {
    }

    @Override
    public void onDestroy() {
        if (userManagementServiceBound) {
            // The flag is cleared first, so a repeated call cannot unbind a connection that is
            // already gone.
            userManagementServiceBound = false;
            getActivity().unbindService(userManagementServiceConnection);
        }
        super.onDestroy();
    }
}
