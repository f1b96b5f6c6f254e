/*
 * Holds one question's reply, which client code builds through setters and sends inside a
 * submission body. Jackson maps it to JSON, and it parcels with the choice ids as a string list.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The answer to one survey question: the chosen choice ids, or the text for an open question.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Answer implements Parcelable {

	private String questionId;
	private List<String> choiceIds;
	private String textAnswer;

	public Answer() {
	}

	protected Answer(Parcel in) {
		questionId = in.readString();
		// createStringArrayList pairs with writeStringList. A null list comes back as null;
		// otherwise the result is a new ArrayList of the same strings in the same order.
		choiceIds = in.createStringArrayList();
		textAnswer = in.readString();
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public List<String> getChoiceIds() {
		return choiceIds;
	}

	public void setChoiceIds(List<String> choiceIds) {
		// Keeps the caller's list itself, so later changes to that list show up in this answer.
		this.choiceIds = choiceIds;
	}

	public String getTextAnswer() {
		return textAnswer;
	}

	public void setTextAnswer(String textAnswer) {
		this.textAnswer = textAnswer;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(questionId);
		dest.writeStringList(choiceIds);
		dest.writeString(textAnswer);
	}

	public static final Creator<Answer> CREATOR = new Creator<Answer>() {
		@Override
		public Answer createFromParcel(Parcel in) {
			return new Answer(in);
		}

		@Override
		public Answer[] newArray(int size) {
			return new Answer[size];
		}
	};

	@Override
	public String toString() {
		// Leaves out choiceIds, so an answer with only choices prints its text as null.
		return "Answer [questionId::" + questionId + ", textAnswer::" + textAnswer + "]";
	}
}
