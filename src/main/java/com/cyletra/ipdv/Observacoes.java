/*
 * Lets the user set quantity, location and add-on notes for one menu item and saves it as a row of
 * the Pedido_Item table. It inserts a new row, or updates the row whose _id is passed in when the
 * intent extra metodo is "editar". onCreate reads the extras and preferences and wires the views,
 * then starts ProcessoObservacoes. That task fetches the product's add-ons from the cardapio
 * address in the background and fills the multiple-choice list on the UI thread. On confirm, the
 * checked add-ons and the free text are joined into one PIt_Obs string, and on edit the task
 * splits that string back to restore the checks.
 */
package com.cyletra.ipdv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Observacoes extends Activity {
	
	private BootstrapEditText edtQuantidade;
	private Button btnConfirmarObs;
	private Button btnCancelarObs;
	private BootstrapEditText edtObs;
	private TextView txtObservacoes;
	private TextView txtPrecoUnitario;
	private BootstrapEditText edtLocalizacao;
	private ListView observacoesList;
	/**
	 * Add-on descriptions shown in the list; filled by ProcessoObservacoes in the background and
	 * used as the adapter's backing list, so list positions match its indexes.
	 */
	private List<String> observacoes = new ArrayList<String>();
	private ToggleButton tb;
	private BootstrapButton btnAdicionaQtd;
	private BootstrapButton btnDiminuiQtd;
	private Funcoes funcoes;
	private Banco banco;
	private SQLiteDatabase acessoBanco;
	private Bundle parametros;
	/**
	 * Reused on every confirm; each put overwrites the same keys, so a retry after a failed save
	 * sends the values currently on screen.
	 */
	private ContentValues valores;
	/**
	 * Sent with the add-on request as procodpdv.
	 */
	private int cdpdv;
	private String itemIdExt;
	private String itemId;
	private String txtMesa;
	private String codigoMesa;
	private String txtCartao;
	private ImageView imgObservacoes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_observacoes);
		
		parametros = getIntent().getExtras();
		
		funcoes = new Funcoes(this);
		
		banco = new Banco(this);
		// Kept open for the activity's whole life and released through banco.close() in onDestroy.
		acessoBanco = banco.getWritableDatabase();
		
		valores = new ContentValues();
		
		cdpdv = funcoes.RecuperaPreferenciasInt("cdpdv");
		txtMesa = funcoes.RecuperaPreferenciasString("codigoMesa");
		txtCartao = funcoes.RecuperaPreferenciasString("codigoCartao");
		
		edtQuantidade = (BootstrapEditText) findViewById(R.id.numberPicker1);
		btnConfirmarObs = (Button) findViewById(R.id.btnConfirmarObs);
		btnCancelarObs = (Button) findViewById(R.id.btnCancelarObs);
		edtObs = (BootstrapEditText)findViewById(R.id.edtObservacoes);
		txtObservacoes = (TextView)findViewById(R.id.txtObservacoes);
		txtPrecoUnitario = (TextView)findViewById(R.id.txtPrecoUnitario);
		edtLocalizacao = (BootstrapEditText)findViewById(R.id.edtLocalizacao);
		btnAdicionaQtd = (BootstrapButton)findViewById(R.id.btnAdicionaQtd);
		btnDiminuiQtd = (BootstrapButton)findViewById(R.id.btnDiminuiQtd);
		observacoesList = (ListView)findViewById(R.id.ObservacoesList);

		txtObservacoes.setText(parametros.getString("nome"));
		itemIdExt = String.valueOf(parametros.getInt("itemIdExt"));
		// Kept as a string because it is the add-on request's parameter; it is parsed back to int
		// for PIt_Cod_Produto_Ext on confirm.
		itemId = String.valueOf(parametros.getInt("itemId"));
		txtPrecoUnitario.setText(funcoes.df.format(parametros.getDouble("preco")));
		
		observacoesList.setOnTouchListener(new View.OnTouchListener() {
	         @Override
	         public boolean onTouch(View v, MotionEvent event)
	         {
	        	 // Hides the soft keyboard when the list is touched; returning false leaves the
	        	 // touch unconsumed, so scrolling and checking rows still work.
	        	 InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	             in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	             return false;
	         }
	      });
		
		LinearLayout layoutObservacoes = (LinearLayout)findViewById(R.id.layoutObservacoes);
		layoutObservacoes.setOnTouchListener(new View.OnTouchListener() {
	         @Override
	         public boolean onTouch(View v, MotionEvent event)
	         {
	        	 // Same keyboard hiding for touches on the rest of the layout, again without
	        	 // consuming the event.
	        	 InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	             in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	             return false;
	         }
	      });
		
		edtQuantidade.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// mantém a quantidade entre 1 e 50
				if(edtQuantidade.getText().toString().equals("")){
					edtQuantidade.setText("1");
				} else {
					// Calling setText here fires this watcher again, but the new text is already
					// in range, so the second pass changes nothing. Example: typing 75 becomes 50,
					// typing 0 becomes 1, and clearing the field becomes 1.
					int valor = Integer.parseInt(edtQuantidade.getText().toString());
					int valorMax = 50;
					
					if(valor > valorMax){
						valor = valorMax;
						
						edtQuantidade.setText(String.valueOf(valor));
					} else if(valor < 1){
						valor = 1;
						edtQuantidade.setText(String.valueOf(valor));
					}
				}
			}	
			
		});
		
		// The task fills the list asynchronously; the boxes of an edited item are checked in
		// onProgressUpdate.
		ProcessoObservacoes processoObservacoes = new ProcessoObservacoes(Observacoes.this);
		// itemId arrives in doInBackground as params[0].
		processoObservacoes.execute(itemId);
		
		// The saved note is split into add-ons and free text in onProgressUpdate, once the
		// add-ons are loaded.
		if(parametros.getString("metodo").equals("editar")){
			// Setting the text runs the clamping watcher, so a saved quantity outside 1 to 50 is
			// brought into range.
			edtQuantidade.setText(String.valueOf(parametros.getInt("qtd")));
			edtLocalizacao.setText(parametros.getString("localizacao"));
		}
		
		btnDiminuiQtd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int valor = Integer.parseInt(edtQuantidade.getText().toString());
				
				// The button stops at 1; parsing relies on the watcher never leaving the field
				// empty.
				if(valor > 1 ){
					valor = valor - 1;
					
					edtQuantidade.setText(String.valueOf(valor));
				}
			}
		});
		
		btnAdicionaQtd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int valor = Integer.parseInt(edtQuantidade.getText().toString());
				
				// No upper check here; at 50 this sets 51 and the watcher immediately resets it to
				// 50.
				valor = valor + 1;
					
				edtQuantidade.setText(String.valueOf(valor));
			}
		});
		
		btnConfirmarObs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int codPedido = parametros.getInt("codPedido");
				List<String> itens = new ArrayList<String>();
				int len = observacoesList.getCount();
				// Multiple choice mode is set by the task, so before it finishes nothing is
				// checked; list order decides the order of add-ons in the saved note.
				SparseBooleanArray checked = observacoesList.getCheckedItemPositions();
				for (int i = 0; i < len; i++)
				 if (checked.get(i)) {
				     itens.add(observacoesList.getItemAtPosition(i)
						.toString());
				 }
				 
				if(!edtObs.getText().toString().equals("")){
					itens.add(edtObs.getText().toString());
				}
				
				// List.toString gives "[Bacon, Queijo, sem cebola]", and removing the brackets
				// leaves "Bacon, Queijo, sem cebola", the ", "-joined form that onProgressUpdate
				// splits when editing; with nothing chosen, "[]" becomes "".
				String itemObs = itens.toString().replace("[", "");
				itemObs = itemObs.replace("]", "");
				
				valores.put("PIt_Descricao", parametros.getString("nome"));
				valores.put("PIt_Qtd", Integer.parseInt(edtQuantidade.getText().toString()));
				valores.put("PIt_Obs", itemObs);
				valores.put("PIt_Cod_Produto", parametros.getInt("codExterno"));
				valores.put("PIt_Cod_Produto_Ext", Integer.parseInt(itemId));
				valores.put("PIt_Preco", parametros.getDouble("preco"));
				valores.put("Ped_Id", codPedido);
				valores.put("PIt_Imagem", parametros.getInt("idimagem"));
				valores.put("PIt_Localizacao", edtLocalizacao.getText().toString());
				
				long retorno = 0;
				if(parametros.getString("metodo").equals("editar")){
					retorno = acessoBanco.update("Pedido_Item", valores, "_id = " + parametros.getInt("id"), null);
				} else{
					retorno = acessoBanco.insert("Pedido_Item", null, valores);
				}
				
				// update returns the number of rows changed and insert returns the new row id or
				// -1, so only a value above 0 closes the screen; otherwise it stays open with the
				// entered values.
				if(retorno > 0){
					finish();
				} else{
					funcoes.mostraToast( Observacoes.this,  "Erro ao inserir o item." + retorno, AppMsg.STYLE_INFO);
				}
			}
		});
		
		btnCancelarObs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		banco.close();
	}

	@Override
	public void onResume() {
		super.onResume();
		// ProcessoEmitirPedConsumo reads this for its Funcoes and its failure message, so it
		// refers to whichever activity resumed last.
		Ambiente.currentActivity = this;
	}
	
	/**
	 * Runs once per screen: doInBackground fetches add-on names, publishProgress hands the error
	 * flag to onProgressUpdate on the UI thread, and that builds the adapter and restores checks.
	 */
	public class ProcessoObservacoes extends AsyncTask<String, String, Boolean> {
		
		private Context context;
		private ProgressDialog progress;
		int lenObs;
		
		// Construtor
	    public ProcessoObservacoes(Context context) {
	        this.context = context;
	    }
	    
	    @Override
		protected void onPreExecute() {
	    	
		}
	    
		@Override
		protected Boolean doInBackground(String... params) {
			// Query-string URL built on the cardapio preference with the product code and the
			// cdpdv preference.
			String url = funcoes.RecuperaPreferenciasString("cardapio") + "buscaProdutoAdicional&procodigo="+params[0] + "&procodpdv="+cdpdv;
			String TAG_PRODUTOADICIONAL = "buscaProdutoAdicional";
			String TAG_DESCRICAO = "paddescricao";
			String erro ="";
	                
			// carrega o JSON de um URL
			JSONParser jParser = new JSONParser();
			JSONObject json = jParser.getJSONFromUrl(url);
					        
			// Cleared first so no names from an earlier run remain; if a JSONException occurs
			// partway, the names read before it stay in the list.
			observacoes.clear();
			
			// se houve sucesso, carrega a lista de observações
			if (json != null) {
			 
			  try 
			  {
				  JSONArray retorno = json.getJSONArray(TAG_PRODUTOADICIONAL);
						     
				// loop atraves de todos os resultados
				for (int x = 0; x < retorno.length(); x++) {
				
					JSONObject c = retorno.getJSONObject(x);
				
					// Armanezamos cada json item em variavel						        
					String descricao = c.getString(TAG_DESCRICAO);
					
					observacoes.add(descricao);
				}
			  }
			  catch (JSONException e) 
			  {
				  e.printStackTrace();
				  Log.e("Erro:","Erro:"+ e.toString());
				  erro = "1";
			  }
	        }
			else
			{
				erro = "1";
			}

			lenObs = observacoes.size();
				    
	        
	        // Sends "" on success and "1" when there was no reply or it could not be read; the
	        // list is set in onProgressUpdate either way, possibly empty.
	        publishProgress(erro);
			return true;
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
	        try {
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
	    }
		
		@Override
	    protected void onProgressUpdate(String... values) {
			
			if(values[0] != null && values[0].equals("1")){
				funcoes.mostraToast( Observacoes.this,  "Erro na conexão! Verifique sua conexão com a rede!", AppMsg.STYLE_ALERT);
			}

			// The adapter wraps observacoes itself, so rows match its entries by position.
			observacoesList.setAdapter(new ArrayAdapter<String>(context,
	        		android.R.layout.simple_list_item_multiple_choice, observacoes));
			observacoesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			// ao editar, marca os adicionais já escolhidos
			if(parametros.getString("metodo").equals("editar")){
				// Saved notes are joined with ", ". An entry that matches no list row is kept as
				// free text, joined again with ", ".
				String[] listaObs = parametros.getString("obs").split(", ");
				String obs = "";
				int len = observacoesList.getCount();
				for (int k = 0; k < listaObs.length; k++) {
					Boolean adicional = false;
					for (int i = 0; i < len; i++) {
					 // Matching is by exact text. Example: saved "Bacon, sem sal" with a row
					 // "Bacon" checks that row and puts "sem sal" in edtObs.
					 if(observacoesList.getItemAtPosition(i).toString().equals(listaObs[k])){
						 observacoesList.setItemChecked(i, true);
						 adicional = true;
					 }
					}
					// Empty entries are skipped, so a blank saved note splits to one empty entry
					// and leaves edtObs empty.
					if(!adicional && !listaObs[k].equals("")){
						obs = obs.equals("") ? listaObs[k] : obs + ", " + listaObs[k];
					}
				}
				edtObs.setText(obs);
			}

		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.observacoes, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	
	
}
