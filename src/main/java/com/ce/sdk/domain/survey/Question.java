/*
 * Holds one survey question from JSON with its choices and display texts. type is kept as a raw
 * string, and nothing here checks it against the known kinds. The nested lists are parceled
 * through the CREATOR of each element type, and SurveyResponse parcels its questions the same way.
 */
package com.ce.sdk.domain.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One survey question. type is SINGLE_CHOICE, BOOLEAN, MULTIPLE_CHOICE, RATING or OPEN_ENDED.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Question implements Parcelable {

	private String questionId;
	private String type;
	/**
	 * false when the JSON leaves it out.
	 */
	private boolean mandatory;
	private List<Choice> choices;
	private List<QuestionDisplayInfo> questionDisplayInfos;

	public Question() {
	}

	protected Question(Parcel in) {
		questionId = in.readString();
		type = in.readString();
		// The order matches writeToParcel: id, type, mandatory byte, choices, display infos. A
		// question with a null choices list, such as an open question, gets null back.
		mandatory = in.readByte() != 0;
		choices = in.createTypedArrayList(Choice.CREATOR);
		questionDisplayInfos = in.createTypedArrayList(QuestionDisplayInfo.CREATOR);
	}

	public String getQuestionId() {
		return questionId;
	}

	public String getType() {
		return type;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public List<Choice> getChoices() {
		return choices;
	}

	public List<QuestionDisplayInfo> getQuestionDisplayInfos() {
		return questionDisplayInfos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(questionId);
		dest.writeString(type);
		dest.writeByte((byte) (mandatory ? 1 : 0));
		dest.writeTypedList(choices);
		dest.writeTypedList(questionDisplayInfos);
	}

	public static final Creator<Question> CREATOR = new Creator<Question>() {
		@Override
		public Question createFromParcel(Parcel in) {
			return new Question(in);
		}

		@Override
		public Question[] newArray(int size) {
			return new Question[size];
		}
	};

	@Override
	public String toString() {
		return "Question [questionId::" + questionId + ", type::" + type + ", mandatory::" + mandatory + "]";
	}
}
