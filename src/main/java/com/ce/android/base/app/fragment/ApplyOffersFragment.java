package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.OrderOffersAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOffersResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment class which handles apply offers selection to a purchase
 */
public class ApplyOffersFragment extends DialogFragment implements View.OnClickListener
{

    public final static String APPLY_ORDER_OFFER_FRAGMENT_TAG = "apply_order_offer_fragment_tag";

    private final static String ORDER_OFFERS_RESPONSE_KEY = "order_offers_response";

    public interface ApplyOfferDoneListener
    {
        public void onDoneApplyOffer(OrderOffer selectedOrderOffer);
    }

    private ApplyOfferDoneListener applyOfferDoneListener = null;

    private View rootView = null;

    private ListView orderOfferListView = null;

    /**
     * Kept in the saved state, so a dialog the system rebuilds still has it. It must be set before
     * the first onCreateView builds the list.
     */
    private OrderOffersResponse orderOffersResponse = null;

    private OrderOffersAdapter orderOffersAdapter = null;

    private static String errorMessage = null;

    private List<OrderOffer> orderOfferList = null;

    private String selectedOfferId = null;

    public static String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // set the dialog animation
        super.onActivityCreated(savedInstanceState);
        // Runs after super, once getDialog() returns the created dialog.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ORDER_OFFERS_RESPONSE_KEY, orderOffersResponse);
    }

    @Override
    public void onClick(View view)
    {
        int viewButtonId = view.getId();

        // close button clicked then close the dialog
        if (viewButtonId == R.id.apply_order_offer_dialog_close_button)
        {
            dismiss();
        }
        // done button clicked then call the callback with the selected offer
        else if (viewButtonId == R.id.apply_order_offer_dialog_done_button)
        {
            if (applyOfferDoneListener != null)
            {
                // The selected position indexes the full list, so the listener may receive the
                // description row (type 2) or the "Not now" row (type 1) rather than an applicable
                // offer (type 3).
                applyOfferDoneListener.onDoneApplyOffer(orderOfferList.get(orderOffersAdapter.getSelectedPosition()));
            }
            dismiss();
        }
    }

    /**
     * Sets the selected offer id
     */
    public void setSelectedOfferId(String selectedOfferId)
    {
        this.selectedOfferId = selectedOfferId;
    }

    /**
     * Sets the offers response
     * 
     * @param orderOffersResponse
     */
    public void setOffersResponse(OrderOffersResponse orderOffersResponse)
    {
        this.orderOffersResponse = orderOffersResponse;
    }

    /**
     * Sets the ApplyOfferDoneListener
     * 
     * @param applyOfferDoneListener
     */
    public void setApplyOfferDoneListener(ApplyOfferDoneListener applyOfferDoneListener)
    {
        this.applyOfferDoneListener = applyOfferDoneListener;
    }

    /**
     * Sets the offer types and offers to the offer list adapter
     */
    private void setAdapterToOrderOfferList()
    {
        // The list and adapter are built once per instance. Later onCreateView calls reuse them,
        // so the selection survives view recreation.
        if (orderOffersAdapter == null)
        {
            // Row order: one description row (type 2), then each applicable offer (type 3), then
            // "Not now" (type 1). With 2 offers there are 4 rows: positions 1 and 2 are offers and
            // position 3 is "Not now".
            orderOfferList = new ArrayList<OrderOffer>();

            // set description text
            OrderOffer orderOffer = new OrderOffer();
            orderOffer.setTitle(getString(R.string.applicable_offers_description_text));
            orderOffer.setOfferType(2);
            orderOfferList.add(orderOffer);

            // set applicable offers
            for (OrderOffer responseOrderOffer : orderOffersResponse.getApplicableOffers())
            {
                // This changes the offer objects held by the shared response, not copies.
                responseOrderOffer.setOfferType(3);
                orderOfferList.add(responseOrderOffer);
            }

            // set Not now offer
            OrderOffer notNowOrderOffer = new OrderOffer();
            notNowOrderOffer.setTitle(getString(R.string.apply_order_not_now_text));
            notNowOrderOffer.setOfferType(1);
            orderOfferList.add(notNowOrderOffer);

            // initialize order offers adapter
            orderOffersAdapter = new OrderOffersAdapter(getActivity(), orderOfferList, selectedOfferId);
        }
        orderOfferListView.setAdapter(orderOffersAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The view is released in onDestroyView, so window setup and sizing run on each
        // inflation.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.apply_offers_dialog, container);

            // get width and height of the dialog
            Rect displayRectangle = new Rect();
            Window window = getDialog().getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            // set width and height of the dialog
            rootView.setMinimumWidth((int) (displayRectangle.width() * 0.8f));
            rootView.setMinimumHeight((int) (displayRectangle.height() * 0.8f));
        }

        // get reference to the order offer list view
        orderOfferListView = (ListView) rootView.findViewById(R.id.apply_order_offer_list);

        // a dialog rebuilt by the system gets its offers back from the saved state
        if (orderOffersResponse == null)
        {
            orderOffersResponse = savedInstanceState.getParcelable(ORDER_OFFERS_RESPONSE_KEY);
        }

        // set adapter to order offer list view
        setAdapterToOrderOfferList();

        Button doneButton = (Button) rootView.findViewById(R.id.apply_order_offer_dialog_done_button);
        ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.apply_order_offer_dialog_close_button);

        TextView tittle = (TextView) rootView.findViewById(R.id.apply_offer_title);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tittle, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton,
                TextViewUtils.TextViewTypes.BUTTON);

        // set on click listener to the buttons
        doneButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        orderOfferListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Any row can be selected, including the description and "Not now" rows.
                orderOffersAdapter.setSelectedPosition(position);
            }
        });
        return rootView;
    }
}
