// Stand-in for com.crashlytics.android.answers.ShareEvent (Crashlytics Answers analytics).
package com.crashlytics.android.answers;

/**
 * Each setter only keeps its value for logging.
 */
public class ShareEvent extends AnswersEvent<ShareEvent> {

	public ShareEvent putContentType(String contentType) {
		return guarda("contentType", contentType);
	}

	public ShareEvent putContentId(String contentId) {
		return guarda("contentId", contentId);
	}

	public ShareEvent putMethod(String method) {
		return guarda("method", method);
	}

	public ShareEvent putContentName(String contentName) {
		return guarda("contentName", contentName);
	}
}
