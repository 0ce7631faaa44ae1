// Stand-in for com.crashlytics.android.answers.SearchEvent (Crashlytics Answers analytics).
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent> {

	public SearchEvent putQuery(String query) {
		return guarda("query", query);
	}
}
