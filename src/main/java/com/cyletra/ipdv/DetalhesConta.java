/*
 * Lets the user look up one account by consumption card, table or account code, fetch its state
 * from a server and show it. The search button or the keyboard's send action starts a
 * ProcessoDetalhesConta task. That task shows a progress dialog, then in the background maps the
 * spinner label to a type code and builds the request URL from the stored "endereco" preference.
 * It parses the JSON reply and hands seven strings to onProgressUpdate, which fills the labels on
 * the UI thread. The tipoPesquisa field is shared: the task writes it and the more-details button
 * reads it.
 */
package com.cyletra.ipdv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.devspark.appmsg.AppMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetalhesConta extends Activity {
	private Button btnDetalhes;
	/**
	 * Type code "0", "1" or "2", written by doInBackground from the spinner label and sent to
	 * MaisDetalhes. It is null until the first search runs, and it keeps its previous value if the
	 * label matches none of the three texts.
	 */
	private String tipoPesquisa;
	private SharedPreferences sharedPreferences;
	private final String PREFS_PRIVATE = "PREFS_PRIVATE";
	private Spinner spnTipo;
	private BootstrapEditText edtDetNum;
	private TextView lblDetSituacaoMesa, lblDetSituacaoCartao, lblDetConta,
			lblDetTotal, lblDetSituacaoConta;
	/**
	 * Passed to each ProcessoDetalhesConta so that its ProgressDialog is built on this activity.
	 */
	public Context contexto = this;
	private Funcoes funcoes;
	private GridLayout gridDetConta;
	private MenuItem menuUsuario;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static Activity activity;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.conta, menu);

		// The first menu item shows the stored "apelido" preference, or an empty title when it is
		// unset. funcoes is ready here because onCreate runs before the options menu is built.
		menuUsuario = menu.getItem(0);
		menuUsuario.setTitle(funcoes.RecuperaPreferenciasString("apelido"));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate arrives here as android.R.id.home and behaves like the
		// back key.
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalhes_conta);

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		activity = this;

		funcoes = new Funcoes(this);

		spnTipo = (Spinner) findViewById(R.id.spnTipo);
		btnDetalhes = (Button) findViewById(R.id.btnMaisDetalhes);
		edtDetNum = (BootstrapEditText) findViewById(R.id.edtDetNum);

		lblDetSituacaoMesa = (TextView) findViewById(R.id.lblDetSituacaoMesa);
		lblDetSituacaoCartao = (TextView) findViewById(R.id.lblDetSituacaoCartao);
		lblDetConta = (TextView) findViewById(R.id.lblDetConta);
		lblDetTotal = (TextView) findViewById(R.id.lblDetTotal);
		lblDetSituacaoConta = (TextView) findViewById(R.id.lblDetSituacaoConta);

		gridDetConta = (GridLayout) findViewById(R.id.gridDetConta);

		LinearLayout layoutDetalhesConta = (LinearLayout) findViewById(R.id.layoutDetalhesConta);
		// Touching the page background hides the soft keyboard. Returning false lets the touch go
		// on to normal handling.
		layoutDetalhesConta.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		Button btnPesquisarDetalhes = (Button) findViewById(R.id.btnPesquisarDetalhes);
		btnPesquisarDetalhes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each click creates a new task, because an AsyncTask instance can run only once.
				new ProcessoDetalhesConta(contexto).execute();
			}
		});

		edtDetNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the send action starts a search. Both branches search, but true is returned
				// only for an empty field; otherwise the editor's default send handling also runs.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (edtDetNum.getText().toString().equals("")) {
						new ProcessoDetalhesConta(contexto).execute();
						handled = true;
					} else {
						new ProcessoDetalhesConta(contexto).execute();
					}
				}
				return handled;
			}
		});

		btnDetalhes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.setClass(DetalhesConta.this, MaisDetalhes.class);
				// MaisDetalhes gets the type code from the last search together with whatever
				// number is in the field now.
				i.putExtra("tipoPesquisa", tipoPesquisa);
				i.putExtra("txtNumDet", edtDetNum.getText().toString());
				startActivity(i);
			}
		});

	}

	/**
	 * Runs one lookup. Its String parameters are unused, and results travel through
	 * publishProgress rather than the Boolean result.
	 */
	public class ProcessoDetalhesConta extends AsyncTask<String, String, Boolean> {
		private ProgressDialog progress;
		private Context context;

		public ProcessoDetalhesConta(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown before the background work starts and is dismissed in
			// onPostExecute.
			progress = new ProgressDialog(context);
			progress.setMessage("Buscando dados da Conta.");
			progress.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String situacaocartao = null, situacaoconta = null, cdconta = null;
			String situacaomesa = null;
			String vltotal = null;
			String erro = null, resultado = null;

			String txtNumDet = edtDetNum.getText().toString();
			String vlTipoPesquisa = spnTipo.getSelectedItem().toString();

			// Maps spinner text to a code. For example, "Mesa" with 12 typed gives endereco +
			// "CarregarDadosConta/1/12".
			if (vlTipoPesquisa.equals("Cartão de Consumo")) {
				tipoPesquisa = "0";
			} else if (vlTipoPesquisa.equals("Mesa")) {
				tipoPesquisa = "1";
			} else if (vlTipoPesquisa.equals("Código da Conta")) {
				tipoPesquisa = "2";
			}

			String url = funcoes.RecuperaPreferenciasString("endereco")
					+ "CarregarDadosConta/" + tipoPesquisa + "/" + txtNumDet;

			String TAG_RESULTADO = "result";
			String TAG_VALORTOTAL = "vltotal";
			String TAG_SITUACAOMESA = "situacaomesa";
			String TAG_SITUACAOCARTAO = "situacaocartao";
			String TAG_SITUACAOCONTA = "situacaoconta";
			String TAG_CDCONTA = "cdconta";

			JSONParser jParser = new JSONParser();

			// A null reply is handled like an empty result: erro "1" with the failure message.
			JSONObject json = jParser.getJSONFromUrl(url);

			try {
				if (json != null) {
					// The reply must hold "result" as an array whose first element is itself an
					// array of account objects.
					JSONArray retorno = json
							.getJSONArray(TAG_RESULTADO);

					JSONArray retorno2 = (JSONArray) retorno.get(0);

					if (retorno2.length() == 0) {
						erro = "1";
						resultado = "Falha ao carregar os detalhes";
					} else {
						// Each pass overwrites the values, so if more than one object comes back,
						// the last one is shown.
						for (int i = 0; i < retorno2.length(); i++) {
							JSONObject c = retorno2.getJSONObject(i);

							situacaomesa = c.getString(TAG_SITUACAOMESA);
							situacaocartao = c.getString(TAG_SITUACAOCARTAO);
							situacaoconta = c.getString(TAG_SITUACAOCONTA);
							vltotal = c.getString(TAG_VALORTOTAL);
							cdconta = c.getString(TAG_CDCONTA);

							erro = "0";
							resultado = "";
						}
					}
				} else {
					erro = "1";
					resultado = "Falha ao carregar os detalhes";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				erro = "1";
				resultado = "Falha ao carregar os detalhes";
			}

			// Argument order must match the indexes used in onProgressUpdate: 0 cdconta through 4
			// vltotal, 5 erro, 6 resultado.
			publishProgress(cdconta, situacaomesa, situacaocartao,
					situacaoconta, vltotal, erro, resultado);

			// Always true; success or failure travels in erro.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progress.dismiss();
			try {
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		// progress: cdconta, situacaomesa, situacaocartao, situacaoconta, vltotal, erro, resultado
		@Override
		protected void onProgressUpdate(String... progress) {
			if (progress[5] != null) {
				if (progress[5].equals("1")) {
					// On failure the grid is hidden and every label is cleared, so values from an
					// earlier search do not remain on screen.
					gridDetConta.setVisibility(View.INVISIBLE);
					funcoes.mostraToast(DetalhesConta.this, progress[6],
							AppMsg.STYLE_ALERT);
					lblDetConta.setText("");
					lblDetTotal.setText("");
					lblDetSituacaoMesa.setText("");
					lblDetSituacaoCartao.setText("");
					lblDetSituacaoConta.setText("");
				} else {
					gridDetConta.setVisibility(View.VISIBLE);
					lblDetConta.setText(progress[0]);

					// An empty total shows zero. Otherwise it is parsed and formatted with two
					// decimals in the device locale, so "7.5" becomes 7.50 or 7,50.
					if (progress[4].equals("")) {
						lblDetTotal.setText("R$ 0,00");
					} else {
						lblDetTotal.setText("R$ "
								+ funcoes.df.format(Double
										.parseDouble(progress[4])));
					}

					// Table codes 0 to 3 map to text; any other value leaves the label blank.
					if (progress[1].equals("0")) {
						lblDetSituacaoMesa.setText("Livre");
					} else if (progress[1].equals("1")) {
						lblDetSituacaoMesa.setText("Ocupada");
					} else if (progress[1].equals("2")) {
						lblDetSituacaoMesa.setText("Reservada");
					} else if (progress[1].equals("3")) {
						lblDetSituacaoMesa.setText("Manutenção");
					} else {
						lblDetSituacaoMesa.setText("");
					}

					// Card codes 0 to 3 use their own wording, such as "Em uso" for 1.
					if (progress[2].equals("0")) {
						lblDetSituacaoCartao.setText("Livre");
					} else if (progress[2].equals("1")) {
						lblDetSituacaoCartao.setText("Em uso");
					} else if (progress[2].equals("2")) {
						lblDetSituacaoCartao.setText("Bloqueado");
					} else if (progress[2].equals("3")) {
						lblDetSituacaoCartao.setText("Finalizado");
					} else {
						lblDetSituacaoCartao.setText("");
					}

					// Account codes cover only 0 to 2; "3" or anything else shows blank.
					if (progress[3].equals("0")) {
						lblDetSituacaoConta.setText("Livre");
					} else if (progress[3].equals("1")) {
						lblDetSituacaoConta.setText("Ocupada");
					} else if (progress[3].equals("2")) {
						lblDetSituacaoConta.setText("Em Fechamento");
					} else {
						lblDetSituacaoConta.setText("");
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Records this activity in Ambiente.currentActivity each time it comes to the front.
		Ambiente.currentActivity = this;
	}

}
