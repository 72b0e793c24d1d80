/*
 * Loads a list of entries from the server's CarregarEstacoesPDV endpoint in the background and
 * shows them in a list. If exactly one entry comes back, it saves that entry to preferences and
 * opens MenuPrincipal straight away. Otherwise tapping a row saves it the same way and opens
 * MenuPrincipal. Meanwhile a Timer checks the local Pedido table every 30 seconds, and when rows
 * with Ped_Status = 2 exist and flagEnviandoPedido is false, it posts enviaPedidosPendentes to the
 * UI thread, which sends each row or counts a failed attempt. The static fields activity,
 * currentActivity and flagEnviandoPedido are shared through the class rather than the instance.
 */
package com.cyletra.ipdv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.devspark.appmsg.AppMsg;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ambiente extends AppBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Same preferences file name that Configuracoes writes the endereco, cardapio and
     * qtdTentativas keys to.
     */
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";
    public Context contexto = this;
    private ArrayList<AmbienteItemLV> ambienteItensV;
    private ListView listViewAmbiente;
    private AmbienteAdapterLV ambienteAdapterLV;
    private SharedPreferences sharedPreferences;
    private Funcoes funcoes;
    /**
     * Holds the most recently created instance; assigned in onCreate.
     */
    public static Activity activity;
    private MenuItem menuUsuario;
    /**
     * Assigned in onResume. The timer logs its class name, and enviaPedidosPendentes shows its
     * pending-order toast on it.
     */
    public static Activity currentActivity = null;
    /**
     * While true, each timer tick leaves pending orders alone instead of posting
     * enviaPedidosPendentes.
     */
    public static Boolean flagEnviandoPedido = false;
    private Banco banco;
    private SQLiteDatabase acessoBanco;
    private ContentValues valores;
    /**
     * Divisor that decides how often an offline pending order raises a toast; loaded in onCreate.
     */
    private int qtdTentativas;
    private AlertDialog alerta;
    /**
     * Cancelled in onDestroy, so a screen opened again doesn't resend the same orders beside the
     * old one's timer.
     */
    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if content was
        // already added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_ambiente);

        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();

        funcoes = new Funcoes(this);

        activity = this;

        ActionBar actionBar;

        actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        listViewAmbiente = (ListView) findViewById(R.id.Ambientelist);
        listViewAmbiente.setOnItemClickListener(this);

        banco = new Banco(this);
        // One writable connection kept for the activity's life, used both from the Timer's
        // background thread and from the UI thread.
        acessoBanco = banco.getWritableDatabase();
        valores = new ContentValues();

        int delay = 1000;   // delay inicial
        int period = 30000;  // delay de 30 segundos

        timer = new Timer();

        // Created on the UI thread, so runnables posted to it run there, while the TimerTask body
        // runs on the Timer's own thread.
        final Handler mHandler = new Handler();

        // A missing or empty stored value falls back to 5; a stored "3" gives 3.
        if(funcoes.RecuperaPreferenciasString("qtdTentativas") != null && !funcoes.RecuperaPreferenciasString("qtdTentativas").equals(""))
            qtdTentativas = Integer.parseInt(funcoes.RecuperaPreferenciasString("qtdTentativas"));
        else
            qtdTentativas = 5;


        final Runnable timerPedidos = new Runnable() {
            public void run() {
                enviaPedidosPendentes();
            }
        };

        // First tick 1000 ms after onCreate, then every 30000 ms at a fixed rate, so delayed ticks
        // are run back to back to catch up.
        timer.scheduleAtFixedRate(new TimerTask() {

            public void run() {

                String[] names2 = new String[]{
                        "_id",
                        "Ped_Ambiente"   ,
                        "Ped_Estacao"    ,
                        "Ped_Usuario"    ,
                        "Ped_Conta"      ,
                        "Ped_Mesa"       ,
                        "Ped_Cartao"     ,
                        "Ped_Qtd_Tentativa"
                };

                // This query only counts pending rows (Ped_Status = 2); the actual work is handed
                // to the UI thread.
                Cursor c  = acessoBanco.query("Pedido",names2, "Ped_Status = 2", null, null, null, null);
                Log.e("Tentando enviar", "Contador: " + c.getCount());

                // Nothing is posted when no rows are pending or while a send is flagged as in
                // progress.
                if(c.getCount() > 0) {
                    if(flagEnviandoPedido){
                        Log.e("Tentando enviar", "Tela: " + currentActivity.getClass().getName());
                        // Nada faz
                    } else {
                        // Executa a Thread
                        mHandler.post(timerPedidos);
                    }
                }
                // Closed on every tick, whether or not anything was posted.
                c.close();

            }
        }, delay, period);

        // Starts the first load of the list; the menu's refresh item runs the same task again.
        ProcessoAmbiente processoAmbiente = new ProcessoAmbiente(contexto);
        processoAmbiente.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // Undoes the receiver registration made in onCreate.
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen; it asks for confirmation first.
        mostraDialogo();
    }

    @Override
    public void onResume() {
        super.onResume();
        currentActivity = this;
    }

    // Exibe caixa de dialago de saida
    private void mostraDialogo() {
        // "Sim" opens Login and finishes this screen, which cancels the timer in onDestroy; "Não"
        // has an empty handler, so the dialog just closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sair");
        builder.setMessage("Deseja sair do iPDV");
        builder.setPositiveButton("Sim",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent();
                        intent.setClass(Ambiente.this, Login.class);
                        startActivity(intent);
                        finish();
                    }
                });
        builder.setNegativeButton("Não",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });

        alerta = builder.create();
        alerta.show();
    }


    /**
     * Runs on the UI thread via mHandler. For each Ped_Status = 2 row, it checks connectivity
     * again. With a network, it starts a ProcessoInserePedido that receives all eight columns as
     * strings. Without one, it increments the row's Ped_Qtd_Tentativa. Nothing here changes
     * Ped_Status, so a row is selected again on later ticks while its status stays 2.
     */
    public void enviaPedidosPendentes(){
        // The order matters: the loop reads columns by index 0 to 7 in exactly this order.
        String[] names = new String[]{
                "_id",
                "Ped_Ambiente"   ,
                "Ped_Estacao"    ,
                "Ped_Usuario"    ,
                "Ped_Conta"      ,
                "Ped_Mesa"       ,
                "Ped_Cartao"     ,
                "Ped_Qtd_Tentativa"
        };

        Cursor c  = acessoBanco.query("Pedido",names, "Ped_Status = 2", null, null, null, null);
        if(c.getCount() > 0){
            c.moveToFirst();
            while (!c.isAfterLast()){

                // Checked per row, so within one pass some rows may be sent and others only
                // counted.
                if(verificaConexao()) {

                    // A separate task is created for each row, so several sends can run at once.
                    ProcessoInserePedido processoInserePedido = new ProcessoInserePedido(contexto, this);
                    processoInserePedido.execute(
                            String.valueOf(c.getInt(0)),
                            String.valueOf(c.getInt(1)),
                            String.valueOf(c.getInt(2)),
                            String.valueOf(c.getInt(3)),
                            String.valueOf(c.getInt(4)),
                            String.valueOf(c.getInt(5)),
                            String.valueOf(c.getInt(6)),
                            String.valueOf(c.getInt(7))
                    );
                } else {
                    // Toast de alerta
                    if(c.getInt(7)%qtdTentativas == 0){
                        // With qtdTentativas 5, a row whose count is 0, 5, 10 and so on raises
                        // this toast, which is once every five offline ticks, or about every 2.5
                        // minutes at the 30-second period.
                        String msg = "Pedido do Cartão:" + c.getInt(6)+" Mesa: " + c.getInt(5) + " ainda está pendente.";
                        funcoes.mostraToast(currentActivity, msg, AppMsg.STYLE_ALERT);
                    }

                    ContentValues valorStatus = new ContentValues();
                    // Advances the count that the modulus test above reads; a row at 4 moves to 5,
                    // and the next offline tick shows the toast.
                    valorStatus.put("Ped_Qtd_Tentativa", (c.getInt(7)+1));
                    // Updates only the row identified by this cursor row's _id.
                    acessoBanco.update("Pedido", valorStatus, "_id = "+c.getInt(0), null);
                }

                c.moveToNext();
            }
        }
        c.close();
    }

    /**
     * The five lists are parallel: index i in each belongs to the same entry, and the cdestacao,
     * cdpdv and flformalancamento values must parse as int.
     */
    private void createListView(ArrayList<String> cdestacao, ArrayList<String> dsestacao, ArrayList<String>  cdpdv, ArrayList<String> dspdv, ArrayList<String> flformalancamento){

        ambienteItensV = new ArrayList<AmbienteItemLV>();

        for (int i = 0; i < cdestacao.size(); i++) {
            // The constructor takes the two descriptions first, then the three codes, which is not
            // the same order as this method's parameters.
            AmbienteItemLV itemV1 = new AmbienteItemLV(dsestacao.get(i), dspdv.get(i),Integer.parseInt(cdestacao.get(i)), Integer.parseInt(cdpdv.get(i)), Integer.parseInt(flformalancamento.get(i)));
            ambienteItensV.add(itemV1);
        }

        // Dizendo ao adapter que deve carregar os dados contidos no Array
        ambienteAdapterLV = new AmbienteAdapterLV(this, ambienteItensV);

        //setando o Adapter na ListView
        listViewAmbiente.setAdapter(ambienteAdapterLV);

        //Removendo efeito de seleção padrão da lista
        listViewAmbiente.setCacheColorHint(Color.TRANSPARENT);
    }

    // Processo de consulta dos pdvs
    public class ProcessoAmbiente extends AsyncTask<String, ArrayList<String>, Boolean> {

        /**
         * Used to build the ProgressDialog, so it must be an Activity context; callers pass
         * contexto, which is this activity.
         */
        private Context context = null;
        private ProgressDialog progress;
        public ProcessoAmbiente(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            // Keeps the title-bar spinner hidden; the ProgressDialog shows progress instead.
            setProgressBarIndeterminateVisibility(false);
            progress = new ProgressDialog(context);
            progress.setMessage("Carregando Ambientes.");
            progress.show();
        }
        @Override
        protected Boolean doInBackground(final String... args) {

            String url = funcoes.RecuperaPreferenciasString("endereco") + "CarregarEstacoesPDV/";

            final String TAG_RESULTADO = "result";
            final String TAG_CDESTACAO = "cdestacao";
            final String TAG_DSESTACAO = "dsestacao";
            final String TAG_CDPDV = "cdpdv";
            final String TAG_DSPDV = "dspdv";
            final String TAG_FORMALANCAMENTO = "flformalancamento";

            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            JSONArray retorno = null;
            JSONArray retorno2 = null;

            ArrayList<String> cdestacao       = new ArrayList<String>();
            ArrayList<String> dsestacao       = new ArrayList<String>();
            ArrayList<String> cdpdv           = new ArrayList<String>();
            ArrayList<String> dspdv           = new ArrayList<String>();
            ArrayList<String> flformalancamento = new ArrayList<String>();


            // The expected shape is
            // {"result":[[{"cdestacao":…,"dsestacao":…,"cdpdv":…,"dspdv":…,"flformalancamento":…},
            // …]]}, where the first element of result is itself the array of entries.
            if(json!= null) {
                try {
                    retorno = json.getJSONArray(TAG_RESULTADO);
                    retorno2 = (JSONArray) retorno.get(0);

                    if (retorno2.length() != 0) {

                        for (int i = 0; i < retorno2.length(); i++) {
                            JSONObject c = retorno2.getJSONObject(i);
                            cdestacao.add(c.getString(TAG_CDESTACAO));
                            dsestacao.add(c.getString(TAG_DSESTACAO));
                            cdpdv.add(c.getString(TAG_CDPDV));
                            dspdv.add(c.getString(TAG_DSPDV));
                            flformalancamento.add(c.getString(TAG_FORMALANCAMENTO));
                        }
                    }
                } catch (JSONException e) {
                    // Entries parsed before the exception stay in the lists and are still
                    // published below.
                    e.printStackTrace();
                }
            }

            // Hands the lists to onProgressUpdate on the UI thread. A null response or an empty
            // array publishes five empty lists, which produces an empty list view.
            publishProgress(cdestacao, dsestacao, cdpdv, dspdv, flformalancamento);

            // Always true; onPostExecute does not read it.
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.dismiss();
            setProgressBarIndeterminateVisibility(false);

            try {
                finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(ArrayList<String>... values) {

            // With exactly one entry, the list is skipped: the entry is saved and MenuPrincipal
            // opens. Zero or several entries build the list instead. values holds cdestacao,
            // dsestacao, cdpdv, dspdv and flformalancamento at indexes 0 to 4, so index 3 comes
            // before index 2 to match GravaPreferenciasAmbiente's parameter order.
            if(values[0].size()==1){

                GravaPreferenciasAmbiente(Integer.parseInt(values[0].get(0)), values[1].get(0), values[3].get(0), Integer.parseInt(values[2].get(0)), Integer.parseInt(values[4].get(0)));
                // Stored as true here and as false in onItemClick, recording whether the choice
                // was made automatically.
                GravaPreferencias(true);
                // This screen is not finished, so it stays in the back stack and its timer keeps
                // running.
                MudaTela();

            } else
                createListView(values[0], values[1], values[2], values[3], values[4]);
        }
    }

    // VAI PARA A PRÓXIMA ACTIVITY
    public void MudaTela(){
        Intent intent = new Intent();
        intent.setClass(Ambiente.this, MenuPrincipal.class);
        startActivity(intent);
    }

    /**
     * Shows the message on this activity, unlike funcoes.mostraToast in enviaPedidosPendentes,
     * which targets currentActivity.
     */
    public void mostraToast(String texto, AppMsg.Style estilo){
        AppMsg appMsg = AppMsg.makeText(Ambiente.this, texto, estilo);
        appMsg.show();
    }

    /**
     * commit writes synchronously, so the value is on disk before MudaTela starts the next screen.
     */
    public void GravaPreferencias(Boolean ambienteUnico){

        // Inicia o sharedPreferences
        sharedPreferences = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
        final SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
        prefsPrivateEditor.putBoolean("ambienteUnico", ambienteUnico);
        prefsPrivateEditor.commit();

    }

    /**
     * Stores the chosen entry under the keys cdestacao, dsestacao, dspdv, cdpdv and
     * flformalancamento, and commits synchronously.
     */
    public void GravaPreferenciasAmbiente(int cdestacao, String dsestacao, String dspdv, int cdpdv, int flformalancamento){

        // Inicia o sharedPreferences
        sharedPreferences = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
        final SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
        prefsPrivateEditor.putInt("cdestacao", cdestacao);
        prefsPrivateEditor.putString("dsestacao", dsestacao);
        prefsPrivateEditor.putString("dspdv", dspdv);
        prefsPrivateEditor.putInt("cdpdv", cdpdv);
        prefsPrivateEditor.putInt("flformalancamento", flformalancamento);
        prefsPrivateEditor.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ambiente, menu);
        // Relies on the first item of R.menu.ambiente; its title becomes the stored apelido.
        menuUsuario = menu.getItem(0);
        menuUsuario.setTitle(funcoes.RecuperaPreferenciasString("apelido"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Reloads the list from the server with a new task and a new progress dialog.
        if (id == R.id.atualizaAmbiente) {
            ProcessoAmbiente processoAmbiente = new ProcessoAmbiente(contexto);
            processoAmbiente.execute();
        } else if(id == android.R.id.home){
            // The home/up button goes through the same exit confirmation as Back.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected; a null network gives false.
     */
    public boolean verificaConexao() {
        boolean conectado;
        ConnectivityManager conectivtyManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conectivtyManager.getActiveNetworkInfo() != null
                && conectivtyManager.getActiveNetworkInfo().isAvailable()
                && conectivtyManager.getActiveNetworkInfo().isConnected()) {
            conectado = true;
        } else {
            conectado = false;
        }
        return conectado;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's row ids are positions, so position maps directly to the list entry.
        AmbienteItemLV item = ambienteAdapterLV.getItem(position);
        GravaPreferenciasAmbiente(item.getCdEstacao(), item.getDsEstacao(),item.getDsPDV(),item.getCdPDV(),item.getFlFormaLancamento());
        GravaPreferencias(false);
        MudaTela();
    }

    /**
     * Static, so any screen can call it with its own Activity context. The dialog can't be
     * cancelled by Back and closes only through OK, whose handler does nothing else.
     */
    public static void MostraAlertaEnviado(String title, String mymessage, Context context)
    {
        new AlertDialog.Builder(context)
                .setMessage(mymessage)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton){}})
                .show();
    }
}
