/*
 * Checks that ListaProduto shows the rows of the local itens table, which are inserted straight
 * into the database before the screen opens.
 */
package com.cyletra.ipdv;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Job 13: ListaProduto lists the local table itens. */
public class ListaProdutoTest extends StandInTest {

	@Test
	public void listsTheRowsOfItens() {
		SQLiteDatabase banco = new Banco(app).getWritableDatabase();
		banco.execSQL("INSERT INTO itens (codigo, nome, idimagem) VALUES (?, ?, ?)",
				new Object[] { 7, "Suco", R.drawable.icone_bandeija });
		banco.execSQL("INSERT INTO itens (codigo, nome, idimagem) VALUES (?, ?, ?)",
				new Object[] { 8, "Água", R.drawable.icone_bandeija });
		ListaProduto tela = abre(ListaProduto.class);
		ListView lista = tela.findViewById(R.id.ListaItens);
		assertEquals(2, lista.getCount());
		// Position 1 is the second row inserted, so the list is expected to keep insertion order.
		TextView nome = lista.getAdapter().getView(1, null, lista).findViewById(R.id.txtItemLista);
		assertEquals("Água", nome.getText().toString());
	}
}
