/*
 * Shows each survey choice of one question as a radio button and keeps at most one checked across
 * the list. A button starts checked when the first stored choice id of the question's answer
 * matches its choice id, ignoring case. When the user checks a button, the previously checked one
 * is unchecked and the new choice id is reported through the UpdateAnswersMap callback.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.Choice;

import java.util.HashMap;
import java.util.List;

public class SingleChoiceListAdapter extends BaseAdapter
{
	private List<Choice> results;
	private Activity activity;
	private int selectedPosition = -1;
	private HashMap<String, Answer> answerHashMap;
	private String questionId;
	/**
	 * Button currently checked in the list, kept so it can be unchecked when another is picked,
	 * since the buttons are not in a RadioGroup.
	 */
	private RadioButton lastSelectedView = null;
	private SurveyListAdapter.UpdateAnswersMap updateAnswersMap;

	private ProgressDialog progressBar;
	private LayoutInflater inflater;

	public SingleChoiceListAdapter(Activity activity, List<Choice> mResult, HashMap<String, Answer> answerHashMap, String questionId, SurveyListAdapter.UpdateAnswersMap updateAnswersMap)
	{
		this.activity=activity;
		this.results=mResult;
		this.answerHashMap = answerHashMap;
		this.questionId = questionId;
		this.updateAnswersMap = updateAnswersMap;
	}
	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(inflater==null)
			inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// A new RadioButton is made on each call; convertView is not reused.
		RadioButton rbTitle = new RadioButton(activity);
		Answer ans = answerHashMap.get(questionId);
		if(ans != null && ans.getChoiceIds().size()>0)
		{
			if(ans.getChoiceIds().get(0).equalsIgnoreCase(results.get(position).getChoiceId()))
			{
				// Checked before the listener is attached, so restoring a saved answer does not
				// fire the callback.
				rbTitle.setChecked(true);
				lastSelectedView = rbTitle;
			}
		}
		rbTitle.setTag(position);
		rbTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					if(lastSelectedView != null)
					{
						// Unchecking fires this same listener with isChecked false, which does
						// nothing.
						lastSelectedView.setChecked(false);
						lastSelectedView = null;
					}
					lastSelectedView = (RadioButton) buttonView;
					// Reports the picked choice id for this question with true; position is the
					// one captured when this button was built.
					updateAnswersMap.onAnswerMapUpdateListener(questionId, results.get(position).getChoiceId(), true);
				}
			}

		});
		rbTitle.setText(results.get(position).getChoiceDisplayInfos().get(0).getTitle());

		return rbTitle;
	}

	public static void hideSoftKeyboard(Activity activity) {
		if (activity == null)
			return;
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when a focused view with a window token exists; otherwise
		// nothing happens.
		if ((activity != null && activity.getCurrentFocus() != null) && activity.getCurrentFocus().getWindowToken() != null)
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}
	public List<Choice> getResults() {
		return results;
	}
	public String getQuestionId(){
		return questionId;
	}

	/**
	 * Later getView calls read the new map to decide which button starts checked.
	 */
	public void setAnswerHashMap(HashMap<String, Answer> answerHashMap) {
		this.answerHashMap = answerHashMap;
	}
}
