/*
 * Lists the locally stored orders whose Ped_Status is 2 and lets the user resend one. onCreate
 * opens a writable database, and createListView loads those Pedido rows into
 * VisualizarPedidosAdapterLV. Tapping a row opens a dialog. Its Reenviar button, when a network is
 * connected, starts ProcessoReenviaPedido with the row's codes. That task opens an account on the
 * server at preference "endereco", posts each Pedido_Item row and deletes the items the server
 * accepts. It reports through onProgressUpdate, which deletes the order on success and shows a
 * dialog that finishes the activity. The task keeps its own Banco connection, separate from the
 * activity's.
 */
package com.cyletra.ipdv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisualizarPedidos extends Activity implements
		AdapterView.OnItemClickListener {
	private VisualizarPedidosAdapterLV visualizarPedidosAdapterLV;
	private ArrayList<VisualizarPedidosItemLV> itensV;
	private ListView listViewVisualizarPedidos;
	private AlertDialog alerta;
	private Activity activity;
	private Banco banco;
	/**
	 * Writable handle opened in onCreate and used only by createListView; onDestroy closes it
	 * through banco.
	 */
	private SQLiteDatabase acessoBanco;
	private ContentValues valores;
	/**
	 * Set to this at construction and passed to the resend task as its Context, so the task's
	 * ProgressDialog, Funcoes and Banco are built on this activity.
	 */
	public Context contexto = this;
	private Funcoes funcoes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visualizar_pedidos);
		funcoes = new Funcoes(this);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		listViewVisualizarPedidos = (ListView) findViewById(R.id.VisualizarPedidosList);
		listViewVisualizarPedidos.setOnItemClickListener(this);

		banco = new Banco(this);
		activity = this;
		acessoBanco = banco.getWritableDatabase();
		valores = new ContentValues();

		createListView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stores this activity in the static Ambiente.currentActivity on every resume, so that
		// field holds whichever activity resumed last.
		Ambiente.currentActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		banco.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.visualizar_pedidos, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts as back; super is still called for every item, and its return value is what
		// the menu receives.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void createListView() {

		itensV = new ArrayList<VisualizarPedidosItemLV>();
		VisualizarPedidosItemLV itemV1;
		// Only rows with Ped_Status 2 are listed. The resend task writes that status on every
		// attempt, so an attempted order stays in this list until a successful resend deletes it.
		Cursor c = acessoBanco.query("Pedido", new String[] { "_id",
				"Ped_Conta", "Ped_Estacao", "Ped_Ambiente", "Ped_Usuario",
				"Ped_Mesa", "Ped_Cartao" }, "Ped_Status = 2", null, null, null,
				null);
		// An empty result leaves itensV empty, and the adapter then shows no rows.
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				// O construtor recebe usuario antes de ambiente
				itemV1 = new VisualizarPedidosItemLV(c.getString(0),
						R.drawable.icone_bandeija, c.getInt(1), c.getInt(2),
						c.getInt(4), c.getInt(3), c.getInt(5), c.getInt(6));
				itensV.add(itemV1);
				c.moveToNext();
			}
		}
		c.close();
		visualizarPedidosAdapterLV = new VisualizarPedidosAdapterLV(this,
				itensV);
		listViewVisualizarPedidos.setAdapter(visualizarPedidosAdapterLV);
		listViewVisualizarPedidos.setCacheColorHint(Color.TRANSPARENT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long id) {

		VisualizarPedidosItemLV item = visualizarPedidosAdapterLV
				.getItem(position);

		mostraDialogoItem(item.getItem(), item.getCdConta(),
				item.getCdAmbiente(), item.getCdEstacao(), item.getCdUsuario(),
				item.getCdMesa(), item.getCdCartao());
	}

	private void mostraDialogoItem(final String item, final int conta,
			final int ambiente, final int estacao, final int usuario,
			final int codMesa, final int codCartao) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("O que deseja fazer?");
		b.setMessage("Selecione as opções abaixo");

		b.setPositiveButton("Reenviar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The task starts only when verificaConexao reports a connected network; otherwise
				// a toast appears and nothing is written to the database.
				if (verificaConexao()) {
					ProcessoReenviaPedido processoReenviaPedido = new ProcessoReenviaPedido(
							contexto, activity);
					// The parameter order is fixed by doInBackground. Index 1 receives ambiente,
					// which is used there as the PDV code. The trailing "0" is the attempt count,
					// so Ped_Qtd_Tentativa is written as 1.
					processoReenviaPedido.execute(item,
							String.valueOf(ambiente), String.valueOf(estacao),
							String.valueOf(usuario), String.valueOf(conta),
							String.valueOf(codMesa), String.valueOf(codCartao),
							"0");
				} else {
					funcoes.mostraToast(VisualizarPedidos.this,
							"Verifique sua conexão.", AppMsg.STYLE_ALERT);
				}
			}
		});

		b.setNegativeButton("Fechar", null);

		alerta = b.create();
		alerta.show();

	}

	/**
	 * True only when there is an active network that is both available and connected; a null
	 * active network gives false.
	 */
	public boolean verificaConexao() {
		boolean conectado;
		ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		if (conectivtyManager.getActiveNetworkInfo() != null
				&& conectivtyManager.getActiveNetworkInfo().isAvailable()
				&& conectivtyManager.getActiveNetworkInfo().isConnected()) {
			conectado = true;
		} else {
			conectado = false;
		}
		return conectado;
	}

	/**
	 * Each instance opens its own Banco in the constructor and closes it in onPostExecute, so one
	 * instance serves a single execute call.
	 */
	public class ProcessoReenviaPedido extends AsyncTask<String, String, Boolean> {

		private ProgressDialog progress;
		private Funcoes funcoes;
		private Activity activity;
		private String cdPedido;
		private String cdPdv;
		private String cdEstacao;
		private String cdUsuario;
		private String cdConta;
		private String cdMesa;
		private String cdCartao;
		private String qtdTentativas;
		private Context context;
		private AlertDialog alerta;
		private Banco banco;
		private SQLiteDatabase acessoBanco;
		int qtdTentativasTotal;

		public ProcessoReenviaPedido(Context context, Activity activity) {
			this.context = context;
			this.activity = activity;
			banco = new Banco(context);
			acessoBanco = banco.getWritableDatabase();
			funcoes = new Funcoes(context);

			// The attempt limit comes from preference qtdTentativas; a null or empty value yields
			// 5.
			if (funcoes.RecuperaPreferenciasString("qtdTentativas") != null
					&& !funcoes.RecuperaPreferenciasString("qtdTentativas")
							.equals("")) {
				qtdTentativasTotal = Integer.parseInt(funcoes
						.RecuperaPreferenciasString("qtdTentativas"));
			} else {
				qtdTentativasTotal = 5;
			}
		}

		protected void onPreExecute() {
			// A progress dialog is created only when the host activity's class is not
			// com.cyletra.ipdv.Ambiente.
			if (!activity.getClass().getName()
					.equals("com.cyletra.ipdv.Ambiente")) {
				progress = new ProgressDialog(context);
				progress.setMessage("Enviando Pedido.");
				progress.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			cdPedido = params[0];
			cdPdv = params[1];
			cdEstacao = params[2];
			cdUsuario = params[3];
			cdConta = params[4];
			cdMesa = params[5];
			cdCartao = params[6];
			qtdTentativas = params[7];
			String erro = null, resultado = null;

			String urlConta = "";
			JSONParser jParserConta;
			JSONObject jsonConta;
			JSONArray retornoArr;
			String TAG_RESULTADO = "result";
			int formaLancamento = funcoes
					.RecuperaPreferenciasInt("flformalancamento");

			// flformalancamento decides which of mesa and cartao go into the AbrirConta path. Mode
			// 0 sends 0 for the card, mode 1 sends 0 for the table, and modes 2 and 3 send both.
			// With endereco E, mesa 12, pdv 3, estacao 4 and mode 0, the URL is E +
			// "AbrirConta/0/12/3/4/0". Any other mode leaves urlConta empty.
			if (formaLancamento == 0) {
				urlConta = funcoes.RecuperaPreferenciasString("endereco")
						+ "AbrirConta/0/" + cdMesa + "/" + cdPdv + "/"
						+ cdEstacao + "/0";
			} else if (formaLancamento == 1) {
				urlConta = funcoes.RecuperaPreferenciasString("endereco")
						+ "AbrirConta/" + cdCartao + "/0/" + cdPdv + "/"
						+ cdEstacao + "/0";
			} else if (formaLancamento == 2) {
				urlConta = funcoes.RecuperaPreferenciasString("endereco")
						+ "AbrirConta/" + cdCartao + "/" + cdMesa + "/"
						+ cdPdv + "/" + cdEstacao + "/0";
			} else if (formaLancamento == 3) {
				urlConta = funcoes.RecuperaPreferenciasString("endereco")
						+ "AbrirConta/" + cdCartao + "/" + cdMesa + "/"
						+ cdPdv + "/" + cdEstacao + "/0";
			}
			jParserConta = new JSONParser();
			jsonConta = jParserConta.getJSONFromUrl(urlConta);
			Log.e("UrlConta", urlConta);

			// Items are read here but sent only after the account is opened; the cursor is closed
			// after the try block whatever the outcome.
			Cursor c = acessoBanco.query("Pedido_Item", new String[] { "_id",
					"PIt_Cod_Produto", "PIt_Descricao", "PIt_Preco", "PIt_Qtd",
					"PIt_Obs", "Ped_Id", "PIt_Localizacao" },
					"Ped_Id = " + params[0], null, null, null, null);

			// Setando status e quantidade de tentativas

			ContentValues valorStatus = new ContentValues();
			// Status 2 and the incremented attempt count are written before the response is
			// examined. A failed resend therefore still leaves the order listed, with one more
			// attempt; for input "0" the count becomes "1".
			valorStatus.put("Ped_Status", 2);
			valorStatus.put("Ped_Qtd_Tentativa",
					String.valueOf(Integer.parseInt(qtdTentativas) + 1));

			acessoBanco.update("Pedido", valorStatus, "_id = " + cdPedido, null);

			// Fim setando status

			try {
				if (jsonConta != null) {
					// The result field holds an array whose first element is itself an array of
					// objects carrying a conta code; an empty inner array is reported as an
					// invalid card or table.
					retornoArr = (JSONArray) jsonConta.getJSONArray(
							TAG_RESULTADO).get(0);

					if (retornoArr.length() == 0) {
						erro = "1";
						resultado = "Cartão/Mesa Inválido!";
					} else {
						for (int i = 0; i < retornoArr.length(); i++) {
							JSONObject obj = retornoArr.getJSONObject(i);
							String TAG_CONTA = "conta";
							resultado = obj.getString(TAG_CONTA);

							// Codes 0, -1, -2 and -3 are server refusals, mapped to messages by
							// mode. Any other value is taken as the account number and placed as
							// cdConta in each item URL.
							if (resultado.equals("0")) {
								erro = "1";
								resultado = "Falha ao abrir conta!";
							} else if (resultado.equals("-1")) {
								if (formaLancamento == 0) {
									erro = "1";
									resultado = "Mesa " + cdMesa
											+ " Inválida!";
								} else if (formaLancamento == 1) {
									erro = "1";
									resultado = "Cartão " + cdCartao
											+ " Inválido!";
								} else if (formaLancamento == 2) {
									erro = "1";
									resultado = "Cartão/Mesa Inválido!";
								} else if (formaLancamento == 3) {
									erro = "1";
									resultado = "Cartão " + cdCartao
											+ " Inválido!";
								}
							} else if (resultado.equals("-2")) {
								if (formaLancamento == 0) {
									erro = "1";
									resultado = "Mesa " + cdMesa
											+ " Indisponível para Uso!";
								} else if (formaLancamento == 1) {
									erro = "1";
									resultado = "Cartão " + cdCartao
											+ " Indisponível para Uso!";
								} else if (formaLancamento == 2) {
									erro = "1";
									resultado = "Cartão/mesa Indisponível para Uso!";
								} else if (formaLancamento == 3) {
									erro = "1";
									resultado = "Cartão " + cdCartao
											+ " Indisponível para Uso!!";
								}
							} else if (resultado.equals("-3")) {
								erro = "1";
								resultado = "O cartão informado não foi aberto para lançamentos.";
							} else {
								cdConta = resultado;

								// Each item is posted separately, in cursor order; an order with
								// no items counts as a failure.
								if (c.getCount() > 0) {
									c.moveToFirst();

									while (c.isAfterLast() == false) {

										// With mesa 7 and location "Bar", txtLocalizacao is
										// "7-Bar" and ";Local: 7-Bar" is appended to the note; a
										// blank location gets no location text. Both are encoded
										// because they go into path segments.
										String txtLocalizacao = "";
										String textoObs = c.getString(5);
										if (!c.getString(7).trim().equals("")) {
											txtLocalizacao = cdMesa + "-" + c.getString(7);
											textoObs = textoObs + ";Local: " + txtLocalizacao;
										}

										// The InsertLancMovel path carries pdv, station, user,
										// product code (column 1), quantity (column 4), account,
										// encoded location, encoded note, mesa and cartao, then a
										// fixed 0 and 3.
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
												+ cdCartao + "/" + 0 + "/3";
										JSONParser jParser = new JSONParser();
										JSONObject json = jParser
												.getJSONFromUrl(url);
										if (json != null) {
											try {
												JSONArray retorno = json
														.getJSONArray(TAG_RESULTADO);

												// A non-empty first result element counts as
												// acceptance. That value and the user go to
												// ProcessoEmitirPedConsumo, and the item row is
												// deleted, so a later resend posts only the items
												// still left.
												if (!retorno.get(0).toString().equals("")) {
													ProcessoEmitirPedConsumo processoEmitirPedConsumo = new ProcessoEmitirPedConsumo();
													processoEmitirPedConsumo
															.execute(
																	retorno.get(
																			0)
																			.toString(),
																	cdUsuario);

													// A refused item keeps erro at "1" for the rest of the
													// loop, so the order stays pending. Only a JSON error
													// or a null response stops the loop.
													if (!"1".equals(erro)) {
														erro = "0";
														resultado = "Pedido enviado com Sucesso";
													}

													// delete no item
													acessoBanco
															.delete("Pedido_Item",
																	"_id=?",
																	new String[] { String
																			.valueOf(c.getInt(0)) });
												} else {
													erro = "1";
													resultado = "Falha ao enviar o item do Cartão: "
															+ cdCartao
															+ " Mesa: "
															+ cdMesa;
												}
											} catch (JSONException e) {
												e.printStackTrace();
												erro = "1";
												resultado = "Falha ao enviar o item do Cartão: "
														+ cdCartao
														+ " Mesa: " + cdMesa;
												break;
											}
										} else {
											erro = "1";
											resultado = "Falha ao conectar com o servidor";
											break;
										}
										c.moveToNext();
									}
								} else {
									erro = "1";
									resultado = "Nenhum item para este pedido.";
								}
							}
						}
					}
				} else {
					erro = "1";
					resultado = "Falha de conexão ao Abrir a Conta.";
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				erro = "1";
			}

			c.close();
			// The outcome goes through publishProgress so the dialogs run on the UI thread.
			publishProgress(erro, resultado, cdMesa, cdCartao, qtdTentativas);

			// Always true; success or failure travels only in erro through publishProgress.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Closes this task's Banco, so any use of acessoBanco from onProgressUpdate has to run
			// before this. publishProgress is called before doInBackground returns, so its update
			// is posted to the UI thread first.
			progress.dismiss();
			banco.close();
			try {
				this.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Code "0" deletes the Pedido row and reports success. Any other non-null code reports
			// failure and leaves the row at status 2. A null code shows nothing.
			if (values[0] != null) {
				if (values[0].equals("0")) {
					acessoBanco.delete("Pedido", "_id=?",
							new String[] { cdPedido });
					mostraDialogoPedidoEnviado(values[1]);

				} else {
					mostraDialogoPedidoLista();
				}
			}
		}

		/**
		 * Both result dialogs finish the host activity when Ok is pressed, so the list is not
		 * reloaded after a resend.
		 */
		private void mostraDialogoPedidoLista() {
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			b.setTitle("");
			b.setMessage("Não foi possivel enviar o Pedido!");
			b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			alerta = b.create();
			alerta.show();
		}

		private void mostraDialogoPedidoEnviado(String resultado) {
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			b.setTitle("");
			b.setMessage("Pedido enviado com Sucesso!");
			b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			alerta = b.create();
			alerta.show();
		}
	}
}
