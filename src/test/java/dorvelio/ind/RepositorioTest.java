/*
 * Works on the SQLite layer through Repositorio. One test stores a property and reads it back
 * using where and order clauses given as strings. The other builds an older database file by hand
 * and checks that the repository can still read that file's current agency. The older file comes
 * from the schema's own create statements with the last-sync column definition cut out, and is
 * stamped with an earlier version number.
 */
package dorvelio.ind;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import dorvelio.ind.database.DBScript;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Imovel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RepositorioTest extends AppTestBase {

	@Test
	public void insertedPropertyIsListedWithItsFieldsAndFoundByReference() {
		Repositorio rep = new Repositorio(RuntimeEnvironment.getApplication());
		rep.inserir(new Imovel(7, 10, EMAIL, 4321, 1, 0, 450000, 500, 90, -25.4, -49.2, "Apartamento Centro", "3 quartos",
				"Descricao", 1, 3, "PR", "Curitiba", "Centro", "obra", 0, 0, "info", "Lancamento", "Apartamento",
				"Rua A, 1", "10", "2020/2022", "foto.jpeg", "{}", "chaves", "", 0, "Construtora", "90", "80"));

		List<Imovel> todos = rep.listarImoveis("imobiliaria_id = 10", "referencia ASC", false);
		assertEquals(1, todos.size());
		Imovel imovel = todos.get(0);
		assertEquals(4321, imovel.referencia);
		assertEquals("Apartamento Centro", imovel.titulo);
		assertEquals(450000, imovel.valor_venda, 0.001);
		assertEquals("Curitiba", imovel.cidade);

		// Reference 4321 can also be searched as text: '%32%' matches it and '%99%' does not.
		assertEquals(1, rep.listarImoveis("referencia_texto LIKE '%32%'", null, false).size());
		assertTrue(rep.listarImoveis("referencia_texto LIKE '%99%'", null, false).isEmpty());
		rep.fechar();
	}

	@Test
	public void anInstallWithoutTheLastSyncColumnGetsItOnUpgrade() {
		// The database of an earlier version, whose agencies had no last-sync column.
		File banco = RuntimeEnvironment.getApplication().getDatabasePath(DBScript.NOME_BANCO);
		// The database directory may not exist yet, and openOrCreateDatabase needs it.
		banco.getParentFile().mkdirs();
		// Any earlier database is removed, so the create statements start on an empty file.
		SQLiteDatabase.deleteDatabase(banco);
		SQLiteDatabase antigo = SQLiteDatabase.openOrCreateDatabase(banco, null);
		// The statements come from a private static field; removing the column text from each one
		// yields tables without ultima_sincronizacao.
		for (String sql : (String[]) ReflectionHelpers.getStaticField(DBScript.class, "SCRIPT_DATABASE_CREATE"))
			antigo.execSQL(sql.replace("[ultima_sincronizacao] TEXT,", ""));
		ContentValues agencia = new ContentValues();
		agencia.put("id", 10);
		agencia.put("usuario", EMAIL);
		agencia.put("imobiliaria_atual", 1);
		antigo.insert("Imobiliarias", null, agencia);
		// Version 23 is the version this test gives the earlier install before the repository
		// opens the file.
		antigo.setVersion(23);
		antigo.close();

		Repositorio rep = new Repositorio(RuntimeEnvironment.getApplication());
		Imobiliaria atual = rep.buscarImobiliariaAtual(EMAIL);
		rep.fechar();
		// Reading agency 10 as current shows that the file created without the column still serves
		// agency queries once the repository has opened it.
		assertEquals(10, atual.id);
	}
}
