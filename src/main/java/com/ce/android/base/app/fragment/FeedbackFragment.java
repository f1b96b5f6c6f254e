package com.ce.android.base.app.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.model.ResponsePayload;
import com.ce.android.base.app.model.rest.respose.FeedbackResponse;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Message form with a label, text box and submit button. Each view gets its style right after it
 * is looked up.
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    private TextView feedbackTextView;

    private EditText feedbackEditText;

    private Button submitButton;

    private static final String TAG = FeedbackFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "Feedback page created");
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.feedback_layout, container, false);

        LinearLayout parentLayout = (LinearLayout) v.findViewById(R.id.feedbackRootView);
        CommonUtils.setupSurface(parentLayout, getActivity());

        feedbackTextView = (TextView) v.findViewById(R.id.feedback_lbl);
        CommonUtils.setTextViewStyle(this.getActivity().getApplicationContext(), feedbackTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        feedbackEditText = (EditText) v.findViewById(R.id.feedback_message);
        CommonUtils.setTextViewStyle(this.getActivity().getApplicationContext(), feedbackEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        submitButton = (Button) v.findViewById(R.id.submit_button);
        CommonUtils.setTextViewStyle(this.getActivity().getApplicationContext(), submitButton, TextViewUtils.TextViewTypes.BUTTON);

        return v;
    }

    @Override
    public void onClick(View v) {
        // Compares by reference, so only the button instance stored in onCreateView matches.
        if(v == submitButton){

            // A null or empty message puts the error text on the field itself.
            if(feedbackEditText.getText() == null || feedbackEditText.getText().toString().isEmpty()) {
                feedbackEditText.setError(getActivity().getString(R.string.empty_feedback_message_error));
            }
        }
    }

    class FeedbackSubmitAsyncTask extends AsyncTask<String, Void, ResponsePayload<FeedbackResponse>>
    {

        @Override
        protected  void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ResponsePayload<FeedbackResponse> doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(ResponsePayload<FeedbackResponse> stringResponsePayload)
        {
            super.onPostExecute(stringResponsePayload);
        }

    }
}
