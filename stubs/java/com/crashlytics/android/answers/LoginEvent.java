// Stand-in for com.crashlytics.android.answers.LoginEvent (Crashlytics Answers analytics).
package com.crashlytics.android.answers;

/**
 * Values are kept only for logging.
 */
public class LoginEvent extends AnswersEvent<LoginEvent> {

	public LoginEvent putMethod(String loginMethod) {
		return guarda("method", loginMethod);
	}

	public LoginEvent putSuccess(boolean loginSucceeded) {
		return guarda("success", loginSucceeded);
	}
}
