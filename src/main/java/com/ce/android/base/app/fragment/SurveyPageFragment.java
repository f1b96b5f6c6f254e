package com.ce.android.base.app.fragment;

import android.app.Fragment;

/**
 * Survey screen in fragment form, created by MessagesFragment.openMessagesFragment with the
 * SurveyResponse under "survey_response_data". Nothing calls that method; surveys are shown by
 * SurveyPageActivity.
 */
public class SurveyPageFragment extends Fragment {
}
