/*
 * Robolectric tests for Ambiente: the station list and what a tap on it stores, the Back
 * confirmation, and the timer that resends status-2 orders from the local Pedido table. Static
 * helpers seed an order with one item and read back its status and attempt count. The tests then
 * check which items reached the server, whether the order row was deleted, and the exact message
 * shown.
 */
package com.cyletra.ipdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 4 and 5: the station list, and the loop that resends pending orders. */
public class AmbienteTest extends StandInTest {

	@Test
	public void listsTheStationsAndATapStoresOne() {
		// The nickname is expected as the title of the first options-menu item.
		preferencias().edit().putString("apelido", "Maria").commit();
		Ambiente ambiente = abre(Ambiente.class);
		ListView lista = ambiente.findViewById(R.id.Ambientelist);
		espera(() -> lista.getAdapter() != null && lista.getCount() == 2);
		assertEquals("Maria", shadowOf(ambiente).getOptionsMenu().getItem(0).getTitle().toString());
		// Position 1 is the second station in the server data. All of its fields must land in
		// preferences, and ambienteUnico must be false because a list was shown.
		shadowOf(lista).performItemClick(1);
		assertEquals(2, preferencias().getInt("cdestacao", 0));
		assertEquals("Balcão", preferencias().getString("dsestacao", ""));
		assertEquals(2, preferencias().getInt("cdpdv", 0));
		assertEquals("Bar", preferencias().getString("dspdv", ""));
		assertEquals(1, preferencias().getInt("flformalancamento", -1));
		assertFalse(preferencias().getBoolean("ambienteUnico", true));
		segue(ambiente, MenuPrincipal.class);
	}

	@Test
	public void backAsksAndReturnsToLogin() {
		Ambiente ambiente = abre(Ambiente.class);
		ambiente.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		segue(ambiente, Login.class);
		assertTrue(ambiente.isFinishing());
	}

	/**
	 * Seeds an order with status 2, as the resend tests expect for pending orders: account 0,
	 * table 5, user 1, the given card and attempt count, and one item of quantity 2 with the note
	 * Bacon. No date is set. Returns the Pedido row id.
	 */
	static long pedidoPendente(Context app, String cartao, int tentativas, int produto, String localizacao) {
		SQLiteDatabase banco = new Banco(app).getWritableDatabase();
		ContentValues pedido = new ContentValues();
		pedido.put("Ped_Status", 2);
		pedido.put("Ped_Ambiente", 1);
		pedido.put("Ped_Estacao", 1);
		pedido.put("Ped_Usuario", 1);
		pedido.put("Ped_Conta", 0);
		pedido.put("Ped_Mesa", 5);
		pedido.put("Ped_Cartao", cartao);
		pedido.put("Ped_Qtd_Tentativa", tentativas);
		long id = banco.insert("Pedido", null, pedido);
		item(app, id, produto, 2, "Bacon", localizacao);
		return id;
	}

	static void item(Context app, long pedido, int produto, int quantidade, String obs, String localizacao) {
		ContentValues item = new ContentValues();
		item.put("Ped_Id", pedido);
		item.put("PIt_Cod_Produto", produto);
		item.put("PIt_Qtd", quantidade);
		item.put("PIt_Obs", obs);
		item.put("PIt_Localizacao", localizacao);
		new Banco(app).getWritableDatabase().insert("Pedido_Item", null, item);
	}

	/**
	 * The cursor is left on its first row. A count of 0 means the order row was deleted, which
	 * these tests take as sent.
	 */
	static Cursor pedido(Context app, long id) {
		Cursor c = new Banco(app).getWritableDatabase().rawQuery(
				"SELECT Ped_Status, Ped_Qtd_Tentativa FROM Pedido WHERE _id = ?", new String[] { "" + id });
		c.moveToFirst();
		return c;
	}

	@Test
	public void resendsPendingOrders() {
		preferencias().edit().putInt("flformalancamento", 3).commit();
		long id = pedidoPendente(app, "15", 0, 501, "");
		Ambiente ambiente = abre(Ambiente.class);
		espera(() -> pedido(app, id).getCount() == 0);
		// The line expects account 100 and the name X-Burguer for product 501. Both come from the
		// server data, not the local row, whose Ped_Conta is 0.
		assertEquals("[InsertLancMovel 1: conta 100, 2 x X-Burguer, obs 'Bacon', local '', usuario 1]",
				standIn.lancamentos().toString());
		// The success text has no space after the colon, while the pending text has one; both are
		// matched exactly.
		assertEquals("Pedido do Cartão:15 Mesa: 5 enviado com sucesso!", esperaMensagem(ambiente));
	}

	@Test
	public void aRefusedItemKeepsTheOrderPendingWhileTheNextOneGoes() {
		preferencias().edit().putInt("flformalancamento", 3).commit();
		// Product 999 is refused and the added 501 item is accepted. The order is not deleted
		// while any item fails, and the refused item stays with it.
		long id = pedidoPendente(app, "15", 0, 999, "");
		item(app, id, 501, 1, "meia/meia à parte?", "");
		Ambiente ambiente = abre(Ambiente.class);
		assertEquals("Pedido do Cartão: 15 Mesa: 5 ainda está pendente.", esperaMensagem(ambiente));
		assertEquals("[InsertLancMovel 1: conta 100, 1 x X-Burguer, obs 'meia/meia à parte?', local '', usuario 1]",
				standIn.lancamentos().toString());
		assertEquals(1, pedido(app, id).getCount());
		assertEquals(1, new Banco(app).getWritableDatabase().rawQuery(
				"SELECT 1 FROM Pedido_Item WHERE PIt_Cod_Produto = 999", null).getCount());
	}

	@Test
	public void aClosedAmbienteResendsNothing() throws InterruptedException {
		Robolectric.buildActivity(Ambiente.class).setup().pause().stop().destroy();
		// The resend loop runs 1 s after the screen opens, then every 30 s.
		long fim = System.currentTimeMillis() + 31500;
		preferencias().edit().putInt("flformalancamento", 3).commit();
		pedidoPendente(app, "15", 0, 501, "");
		while (System.currentTimeMillis() < fim) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(standIn.lancamentos().isEmpty());
	}

	@Test
	public void aRefusedResendStaysPendingAndRemindsEveryQtdTentativas() {
		preferencias().edit().putInt("flformalancamento", 3).commit();
		long id = pedidoPendente(app, "15", 5, 999, "");
		Ambiente ambiente = abre(Ambiente.class);
		// The count starts at 5 and the test waits for 6. The status must stay 2, and the reminder
		// is expected at that count.
		espera(() -> pedido(app, id).getInt(1) == 6);
		assertEquals(2, pedido(app, id).getInt(0));
		assertEquals("Pedido do Cartão: 15 Mesa: 5 ainda está pendente.", esperaMensagem(ambiente));
	}

	@Test
	public void offlineRaisesTheAttemptCountAndAlertsEveryQtdTentativas() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, nothing is sent, yet both counts rise by one, 3 to 4 and 5 to 6.
		// Only the order that reaches 6 is expected to alert.
		shadowOf(cm).setActiveNetworkInfo(null);
		long semAlerta = pedidoPendente(app, "15", 3, 501, "");
		long comAlerta = pedidoPendente(app, "16", 5, 501, "");
		Ambiente ambiente = abre(Ambiente.class);
		espera(() -> pedido(app, comAlerta).getInt(1) == 6);
		assertEquals(4, pedido(app, semAlerta).getInt(1));
		// Rows are walked in order, so an alert for the first would show before the second's.
		assertEquals("Pedido do Cartão:16 Mesa: 5 ainda está pendente.", esperaMensagem(ambiente));
		assertTrue(standIn.lancamentos().isEmpty());
	}
}
