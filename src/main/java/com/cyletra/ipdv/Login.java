/*
 * Drives the login screen. On creation it shows the app version, opens the local database and
 * deletes every order with status 1 together with its items, then waits for the login button. A
 * click runs ProcessoLogin. That task checks the username and password fields and that the
 * configured server and the menu host respond, then fetches the login JSON. It stores the person's
 * id, name and nickname in private preferences and, on success, replaces this screen with
 * Ambiente. The settings menu opens Configuracoes directly when no server address is stored;
 * otherwise it opens only after ProcessoSenhaTecnica has the server confirm a technical password.
 * Both tasks send their outcome to the UI thread through publishProgress as a flag ("0" success,
 * "1" failure) plus a message.
 */
package com.cyletra.ipdv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppBaseActivity {
	/**
	 * Points at this activity; the dialogs and the background tasks use it as their Context.
	 */
	public Context contexto = this;
	private SharedPreferences sharedPreferences;
	private final String PREFS_PRIVATE = "PREFS_PRIVATE";
	private Banco banco;
	private SQLiteDatabase acessoBanco;
	private ContentValues valores;
	private Funcoes funcoes;
	/**
	 * Set to this instance in onCreate; because it is static it outlives any single instance until
	 * the next onCreate overwrites it.
	 */
	static private Activity activity;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Paired with unRegisterBaseActivityReceiver in onDestroy.
		registerBaseActivityReceiver();
		activity = this;
		funcoes = new Funcoes(this);
		TableLayout layoutLogin = (TableLayout) findViewById(R.id.layoutLogin);
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		TextView txtVersao = (TextView) findViewById(R.id.txtVersao);
		// Stays empty if the package lookup fails, in which case the label reads only "Versão: ".
		String versionName = "";
		try {
			versionName = contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		txtVersao.setText("Versão: " + versionName);
		banco = new Banco(this);
		// This writable handle stays open for the activity's lifetime; onDestroy closes it through
		// banco.close().
		acessoBanco = banco.getWritableDatabase();
		valores = new ContentValues();
		// The screen size and the card dimension are only written to the log; nothing else reads
		// them.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int y = metrics.heightPixels;
		int x = metrics.widthPixels;
		Log.e("Width", "" + x);
		Log.e("Height", "" + y);
		Log.e("Tamanho Mosaico", "" + getResources().getDimension(R.dimen.tamCardMosaico));
		// Items must go before their orders: the subquery picks the ids of orders with status 1,
		// and once those Pedido rows are deleted it would match nothing, leaving their Pedido_Item
		// rows behind.
		acessoBanco.delete("Pedido_Item", "Ped_Id in (SELECT _id FROM Pedido WHERE Ped_Status = 1)", null);
		acessoBanco.delete("Pedido", "Ped_Status = 1", null);
		// Touching the background hides the soft keyboard. Returning false leaves the touch
		// unconsumed, so other handlers still receive it.
		layoutLogin.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A new task is created on each click because one AsyncTask instance can be
				// executed only once.
				ProcessoLogin processo = new ProcessoLogin(contexto);
				processo.execute();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		banco.close();
		unRegisterBaseActivityReceiver();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			// With no server address stored there is nothing to validate a technical password
			// against, so the settings screen opens without the prompt.
			if (funcoes.RecuperaPreferenciasString("endereco").equals("")) {
				MudaTelaConfig();
			} else {
				criaDialogSenhaTecnica();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back does not just pop this screen; it closes every activity through the base class.
		closeAllActivities();
	}

	public void MudaTela() {
		Intent i = new Intent();
		i.setClass(this, Ambiente.class);
		// Together with finish(), this takes the login screen off the back stack, so Back from
		// Ambiente does not return here.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	public void MudaTelaConfig() {
		Intent i = new Intent();
		i.setClass(this, Configuracoes.class);
		startActivity(i);
	}

	public void mostraToast(final String texto, final AppMsg.Style estilo) {
		AppMsg appMsg = AppMsg.makeText(this, texto, estilo);
		appMsg.show();
	}

	/**
	 * Uses commit(), which writes synchronously. That is acceptable here because ProcessoLogin
	 * calls this from doInBackground, off the UI thread.
	 */
	public void GravaPreferencias(final String id, final String nomePessoa, final String apelidoPessoa) {
		sharedPreferences = getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
		prefsPrivateEditor.putString("nome", nomePessoa);
		prefsPrivateEditor.putString("apelido", apelidoPessoa);
		prefsPrivateEditor.putString("id", id);
		prefsPrivateEditor.commit();
	}

	public void criaDialogSenhaTecnica() {
		final View promptsView = LayoutInflater.from(contexto).inflate(R.layout.dialog_senha_tecnica, null);
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contexto);
		alertDialogBuilder.setView(promptsView);
		alertDialogBuilder.setTitle("Senha Técnica");
		final EditText edtSenhaTecnica = (EditText) promptsView.findViewById(R.id.edtSenhaTecnica);
		// setCancelable(false) means the dialog closes only through its buttons. OK passes the
		// typed text to ProcessoSenhaTecnica as its single parameter.
		alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				ProcessoSenhaTecnica processoSenhaTecnica = new ProcessoSenhaTecnica(contexto);
				processoSenhaTecnica.execute(edtSenhaTecnica.getText().toString());
			}
		}).setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public boolean verificaConexao() {
		boolean conectado;
		final ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		// Connected only when an active network exists and reports both available and connected; a
		// null active network means offline.
		if ((conectivtyManager.getActiveNetworkInfo() != null) && conectivtyManager.getActiveNetworkInfo().isAvailable() && conectivtyManager.getActiveNetworkInfo().isConnected()) {
			conectado = true;
		} else {
			conectado = false;
		}
		return conectado;
	}

	/**
	 * Performs the login checks off the UI thread. A progress dialog shows while it runs, and
	 * doInBackground always returns true; the real outcome travels only through publishProgress.
	 */
	public class ProcessoLogin extends AsyncTask<String, String, Boolean> {
		private ProgressDialog progress;
		private Context context;

		public ProcessoLogin(final Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// DIALOG AGUARDE
			progress = new ProgressDialog(context);
			progress.setMessage("Aguarde.");
			progress.show();
		}

		@Override
		protected Boolean doInBackground(final String... params) {
			// Checks run in a fixed order: empty username, empty password, login URL reachable,
			// menu host reachable, then the credentials. The first failure sets the message and
			// skips the later checks.
			TextView edtUsuario = (TextView) findViewById(R.id.edtUsuario);
			TextView edtSenha = (TextView) findViewById(R.id.edtSenha);
			String resultado = null;
			String erro = null;
			if (edtUsuario.getText().length() > 0) {
				if (edtSenha.getText().length() > 0) {
					String usuario = edtUsuario.getText().toString();
					String senha = edtSenha.getText().toString();
					String url = funcoes.RecuperaPreferenciasString("endereco") + "Login/" + Uri.encode(usuario) + "/" + Uri.encode(senha);
					// Uri.encode already escapes spaces in the username and password, so this
					// replace only affects spaces in the stored server address.
					url = url.replace(" ", "%20");
					// The password is kept out of the log
					Log.e("url login", funcoes.RecuperaPreferenciasString("endereco") + "Login/" + usuario);
					if (!Funcoes.isURLReachable(contexto, url)) {
						erro = "1";
						resultado = "Por favor, verifique a comunicação com o PDV.";
					} else {
						// The menu host comes from the "cardapio" preference, so a login can fail
						// here even when the main server answered.
						if (!Funcoes.isURLReachable(contexto, funcoes.RecuperaPreferenciasString("cardapio"))) {
							erro = "1";
							resultado = "Por favor, verifique a comunicação com o host do Cardápio.";
						} else {
							final String TAG_RESULTADO = "result";
							final String TAG_CODPESSOA = "cdpessoa";
							final String TAG_NOMEPESSOA = "dsnomepessoa";
							final String TAG_APELIDOPESSOA = "dsapelido";
							JSONParser jParser = new JSONParser();
							// The expected shape is {"result":[[{person}, ...]]}: the first
							// element of result is an array of person objects, and an empty inner
							// array means the credentials were rejected.
							JSONObject json = jParser.getJSONFromUrl(url);
							if (json != null) {
								try {
									JSONArray retorno = json.getJSONArray(TAG_RESULTADO);
									JSONArray retorno2 = (JSONArray) retorno.get(0);
									if (retorno2.length() == 0) {
										erro = "1";
										resultado = "Usuário ou Senha inválidos!";
									} else {
										// If several rows come back, each one overwrites the
										// stored preferences and the message, so the last row
										// wins.
										for (int i = 0; i < retorno2.length(); i++) {
											JSONObject c = retorno2.getJSONObject(i);
											String codPessoa = c.getString(TAG_CODPESSOA);
											String nomePessoa = c.getString(TAG_NOMEPESSOA);
											String apelidoPessoa = c.getString(TAG_APELIDOPESSOA);
											erro = "0";
											resultado = nomePessoa;
											// Preferences are written before publishProgress, so
											// they are already saved when the success flag makes
											// onProgressUpdate open Ambiente.
											GravaPreferencias(codPessoa, nomePessoa, apelidoPessoa);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									erro = "1";
									resultado = "Falha ao realizar o Login.";
								}
							} else {
								erro = "1";
								resultado = "Falha ao realizar o Login.";
							}
						}
					}
				} else {
					erro = "1";
					resultado = "Insira uma Senha!";
				}
			} else {
				erro = "1";
				resultado = "Insira um Usuário!";
			}
			// Each branch above assigns both values, so exactly one flag/message pair is published
			// per run.
			publishProgress(erro, resultado);
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			progress.dismiss();
			try {
				this.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(final String... values) {
			// Flag "0" means success and switches to Ambiente; anything else shows values[1] as an
			// alert message.
			if (values[0] == "0") {
				MudaTela();
			} else {
				funcoes.mostraToast(Login.this, values[1], AppMsg.STYLE_ALERT);
			}
		}
	}

	/**
	 * Sends the technical password typed in the dialog to the server. On confirmation it opens the
	 * settings screen; otherwise it shows an alert.
	 */
	public class ProcessoSenhaTecnica extends AsyncTask<String, String, Boolean> {
		private ProgressDialog progress;
		private Context context;

		public ProcessoSenhaTecnica(final Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// DIALOG AGUARDE
			progress = new ProgressDialog(context);
			progress.setMessage("Aguarde.");
			progress.show();
		}

		@Override
		protected Boolean doInBackground(final String... params) {
			String edtSenhaTecnica = params[0];
			String resultado = null;
			String erro = null;
			// The password arrives as params[0] from the dialog and is URL-encoded before being
			// appended to the stored server address.
			String url = funcoes.RecuperaPreferenciasString("endereco") + "ValidarSenhaTecnica/" + Uri.encode(edtSenhaTecnica);
			url = url.replace(" ", "%20");
			// The technical password is kept out of the log
			Log.e("Senha Técnica", funcoes.RecuperaPreferenciasString("endereco") + "ValidarSenhaTecnica/");
			final String TAG_RESULTADO = "result";
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl(url);
			if (json != null) {
				try {
					// The password is accepted only when result is non-empty and its first
					// element's string form is exactly "true". An empty array, any other value or
					// malformed JSON all count as invalid, and a null response is reported as no
					// connection.
					JSONArray retorno = json.getJSONArray(TAG_RESULTADO);
					if (retorno.length() == 0) {
						erro = "1";
						resultado = "Senha técnica inválida!";
					} else {
						if (retorno.get(0).toString().equals("true")) {
							erro = "0";
							resultado = "Senha correta!";
						} else {
							erro = "1";
							resultado = "Senha técnica inválida!";
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					erro = "1";
					resultado = "Senha técnica inválida!";
				}
			} else {
				erro = "1";
				resultado = "Sem Conexão.";
			}
			publishProgress(erro, resultado);
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			progress.dismiss();
			try {
				this.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(final String... values) {
			// On success the settings screen opens; the prompt dialog was already closed by its OK
			// button.
			if (values[0] == "0") {
				MudaTelaConfig();
			} else {
				funcoes.mostraToast(Login.this, values[1], AppMsg.STYLE_ALERT);
			}
		}
	}
}
