/*
 * Lists the rows of the local SQLite table "itens", opened through Banco. A writable database is
 * opened in onCreate and closed in onDestroy. The settings action deletes every row and rebuilds
 * the list from the now-empty table.
 */
package com.cyletra.ipdv;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;

public class ListaProduto extends Activity {
	public Context contexto = this;
	private Banco banco;
	private SQLiteDatabase acessoBanco;
	private ArrayList<ListaProdutoItemLV> itensV;
	private ListaProdutoAdapterLV listaProdutoAdapterLV;
	private ListView listViewProduto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_produto);

		listViewProduto = (ListView) findViewById(R.id.ListaItens);

		banco = new Banco(this);
		// Opened writable because the settings action deletes rows.
		acessoBanco = banco.getWritableDatabase();

		createListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		banco.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			// Null where-clause arguments delete every row in the table.
			acessoBanco.delete("itens", null, null);
			createListView();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void createListView() {

		// The columns come back in the order codigo, nome, idimagem, which are indexes 0, 1 and 2
		// below.
		Cursor c = acessoBanco.query("itens", new String[] { "codigo", "nome",
				"idimagem" }, null, null, null, null, null);

		// On an empty table, isAfterLast is already true, so the loop is skipped and the list
		// stays empty.
		c.moveToFirst();

		itensV = new ArrayList<ListaProdutoItemLV>();

		while (!c.isAfterLast()) {

			// Passes nome, idimagem, the fixed values 0 and 1, then codigo.
			itensV.add(new ListaProdutoItemLV(c.getString(1), c.getInt(2), 0, 1, c.getInt(0)));
			c.moveToNext();

		}
		c.close();

		// A new adapter is built on every rebuild, replacing the one before it.
		listaProdutoAdapterLV = new ListaProdutoAdapterLV(this, itensV);

		listViewProduto.setAdapter(listaProdutoAdapterLV);
		// A transparent cache colour hint keeps the list background from being painted over
		// while scrolling.
		listViewProduto.setCacheColorHint(Color.TRANSPARENT);
	}
}
