/*
 * Shows offer_notifications_layout as a dialog without a title. Both its close button and its done
 * button dismiss it. onCreateView inflates and sizes the view only while no view is cached, and
 * onDestroyView clears the cache so the next showing starts fresh. onActivityCreated, which runs
 * after the dialog window exists, sets the window's animation style.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class OfferNotificationFragment extends DialogFragment implements View.OnClickListener
{
    public static final String ORDER_NOTIFICATION_FRAGMENT_TAG = "apply_order_offer_fragment_tag";

    private View rootView;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Clicks from any other view are ignored.
        if (id == R.id.offer_notification_close_button || id == R.id.offer_notification_done_button) {
            this.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Set here because the dialog and its window exist by this point in the lifecycle.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the cached view makes the next onCreateView inflate a new one, rather than
        // reusing a view tied to the old dialog window.
        rootView = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept until onDestroyView, so window setup runs once per dialog.
        // Styling and click listeners below are reapplied every time.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.offer_notifications_layout, container);

            Rect displayRectangle = new Rect();
            Window window = getDialog().getWindow();
            // The no-title feature is requested before the dialog sets its content view, which
            // happens after onCreateView returns.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

            // The minimum size is 30% of the visible frame. For example, a 1080×1920 frame gives a
            // minimum of 324×576.
            rootView.setMinimumWidth((int)(displayRectangle.width() * 0.3f));
            rootView.setMinimumHeight((int)(displayRectangle.height() * 0.3f));
        }

        TextView dialogTitle = (TextView)rootView.findViewById(R.id.offer_notification_dialog_title);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), dialogTitle, TextViewUtils.TextViewTypes.TITLE);

        TextView notificationText = (TextView)rootView.findViewById(R.id.apply_offer_sub_title);
        CommonUtils.setTextViewStyle(getActivity(), notificationText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        ImageButton closeButton = (ImageButton)rootView.findViewById(R.id.offer_notification_close_button);
        closeButton.setOnClickListener(this);

        Button doneButton = (Button)rootView.findViewById(R.id.offer_notification_done_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        doneButton.setOnClickListener(this);

        return rootView;
    }
}
