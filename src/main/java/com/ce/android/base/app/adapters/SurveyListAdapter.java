/*
 * Renders each survey question as one row, picked by its type string (single choice or boolean,
 * multiple choice, rating, open ended), and keeps the user's answers in one map keyed by question
 * id. The constructor seeds that map from choices flagged as default. getView reads the map to
 * restore each row and installs listeners that write back into it through the update methods.
 * Choice rows are built by the single- and multi-choice adapters, which receive the same map and
 * report changes through UpdateAnswersMap, and isValidateAnswersList checks the map against the
 * mandatory questions.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.Choice;
import com.ce.sdk.domain.survey.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * {@link SurveyListAdapter} class to display survey questions and choices
 */
public class SurveyListAdapter extends BaseAdapter {

    /**
     * Questions in display order, stored as the list passed in, so reverseRatingList reorders
     * choices inside the caller's own question objects.
     */
    private List<Question> results;
    private LayoutInflater inflater;
    private static final String SINGLE_CHOICE = "SINGLE_CHOICE";
    private static final String BOOLEAN = "BOOLEAN";
    private static final String MULTIPLE_CHOICE = "MULTIPLE_CHOICE";
    private static final String RATING = "RATING";
    private static final String OPEN_ENDED = "OPEN_ENDED";
    /**
     * One Answer per question id: single-choice and rating answers hold a one-element choice id
     * list, multiple-choice answers a list that grows and shrinks with the checkboxes, and
     * open-ended answers only text. An empty-string choice id is what a rating reset to zero
     * stores.
     */
    private HashMap<String, Answer> answerHashMap = new HashMap<>();
    private Activity activity;
    private ProgressDialog progressBar;
    /**
     * Set by every comment field's focus listener on both gain and loss of focus; it is read only
     * to decide whether a rating change should hide the keyboard.
     */
    private View lastFocusEditText;

    /**
     * Constructor to initialise the adapter
     * @param activity current activity instance
     * @param result {@link List<Question>} items to display
     */
    public SurveyListAdapter(Activity activity, List<Question> result) {
        this.activity = activity;
        results = result;
        // Defaults are written to the map before any row is drawn, so validation and the rating
        // bars see them even for rows that are never shown.
        setDefaultValues(results);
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
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        // The inflater is fetched from the activity on the first call and reused after that.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Types are compared case-insensitively, and BOOLEAN shares the single-choice layout.
        // Every branch inflates a new row and drops convertView, so each row's state is rebuilt
        // from answerHashMap rather than carried by a recycled view.
        if (results.get(position).getType().equalsIgnoreCase(SINGLE_CHOICE) || results.get(position).getType().equalsIgnoreCase(BOOLEAN)) {

            vi = inflater.inflate(R.layout.survey_single_choice_list_item, null);
            final TextView tvTitle = (TextView) vi.findViewById(R.id.tv_single_choice_question);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), tvTitle, TextViewUtils.TextViewTypes.LABELS);
            final RadioGroup llSingleChoiceList = (RadioGroup) vi.findViewById(R.id.radioGroup);

            // The isChecked flag is ignored here: each selection replaces the stored answer with a
            // one-element list holding only the new choice id.
            SingleChoiceListAdapter singleChoiceListAdapter = new SingleChoiceListAdapter(activity, results.get(position).getChoices(), answerHashMap, results.get(position).getQuestionId(), new UpdateAnswersMap() {
                @Override
                public void onAnswerMapUpdateListener(String questionID, String answerID, boolean isChecked) {
                    updateAnswersMapForSingleChoice(questionID, answerID);
                }
            });

            // All choices are added straight into the RadioGroup, so the group itself keeps only
            // one button checked at a time.
            generateOrderItemsView(singleChoiceListAdapter, llSingleChoiceList);

            if (results.get(position).isMandatory()) {
                // Mandatory titles get a red asterisk appended as HTML and parsed. The title
                // always comes from the first display info, so every question needs at least one.
                String title = results.get(position).getQuestionDisplayInfos().get(0).getTitle() + "<font color=#FF0000>*</font>";
                tvTitle.setText(Html.fromHtml(title));
            } else {
                tvTitle.setText(results.get(position).getQuestionDisplayInfos().get(0).getTitle());
            }
        } else if (results.get(position).getType().equalsIgnoreCase(MULTIPLE_CHOICE)) {

            vi = inflater.inflate(R.layout.survey_multi_choice_list_item, null);
            final TextView tvTitle = (TextView) vi.findViewById(R.id.tv_multi_choice_question);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), tvTitle, TextViewUtils.TextViewTypes.LABELS);
            final LinearLayout llMultiChoiceList = (LinearLayout) vi.findViewById(R.id.ll_check_box_container);

            // isChecked is forwarded, so unchecking a box removes that choice id from the stored
            // list instead of replacing the answer.
            MultiChoiceListAdapter multiChoiceListAdapter = new MultiChoiceListAdapter(activity, results.get(position).getChoices(), answerHashMap, results.get(position).getQuestionId(), new UpdateAnswersMap() {
                @Override
                public void onAnswerMapUpdateListener(String questionID, String answerID, boolean isChecked) {
                    updateAnswersMapForMultipleChoice(questionID, answerID, isChecked);
                }
            });
            generateOrderItemsView(multiChoiceListAdapter, llMultiChoiceList);

            if (results.get(position).isMandatory()) {
                String title = results.get(position).getQuestionDisplayInfos().get(0).getTitle() + "<font color=#FF0000>*</font>";
                tvTitle.setText(Html.fromHtml(title));
            } else {
                tvTitle.setText(results.get(position).getQuestionDisplayInfos().get(0).getTitle());
            }
        } else if (results.get(position).getType().equalsIgnoreCase(RATING)) {
            vi = inflater.inflate(R.layout.survey_list_item_for_rating_bar, null);

            TextView tvTitle = (TextView) vi.findViewById(R.id.tv_rating_choice_question);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), tvTitle, TextViewUtils.TextViewTypes.LABELS);
            RatingBar rbRating = (RatingBar) vi.findViewById(R.id.rb_survey_rating_bar);

            final String questionId = results.get(position).getQuestionId();
            final List<Choice> choices = results.get(position).getChoices();
            // One star per choice, and star k maps to choice k-1. For example, with 5 choices and
            // the third one stored, getIndex returns 2 and the bar shows 3 stars.
            rbRating.setNumStars(choices.size());
            rbRating.setStepSize(1);
            if (answerHashMap.containsKey(questionId)) {
                // A stored empty id or an id not among the choices makes getIndex return -1, which
                // sets the rating to 0.
                int rating = getIndex(answerHashMap.get(questionId).getChoiceIds().get(0), choices);
                rbRating.setRating(rating + 1);
            } else {
                // With no stored answer, each default choice sets the rating in turn, so when
                // several are flagged the last one wins.
                for (Choice choice : choices) {
                    if (choice.getIsDefault()) {
                        rbRating.setRating(choices.indexOf(choice) + 1);
                    }
                }
            }

            rbRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                    // Touching a rating bar hides the keyboard once any comment field has had
                    // focus.
                    if (lastFocusEditText != null) {
                        hideSoftKeyboard(activity);
                    }
                    if (choices.size() > 0) {

                        // A rating of 3.0 gives index 2 and stores choices.get(2). A rating of 0
                        // stores an empty id, which isValidateAnswersList treats as unanswered.
                        if (rating > 0) {
                            int index = Math.round(rating - 1);
                            updateAnswersMapForSingleChoice(questionId, choices.get(index).getChoiceId());
                        } else {
                            updateAnswersMapForSingleChoice(questionId, "");
                        }
                    }
                }
            });
            if (results.get(position).isMandatory()) {
                String title = results.get(position).getQuestionDisplayInfos().get(0).getTitle() + "<font color=#FF0000>*</font>";
                tvTitle.setText(Html.fromHtml(title));
            } else {
                tvTitle.setText(results.get(position).getQuestionDisplayInfos().get(0).getTitle());
            }
        } else if (results.get(position).getType().equalsIgnoreCase(OPEN_ENDED)) {
            vi = inflater.inflate(R.layout.survey_list_item_for_comment, null);
            TextView tvTitle = (TextView) vi.findViewById(R.id.tv_comment_choice_question);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), tvTitle, TextViewUtils.TextViewTypes.LABELS);
            final EditText etComment = (EditText) vi.findViewById(R.id.et_survey_comment);
            CommonUtils.setTextViewStyle(activity.getApplicationContext(), etComment, TextViewUtils.TextViewTypes.LABELS);

            if (results.get(position).isMandatory()) {
                String title = results.get(position).getQuestionDisplayInfos().get(0).getTitle() + "<font color=#FF0000>*</font>";
                tvTitle.setText(Html.fromHtml(title));
            } else {
                tvTitle.setText(results.get(position).getQuestionDisplayInfos().get(0).getTitle());
            }

            final String questionId = results.get(position).getQuestionId();

            // Restores text already typed, since rows are re-inflated on every getView call.
            if (answerHashMap.containsKey(questionId) && answerHashMap.get(questionId).getTextAnswer() != null) {
                etComment.setText(answerHashMap.get(questionId).getTextAnswer());
            }

            etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    lastFocusEditText = v;
                }
            });

            etComment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit replaces the whole Answer with a text-only one, so the map always
                    // holds the field's latest content.
                    updateAnswersMapForOpenEnd(questionId, s.toString());
                }
            });
        } else {
            // An unrecognised type gets the single-choice layout with no title or choices filled
            // in.
            vi = inflater.inflate(R.layout.survey_single_choice_list_item, null);
        }

        return vi;
    }

    /**
     * Callback from the choice adapters into this adapter. Only the multiple-choice handler reads
     * isChecked.
     */
    public interface UpdateAnswersMap {
        void onAnswerMapUpdateListener(String questionID, String answerID, boolean isChecked);
    }

    /**
     * Method generateOrderItemsView to generate the listview for choice questions
     * @param listAdapter items to display
     * @param orderItemView layout container
     */
    private void generateOrderItemsView(ListAdapter listAdapter, LinearLayout orderItemView) {
        // Builds every choice row eagerly into the container instead of nesting a scrolling list,
        // so all choices appear inside one outer list row. A null convertView is passed each time,
        // so every row is a fresh view.
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();

            // Remove all views before
            // adding the new ones
            orderItemView.removeAllViewsInLayout();

            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, orderItemView);
                orderItemView.addView(item);
            }
        }
    }

    /**
     * Method generateOrderItemsView which will draw the Single choice question dynamically based upon list choices
     * @param listAdapter items to display
     * @param orderItemView layout container
     */
    private void generateOrderItemsView(SingleChoiceListAdapter listAdapter, RadioGroup orderItemView) {
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();

            // Remove all views before
            // adding the new ones
            orderItemView.removeAllViewsInLayout();
            // One params object is shared by all buttons. It keeps each button at full width and
            // wrap-content height.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, orderItemView);

                orderItemView.addView(item);

                if (item instanceof RadioButton) {
                    final RadioButton radioButton = (RadioButton) item;
                    radioButton.setTextSize(18);
                    radioButton.setPadding(5, 5, 5, 5);
                    radioButton.setLayoutParams(params);
                    // Button tinting is applied only on API 21 and above. Older devices keep the
                    // default button colour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        radioButton.setButtonTintList(ContextCompat.getColorStateList(activity, R.color.primary_button_background_color));
                    }
                    // The stored answer is looked up for each button, so a default is applied only
                    // while the question has no stored choice.
                    Answer answer = answerHashMap.get(listAdapter.getQuestionId());

                    // Check the default choice only when no answer is stored yet
                    if ((answer == null || answer.getChoiceIds().size() <= 0)
                            && listAdapter.getResults().get(itemPos).getIsDefault()) {
                        radioButton.setChecked(true);
                    }
                    radioButton.setTextColor(activity.getResources().getColor(R.color.survey_page_body_color));
                    CommonUtils.setTextViewStyle(activity.getApplicationContext(), (RadioButton) item, TextViewUtils.TextViewTypes.LABELS);
                }
            }
        }
    }

    /**
     * Method setListViewHeightBasedOnChildren to calculate the listview height before displaying the content in the listview
     * @param listView listview to display
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Sums the measured height of every row plus the dividers between them and sets that as
        // the list's height. For example, 3 rows of 100px with a 2px divider give 300 + 2*2 = 304.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // The list's current width is passed with an UNSPECIFIED mode, so rows measure at their
        // natural size.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row is passed back as convertView. An adapter that recycles returns the
            // same view, keeping the params set on the first pass.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Method updateAnswersMapForSingleChoice to maintain the valid user choices in the universal hashmap
     * @param questionID question id
     * @param answerID user choice id
     */
    private void updateAnswersMapForSingleChoice(String questionID, String answerID) {
        // Always replaces any earlier answer for the question, discarding previous choices and any
        // text. The new list is a mutable ArrayList.
        Answer answer = new Answer();
        List<String> choicesIds = new ArrayList<>();
        choicesIds.add(answerID);
        answer.setChoiceIds(choicesIds);
        answer.setQuestionId(questionID);
        answerHashMap.put(questionID, answer);
    }

    /**
     * Method updateAnswersMapForSingleChoice to maintain the valid user choices in the universal hashmap
     * @param listAdapter items to display
     * @param questionID question id
     * @param answerID user choice id
     */
    private void updateAnswersMapForSingleChoice(SingleChoiceListAdapter listAdapter, String questionID, String answerID) {
        // Same replacement as the two-argument version, and it then hands the updated map to the
        // given choice adapter when one is supplied.
        Answer answer = new Answer();
        List<String> choicesIds = new ArrayList<>();
        choicesIds.add(answerID);
        answer.setChoiceIds(choicesIds);
        answer.setQuestionId(questionID);
        answerHashMap.put(questionID, answer);

        if (listAdapter != null) {
            listAdapter.setAnswerHashMap(answerHashMap);
        }
    }

    /**
     * Method updateAnswersMapForMultipleChoice to maintain the valid user choices in the universal hashmap
     * @param questionID question id
     * @param answerID user mutiple choice id
     * @param isChecked checkbox status
     */
    private void updateAnswersMapForMultipleChoice(String questionID, String answerID, boolean isChecked) {
        // The first checked id creates the Answer, and later ones are appended to its list. Ids
        // are not checked for duplicates.
        if (isChecked) {
            if (answerHashMap.containsKey(questionID)) {
                answerHashMap.get(questionID).getChoiceIds().add(answerID);
            } else {
                Answer answer = new Answer();
                List<String> choicesIds = new ArrayList<>();
                choicesIds.add(answerID);
                answer.setChoiceIds(choicesIds);
                answer.setQuestionId(questionID);
                answerHashMap.put(questionID, answer);
            }
        } else {
            if (answerHashMap.containsKey(questionID)) {
                // List.remove(Object) drops only the first matching id. Unchecking a question that
                // has no entry does nothing.
                answerHashMap.get(questionID).getChoiceIds().remove(answerID);
            }
        }
    }

    /**
     * Method updateAnswersMapForOpenEnd to maintain the valid user choices in the universal hashmap
     * @param questionID question id
     * @param answerText user subjective text answer
     */
    private void updateAnswersMapForOpenEnd(String questionID, String answerText) {
        Answer answer = new Answer();
        answer.setQuestionId(questionID);
        answer.setTextAnswer(answerText);
        answerHashMap.put(questionID, answer);
    }

    /**
     * Method getIndex to determine the selected choice index
     * @param answerId user choice id for single choice type questions
     * @param choices available choices
     * @return selected answer index
     */
    private int getIndex(String answerId, List<Choice> choices) {
        // Returns -1 for a null or empty id or a null choice list; otherwise the position of the
        // first choice whose id matches, ignoring case.
        if (answerId == null || choices == null || answerId.equalsIgnoreCase("")) {
            return -1;
        }
        int index = 0;
        for (Choice choice : choices) {
            if (choice.getChoiceId().equalsIgnoreCase(answerId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Method setDefaultValues to set default choices in the hashmap
     * @param result Questions list
     */
    public void setDefaultValues(List<Question> result) {
        // For single choice and boolean, each default replaces the previous one, so the last
        // default is kept. For multiple choice, every default is added.
        for (Question question : result) {
            if (question.getType().equalsIgnoreCase(SINGLE_CHOICE) || question.getType().equalsIgnoreCase(BOOLEAN)) {
                for (Choice choice : question.getChoices()) {
                    if (choice.getIsDefault()) {
                        updateAnswersMapForSingleChoice(question.getQuestionId(), choice.getChoiceId());
                    }
                }
            } else if (question.getType().equalsIgnoreCase(MULTIPLE_CHOICE)) {
                for (Choice choice : question.getChoices()) {
                    if (choice.getIsDefault()) {
                        updateAnswersMapForMultipleChoice(question.getQuestionId(), choice.getChoiceId(), true);
                    }
                }
            } else if (question.getType().equalsIgnoreCase(RATING)) {
                for (Choice choice : question.getChoices()) {
                    if (choice.getIsDefault()) {
                        // The stored id is that of the choice found at the default's indexOf
                        // position; rounding an int index leaves it unchanged.
                        updateAnswersMapForSingleChoice(question.getQuestionId(), question.getChoices().get(Math.round(question.getChoices().indexOf(choice))).getChoiceId());
                    }
                }
            }
        }
    }

    /**
     * Method hideSoftKeyboard to hide the soft keyboard
     * @param activity current actitivity reference
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when a focused view with a window token exists.
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Method isValidateAnswersList to validate mandatory questions
     * @return true if all mandatory questions are answered
     */
    public boolean isValidateAnswersList() {

        // Only mandatory questions are checked. One fails when it has no entry, has neither
        // choices nor text, has only text that is blank after trimming, has an empty choice list,
        // or has a blank first choice id. For example, a multiple-choice question with every box
        // unchecked leaves an empty list and fails.
        for (Question question : this.results) {
            if (question.isMandatory()) {
                if (this.answerHashMap.containsKey(question.getQuestionId())) {
                    Answer answer = this.answerHashMap.get(question.getQuestionId());
                    if (answer.getChoiceIds() == null && answer.getTextAnswer() == null) {
                        return false;
                    } else if (answer.getChoiceIds() == null && answer.getTextAnswer() != null) {
                        if (answer.getTextAnswer().trim().equalsIgnoreCase("")) {
                            return false;
                        }
                    } else if (answer.getChoiceIds() != null && answer.getChoiceIds().size() == 0) {
                        return false;
                    } else if (answer.getChoiceIds() != null && answer.getChoiceIds().get(0).trim().equalsIgnoreCase("")) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the adapter's own map, so callers see later edits and any change they make affects
     * validation.
     */
    public HashMap<String, Answer> getAnswerHashMap() {
        return answerHashMap;
    }

    /**
     * Method reverseRatingList to reverse the rating choices
     */
    public void reverseRatingList() {
        // Reverses each rating question's choice list in place, which flips the star-to-choice
        // mapping. With 5 choices, star 1 then maps to the former last choice, while stored
        // answers keep their ids.
        if (this.results != null) {
            for (Question question : this.results) {
                if (question.getType().equalsIgnoreCase(RATING)) {
                    Collections.reverse(question.getChoices());
                }
            }
        }
    }
}
