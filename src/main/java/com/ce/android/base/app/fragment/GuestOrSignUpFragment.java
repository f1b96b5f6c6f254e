/*
 * Offers the choice between signing up, signing in and continuing as a guest. Each choice goes to
 * baseFragmentStatusListener, inherited from BaseFragment, as a LinkType through
 * requestLoadFragment. The buttons route through onClick, while the sign-in text link has its own
 * listener.
 */
package com.ce.android.base.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class GuestOrSignUpFragment extends BaseFragment
        implements View.OnClickListener {

    public static final String GUEST_OR_SIGN_UP_FRG_TAG = "GuestOrSignUpFragment";

    public GuestOrSignUpFragment() {}

    /**
     * Factory method that attaches an empty arguments bundle to a new instance.
     */
    public static GuestOrSignUpFragment newInstance() {
        GuestOrSignUpFragment fragment = new GuestOrSignUpFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_guest_or_sign_in, container, false);

        Button signUpButton = (Button) view.findViewById(R.id.sign_up_button);
        Button guestButton  = (Button) view.findViewById(R.id.continue_guest_button);

        final TextView linkToSignInScreen = (TextView) view.findViewById(R.id.sign_up_link_to_sign_in);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToSignInScreen, TextViewUtils.TextViewTypes.LINKS);

        if(linkToSignInScreen != null) {
            linkToSignInScreen.setText(Html.fromHtml(getString(R.string.sign_up_fragment_link_to_sign_in_fragment_text)));
            linkToSignInScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Spannable spanText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(getString(R.string.sign_up_fragment_link_to_sign_in_fragment_text)));
                    // The whole link text is highlighted, from offset 0 to its end. The link is
                    // made unclickable so repeated taps do not request the sign-in screen again,
                    // and nothing in this class makes it clickable again.
                    spanText.setSpan(new BackgroundColorSpan(0xFF00A3CC), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    linkToSignInScreen.setText(spanText);
                    linkToSignInScreen.setClickable(false);

                    // The link checks the listener for null before requesting, so with no listener
                    // a tap only changes the link's look.
                    if(null != baseFragmentStatusListener) {
                        baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
                    }
                }
            });
        }

        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        signUpButton.setOnClickListener(this);
        guestButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id: the sign-up button maps to SIGN_UP, the sign_in_button id to
        // SIGN_IN and the continue-guest button to GUEST; any other id is ignored.
        if(v.getId() == R.id.sign_up_button) {
            baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_UP);
        } else if(v.getId() == R.id.sign_in_button) {
            baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
        } else if(v.getId() == R.id.continue_guest_button) {
            baseFragmentStatusListener.requestLoadFragment(LinkType.GUEST);
        }
    }
}
