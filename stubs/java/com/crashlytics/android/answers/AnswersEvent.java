// Stand-in for com.crashlytics.android.answers.AnswersEvent (Crashlytics Answers analytics): the
// attributes of an event, kept only to be logged by the stand-in Answers.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

	private final Map<String, Object> atributos = new LinkedHashMap<String, Object>();

	@SuppressWarnings("unchecked")
	T guarda(String nome, Object valor) {
		atributos.put(nome, valor);
		return (T) this;
	}

	public T putCustomAttribute(String key, String value) {
		return guarda(key, value);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + atributos;
	}
}
