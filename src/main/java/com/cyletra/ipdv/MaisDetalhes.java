/*
 * Lists the products of one record chosen by the caller. onCreate reads the tipoPesquisa and
 * txtNumDet extras and starts ProcessoMaisDetalhes, which queries the server's CarregarLancamentos
 * endpoint. The task turns each returned object into entries of five parallel string lists and
 * publishes them. createListView then runs on the UI thread, builds MaisDetalhesItemLV items from
 * those lists and binds them through MaisDetalhesAdapterLV. The home button acts as Back, and each
 * resume records this screen in Ambiente.currentActivity.
 */
package com.cyletra.ipdv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaisDetalhes extends Activity {

	private MaisDetalhesAdapterLV maisDetalhesAdapterLV;
	private ArrayList<MaisDetalhesItemLV> maisDetalhesItensV;
	private ListView listViewMaisDetalhes;
	/**
	 * The intent extras must contain the tipoPesquisa and txtNumDet strings, because the
	 * background task builds its URL from them.
	 */
	private Bundle parametros;
	private Funcoes funcoes;

	/** The context. */
	public Context contexto = this;

	/** The activity. */
	public static Activity activity;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mais_detalhes);
		ActionBar actionBar = getActionBar();
		// Enabling Home button
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		activity = this;
		funcoes = new Funcoes(this);
		parametros = getIntent().getExtras();
		listViewMaisDetalhes = (ListView) findViewById(R.id.MaisDetalheslist);
		ProcessoMaisDetalhes processoMaisDetalhes = new ProcessoMaisDetalhes(this);
		processoMaisDetalhes.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mais_detalhes, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Updated on every resume so Ambiente's static field always points at the screen in front.
		Ambiente.currentActivity = this;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The lists are parallel: index i in each one describes the same product.
	 */
	private void createListView(final ArrayList<String> cdprodutoList, final ArrayList<String> dsprodutoList, final ArrayList<String> qtprodutoList, final ArrayList<String> vlprecoList,
			final ArrayList<String> vltotliquidoList) {
		maisDetalhesItensV = new ArrayList<MaisDetalhesItemLV>();
		// An item that lacks a field stops the lists short after the first ones, so the last list
		// filled gives the count.
		for (int i = 0; i < vltotliquidoList.size(); i++) {
			Double valor = 0.0;
			// An empty total becomes 0.0; otherwise the text is parsed, so "12.5" gives 12.5. A
			// non-numeric total or product code throws here.
			if (vltotliquidoList.get(i).equals("")) {
				valor = 0.0;
			} else {
				valor = Double.parseDouble(vltotliquidoList.get(i));
			}
			// Every row uses the same tray icon; the quantity is passed through as the server's
			// string.
			MaisDetalhesItemLV itemV = new MaisDetalhesItemLV(Integer.parseInt(cdprodutoList.get(i)), dsprodutoList.get(i), R.drawable.icone_bandeija, qtprodutoList.get(i), valor);
			maisDetalhesItensV.add(itemV);
		}
		maisDetalhesAdapterLV = new MaisDetalhesAdapterLV(this, maisDetalhesItensV);
		listViewMaisDetalhes.setAdapter(maisDetalhesAdapterLV);
		// A transparent cache color hint stops the list from painting a solid color behind rows
		// while scrolling, so the striped row backgrounds stay visible.
		listViewMaisDetalhes.setCacheColorHint(Color.TRANSPARENT);
	}

	public class ProcessoMaisDetalhes extends AsyncTask<String, ArrayList<String>, Boolean> {
		private ProgressDialog progress;
		private Context context;

		public ProcessoMaisDetalhes(final Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// DIALOG AGUARDE
			progress = new ProgressDialog(context);
			progress.setMessage("Buscando detalhes.");
			progress.show();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Boolean doInBackground(final String... params) {
			// The search type and number are appended as given, without URL encoding.
			String url = funcoes.RecuperaPreferenciasString("endereco") + "CarregarLancamentos/" + parametros.getString("tipoPesquisa") + "/" + parametros.getString("txtNumDet");
			final String TAG_RESULTADO = "result";
			final String TAG_CDPRODUTO = "cdproduto";
			final String TAG_DSPRODUTO = "dsproduto";
			final String TAG_QTDPRODUTO = "qtproduto";
			final String TAG_VLPRECO = "vlpreco";
			final String TAG_VLTOTLIQUIDO = "vltotliquido";
			ArrayList<String> cdprodutoList = new ArrayList<String>();
			ArrayList<String> dsprodutoList = new ArrayList<String>();
			ArrayList<String> qtprodutoList = new ArrayList<String>();
			ArrayList<String> vlprecoList = new ArrayList<String>();
			ArrayList<String> vltotliquidoList = new ArrayList<String>();
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl(url);
			if (json != null) {
				try {
					JSONArray retorno = json.getJSONArray(TAG_RESULTADO);
					// The same shape as the login response: the first element of result holds the
					// array of product objects.
					JSONArray retorno2 = (JSONArray) retorno.get(0);
					if (retorno2.length() != 0) {
						for (int i = 0; i < retorno2.length(); i++) {
							JSONObject c = retorno2.getJSONObject(i);
							cdprodutoList.add(c.getString(TAG_CDPRODUTO));
							dsprodutoList.add(c.getString(TAG_DSPRODUTO));
							qtprodutoList.add(c.getString(TAG_QTDPRODUTO));
							vlprecoList.add(c.getString(TAG_VLPRECO));
							vltotliquidoList.add(c.getString(TAG_VLTOTLIQUIDO));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Always publishes, even when empty. Passing generic lists as varargs is why
			// doInBackground suppresses unchecked warnings.
			publishProgress(cdprodutoList, dsprodutoList, qtprodutoList, vlprecoList, vltotliquidoList);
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
		protected void onProgressUpdate(final ArrayList<String>... values) {
			// The lists arrive in the order published: codes, names, quantities, prices, totals.
			createListView(values[0], values[1], values[2], values[3], values[4]);
		}
	}
}
