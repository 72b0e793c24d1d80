/*
 * Opens an account by card number, table number or both, depending on a launch-mode integer read
 * through Funcoes, then moves on to the Pedido screen. onCreate reads the mode and adjusts the two
 * inputs. The button and the keyboard's send action both call enviarConta, which checks the fields
 * for that mode and starts a ProcessoConta task. The task builds an AbrirConta URL from the fields
 * plus the PDV and station codes and parses the JSON reply off the UI thread. It saves the account
 * code on success and publishes a status array, which onProgressUpdate turns into an error
 * message, a table-change dialog or the start of Pedido.
 */
package com.cyletra.ipdv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.devspark.appmsg.AppMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conta extends Activity {

    /**
     * Public and static, so any class can reach it without an instance; onCreate sets it to the
     * newest Conta, and it holds that instance until another onCreate replaces it.
     */
    public static Activity activity;
    public Context contexto = this;

    /**
     * Mode 0 takes only a table, typed in the card field; 1 takes only a card; 2 takes a card or a
     * table; 3 requires a card, with the table optional. For any other value enviarConta does
     * nothing.
     */
    private int formaLancamento;
    private BootstrapEditText edtCartao;
    private BootstrapEditText edtMesa;
    private Button btnAbrirConta;

    private SharedPreferences sharedPreferences;
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";

    private MenuItem menuUsuario;
    private Funcoes funcoes;

    private AlertDialog alerta;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.conta, menu);

        // Index 0 is the first item of the inflated conta menu; its title becomes the string
        // stored under "apelido".
        menuUsuario = menu.getItem(0);
        menuUsuario.setTitle(funcoes.RecuperaPreferenciasString("apelido"));

        return super.onCreateOptionsMenu(menu);
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        // Home is handled by onBackPressed and is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conta);

        activity = this;
        funcoes = new Funcoes(this);

		// Show the Up button in the action bar.
		ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Read once per onCreate, so a changed preference only takes effect when the activity is
        // created again.
        formaLancamento = funcoes.RecuperaPreferenciasInt("flformalancamento");

        edtCartao = (BootstrapEditText)findViewById(R.id.edtCartao);
        edtMesa = (BootstrapEditText)findViewById(R.id.edtMesa);

        btnAbrirConta = (Button)findViewById(R.id.btnAbrirConta);

        // In mode 0 the card field is reused for the table, so only its hint changes; mode 1
        // leaves both fields as the layout defines them.
        if (formaLancamento == 0){

            edtCartao.setHint(getResources().getString(R.string.hint_mesa));

        }else if (formaLancamento == 2){

            // Modes 2 and 3 need the table field, so it is made visible.
            edtMesa.setVisibility(View.VISIBLE);

        }else if (formaLancamento == 3){

            edtMesa.setVisibility(View.VISIBLE);

        }

        LinearLayout layoutConta = (LinearLayout)findViewById(R.id.layoutConta);

        // Hides the soft keyboard on any touch of the background layout; returning false leaves
        // the touch unconsumed.
        layoutConta.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event)
            {
                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                return false;
            }

        });

        btnAbrirConta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                enviarConta();

            }
        });

        edtCartao.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                boolean handled = false;

                // Only the Send action submits; other actions return false so the system handles
                // them.
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    enviarConta();

                    handled = true;

                }

                return handled;

            }
        });

        edtMesa.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    enviarConta();

                    handled = true;

                }

                return handled;

            }
        });

	}

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so it points back to this screen after returning from Pedido.
        Ambiente.currentActivity = this;
    }
	
	
	public void enviarConta(){

        if (formaLancamento == 0) {

            if (edtCartao.getText().toString().equals("")) {

                funcoes.mostraToast(this, "Preencha o campo" + edtCartao.getHint().toString() + ".", AppMsg.STYLE_CONFIRM);

            } else {

                // doInBackground reads the table from edtMesa, so the typed value is moved there.
                // Clearing the card turns it into "0": typing 12 gives the path AbrirConta/0/12/….
                edtMesa.setText(edtCartao.getText().toString());
                edtCartao.setText("");

                ProcessoConta processoConta = new ProcessoConta(contexto);
                processoConta.execute();

            }

        }else if (formaLancamento == 1){

            if (edtCartao.getText().toString().equals("")) {

                funcoes.mostraToast(this, "Preencha o campo" + edtCartao.getHint().toString() + ".", AppMsg.STYLE_CONFIRM);

            } else {

                ProcessoConta processoConta = new ProcessoConta(contexto);
                processoConta.execute();

            }

        }else if (formaLancamento == 2){

            // Mode 2 accepts a card or a table, not both and not neither.
            if (!edtCartao.getText().toString().equals("") &&
                    !edtMesa.getText().toString().equals("")) {

                funcoes.mostraToast(this, "Insira somente um dos campos.", AppMsg.STYLE_CONFIRM);

            } else if (edtCartao.getText().toString().equals("") &&
                    edtMesa.getText().toString().equals("")) {

                funcoes.mostraToast(this, "Preencha um dos campos.", AppMsg.STYLE_CONFIRM);

            } else {

                ProcessoConta processoConta = new ProcessoConta(contexto);
                processoConta.execute();

            }

        }else if (formaLancamento == 3){

            // Mode 3 checks only the card; an empty table is sent as "0".
            if (edtCartao.getText().toString().equals("")) {

                funcoes.mostraToast(this, "Insira o cartão.", AppMsg.STYLE_CONFIRM);

            } else {

                ProcessoConta processoConta = new ProcessoConta(contexto);
                processoConta.execute();
            }
        }

    }

    /**
     * execute() is called with no arguments; the outcome reaches the UI through publishProgress,
     * not through the Boolean result.
     */
    public class ProcessoConta extends AsyncTask<String, String, Boolean> {

        private Context context;
        private ProgressDialog progress;
        /**
         * These initializers run when enviarConta constructs the task, on the UI thread, before
         * onPreExecute.
         */
        int cdPDV = funcoes.RecuperaPreferenciasInt("cdpdv");
        int cdEstacao = funcoes.RecuperaPreferenciasInt("cdestacao");

        public ProcessoConta(Context context){

            this.context = context;

        }

        @Override
        protected void onPreExecute() {

            progress = new ProgressDialog(context);
            progress.setMessage("Abrindo conta.");
            progress.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            String erro = null;
            String resultado = null;
            String url = null;
            String mesaAnt = null;
            String mesaNova = null;

            // An empty field becomes "0", which is the value the URL path carries for an absent
            // card or table.
            String txtMesa = edtMesa.getText().toString();
            String txtCartao = edtCartao.getText().toString();

            if (txtMesa.equals("")){

                txtMesa = "0";

            }

            if (txtCartao.equals("")){

                txtCartao = "0";

            }

            if (formaLancamento == 0) {

                // The path is card/table/cdPDV/cdEstacao/0. For example, mode 1 with card 45, PDV
                // 3 and station 5 gives AbrirConta/45/0/3/5/0. Modes 2 and 3 send both fields as
                // entered.
                url = funcoes.RecuperaPreferenciasString("endereco") + "AbrirConta/0/"+txtMesa+"/"+String.valueOf(cdPDV)+"/"+String.valueOf(cdEstacao) + "/0";

            } else if (formaLancamento == 1){

                url = funcoes.RecuperaPreferenciasString("endereco") + "AbrirConta/"+txtCartao+"/0/"+String.valueOf(cdPDV)+"/"+String.valueOf(cdEstacao) + "/0";

            } else if (formaLancamento == 2){

                url = funcoes.RecuperaPreferenciasString("endereco") + "AbrirConta/"+txtCartao+"/"+txtMesa+"/"+String.valueOf(cdPDV)+"/"+String.valueOf(cdEstacao)+"/0";

            } else if (formaLancamento == 3){

                url = funcoes.RecuperaPreferenciasString("endereco") + "AbrirConta/"+txtCartao+"/"+txtMesa+"/"+String.valueOf(cdPDV)+"/"+String.valueOf(cdEstacao)+"/0";

            }

            final String TAG_RESULTADO = "result";
            final String TAG_CONTA = "conta";
            final String TAG_MESAANT = "mesaanterior";
            final String TAG_MESANOVA = "mesanova";

            JSONParser jParserConta = new JSONParser();
            JSONArray retorno;
            JSONArray arrJson;

            JSONObject jsonConta = jParserConta.getJSONFromUrl(url);

            try
            {

                if (verificaConexao()) {

                    // A null reply from JSONParser is reported the same way as having no network.
                    if (jsonConta != null) {

                        // Getting JSON Array
                        arrJson = jsonConta.getJSONArray(TAG_RESULTADO);
                        // The reply is expected as {"result":[[{…},…]]}: the first element of
                        // "result" is itself the array of account objects.
                        retorno = (JSONArray) arrJson.get(0);

                        if (retorno.length() == 0){

                            erro = "1";

                            resultado = "Cartão/Mesa Inválido!";

                        } else {

                            // Each object overwrites erro, resultado and the table values, so with
                            // several objects the last one decides what is shown. Every successful
                            // object is saved.
                            for (int i = 0; i < retorno.length(); i++) {

                                JSONObject c = retorno.getJSONObject(i);

                                mesaAnt = c.getString(TAG_MESAANT);
                                mesaNova = c.getString(TAG_MESANOVA);

                                resultado = c.getString(TAG_CONTA);

                                // In the "conta" field, "0" means failure, "-1" invalid, "-2"
                                // unavailable and "-3" a card not opened for entries; the messages
                                // name the table or the card according to the mode.
                                if (resultado.equals("0")) {

                                    erro = "1";

                                    resultado = "Falha ao abrir conta!";

                                } else if (resultado.equals("-1")) {

                                    if (formaLancamento == 0) {

                                        erro = "1";

                                        resultado = "Mesa " + txtMesa + " Inválida!";

                                    } else if (formaLancamento == 1) {

                                        erro = "1";

                                        resultado = "Cartão " + txtCartao + " Inválido!";

                                    } else if (formaLancamento == 2) {

                                        erro = "1";

                                        resultado = "Cartão/Mesa Inválido!";

                                    } else if (formaLancamento == 3) {

                                        erro = "1";

                                        resultado = "Cartão " + txtCartao + " Inválido!";

                                    }

                                } else if (resultado.equals("-2")) {

                                    if (formaLancamento == 0) {

                                        erro = "1";

                                        resultado = "Mesa " + txtMesa + " Indisponível para Uso!";

                                    } else if (formaLancamento == 1) {

                                        erro = "1";

                                        resultado = "Cartão " + txtCartao + " Indisponível para Uso!";

                                    } else if (formaLancamento == 2) {

                                        erro = "1";

                                        resultado = "Cartão/mesa Indisponível para Uso!";

                                    } else if (formaLancamento == 3) {

                                        erro = "1";

                                        resultado = "Cartão " + txtCartao + " Indisponível para Uso!!";

                                    }

                                } else if (resultado.equals("-3")) {

                                    erro = "1";

                                    resultado = "O cartão informado não foi aberto para lançamentos.";

                                } else {

                                    // Any other value is taken as the account code and saved with
                                    // the "0"-substituted table and card.
                                    erro = "0";
                                    GravaPreferencias(resultado, txtMesa, txtCartao);

                                }
                            }
                        }

                    }else{

                        erro = "1";

                        resultado = "Falha de conexão ao Abrir a Conta.";

                    }

                }else{

                    erro = "1";

                    resultado = "Falha de conexão ao Abrir a Conta.";

                }

            } catch (JSONException e) {
                // If parsing fails before erro is set, erro stays null. onProgressUpdate then
                // takes the error branch and falls back to its default message when resultado is
                // also null.
                e.printStackTrace();
            }

            // The order erro, resultado, mesaAnt, mesaNova, card is the index order
            // onProgressUpdate reads.
            publishProgress(erro,resultado,mesaAnt,mesaNova,txtCartao);

            // Always true; success or failure travels in the published values instead.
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

        @Override
        protected void onProgressUpdate(String... values) {

            // erro is "0" only in the success branch; null and "1" both lead to the message branch
            // below.
            if(values[0] == "0"){

                edtCartao.setText("");
                edtMesa.setText("");

                // When mesaanterior is not "0", the change is shown in a dialog, and Pedido starts
                // only after Ok is pressed.
                if (!values[2].equals("0")){

                    mostraDialogoAlteracaoMesa(values[2],values[3],values[4]);

                }else{

                    Intent i = new Intent();
                    i.setClass(Conta.this, Pedido.class);
                    startActivity(i);

                }

            }else{

                // Covers a null erro after a parse failure and any path that left resultado empty.
                if (values[1] == null || values[1].equals("")){

                    values[1] = "Falha ao buscar os dados da Conta.";

                }

                funcoes.mostraToast(Conta.this, values[1], AppMsg.STYLE_ALERT);

            }

        }

    }

    private void mostraDialogoAlteracaoMesa(String mesaAnt, String mesaNova, String cartao){

        AlertDialog.Builder builder = new AlertDialog.Builder(Conta.this);

        builder.setTitle("Alteração de Mesa");
        // For card 45 moved from table 7 to table 9 this reads "Cartão 45 da Mesa número 7
        // alterada para a mesa número 9".
        builder.setMessage("Cartão "+cartao+" da Mesa número "+mesaAnt+" alterada para a mesa número "+mesaNova);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent i = new Intent();
                i.setClass(Conta.this, Pedido.class);
                startActivity(i);

            }
        });

        // Kept in a field so the dialog stays referenced by the activity while it is shown.
        alerta = builder.create();
        alerta.show();

    }

    /**
     * Private preferences. The table and card saved here are the "0"-substituted values.
     * commit() writes synchronously, and it runs on the background thread.
     */
    public void GravaPreferencias(String codigoConta, String codigoMesa, String codigoCartao){

        // Called from doInBackground, so these preferences are read and written off the UI thread.
        sharedPreferences = this.getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);

        SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();

        prefsPrivateEditor.putString("codigoConta", codigoConta);
        prefsPrivateEditor.putString("codigoMesa", codigoMesa);
        prefsPrivateEditor.putString("codigoCartao", codigoCartao);
        prefsPrivateEditor.commit();

    }

    /**
     * Shows an AppMsg on this activity with the given style; the validation messages above go
     * through funcoes.mostraToast instead.
     */
    public void mostraToast(String texto, AppMsg.Style style){

        AppMsg appMsg = AppMsg.makeText(this, texto, style);
        appMsg.show();

    }

    public boolean verificaConexao() {

        boolean conectado;

        ConnectivityManager conectivtyManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Short-circuit order matters: a null active network stops the check before isAvailable or
        // isConnected is called on it. All three conditions must hold for a true result.
        if (conectivtyManager.getActiveNetworkInfo() != null && conectivtyManager.getActiveNetworkInfo().isAvailable() && conectivtyManager.getActiveNetworkInfo().isConnected()) {

            conectado = true;

        }else{

            conectado = false;

        }

        return conectado;
    }

}
