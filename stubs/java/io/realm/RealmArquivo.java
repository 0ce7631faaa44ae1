// Part of the stand-in for Realm for Android (io.realm): the store behind the stand-in Realm.
// It holds the committed objects of each model class and keeps them in a JSON file in the app's
// files directory. Each object is written as its class name and its fields (read by reflection,
// so any model works): strings, numbers, booleans and dates as values, links to other Realm objects
// and RealmList fields as indexes of those objects in the file.
package io.realm;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Unlike Realm, whose native core keeps a binary file, every committed object lives here in memory
 * and each commit rewrites the whole file; abrir hands out one instance per path until esquecer,
 * so all Realm instances on that path share the same objects.
 */
final class RealmArquivo {

	private static final String TAG = "Realm";
	private static final Map<String, RealmArquivo> abertos = new HashMap<String, RealmArquivo>();

	private final File arquivo;
	private final ReentrantLock escrita = new ReentrantLock();
	private Map<String, List<RealmObject>> tabelas = new LinkedHashMap<String, List<RealmObject>>();

	private RealmArquivo(File arquivo) {
		this.arquivo = arquivo;
	}

	/**
	 * A file that exists but cannot be read is an error, as in Realm: its records are never taken
	 * for an empty store.
	 */
	static synchronized RealmArquivo abrir(File arquivo) {
		RealmArquivo aberto = abertos.get(arquivo.getAbsolutePath());
		if (aberto == null) {
			aberto = new RealmArquivo(arquivo);
			try {
				aberto.ler();
			} catch (Exception e) {
				throw new IllegalStateException("Could not read the Realm file " + arquivo, e);
			}
			abertos.put(arquivo.getAbsolutePath(), aberto);
		}
		return aberto;
	}

	static synchronized void esquecer(File arquivo) {
		abertos.remove(arquivo.getAbsolutePath());
	}

	void bloquear() {
		escrita.lock();
	}

	void desbloquear() {
		escrita.unlock();
	}

	synchronized <E extends RealmObject> List<E> listar(Class<E> classe) {
		List<E> lista = new ArrayList<E>();
		List<RealmObject> tabela = tabelas.get(classe.getName());
		if (tabela != null) {
			for (RealmObject objeto : tabela) {
				lista.add(classe.cast(objeto));
			}
		}
		return lista;
	}

	synchronized void gravar(List<RealmObject> criados, Set<RealmObject> removidos) {
		Map<String, List<RealmObject>> novas = new LinkedHashMap<String, List<RealmObject>>();
		for (Map.Entry<String, List<RealmObject>> tabela : tabelas.entrySet()) {
			List<RealmObject> lista = new ArrayList<RealmObject>();
			for (RealmObject objeto : tabela.getValue()) {
				if (!removidos.contains(objeto)) {
					lista.add(objeto);
				}
			}
			novas.put(tabela.getKey(), lista);
		}
		for (RealmObject objeto : criados) {
			List<RealmObject> lista = novas.get(objeto.getClass().getName());
			if (lista == null) {
				lista = new ArrayList<RealmObject>();
				novas.put(objeto.getClass().getName(), lista);
			}
			lista.add(objeto);
		}
		try {
			salvar(novas);
		} catch (Exception e) {
			throw new IllegalStateException("Could not write the Realm file " + arquivo, e);
		}
		tabelas = novas;
	}

	private void salvar(Map<String, List<RealmObject>> novas) throws Exception {
		Map<RealmObject, Integer> indices = new IdentityHashMap<RealmObject, Integer>();
		List<RealmObject> todos = new ArrayList<RealmObject>();
		for (List<RealmObject> tabela : novas.values()) {
			for (RealmObject objeto : tabela) {
				indices.put(objeto, todos.size());
				todos.add(objeto);
			}
		}

		JSONArray objetos = new JSONArray();
		for (RealmObject objeto : todos) {
			JSONObject campos = new JSONObject();
			for (Field campo : campos(objeto.getClass())) {
				// Fields are read off plain objects when a commit writes the file: unlike Realm's
				// managed objects, which reject a change outside a write transaction, these can be
				// changed at any time, every Realm sharing the store sees the change at once, and
				// only the next commit saves it.
				Object valor = campo.get(objeto);
				if (valor instanceof RealmList) {
					// Only objects stored in this Realm can be linked.
					JSONArray refs = new JSONArray();
					for (Object item : (RealmList<?>) valor) {
						Integer indice = indices.get(item);
						if (indice != null) {
							refs.put(indice);
						}
					}
					campos.put(campo.getName(), refs);
				} else if (valor instanceof RealmObject) {
					Integer indice = indices.get(valor);
					if (indice != null) {
						campos.put(campo.getName(), indice);
					}
				} else if (valor instanceof Date) {
					campos.put(campo.getName(), ((Date) valor).getTime());
				} else if (valor instanceof String || valor instanceof Number || valor instanceof Boolean) {
					campos.put(campo.getName(), valor);
				}
			}
			objetos.put(new JSONObject().put("classe", objeto.getClass().getName()).put("campos", campos));
		}

		// Written beside the file, then renamed over it, so a crash never leaves half a file.
		File temporario = new File(arquivo.getPath() + ".tmp");
		Writer escritor = new OutputStreamWriter(new FileOutputStream(temporario), "UTF-8");
		try {
			escritor.write(objetos.toString());
		} finally {
			escritor.close();
		}
		if (!temporario.renameTo(arquivo)) {
			throw new IOException("Could not rename " + temporario + " to " + arquivo);
		}
	}

	private void ler() throws Exception {
		if (!arquivo.exists()) {
			return;
		}
		StringBuilder texto = new StringBuilder();
		Reader leitor = new InputStreamReader(new FileInputStream(arquivo), "UTF-8");
		try {
			char[] buffer = new char[8192];
			int lidos;
			while ((lidos = leitor.read(buffer)) != -1) {
				texto.append(buffer, 0, lidos);
			}
		} finally {
			leitor.close();
		}
		JSONArray objetos = new JSONArray(texto.toString());

		// First every object, then their fields, so links find the objects they point to.
		List<RealmObject> todos = new ArrayList<RealmObject>();
		for (int i = 0; i < objetos.length(); i++) {
			String nomeClasse = objetos.getJSONObject(i).getString("classe");
			RealmObject objeto = null;
			try {
				objeto = instanciar(Class.forName(nomeClasse, true, RealmArquivo.class.getClassLoader()).asSubclass(RealmObject.class));
				List<RealmObject> tabela = tabelas.get(nomeClasse);
				if (tabela == null) {
					tabela = new ArrayList<RealmObject>();
					tabelas.put(nomeClasse, tabela);
				}
				tabela.add(objeto);
			} catch (ClassNotFoundException e) {
				Log.w(TAG, "Skipping stored objects of unknown class " + nomeClasse);
			}
			todos.add(objeto);
		}

		for (int i = 0; i < objetos.length(); i++) {
			RealmObject objeto = todos.get(i);
			if (objeto == null) {
				continue;
			}
			JSONObject campos = objetos.getJSONObject(i).getJSONObject("campos");
			for (Field campo : campos(objeto.getClass())) {
				// Realm asks for a migration when the model fields no longer match the file; here
				// a field absent or null in the file simply keeps the value the constructor gave
				// it.
				if (!campos.has(campo.getName()) || campos.isNull(campo.getName())) {
					continue;
				}
				try {
					campo.set(objeto, valorLido(campo.getType(), campos, campo.getName(), todos));
				} catch (Exception e) {
					// A field whose type changed since it was written keeps its default.
					Log.w(TAG, "Skipping stored field " + campo.getName() + " of " + objeto.getClass().getName(), e);
				}
			}
		}
	}

	private static Object valorLido(Class<?> tipo, JSONObject campos, String nome, List<RealmObject> todos) throws Exception {
		if (tipo == String.class) {
			return campos.getString(nome);
		} else if (tipo == boolean.class || tipo == Boolean.class) {
			return campos.getBoolean(nome);
		} else if (tipo == int.class || tipo == Integer.class) {
			return campos.getInt(nome);
		} else if (tipo == long.class || tipo == Long.class) {
			return campos.getLong(nome);
		} else if (tipo == short.class || tipo == Short.class) {
			return (short) campos.getInt(nome);
		} else if (tipo == byte.class || tipo == Byte.class) {
			return (byte) campos.getInt(nome);
		} else if (tipo == double.class || tipo == Double.class) {
			return campos.getDouble(nome);
		} else if (tipo == float.class || tipo == Float.class) {
			return (float) campos.getDouble(nome);
		} else if (tipo == Date.class) {
			return new Date(campos.getLong(nome));
		} else if (tipo == RealmList.class) {
			RealmList<RealmObject> lista = new RealmList<RealmObject>();
			JSONArray refs = campos.getJSONArray(nome);
			for (int k = 0; k < refs.length(); k++) {
				RealmObject item = todos.get(refs.getInt(k));
				if (item != null) {
					lista.add(item);
				}
			}
			return lista;
		} else if (RealmObject.class.isAssignableFrom(tipo)) {
			return todos.get(campos.getInt(nome));
		}
		throw new IllegalArgumentException("Unsupported field type " + tipo.getName());
	}

	/**
	 * The stored fields of a model: those of its class and superclasses below RealmObject, except
	 * static and transient ones.
	 */
	private static List<Field> campos(Class<?> classe) {
		List<Field> lista = new ArrayList<Field>();
		for (Class<?> c = classe; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
			for (Field campo : c.getDeclaredFields()) {
				int mod = campo.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || campo.isSynthetic()) {
					continue;
				}
				campo.setAccessible(true);
				lista.add(campo);
			}
		}
		return lista;
	}

	static Object valorCampo(Object objeto, String nome) {
		for (Field campo : campos(objeto.getClass())) {
			if (campo.getName().equals(nome)) {
				try {
					return campo.get(objeto);
				} catch (IllegalAccessException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
		throw new IllegalArgumentException("Field '" + nome + "' does not exist in " + objeto.getClass().getName());
	}

	static <E extends RealmObject> E instanciar(Class<E> classe) {
		try {
			Constructor<E> construtor = classe.getDeclaredConstructor();
			construtor.setAccessible(true);
			return construtor.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not create an object of " + classe.getName(), e);
		}
	}
}
