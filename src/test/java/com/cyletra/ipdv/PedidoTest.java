package com.cyletra.ipdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 8, 9 and 12: the order, its items, its sending and its resending. */
public class PedidoTest extends StandInTest {

	private SQLiteDatabase banco() {
		return new Banco(app).getWritableDatabase();
	}

	/** Opens card 15 on table 5 through Conta, which opens Pedido. */
	private Pedido abrePedido() {
		preferencias().edit().putInt("flformalancamento", 3).putInt("cdpdv", 1).putInt("cdestacao", 1)
				.putString("id", "1").commit();
		Conta conta = abre(Conta.class);
		((EditText) conta.findViewById(R.id.edtCartao)).setText("15");
		((EditText) conta.findViewById(R.id.edtMesa)).setText("5");
		conta.findViewById(R.id.btnAbrirConta).performClick();
		Pedido pedido = segue(conta, Pedido.class);
		ListView todos = pedido.findViewById(R.id.listaTodos);
		espera(() -> todos.getAdapter() != null);
		return pedido;
	}

	/** Taps a product, checks the add-ons named and confirms. */
	private Observacoes adiciona(Pedido pedido, int lista, int posicao, String obs, String local, int... adicionais) {
		shadowOf((ListView) pedido.findViewById(lista)).performItemClick(posicao);
		Observacoes tela = segue(pedido, Observacoes.class);
		ListView lAdicionais = tela.findViewById(R.id.ObservacoesList);
		espera(() -> lAdicionais.getAdapter() != null);
		for (int a : adicionais) {
			lAdicionais.setItemChecked(a, true);
		}
		((EditText) tela.findViewById(R.id.edtObservacoes)).setText(obs);
		((EditText) tela.findViewById(R.id.edtLocalizacao)).setText(local);
		tela.findViewById(R.id.btnConfirmarObs).performClick();
		assertTrue(tela.isFinishing());
		volta(pedido);
		return tela;
	}

	private Cursor pedidos() {
		return banco().rawQuery("SELECT Ped_Status, Ped_Estacao, Ped_Ambiente, Ped_Usuario, Ped_Conta, Ped_Mesa, "
				+ "Ped_Cartao, Ped_Qtd_Tentativa FROM Pedido", null);
	}

	@Test
	public void takesAndSendsTheOrder() {
		Pedido pedido = abrePedido();
		Cursor c = pedidos();
		c.moveToFirst();
		assertEquals("1 1 1 1 100 5 15 0", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3) + " "
				+ c.getInt(4) + " " + c.getInt(5) + " " + c.getInt(6) + " " + c.getInt(7));
		assertEquals(3, ((ListView) pedido.findViewById(R.id.listaTodos)).getCount());
		assertEquals(2, ((ListView) pedido.findViewById(R.id.listaFavoritos)).getCount());
		adiciona(pedido, R.id.listaTodos, 0, "sem sal", "varanda", 0, 1);
		adiciona(pedido, R.id.listaFavoritos, 1, "", "");
		ListView itens = pedido.findViewById(R.id.listaPedido);
		assertEquals(2, itens.getCount());
		TextView texto = itens.getAdapter().getView(0, null, itens).findViewById(R.id.txtItemLista);
		assertEquals("X-Burguer", texto.getText().toString());

		pedido.findViewById(R.id.btnEnviarPedido).performClick();
		espera(() -> pedidos().getCount() == 0);
		assertEquals("[InsertLancMovel 1: conta 100, 1 x X-Burguer, obs 'Bacon, Queijo, sem sal;Local: 5-varanda', "
				+ "local '5-varanda', usuario 1, InsertLancMovel 2: conta 100, 1 x Batata Frita, obs '', local '', usuario 1]",
				standIn.lancamentos().toString());
		assertEquals(0, banco().rawQuery("SELECT 1 FROM Pedido_Item", null).getCount());
		espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Pedido enviado com Sucesso!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void quantityStaysWithinOneToFifty() {
		Pedido pedido = abrePedido();
		shadowOf((ListView) pedido.findViewById(R.id.listaTodos)).performItemClick(1);
		Observacoes tela = segue(pedido, Observacoes.class);
		EditText qtd = tela.findViewById(R.id.numberPicker1);
		tela.findViewById(R.id.btnDiminuiQtd).performClick();
		assertEquals("1", qtd.getText().toString());
		qtd.setText("60");
		assertEquals("50", qtd.getText().toString());
		tela.findViewById(R.id.btnAdicionaQtd).performClick();
		assertEquals("50", qtd.getText().toString());
		qtd.setText("0");
		assertEquals("1", qtd.getText().toString());
		tela.findViewById(R.id.btnAdicionaQtd).performClick();
		tela.findViewById(R.id.btnConfirmarObs).performClick();
		Cursor c = banco().rawQuery("SELECT PIt_Qtd, PIt_Cod_Produto, PIt_Cod_Produto_Ext, PIt_Preco FROM Pedido_Item", null);
		c.moveToFirst();
		assertEquals("2 502 12 6.0", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getDouble(3));
	}

	@Test
	public void editingAnItemKeepsItsNoteAndLocation() {
		Pedido pedido = abrePedido();
		adiciona(pedido, R.id.listaTodos, 0, "sem sal", "", 0, 1);
		shadowOf((ListView) pedido.findViewById(R.id.listaPedido)).performItemClick(0);
		Observacoes tela = segue(pedido, Observacoes.class);
		ListView adicionais = tela.findViewById(R.id.ObservacoesList);
		espera(() -> adicionais.getAdapter() != null);
		assertEquals("{0=true, 1=true}", adicionais.getCheckedItemPositions().toString());
		assertEquals("sem sal", ((EditText) tela.findViewById(R.id.edtObservacoes)).getText().toString());
		assertEquals("", ((EditText) tela.findViewById(R.id.edtLocalizacao)).getText().toString());
		tela.findViewById(R.id.btnConfirmarObs).performClick();
		Cursor c = banco().rawQuery("SELECT PIt_Obs, PIt_Localizacao FROM Pedido_Item", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Bacon, Queijo, sem sal|", c.getString(0) + "|" + c.getString(1));
	}

	@Test
	public void aFailedSendStaysPendingAndIsResentFromVisualizarPedidos() throws Exception {
		Pedido pedido = abrePedido();
		adiciona(pedido, R.id.listaTodos, 0, "", "", 0);
		standIn.parar();
		pedido.findViewById(R.id.btnEnviarPedido).performClick();
		espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Não foi possivel"));
		Cursor c = pedidos();
		c.moveToFirst();
		assertEquals("2 1", c.getInt(0) + " " + c.getInt(7));

		iniciaStandIn();
		preferencias().edit().putInt("flformalancamento", 3).commit();
		VisualizarPedidos lista = abre(VisualizarPedidos.class);
		ListView pendentes = lista.findViewById(R.id.VisualizarPedidosList);
		assertEquals(1, pendentes.getCount());
		TextView texto = pendentes.getAdapter().getView(0, null, pendentes).findViewById(R.id.txtVisualizarPedidos);
		assertEquals("Cartão: 15 Mesa: 5", texto.getText().toString());
		shadowOf(pendentes).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		espera(() -> pedidos().getCount() == 0);
		assertEquals("[InsertLancMovel 1: conta 100, 1 x X-Burguer, obs 'Bacon', local '', usuario 1]",
				standIn.lancamentos().toString());
	}

	@Test
	public void aRefusedItemKeepsTheOrderListedAfterAResend() {
		preferencias().edit().putInt("flformalancamento", 3).commit();
		long id = AmbienteTest.pedidoPendente(app, "15", 0, 999, "");
		AmbienteTest.item(app, id, 501, 1, "meia/meia à parte?", "");
		VisualizarPedidos lista = abre(VisualizarPedidos.class);
		shadowOf((ListView) lista.findViewById(R.id.VisualizarPedidosList)).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		espera(() -> "Não foi possivel enviar o Pedido!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("[InsertLancMovel 1: conta 100, 1 x X-Burguer, obs 'meia/meia à parte?', local '', usuario 1]",
				standIn.lancamentos().toString());
		assertEquals(1, AmbienteTest.pedido(app, id).getCount());
	}

	@Test
	public void aFailedConsumptionOrderIsReported() {
		MenuPrincipal menu = abre(MenuPrincipal.class);
		standIn.parar();
		new ProcessoEmitirPedConsumo().execute("1", "1");
		assertEquals("Falha ao emitir o pedido de consumo.", esperaMensagem(menu));
	}

	@Test
	public void resendFromVisualizarPedidosKeepsTheLocationRule() {
		preferencias().edit().putInt("flformalancamento", 3).commit();
		AmbienteTest.pedidoPendente(app, "15", 0, 501, "");
		AmbienteTest.pedidoPendente(app, "16", 0, 502, "bar");
		VisualizarPedidos lista = abre(VisualizarPedidos.class);
		ListView pendentes = lista.findViewById(R.id.VisualizarPedidosList);
		for (int i = 0; i < 2; i++) {
			shadowOf(pendentes).performItemClick(i);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			final int enviados = i + 1;
			espera(() -> standIn.lancamentos().size() == enviados);
		}
		assertEquals("[InsertLancMovel 1: conta 100, 2 x X-Burguer, obs 'Bacon', local '', usuario 1, "
				+ "InsertLancMovel 2: conta 100, 2 x Refrigerante Lata, obs 'Bacon;Local: 5-bar', local '5-bar', usuario 1]",
				standIn.lancamentos().toString());
	}
}
