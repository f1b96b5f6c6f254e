/*
 * Shows a survey passed in the launching intent as a list: a header holds the title and short
 * description, a footer holds the long description, and an adapter holds the questions. The screen
 * then submits the answers through a survey service and deletes the message that carried the
 * survey. Both services are reached through the ServiceConnectionsHolder singleton. If a service
 * is already connected it is used at once; otherwise the screen records what it wanted and asks
 * the application to bind, and the holder listener set in onCreate resumes that work when the
 * connect callback fires. Opening a message with status NEW marks it read, and a successful delete
 * returns the survey id as the result and finishes.
 */
package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.SurveyListAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.ce.sdk.services.survey.SubmitSurveyAnswersService;
import com.ce.sdk.services.survey.SurveySubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SurveyPageActivity extends CustomActionBarActivity {

	/**
	 * Key under which the survey id is put in the result intent once the message delete succeeds.
	 */
	public static final String EXTRA_KEY_SURVEY_ID = "survey_id";
	/**
	 * Filtered answers from the last submit tap, kept so the service-connected callback can submit
	 * them after a bind of service 20.
	 */
	private ArrayList<Answer> answersList;
	private ActionBar actionBar;
	private SurveyListAdapter surveyListAdapter;
	private ProgressDialog progressDialog;
	private String surveyId;
	private List<Answer> answers;
	/**
	 * Status of the message from the intent; only the value "NEW" (any case) triggers a
	 * mark-as-read in onCreate.
	 */
	private String itemStatus;
	/**
	 * Either "DELETED" or "READ": the status update last asked for. onServiceConnected reads it to
	 * resume work after a bind, and the update-status listener reads it to choose between
	 * finishing and broadcasting a refresh. While null, a connect of service 8 does nothing.
	 */
	private String messageUpdateRequestMode;

	/**
	 * Both outcomes close the progress dialog and show a CUSTOM_ERROR dialog with a success or
	 * failure text; the dialog's OK handler then uses isSubmitSuccess to decide whether to delete
	 * the message.
	 */
	SurveySubmitListener surveySubmitListener = new SurveySubmitListener() {

		@Override
		public void onSurveySubmitServiceSuccess(final SurveySubmitResponse response) {
			stopProgressDialog();
			// Set before the dialog appears, so the flag is already correct when the user presses
			// OK.
			isSubmitSuccess = true;
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR,
					getResources().getString(R.string.survey_submit_success));
		}

		@Override
		public void onSurveySubmitServiceError(final IncentivioException error) {
			stopProgressDialog();
			isSubmitSuccess = false;
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR,
					getResources().getString(R.string.survey_submit_fail));
		}

	};

	/**
	 * True only after a successful submit; read by the CUSTOM_ERROR OK branch to start the message
	 * delete.
	 */
	private boolean isSubmitSuccess = false;
	private SubmitSurveyAnswersService submitSurveyAnswersService = null;
	private DistributedMessageService distributedMessageService = null;
	/**
	 * Lets a RETRY on a non-CUSTOM_ERROR dialog rerun deleteMessage. deleteMessage sets it when a
	 * request is sent or the network is missing, and clears it on a thrown exception or a
	 * successful delete.
	 */
	private boolean isMessageDeleteInProgress = false;
	/**
	 * Id of the message from the intent's "message_id" extra. It is also used for mark-as-read and
	 * is set to null after a successful delete, so any later retry sends nothing.
	 */
	private String messageIDToBeDeleted = null;
	/**
	 * The holder listener this screen sets, and the one it replaced, given back when it closes.
	 */
	private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener, previousServiceConnectionsHolderListener;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.fragment_survey_title_text));
		setContentView(R.layout.fragment_survey_page);
		final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		setupSurface(mainLayout, this);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		final ListView surveyList = (ListView) findViewById(R.id.lv_survey_question_list);
		final ImageButton btnSubmit = (ImageButton) findViewById(R.id.submit_survey_button);
		final ImageButton btnClose = (ImageButton) findViewById(R.id.close_button);
		final ImageButton btnDelete = (ImageButton) findViewById(R.id.delete_button);
		final Intent intent = getIntent();


		// surveyResponse comes from the intent's parcelable extra; the display and adapter steps
		// below check it for null.
		final SurveyResponse surveyResponse = intent.getExtras().getParcelable("survey_response_data");
		surveyId = intent.getStringExtra("survey_id");
		intent.getStringExtra("survey_short_description");
		intent.getStringExtra("survey_long_description");
		surveyResponse.getName();
		final String itemID = intent.getStringExtra("message_id");
		itemStatus = intent.getStringExtra("message_status");

		messageIDToBeDeleted = itemID;
		final LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent because ListView.addHeaderView attaches it and supplies the
		// layout params.
		final LinearLayout listHeaderView = (LinearLayout) inflater.inflate(R.layout.survey_page_header, null);

		final TextView tvShortDescription = (TextView) listHeaderView.findViewById(R.id.tv_short_description);
		final TextView tvTitle = (TextView) listHeaderView.findViewById(R.id.tv_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), tvTitle, TextViewTypes.TITLE);
		CommonUtils.setTextViewStyle(getApplicationContext(), tvShortDescription, TextViewTypes.SHORT_DESCRIPTION);

		// Header and footer are added before setAdapter below, which older ListView versions
		// require.
		surveyList.addHeaderView(listHeaderView);
		// Disabling the header and clearing its click listener keeps taps on it from acting like a
		// list item; the footer gets the same treatment.
		listHeaderView.setEnabled(false);
		listHeaderView.setOnClickListener(null);

		final LinearLayout listFooterView = (LinearLayout) inflater.inflate(R.layout.survey_page_footer, null);
		final TextView tvLongDescription = (TextView) listFooterView.findViewById(R.id.tv_long_description);

		CommonUtils.setTextViewStyle(getApplicationContext(), tvLongDescription, TextViewTypes.LONG_DESCRIPTION);
		surveyList.addFooterView(listFooterView);
		listFooterView.setEnabled(false);
		listFooterView.setOnClickListener(null);


		// Only the first display info is used. Each of the three text views is hidden when its
		// value is null or empty; for example, a title of "" sets tvTitle to GONE, while
		// "Feedback" is shown.
		if (surveyResponse != null && surveyResponse.getSurveyDisplayInfos() != null) {
			if (surveyResponse.getSurveyDisplayInfos().get(0).getLongDescription() != null) {
				if(!surveyResponse.getSurveyDisplayInfos().get(0).getLongDescription().equalsIgnoreCase("")){
					
					tvLongDescription.setText(surveyResponse.getSurveyDisplayInfos().get(0).getLongDescription());
					
				}else{
					tvLongDescription.setVisibility(View.GONE);
				}
			} else {
				tvLongDescription.setVisibility(View.GONE);
			}
			if (surveyResponse.getSurveyDisplayInfos().get(0).getShortDescription() != null) {
				if(!surveyResponse.getSurveyDisplayInfos().get(0).getShortDescription().equalsIgnoreCase("")){
					
					tvShortDescription.setText(surveyResponse.getSurveyDisplayInfos().get(0).getShortDescription());
					
				}else{
					
					tvShortDescription.setVisibility(View.GONE);
					
				}
				
			} else {

				tvShortDescription.setVisibility(View.GONE);

			}
			if (surveyResponse.getSurveyDisplayInfos().get(0).getTitle() != null) {
				
				if(!surveyResponse.getSurveyDisplayInfos().get(0).getTitle().equalsIgnoreCase("")){
					tvTitle.setText(surveyResponse.getSurveyDisplayInfos().get(0).getTitle());
				}else{
					
					tvTitle.setVisibility(View.GONE);
					
				}
				
			} else {
				tvTitle.setVisibility(View.GONE);

			}
		} else {
			tvLongDescription.setVisibility(View.GONE);
			tvShortDescription.setVisibility(View.GONE);
			tvTitle.setVisibility(View.GONE);
		}

		// Without questions no adapter is set and surveyListAdapter stays null, so a submit tap
		// falls through to the validation-error dialog.
		if (surveyResponse != null && surveyResponse.getQuestions() != null) {
			surveyListAdapter = new SurveyListAdapter(this, surveyResponse.getQuestions());
			surveyList.setAdapter(surveyListAdapter);

		}
		// The listener in place before this screen is kept so onDestroy can put it back.
		previousServiceConnectionsHolderListener = ServiceConnectionsHolder.getInstance().getServiceConnectionsHolderListener();
		ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(
				serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {

					@Override
					public void onServiceConnected(int serviceType) {
						// 20: submit survey answers service, 8: distributed message service
						if (serviceType == 20) {
							// This is reached after callSubmitSurveyService asked for a bind. It
							// submits the answersList stored by the submit tap, or closes the
							// progress dialog that call opened if no service is available.
							submitSurveyAnswersService = ServiceConnectionsHolder.getInstance().getSubmitSurveyAnswersService();
							if (submitSurveyAnswersService != null) {
								submitSurveyAnswersService.setSubmitMessageListener(surveySubmitListener);
								callSubmitSurveyService(surveyId, answersList);
							} else {
								stopProgressDialog();
							}
						} else if (serviceType == 8) {
							distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
							// Acts only when a status update is pending; the mode decides between
							// delete and mark-as-read.
							if (distributedMessageService != null && messageUpdateRequestMode != null) {
								distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
								if (messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {
									if (messageIDToBeDeleted != null) {
										deleteMessage(messageIDToBeDeleted);
									}
								}else if(messageUpdateRequestMode.equalsIgnoreCase("READ")){
									// Read mode uses messageIDToBeDeleted, which holds the
									// intent's message id unless a delete has already cleared it.
									messageMarkAsRead(messageIDToBeDeleted);
								}
							}

						}
					}

					@Override
					public void onServiceDisconnected(int serviceType) {
						// References are dropped on disconnect; the click paths fetch them again
						// from the holder after checking the connection.
						if (serviceType == 20) {
							submitSurveyAnswersService = null;
						} else if (serviceType == 8) {
							distributedMessageService = null;
						}

					}
				});

		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Checks run in order: answer validation, then connectivity, then collection. The
				// answers come from the adapter's hash map values, and removeEmptyList drops
				// unanswered entries.
				if (surveyListAdapter != null && surveyListAdapter.isValidateAnswersList()) {
					if (CommonUtils.isConnectionAvailable(SurveyPageActivity.this)) {
						if (surveyListAdapter != null) {
							HashMap<String, Answer> answerHashMap = surveyListAdapter.getAnswerHashMap();
							answersList = removeEmptyList(new ArrayList<Answer>(answerHashMap.values()));
							callSubmitSurveyService(surveyId, answersList);
						}

					} else {
						CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
					}

				} else {
					CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR,
							getResources().getString(R.string.survey_submit_validation_error));
				}

			}
		});

		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		// Deletes at once when the message service is connected. Otherwise it records "DELETED"
		// and binds service 8, and onServiceConnected performs the delete.
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if ( ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
					distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
					if (distributedMessageService != null) {
						distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
						deleteMessage(messageIDToBeDeleted);
					} 
				}else{
					messageUpdateRequestMode = "DELETED";
					IncentivioAplication.getIncentivioAplicationInstance().bindService(8);
				}


			}
		});

		// A NEW message is marked read on opening, using the same connect-or-bind pattern as
		// delete, with "READ" as the pending mode.
		if (itemStatus != null && itemStatus.equalsIgnoreCase("NEW")) {
			if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
				distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
				if (distributedMessageService != null) {
					distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
					messageMarkAsRead(itemID);
				} 
			}else{
				messageUpdateRequestMode = "READ";
				IncentivioAplication.getIncentivioAplicationInstance().bindService(8);
			}

		}

	}

	/**
	 * Shows indeterminate progress dialog and prevents user interaction on screen
	 */
	private void showProgressDialog() {
		// At most one dialog exists at a time: calls while one is held do nothing.
		// stopProgressDialog nulls the field, so the next call builds a fresh dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Dismisses progress dialog and allows user interaction on screen
	 */
	private void stopProgressDialog() {
		// Calling this with no dialog shown does nothing, so every callback can call it without
		// checking.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The progress dialog is shown first in both branches. When the service is unbound,
	 * bindService(20) leads to onServiceConnected, which calls this method again with the stored
	 * answers.
	 */
	private void callSubmitSurveyService(final String surveyId, final ArrayList<Answer> answersList) {
		showProgressDialog();
		if (ServiceConnectionsHolder.getInstance().isSubmitSurveyServiceConnected()) {
			submitSurveyAnswersService = ServiceConnectionsHolder.getInstance().getSubmitSurveyAnswersService();
			if (submitSurveyAnswersService != null && surveyId != null && answersList != null) {
				submitSurveyAnswersService.setSubmitMessageListener(surveySubmitListener);
				submitSurveyAnswersService.submitSurvey(surveyId, answersList);
			}
		} else {
			IncentivioAplication.getIncentivioAplicationInstance().bindService(20);
		}}


	@Override
	protected void onDestroy() {
		// The listener is restored only if ours is still installed, so a listener set later by
		// another screen is not overwritten.
		if (ServiceConnectionsHolder.getInstance().getServiceConnectionsHolderListener() == serviceConnectionsHolderListener) {
			ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(previousServiceConnectionsHolderListener);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The action bar's up arrow behaves the same as the back button.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	
	/**
	 * User can delete the customer message from the server using this methods.
	 * Operation is asynchronous & hence, {@link DistributedMessageUpdateStatusListener} will get triggered.
	 */
	private void deleteMessage(final String distributedMessageId) {
		// The mode is set, the progress dialog is shown and the in-progress flag is raised only
		// after updateDistributedMessageStatus returns without throwing; the listener's callbacks
		// then close the dialog. A thrown IncentivioException clears the dialog and the flag
		// instead.
		if(CommonUtils.isConnectionAvailable(SurveyPageActivity.this)) {
			if(distributedMessageId != null) {

				// update distributed message with delete status.
				final DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest = new DistributedMessageStatusUpdateRequest(distributedMessageId, "DELETED");

				try {
					if(distributedMessageService != null) {
						distributedMessageService.updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);
						messageUpdateRequestMode = "DELETED";
						showProgressDialog();

						isMessageDeleteInProgress = true;
					}
				} catch (final IncentivioException e) {
					stopProgressDialog();
					Log.v(SurveyPageActivity.class.getSimpleName(), "Exception Occurred:: " +e.getErrorMessage());
					e.printStackTrace();

					isMessageDeleteInProgress = false;
				}					
			}
		}
		else {
			// Display no-internet custom alert dialog
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);

			// With no network the flag is raised anyway, so pressing RETRY on the no-internet
			// dialog calls deleteMessage again.
			isMessageDeleteInProgress = true;
		}
	}


	/**
	 * Handles clicks on the custom alert dialog buttons.
	 */
	private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(final ButtonEvent buttonEvent, final CustomAlertDialogType customAlertDialogType) {
			// Non-CUSTOM_ERROR dialogs, which are the no-internet and generic-error ones, handle
			// RETRY. CUSTOM_ERROR dialogs carry the submit result and validation texts and handle
			// OK.
			if(customAlertDialogType != CustomAlertDialogType.CUSTOM_ERROR) {
				switch (buttonEvent) {
				case RETRY:
					Log.v(SurveyPageActivity.class.getSimpleName(), "Custom Alert Dialog retry clicked.");
					// retry delete
					if(isMessageDeleteInProgress && messageIDToBeDeleted != null) {
						deleteMessage(messageIDToBeDeleted);
					}
					break;
				case DISMISS:
					Log.v(SurveyPageActivity.class.getSimpleName(), "Custom Alert Dialog dismissed.");
					break;

				default:
					break;
				}
			}
			else {
				switch (buttonEvent) {
				case OK:
					// After a successful submit, the survey message is deleted
					if(isSubmitSuccess){
						if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
							distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
							if (distributedMessageService != null) {
								distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
								messageUpdateRequestMode = "DELETED";
								deleteMessage(messageIDToBeDeleted);
							} 
						}else{
							messageUpdateRequestMode = "DELETED";
							IncentivioAplication.getIncentivioAplicationInstance().bindService(8);
						}
						
					}
				}
			}
		}
	};

	/**
	 * Provides functionality to invoke the corresponding methods after Message update is success/failed.
	 */
	private DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener = new DistributedMessageUpdateStatusListener() {

		@Override
		public void onDistributedMessageUpdateStatusSuccess(final MessageStatusUpdateResponse messageStatusUpdateResponse) {

			stopProgressDialog();	
			// A null mode means no status request went through this screen, so the callback does
			// nothing beyond closing the progress dialog.
			if(messageUpdateRequestMode != null) {
				if(messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {
					// The 200 status code affects only the log line; the screen returns its result
					// and finishes whatever code came back.
					if(messageStatusUpdateResponse != null && 200 == messageStatusUpdateResponse.getStatusCode()) {
						Log.v(SurveyPageActivity.class.getSimpleName(), "Message deleted successfully. MessageID::" +messageIDToBeDeleted);
					}

					isMessageDeleteInProgress = false;
					messageIDToBeDeleted = null;

					// The caller receives RESULT_OK with the survey id under EXTRA_KEY_SURVEY_ID,
					// so it can tell which survey was completed and removed.
					final Intent returnIntent = new Intent();
					returnIntent.putExtra(EXTRA_KEY_SURVEY_ID, surveyId);
					setResult(Activity.RESULT_OK,returnIntent);
					finish();

				}
				else if(messageUpdateRequestMode.equalsIgnoreCase("READ")) {
					Log.v(SurveyPageActivity.class.getSimpleName(), "Message status changed to read.");
					// After a successful read update, a second broadcast asks the messages list to
					// refresh its detail view.
					broadcastToRefreshMessageFragment();
				}
			}
		}

		@Override
		public void onDistributedMessageUpdateStatusError(final IncentivioException incentivioException) {
			// This runs for both delete and read failures. The GENERIC_ERROR dialog's RETRY reruns
			// the delete only if isMessageDeleteInProgress is still set.
			stopProgressDialog();
			incentivioException.printStackTrace();
			Log.v(SurveyPageActivity.class.getSimpleName(), "Message Update to DELETE failed. \nException Occurred:: " +incentivioException.getErrorMessage());
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
		}
	};

	// Registers touch listeners that hide the soft keyboard, recursing into
	// layout containers.
	public static void setupSurface(final View view, final Activity activity) {
		if(!(view instanceof EditText) || !(view instanceof Spinner)) {
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					hideSoftKeyboard(activity);
					// Returning false leaves the touch unconsumed, so the view's own handling
					// still runs after the keyboard is hidden.
					return false;
				}
			});
		}

		// If a layout container, iterate over children
		if (view instanceof ViewGroup) {
			// Recursing into every child gives each descendant of the root layout a
			// keyboard-hiding touch listener.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final View innerView = ((ViewGroup) view).getChildAt(i);
				setupSurface(innerView, activity);
			}
		}

		if (view instanceof ProgressBar) {
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					hideSoftKeyboard(activity);
					return false;
				}
			});
		}
	}

	/**
	 * Hides the soft keyboard.
	 */
	public static void hideSoftKeyboard(final Activity activity) {
		final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when a focused view with a window token exists, because
		// hideSoftInputFromWindow needs that token.
		if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/**
	 * Example: an answer with choiceIds [] and textAnswer "abc" is kept, while one with null
	 * choiceIds and textAnswer "" is dropped. The result is always a new list, which is empty when
	 * every answer is empty.
	 */
	private ArrayList<Answer> removeEmptyList(List<Answer> answers){
		ArrayList<Answer> updatedAnswersList=new ArrayList<Answer>();
		for (Answer answer : answers) {
			// An answer is kept when it has at least one choice, or otherwise when its text is
			// non-null and non-empty.
			if(answer.getChoiceIds()!=null&&answer.getChoiceIds().size()>0){
				updatedAnswersList.add(answer);
			}else if(answer.getTextAnswer()!=null&&!answer.getTextAnswer().equalsIgnoreCase("")){
				updatedAnswersList.add(answer);
			}
		}
		return updatedAnswersList;
	}
	
	private void messageMarkAsRead(final String distributedMessageId) {
		if(CommonUtils.isConnectionAvailable(SurveyPageActivity.this)) {
			// update distributed message with read status.
			final DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest = new DistributedMessageStatusUpdateRequest(distributedMessageId, "READ");

			try {
				// The mode and progress dialog are set only when the service is present and the
				// request call did not throw; the listener's success callback then sends the
				// refresh broadcast.
				if(distributedMessageService != null) {
					distributedMessageService.updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);
					messageUpdateRequestMode = "READ";
					showProgressDialog();
				}
			} catch (final IncentivioException e) {
				stopProgressDialog();
				Log.v(SurveyPageActivity.class.getSimpleName(), "Exception Occurred:: " +e.getErrorMessage());
				e.printStackTrace();
			}					
		}
		else {
			// Display no-internet custom alert dialog
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
		}

		// Broadcast the message status change.
		final Intent broadcastUpdateMessageStatus = new Intent().setAction("messages_offers_update");
		// The status broadcast with the message id is sent whatever the network or service state,
		// even when no read update was actually requested.
		broadcastUpdateMessageStatus.putExtra("extra_key_for_message_id", distributedMessageId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastUpdateMessageStatus);
	}
	
	private void broadcastToRefreshMessageFragment() {

		// This action string is separate from the "messages_offers_update" broadcast and is sent
		// only after the server confirms the read status.
		final Intent broadcastIntent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh");
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
		
	}

}
