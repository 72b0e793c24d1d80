/*
 * Sends one locally stored order to the server in the background. doInBackground first asks the
 * AbrirConta endpoint for an account, using the card and table fields that the launch-mode
 * preference selects. It then sends each stored item of the order through InsertLancMovel and
 * deletes every item the server accepts. Before sending, the order row is marked with status 2 and
 * its attempt count is raised. The outcome goes through publishProgress to onProgressUpdate, which
 * deletes the order on success or reports it as pending. When the caller is Ambiente, toasts
 * replace the progress dialog and alerts.
 */
package com.cyletra.ipdv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.devspark.appmsg.AppMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

////////////////////////////////////////////////////////////
///////// Inserir Item "Pedido" ////////////////////////////
////////////////////////////////////////////////////////////

public class ProcessoInserePedido extends AsyncTask<String, String, Boolean> {
	private Context context;
	private Activity activity;

	private ProgressDialog progress;
	private Banco banco;
	private SQLiteDatabase acessoBanco;

	private String cdPedido;
	private String cdUsuario;
	private String cdPdv;
	private String cdEstacao;
	private String cdConta;
	private String cdMesa;
	private String cdCartao;
	private String txtLocalizacao;
	private String qtdTentativas;
	private String textoObs;
	private AlertDialog alerta;
	private Funcoes funcoes;
	/**
	 * Divisor that sets how often the pending warning toast appears; it comes from the
	 * "qtdTentativas" preference, or 5 when that preference is missing or empty.
	 */
	int qtdTentativasTotal;

	public ProcessoInserePedido(Context context, Activity activity){
		this.context = context;
		this.activity = activity;
		banco = new Banco(context);
		acessoBanco = banco.getWritableDatabase();
		funcoes = new Funcoes(this.context);

		if(funcoes.RecuperaPreferenciasString("qtdTentativas") != null && !funcoes.RecuperaPreferenciasString("qtdTentativas").equals("")){
			qtdTentativasTotal = Integer.parseInt(funcoes.RecuperaPreferenciasString("qtdTentativas"));
		}
		else
			qtdTentativasTotal = 5;
	}


	@Override
	protected void onPreExecute(){
		// The same class-name test guards the dismiss in onPostExecute, so progress is non-null
		// whenever it is dismissed.
		if(!activity.getClass().getName().equals("com.cyletra.ipdv.Ambiente")){
			progress = new ProgressDialog(context);
			progress.setMessage("Enviando Pedido.");
			progress.show();
		}


	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Assume como parametros:
		// 0 cod_pedido
		// 1 cod_pdv
		// 2 cod_estacao
		// 3 cod_usuario
		// 4 cod_conta
		// 5 cod_mesa
		// 6 cod_cartao
		// 7 qtdTentativas
		cdPedido = params[0];
		cdPdv = params[1];
		cdEstacao = params[2];
		cdUsuario = params[3];
		cdConta = params[4];
		cdMesa = params[5];
		cdCartao = params[6];
		// This is the count from before this attempt; it must parse as an integer because the
		// status update and mostraDialogoPedidoLista both call parseInt on it.
		qtdTentativas = params[7];
		String erro = null;
		String resultado = null;
		JSONArray jsonArray = null;
		JSONArray jsonArrayLanc = null;
		String pedconsumo = "";
		String urlConta = "";


		String TAG_RESULTADO = "result";
		// The mode decides which of card and table fill the AbrirConta path, with "0" in the
		// unused slot; for example, mode 1 with card 12, pdv 3 and station 4 gives endereco +
		// "AbrirConta/12/0/3/4/0". Modes 2 and 3 build the same URL, and any other mode leaves
		// urlConta empty.
		int formaLancamento = funcoes.RecuperaPreferenciasInt("flformalancamento");
		/*Se a forma de lançamento for 0 (Numero Mesa) */
		if (formaLancamento == 0){
			urlConta = funcoes.RecuperaPreferenciasString("endereco")
					+ "AbrirConta/"
					+ "0/"
					+ cdMesa
					+ "/"
					+ cdPdv
					+ "/"
					+ cdEstacao + "/" + "0";
		}
		/*Se a forma de lançamento for 1 (Cartão) */
		else if(formaLancamento  == 1){
			urlConta = funcoes.RecuperaPreferenciasString("endereco")
					+ "AbrirConta/"
					+ cdCartao
					+ "/"
					+ "0/"
					+ cdPdv
					+ "/"
					+ cdEstacao +"/0";
		}
		/*Se a forma de lançamento for 2 (Cartão & Numero Mesa) */
		else if(formaLancamento  == 2){
			urlConta = funcoes.RecuperaPreferenciasString("endereco")
					+ "AbrirConta/"
					+ cdCartao
					+ "/"
					+ cdMesa
					+ "/"
					+ cdPdv
					+ "/"
					+ cdEstacao +"/0";
		}
		/*Se a forma de lançamento for 3 (Cartão & Lista Mesa) */
		else if(formaLancamento == 3){
			urlConta = funcoes.RecuperaPreferenciasString("endereco")
					+ "AbrirConta/"
					+ cdCartao
					+ "/"
					+ cdMesa
					+ "/"
					+ cdPdv
					+ "/"
					+ cdEstacao +"/0";
		}

		JSONParser jParserConta = new JSONParser();
		// A null result means the account request failed and leads to the "Falha de conexão"
		// branch below.
		JSONObject jsonConta = jParserConta.getJSONFromUrl(urlConta);
		Log.e("UrlConta", urlConta);
		//----------------------------- Fim - Busca Abertura Conta --------
		Cursor c = acessoBanco.query("Pedido_Item", new String[] { "_id",
				"PIt_Cod_Produto", "PIt_Descricao", "PIt_Preco", "PIt_Qtd",
				"PIt_Obs", "Ped_Id", "PIt_Localizacao" }, "Ped_Id = "
				+ params[0], null, null, null, null);

		// The row is updated before any result is known, so every attempt counts; for example, a
		// stored count "3" becomes "4" whether the send succeeds or not.
		ContentValues valorStatus = new ContentValues();
		valorStatus.put("Ped_Status", 2);
		valorStatus.put("Ped_Qtd_Tentativa", String.valueOf(Integer.parseInt(qtdTentativas) + 1));
		acessoBanco.update("Pedido", valorStatus, "_id = " + cdPedido, null);
		try {
			if (jsonConta != null)
			{
				jsonArrayLanc = jsonConta.getJSONArray(TAG_RESULTADO);
				// The first element of "result" is itself an array of account objects, and an
				// empty one is treated as an invalid card or table.
				jsonArray = (JSONArray) jsonArrayLanc.get(0);

				if(jsonArray.length() == 0){
					erro = "1";
					resultado = "Cartão/Mesa Inválido!";
				}
				// Each object's "conta" code 0, -1, -2 or -3 becomes an error message worded for
				// the current mode; any other value is taken as the account id for the items.
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject obj = jsonArray.getJSONObject(i);
					String TAG_CONTA = "conta";
					resultado = obj.getString(TAG_CONTA);

					if (resultado.equals("0")){
						erro = "1";
						resultado = "Falha ao abrir conta!";
					}
					else if(resultado.equals("-1")){
						if (formaLancamento == 0){
							erro = "1";
							resultado = "Mesa " + cdMesa + " Inválida!";
						}
						else if (formaLancamento == 1){
							resultado = "Cartão " + cdCartao + " Inválido!";
							erro = "1";
						}
						else if (formaLancamento ==  2){
							erro = "1";
							resultado = "Cartão/Mesa Inválido!";
						}
						else if (formaLancamento ==  3){
							erro = "1";
							resultado = "Cartão " + cdCartao + " Inválido!";
						}
					}
					else if(resultado.equals("-2")){
						if (formaLancamento == 0){
							erro = "1";
							resultado = "Mesa " + cdMesa + " Indisponível para Uso!";
						}
						else if (formaLancamento == 1){
							erro = "1";
							resultado = "Cartão " + cdCartao + " Indisponível para Uso!";
						}
						else if (formaLancamento ==  2){
							erro = "1";
							resultado = "Cartão/mesa Indisponível para Uso!";
						}
						else if (formaLancamento ==  3){
							resultado = "Cartão " + cdCartao + " Indisponível para Uso!!";
							erro = "1";
						}
					}
					else if(resultado.equals("-3")){
						erro = "1";
						resultado = "O cartão informado não foi aberto para lançamentos.";
					}
					else{
						cdConta = resultado;
						if (c.getCount() > 0) {
							c.moveToFirst();
							while (c.isAfterLast() == false) {
								// Column 7 is PIt_Localizacao; a non-blank value becomes table
								// plus location (table 10 and "A" give "10-A"), which is also
								// added to the note as ";Local: 10-A".
								String localizacao = c.getString(7);
								if (localizacao.trim().equals("")) {
									Log.e("Localizacao", "Igual a Vazio");
									txtLocalizacao = "";
								} else {
									Log.e("Localizacao", "Diferente de Vazio");
									txtLocalizacao = cdMesa + "-"
											+ localizacao;
								}
								if (txtLocalizacao.equals(""))
									textoObs = c.getString(5);
								else
									textoObs = c.getString(5) + ";Local: "
											+ txtLocalizacao;
								// The location and the observation are encoded as path segments.
								String url = funcoes
										.RecuperaPreferenciasString("endereco")
										+ "InsertLancMovel/"
										+ cdPdv
										+ "/"
										+ cdEstacao
										+ "/"
										+ cdUsuario
										+ "/"
										+ c.getInt(1)
										+ "/"
										+ c.getInt(4)
										+ "/"
										+ cdConta
										+ "/"
										+ Uri.encode(txtLocalizacao)
										+ "/"
										+ Uri.encode(textoObs)
										+ "/"
										+ cdMesa
										+ "/"
										+ cdCartao
										+ "/"
										+ 0
										+ "/"
										+ 3;
								JSONParser jParser = new JSONParser();
								JSONObject json = jParser.getJSONFromUrl( url);
								if (json != null){
									try {
										jsonArrayLanc = json.getJSONArray(TAG_RESULTADO);
										// A non-empty first result marks the item as accepted. It
										// is logged to the "cardapio" endpoint and added to
										// pedconsumo with a trailing comma. Its row is then
										// deleted so that a retry does not send it again.
										if (!jsonArrayLanc.get(0).toString().equals("")){
											String urlLog = funcoes.RecuperaPreferenciasString("cardapio") +
													"insereLog&descricao=" + url +
													"&detalhe=Reenvio:" + jsonArrayLanc.get(0).toString();
											JSONParser jParserLog = new JSONParser();
											jParserLog.getJSONFromUrl(urlLog);

											pedconsumo = pedconsumo + jsonArrayLanc.get(0).toString() + ",";
											// An item refused earlier in this pass keeps the order
											// pending, so that item is resent.
											if (!"1".equals(erro)) {
												erro = "0";
												resultado = "Pedido enviado com Sucesso";
											}
											acessoBanco.delete("Pedido_Item",
													"_id=?",
													new String[] { String
															.valueOf(c.getInt(0)) });
										}
										else{
											// A refused item keeps its row and the loop goes on to
											// the next item, so erro stays "1" for the rest of the
											// pass.
											erro = "1";
											resultado = "Falha ao enviar o item do Cartão: "
													+ cdCartao
													+ " Mesa: "
													+ cdMesa;
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
										erro = "1";
										resultado = "Falha ao enviar o item do Cartão: "
												+ cdCartao
												+ " Mesa: "
												+ cdMesa;
										// Leaving the cursor loop keeps the unsent items stored
										// for a later attempt.
										break;
									}
								}
								else{
									erro = "1";
									resultado = "Falha ao conectar com o servidor";
									// With no server reply, the rest of the items stay stored.
									break;
								}
								c.moveToNext();
							}
						} else {
							erro = "1";
							resultado = "Nenhum item para este pedido.";
						}
						// The trailing comma is stripped, so "15,16," is passed on as "15,16".
						// Consumption emission runs even when some items in the pass failed.
						int tamStrPedConsumo = pedconsumo.length();
						if (tamStrPedConsumo > 0) {
							// chama o processo de emissão do pedido de consumo
							ProcessoEmitirPedConsumo processoEmitirPedConsumo = new ProcessoEmitirPedConsumo();
							processoEmitirPedConsumo.execute(
									pedconsumo.substring(0, tamStrPedConsumo - 1), cdUsuario);
						}
					}
				}
		}
		else{
			erro = "1";
			resultado = "Falha de conexão ao Abrir a Conta.";
		}
		} catch (JSONException e1) {
			// A JSON error in the account reply can leave erro null, which onProgressUpdate
			// reports as a connection failure toast.
			e1.printStackTrace();
		}

		c.close();
		// The result is published as progress so the UI work runs on the main thread; only erro
		// and the message are read there.
		publishProgress(erro, resultado, cdMesa, cdCartao, qtdTentativas);
		// Always true; onPostExecute does not read it.
		return true;
	}

	@Override
	protected void onPostExecute(final Boolean success){
		if(!activity.getClass().getName().equals("com.cyletra.ipdv.Ambiente")){
			progress.dismiss();
		}
		banco.close();
		try {
			// finalize() is called directly; it does not free the task.
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// erro is "0" only when items were accepted and none was refused, and it is "1" on any
		// reported failure.
		if (values[0] != null){
			// 0 significa que a resposta foi de sucesso 1 significa que a resposta foi de erro
			if (values[0].equals("0")){
				// remove o pedido enviado do banco de dados
				acessoBanco.delete("Pedido", "_id=?", 
						new String[] { cdPedido });

				mostraDialogoPedidoEnviado(values[1]);
			}
			else{
				// On failure the order row stays, with status 2 and the raised attempt count, for
				// a later resend.
				mostraDialogoPedidoLista();
			}
		}
		else
			funcoes.mostraToast(Ambiente.currentActivity, "Falha ao conectar com o servidor", AppMsg.STYLE_ALERT);
	}

	private void mostraDialogoPedidoLista(){
		// Outside Ambiente a modal dialog is shown, and pressing OK closes the calling activity.
		if(!activity.getClass().getName().equals("com.cyletra.ipdv.Ambiente")){
			AlertDialog.Builder builder = new AlertDialog.Builder( activity);
			builder.setTitle("");
			builder.setMessage("Não foi possivel " +
					"enviar o Pedido! Pedido foi armazenado e será enviado automaticamente assim que a rede estiver OK!");
			builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int i) {
					// Botão Ok
					activity.finish();
				}
			});
			alerta = builder.create();
			alerta.show();
		}
		else{
			// Same counts as Ambiente's offline branch: the count before this attempt's increment,
			// so with qtdTentativasTotal 5 the warning shows on counts 0, 5, 10, and so on.
			if(Integer.parseInt(qtdTentativas) % qtdTentativasTotal == 0){
				String msg = "Pedido do Cartão: " + cdCartao + " Mesa: " + cdMesa + " ainda está pendente." ;
				funcoes.mostraToast(Ambiente.currentActivity, msg, AppMsg.STYLE_ALERT);
			}
		}
	}

	private void mostraDialogoPedidoEnviado(String resultado){
		if(!activity.getClass().getName().equals("com.cyletra.ipdv.Ambiente")){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("");
			builder.setMessage("Pedido enviado com Sucesso!");
			builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int i) {
					// Botão Ok
					activity.finish();
				}
			});
			alerta = builder.create();
			alerta.show();
		}
		else{
			String msg = "Pedido do Cartão:" + cdCartao + " Mesa: " + cdMesa + " enviado com sucesso!";
			funcoes.mostraToast(Ambiente.currentActivity, msg, AppMsg.STYLE_INFO);
			// Refreshes the order list when it is the visible screen, so the deleted order drops
			// out of it.
			if(Ambiente.currentActivity.getClass().getName().equals("com.cyletra.ipdv.VisualizarPedidos")){
				VisualizarPedidos visualizarPedidos = (VisualizarPedidos)Ambiente.currentActivity;
				visualizarPedidos.createListView();
			}
		}
	}
}
