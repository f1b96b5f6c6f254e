/*
 * Shows the choices of one survey question as checkboxes. Each row is checked either from the
 * saved answer for questionId or, when there is no saved answer, from the choice's default flag.
 * Every toggle is reported through UpdateAnswersMap with the question id, the choice id and the
 * new state; the adapter never writes to answerHashMap itself and reads it again on each getView.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.Choice;
import com.ce.sdk.domain.survey.ChoiceDisplayInfo;

import java.util.HashMap;
import java.util.List;

public class MultiChoiceListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Choice> results;
    private Activity activity;
    private HashMap<String, Answer> answerHashMap;
    private String questionId;
    private SurveyListAdapter.UpdateAnswersMap updateAnswersMap;
    private ProgressDialog progressBar;

    public MultiChoiceListAdapter(Activity activity, List<Choice> mResult, HashMap<String, Answer> answerHashMap, String questionId, SurveyListAdapter.UpdateAnswersMap updateAnswersMap) {
        this.activity = activity;
        results = mResult;
        this.answerHashMap = answerHashMap;
        this.questionId = questionId;
        this.updateAnswersMap = updateAnswersMap;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int location) {
        return results.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is created once. Every call inflates a new row and ignores convertView, so
        // no listener or check state carries over from an earlier row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.survey_list_item_for_check_box, null);


        final CheckBox cbTitle = (CheckBox) view.findViewById(R.id.cb_survey_check_box);
        CommonUtils.setTextViewStyle(activity.getApplicationContext(), cbTitle, TextViewUtils.TextViewTypes.LABELS);

        // The label comes from the choice's first display info.
        cbTitle.setText(((ChoiceDisplayInfo) results.get(position).getChoiceDisplayInfos().get(0)).getTitle());

        // A saved answer takes precedence: once one exists, default flags are ignored and only the
        // choice ids saved in it are checked.
        Answer answer = answerHashMap.get(questionId);
        if (answer != null) {
            if (isAnswerIdAvailable(results.get(position).getChoiceId())) {
                cbTitle.setChecked(true);
            } else {
                cbTitle.setChecked(false);
            }
        } else {
            if (results.get(position).getIsDefault()) {
                cbTitle.setChecked(true);
            }
        }

        // The listener is attached after the initial check state is set, so the setChecked calls
        // above do not report a change.
        cbTitle.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                hideSoftKeyboard(activity);
                if (isChecked) {
                    updateAnswersMap.onAnswerMapUpdateListener(questionId, results.get(position).getChoiceId(), true);

                } else {
                    updateAnswersMap.onAnswerMapUpdateListener(questionId, results.get(position).getChoiceId(), false);

                }
            }
        });


        return view;
    }

    /**
     * Case-insensitive match against the saved answer's choice ids; a null choice id or no saved
     * answer gives false.
     */
    private boolean isAnswerIdAvailable(String choiceId) {
        Answer answer = answerHashMap.get(questionId);
        boolean isAnswerSaved = false;
        if (choiceId != null && answer != null) {
            for (String answerId : answer.getChoiceIds()) {
                if (choiceId.equalsIgnoreCase(answerId)) {
                    isAnswerSaved = true;
                    break;
                }
            }
        }
        return isAnswerSaved;
    }

    //Function for hiding keyboard
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
    }
}
