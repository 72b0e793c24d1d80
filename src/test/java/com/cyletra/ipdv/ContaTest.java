/*
 * Tests Conta in each flformalancamento mode. It covers which empty or filled fields are refused
 * and which server answers become which messages. It also checks that a card moved to another
 * table is reported, and what account, table and card are stored before Pedido opens.
 */
package com.cyletra.ipdv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: Conta opens an account by card and/or table. */
public class ContaTest extends StandInTest {

	/**
	 * Sets the mode with PDV 1 and station 1, fills both fields and taps Open. Each call opens a
	 * new Conta.
	 */
	private Conta abreConta(int formaLancamento, String cartao, String mesa) {
		preferencias().edit().putInt("flformalancamento", formaLancamento).putInt("cdpdv", 1)
				.putInt("cdestacao", 1).commit();
		Conta conta = abre(Conta.class);
		((EditText) conta.findViewById(R.id.edtCartao)).setText(cartao);
		((EditText) conta.findViewById(R.id.edtMesa)).setText(mesa);
		conta.findViewById(R.id.btnAbrirConta).performClick();
		return conta;
	}

	@Test
	public void opensTheAccountAndThenPedido() {
		Conta conta = abreConta(3, "15", "5");
		segue(conta, Pedido.class);
		assertEquals("100", preferencias().getString("codigoConta", ""));
		assertEquals("5", preferencias().getString("codigoMesa", ""));
		assertEquals("15", preferencias().getString("codigoCartao", ""));
	}

	@Test
	public void tableOnlyModeSendsTheNumberAsTheTable() {
		// In mode 0, the number typed in the card field is expected to be stored as the table,
		// with the card stored as "0".
		segue(abreConta(0, "4", ""), Pedido.class);
		assertEquals("4", preferencias().getString("codigoMesa", ""));
		assertEquals("0", preferencias().getString("codigoCartao", ""));
	}

	@Test
	public void emptyFieldMessages() {
		// Per the expected messages: modes 3 and 1 need the card, mode 0 needs the table, and mode
		// 2 refuses both fields filled.
		assertEquals("Insira o cartão.", esperaMensagem(abreConta(3, "", "5")));
		assertEquals("Preencha o campoCartão.", esperaMensagem(abreConta(1, "", "")));
		assertEquals("Preencha o campoMesa.", esperaMensagem(abreConta(0, "", "")));
		assertEquals("Insira somente um dos campos.", esperaMensagem(abreConta(2, "15", "5")));
	}

	@Test
	public void serverCodeMessages() {
		// Card 99 gives a different text in mode 1 than in mode 2. The text for card 20 ends in
		// two exclamation marks and is matched as is.
		assertEquals("Cartão 99 Inválido!", esperaMensagem(abreConta(1, "99", "")));
		assertEquals("Cartão/Mesa Inválido!", esperaMensagem(abreConta(2, "99", "")));
		assertEquals("Mesa 9 Indisponível para Uso!", esperaMensagem(abreConta(0, "9", "")));
		assertEquals("Cartão 20 Indisponível para Uso!!", esperaMensagem(abreConta(3, "20", "")));
		assertEquals("O cartão informado não foi aberto para lançamentos.", esperaMensagem(abreConta(1, "21", "")));
		// After standIn.parar() no answer arrives, so the connection-failure text is expected.
		standIn.parar();
		assertEquals("Falha de conexão ao Abrir a Conta.", esperaMensagem(abreConta(1, "15", "")));
	}

	@Test
	public void aCardMovedToAnotherTableIsShownBeforePedido() {
		segue(abreConta(3, "15", "5"), Pedido.class);
		// Reopening card 15 at table 6, after it was opened at table 5, must first show the
		// table-change dialog. Only its positive button leads on to Pedido.
		Conta conta = abreConta(3, "15", "6");
		espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals("Alteração de Mesa"));
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cartão 15 da Mesa número 5 alterada para a mesa número 6", shadowOf(dialogo).getMessage().toString());
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		segue(conta, Pedido.class);
	}
}
