/*
 * Opens the app's SQLite database through SQLiteOpenHelper, creating tables from the create
 * statements it is given. onUpgrade applies every DBScript update statement, then, for files at
 * version 14 or older, rebuilds the property, file and panorama tables through the shared
 * Repositorio.
 */
package dorvelio.ind.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dorvelio.ind.models.Arquivo;
import dorvelio.ind.models.Imovel;
import dorvelio.ind.models.Panoramica;

import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {

	private String[] scriptSQLCreate;
	private String[] scriptSQLDelete;
	private Repositorio rep;

	SQLiteHelper(Context context, String nomeBanco, int versaoBanco, String[] scriptSQLCreate, String[] scriptSQLDelete, Repositorio repositorio) {
		super(context, nomeBanco, null, versaoBanco);
		
		this.scriptSQLCreate = scriptSQLCreate;
		this.scriptSQLDelete = scriptSQLDelete;
		this.rep=repositorio;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Any failure of this ALTER is caught inside alterTable2, so it never stops the table
		// creation below.
		alterTable2(db);
		Log.i("Database", "Criando banco de dados");
		String sql;
		int qtdeScripts = scriptSQLCreate.length;
		for(int i = 0; i < qtdeScripts; i++) {
			sql = scriptSQLCreate[i];
			Log.i("Database", sql);
			db.execSQL(sql);
		}
	}

	private void alterTable(SQLiteDatabase db){
		try{
			db.execSQL("ALTER TABLE Arquivos ADD COLUMN url_externo TEXT");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void alterTable2(SQLiteDatabase db){
		try{
			db.execSQL("ALTER TABLE Arquivos ADD COLUMN arquivo_id INTEGER");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int novaVersao) {
		Log.w("Database", "Atualizando banco de dados da vers\u0413\u0408o " + versaoAntiga + " para " + novaVersao);
		int i = 0;

		for(i=0; i < DBScript.SCRIPT_DATABASE_UPDATE.length; i++) {
			// Each statement has its own try, so one that fails, such as adding a column that
			// exists, does not stop the rest.
			try {
				db.execSQL(DBScript.SCRIPT_DATABASE_UPDATE[i]);
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Upgrading from 14 runs the ALTERs and this rebuild; from 20, only the ALTERs.
		if(versaoAntiga <= 14) {
			try {
				// Pointing the repository at this handle makes its reads and inserts run on the
				// database being upgraded, inside the upgrade's transaction.
				rep.db=db;
				List<Imovel> listaImoveis = rep.listarImoveis(null, null, true);
				List<Arquivo> listaArquivos = rep.listarArquivos(null, null);
				List<Panoramica> listaPanoramicas = rep.listarPanoramicas();

				// All rows are already in memory; child tables are dropped before Imoveis, which
				// they reference.
				db.execSQL("DROP TABLE Panoramicas");
				db.execSQL("DROP TABLE Arquivos");
				db.execSQL("DROP TABLE Imoveis");

				String sql;
				int qtdeScripts = scriptSQLCreate.length;
				for(i = 0; i < qtdeScripts; i++) {
					sql = scriptSQLCreate[i];
					Log.i("Database", sql);
					db.execSQL(sql);
				}

				for(Imovel imovel : listaImoveis) {
					rep.inserir(imovel);
				}

				for(Arquivo arquivo : listaArquivos) {
					rep.inserir(arquivo);
				}

				for(Panoramica panoramica : listaPanoramicas) {
					rep.inserir(panoramica);
				}
			}catch (Exception ex) {
				// Thrown on, so the upgrade's transaction is rolled back with the dropped tables.
				throw new RuntimeException(ex);
			}
		}
	}

}
