/*
 * Tests DetalhesConta. Accounts and entries are first recorded on the server through pdv calls,
 * then looked up by table or by card. The test checks the shown account, total and states, and
 * that MaisDetalhes lists the entries. A failed lookup must hide and clear what an earlier lookup
 * showed.
 */
package com.cyletra.ipdv;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/** Jobs 10 and 11: an account looked up, and its entries. */
public class DetalhesContaTest extends StandInTest {

	/**
	 * In these tests, spinner position 1 is used with table number 5 and position 0 with card 15.
	 */
	private DetalhesConta pesquisa(int tipo, String numero) {
		DetalhesConta tela = abre(DetalhesConta.class);
		((Spinner) tela.findViewById(R.id.spnTipo)).setSelection(tipo);
		((EditText) tela.findViewById(R.id.edtDetNum)).setText(numero);
		tela.findViewById(R.id.btnPesquisarDetalhes).performClick();
		return tela;
	}

	private static String texto(DetalhesConta tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountAndItsEntries() throws Exception {
		// The account and both entries exist on the server before the screen opens, so a single
		// lookup sees them all.
		pdv("AbrirConta/15/5/1/1/0");
		pdv("InsertLancMovel/1/1/1/501/2/100///5/15/0/3");
		pdv("InsertLancMovel/1/1/1/502/1/100///5/15/0/3");
		DetalhesConta tela = pesquisa(1, "5");
		espera(() -> tela.findViewById(R.id.gridDetConta).getVisibility() == View.VISIBLE);
		assertEquals("100", texto(tela, R.id.lblDetConta));
		// Amounts are shown after R$ with two decimals and a dot separator.
		assertEquals("R$ 43.00", texto(tela, R.id.lblDetTotal));
		assertEquals("Ocupada", texto(tela, R.id.lblDetSituacaoMesa));
		assertEquals("Em uso", texto(tela, R.id.lblDetSituacaoCartao));
		assertEquals("Ocupada", texto(tela, R.id.lblDetSituacaoConta));

		tela.findViewById(R.id.btnMaisDetalhes).performClick();
		MaisDetalhes detalhes = segue(tela, MaisDetalhes.class);
		ListView lista = detalhes.findViewById(R.id.MaisDetalheslist);
		espera(() -> lista.getAdapter() != null);
		assertEquals(2, lista.getCount());
		// Asks the adapter for a fresh row view at position 0 and joins the texts of its three
		// views.
		View linha = lista.getAdapter().getView(0, null, lista);
		assertEquals("X-Burguer Quantidade: 2 R$ 37.00",
				((TextView) linha.findViewById(R.id.txtItemMaisDetalhes)).getText() + " "
						+ ((TextView) linha.findViewById(R.id.quantidadeItemMaisDetalhes)).getText() + " "
						+ ((TextView) linha.findViewById(R.id.precoItemMaisDetalhes)).getText());
	}

	@Test
	public void anAccountNotFoundHidesTheDetails() throws Exception {
		pdv("AbrirConta/15/0/1/1/0");
		DetalhesConta tela = pesquisa(0, "15");
		espera(() -> tela.findViewById(R.id.gridDetConta).getVisibility() == View.VISIBLE);
		assertEquals("R$ 0.00", texto(tela, R.id.lblDetTotal));
		((EditText) tela.findViewById(R.id.edtDetNum)).setText("16");
		tela.findViewById(R.id.btnPesquisarDetalhes).performClick();
		assertEquals("Falha ao carregar os detalhes", esperaMensagem(tela));
		assertEquals(View.INVISIBLE, tela.findViewById(R.id.gridDetConta).getVisibility());
		assertEquals("", texto(tela, R.id.lblDetConta) + texto(tela, R.id.lblDetSituacaoCartao)
				+ texto(tela, R.id.lblDetSituacaoConta));
	}
}
