/*
 * Binds a list of saved payment cards to rows that show the card image, a label built from the
 * nickname and last four digits, and a radio button reflecting the default card. Row taps go to
 * one CreditCardActionsListener: the edit label sends the card with isEdit true, and a tap on the
 * selection area sends it with false, leaving the caller to decide what each means. updateList
 * swaps the backing list and refreshes the rows.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.payment.CreditCard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Adapter used by the listview to show the different credit cards.
 */
public class CreditCardsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private CreditCardActionsListener cardActionsListener;

    private Context context;
    private List<CreditCard> cardList;

    /**
     * Receives the tapped card; isEdit is true for the edit label and false for the selection
     * area.
     */
    public interface CreditCardActionsListener {
        void editCreditCard(CreditCard creditCard, boolean isEdit);
    }


    public CreditCardsListAdapter(Context context, List<CreditCard> cardList, CreditCardActionsListener cardActionsListener) {
        this.context = context;
        this.cardList = cardList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cardActionsListener = cardActionsListener;
    }

    /**
     * Method called when data has changed in the list.
     */
    public void updateList(List<CreditCard> cardList) {
        // The caller's list reference is kept as is, so getCount, getItem and the click handlers
        // all read this same list until the next updateList.
        this.cardList = cardList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused without reinflating, and its text, check state, image and click
        // handlers are all rebound below for the new position.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.credit_cards_list_item, null);

        LinearLayout selectLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_select);
        ImageView cardImage = (ImageView) convertView.findViewById(R.id.img_card_image);
        final RadioButton selectCardButton = (RadioButton) convertView.findViewById(R.id.rb_select_payment_method);
        TextView cardName = (TextView) convertView.findViewById(R.id.tv_card_nickname);
        TextView editCard = (TextView) convertView.findViewById(R.id.tv_edit_card_details);

        CommonUtils.setTextViewStyle(context, cardName, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(context, editCard, TextViewUtils.TextViewTypes.LABELS);

        // With no nickname the label is just the last four digits; otherwise the two are joined,
        // e.g. nickname Work and digits 4242 give "Work - 4242".
        if (CommonUtils.isStringEmpty(cardList.get(position).getNickname())) {
            cardName.setText(cardList.get(position).getLastFour());
        } else {
            cardName.setText(cardList.get(position).getNickname() + " - " + cardList.get(position).getLastFour());
        }

        // The radio button only mirrors the card's default flag; it has no listener of its own,
        // and selection taps go through the surrounding layout instead.
        selectCardButton.setChecked(cardList.get(position).getIsDefault());


        ImageLoader.getInstance().displayImage(cardList.get(position).getImage(), cardImage, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        });

        // Both click handlers read cardList at click time, so after updateList they act on
        // whatever card now sits at this position.
        editCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardActionsListener.editCreditCard(cardList.get(position), true);

            }
        });


        selectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cardActionsListener.editCreditCard(cardList.get(position), false);
            }
        });
        return convertView;
    }

}
