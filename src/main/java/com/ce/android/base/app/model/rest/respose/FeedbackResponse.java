package com.ce.android.base.app.model.rest.respose;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the API server to a submitted feedback message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackResponse {

    private String feedbackId;

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }
}
