// Stand-in for com.crashlytics.android.answers.ContentViewEvent (Crashlytics Answers analytics).
package com.crashlytics.android.answers;

/**
 * Each setter only keeps its value for logging.
 */
public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

	public ContentViewEvent putContentId(String contentId) {
		return guarda("contentId", contentId);
	}

	public ContentViewEvent putContentName(String contentName) {
		return guarda("contentName", contentName);
	}

	public ContentViewEvent putContentType(String contentType) {
		return guarda("contentType", contentType);
	}
}
