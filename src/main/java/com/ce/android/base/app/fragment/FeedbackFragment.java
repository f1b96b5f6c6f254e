/*
 * Lets a user type a feedback message and send it to the API server. onCreateView inflates and
 * styles the layout and makes the fragment the submit button's click listener. onClick rejects an
 * empty message with an inline field error and otherwise starts FeedbackSubmitAsyncTask with the
 * text. The task shows a blocking progress dialog and posts the message off the main thread. Back
 * on the main thread it clears the field and shows a toast on success, or shows an alert dialog on
 * failure.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.model.ResponsePayload;
import com.ce.android.base.app.model.rest.respose.FeedbackResponse;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    private TextView feedbackTextView;

    private EditText feedbackEditText;

    private Button submitButton;

    private static final String TAG = FeedbackFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "Feedback page created");
        View v = inflater.inflate(R.layout.feedback_layout, container, false);

        LinearLayout parentLayout = (LinearLayout) v.findViewById(R.id.feedbackRootView);
        CommonUtils.setupSurface(parentLayout, getActivity());

        feedbackTextView = (TextView) v.findViewById(R.id.feedback_lbl);
        // The label, field and button are each styled through CommonUtils with the application
        // context and a type that selects their look.
        CommonUtils.setTextViewStyle(this.getActivity().getApplicationContext(), feedbackTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        feedbackEditText = (EditText) v.findViewById(R.id.feedback_message);
        CommonUtils.setTextViewStyle(this.getActivity().getApplicationContext(), feedbackEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        submitButton = (Button) v.findViewById(R.id.submit_button);
        CommonUtils.setTextViewStyle(this.getActivity().getApplicationContext(), submitButton, TextViewUtils.TextViewTypes.BUTTON);
        // The fragment handles the click itself, and onClick tells the submit button apart by
        // reference.
        submitButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        if(v == submitButton){

            // A null or zero-length message never reaches the network: the field shows the error
            // and no task starts. Text of only spaces passes this check and is sent.
            if(feedbackEditText.getText() == null || feedbackEditText.getText().toString().isEmpty()) {
                feedbackEditText.setError(getActivity().getString(R.string.empty_feedback_message_error));
            } else {
                // Each tap builds a new task instance, since an AsyncTask can run only once; the
                // text is the single execute() argument, read back as params[0].
                new FeedbackSubmitAsyncTask().execute(feedbackEditText.getText().toString());
            }
        }
    }

    /**
     * Posts the message given to execute() to the API server as {"message": text}.
     */
    class FeedbackSubmitAsyncTask extends AsyncTask<String, Void, ResponsePayload<FeedbackResponse>>
    {
        /**
         * Appended to the application's base URL in doInBackground to form the full endpoint.
         */
        private static final String FEEDBACK_URL = "/incentivio-mobile-api/feedback";
        private ProgressDialog progressDialog = null;

        @Override
        protected  void onPreExecute()
        {
            super.onPreExecute();
            // onPreExecute runs on the main thread before the request, so the dialog is up before
            // any network work starts; being non-cancelable, it blocks the screen until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected ResponsePayload<FeedbackResponse> doInBackground(String... params) {
            try {
                // Runs on a worker thread with the factory's authenticated template; the reply
                // body, mapped to FeedbackResponse, becomes the payload's response with no error
                // message.
                RestTemplate template = RestTemplateFactory.getAuthRestTemplate();
                String url = IncentivioAplication.getIncentivioAplicationInstance().getBaseURL() + FEEDBACK_URL;
                Map<String, String> feedback = new HashMap<String, String>();
                feedback.put("message", params[0]);
                return new ResponsePayload<FeedbackResponse>(template.postForEntity(url, feedback, FeedbackResponse.class).getBody(), null);
            } catch (Exception e) {
                Log.d(TAG, "Feedback submit failed. " + e.getMessage());
                return new ResponsePayload<FeedbackResponse>(null, e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(ResponsePayload<FeedbackResponse> stringResponsePayload)
        {
            super.onPostExecute(stringResponsePayload);
            if (progressDialog != null && progressDialog.isShowing()) {
                // Dismissed before the isAdded check so the dialog closes even when the page has
                // been left.
                progressDialog.dismiss();
            }
            // The page may have been left while the request ran.
            if (!isAdded()) {
                return;
            }
            // A reply body means the server took the message; anything else is reported as a failure.
            if (stringResponsePayload.getResponse() != null) {
                feedbackEditText.setText("");
                Toast.makeText(getActivity(), getString(R.string.feedback_submit_success_message), Toast.LENGTH_LONG).show();
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getString(R.string.feedback_submit_fail_message));
            }
        }

    }
}
