// Stand-in for com.crashlytics.android.answers.SignUpEvent (Crashlytics Answers analytics).
package com.crashlytics.android.answers;

/**
 * Values are kept only for logging.
 */
public class SignUpEvent extends AnswersEvent<SignUpEvent> {

	public SignUpEvent putMethod(String signUpMethod) {
		return guarda("method", signUpMethod);
	}

	public SignUpEvent putSuccess(boolean signUpSucceeded) {
		return guarda("success", signUpSucceeded);
	}
}
