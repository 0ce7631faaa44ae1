// Stand-in for com.crashlytics.android.answers.Answers (Crashlytics Answers analytics): each event
// is written to the Android log; nothing is sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

	private static final Answers instancia = new Answers();

	public static Answers getInstance() {
		return instancia;
	}

	private void registra(AnswersEvent<?> evento) {
		Log.i("Answers", String.valueOf(evento));
	}

	public void logContentView(ContentViewEvent event) {
		registra(event);
	}

	public void logSearch(SearchEvent event) {
		registra(event);
	}

	public void logLogin(LoginEvent event) {
		registra(event);
	}

	public void logSignUp(SignUpEvent event) {
		registra(event);
	}

	public void logShare(ShareEvent event) {
		registra(event);
	}
}
