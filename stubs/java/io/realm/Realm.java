// Stand-in for io.realm.Realm (Realm for Android), whose native core does not run on this JVM.
// Keeps the model objects in memory and, at each commitTransaction, writes all of them to a file in
// the app's files directory (see RealmArquivo), so the records survive a restart of the app.
// One write transaction at a time across threads; objects created or deleted in a transaction are
// seen by other Realm instances only after commitTransaction, and are dropped by cancelTransaction.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Realm {

	private static RealmConfiguration configuracaoPadrao;

	private final RealmArquivo arquivo;
	private boolean emTransacao;
	private final List<RealmObject> criados = new ArrayList<RealmObject>();
	private final Set<RealmObject> removidos = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());

	private Realm(RealmArquivo arquivo) {
		this.arquivo = arquivo;
	}

	/**
	 * Called once at the start of the app: the file is read afresh at the next getDefaultInstance.
	 */
	public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
		if (configuration == null) {
			throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
		}
		configuracaoPadrao = configuration;
		RealmArquivo.esquecer(configuration.getArquivo());
	}

	public static Realm getDefaultInstance() {
		RealmConfiguration configuracao;
		synchronized (Realm.class) {
			configuracao = configuracaoPadrao;
		}
		if (configuracao == null) {
			throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
		}
		return new Realm(RealmArquivo.abrir(configuracao.getArquivo()));
	}

	public void beginTransaction() {
		if (emTransacao) {
			throw new IllegalStateException("The Realm is already in a write transaction");
		}
		arquivo.bloquear();
		emTransacao = true;
	}

	/**
	 * If the file cannot be written this throws and the transaction stays open, so the caller's
	 * cancelTransaction drops its changes.
	 */
	public void commitTransaction() {
		exigeTransacao();
		arquivo.gravar(criados, removidos);
		terminaTransacao();
	}

	/**
	 * Does nothing when no transaction is open (the DAOs call it in their catch blocks).
	 */
	public void cancelTransaction() {
		if (emTransacao) {
			terminaTransacao();
		}
	}

	public <E extends RealmObject> E createObject(Class<E> clazz) {
		exigeTransacao();
		E objeto = RealmArquivo.instanciar(clazz);
		criados.add(objeto);
		return objeto;
	}

	public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
		return new RealmQuery<E>(this, clazz);
	}

	<E extends RealmObject> List<E> listar(Class<E> classe) {
		List<E> lista = arquivo.listar(classe);
		if (emTransacao) {
			for (Iterator<E> it = lista.iterator(); it.hasNext(); ) {
				if (removidos.contains(it.next())) {
					it.remove();
				}
			}
			for (RealmObject objeto : criados) {
				if (objeto.getClass() == classe) {
					lista.add(classe.cast(objeto));
				}
			}
		}
		return lista;
	}

	void remover(List<? extends RealmObject> objetos) {
		exigeTransacao();
		for (RealmObject objeto : objetos) {
			boolean novo = false;
			for (Iterator<RealmObject> it = criados.iterator(); it.hasNext(); ) {
				if (it.next() == objeto) {
					it.remove();
					novo = true;
				}
			}
			if (!novo) {
				removidos.add(objeto);
			}
		}
	}

	private void exigeTransacao() {
		if (!emTransacao) {
			throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
		}
	}

	private void terminaTransacao() {
		criados.clear();
		removidos.clear();
		emTransacao = false;
		arquivo.desbloquear();
	}
}
