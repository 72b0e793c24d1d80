/*
 * Settings screen that edits three values in the PREFS_PRIVATE preferences: the server address
 * endereco, the cardapio address and qtdTentativas. Each field starts with the stored value, or
 * with a template or "5" when nothing is stored. Saving trims the text, replaces spaces with %20
 * in the two addresses, commits and closes the screen. Tapping the background layout hides the
 * soft keyboard.
 */
package com.cyletra.ipdv;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.devspark.appmsg.AppMsg;

public class Configuracoes extends Activity {

    BootstrapEditText edtEndereco;
    BootstrapEditText edtCardapio;
    BootstrapEditText edtQuantidadeTentativas;
    Button btnSalvarConfig;
    /**
     * Same file name that Ambiente reads and writes.
     */
    private final String PREFS_PRIVATE = "PREFS_PRIVATE";
    private SharedPreferences sharedPreferences;
    Funcoes funcoes;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);

        funcoes = new Funcoes(this);

        ActionBar actionBar;

        actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        edtEndereco = (BootstrapEditText) findViewById(R.id.edtEndereco);
        edtCardapio = (BootstrapEditText) findViewById(R.id.edtEnderecoCardapio);
        edtQuantidadeTentativas = (BootstrapEditText) findViewById(R.id.edtQuantidadeTentativas);

        // An empty stored value means nothing was saved yet; the field then shows a template,
        // which is saved unchanged if the user presses save without editing it.
        if(funcoes.RecuperaPreferenciasString("endereco").equals(""))
            edtEndereco.setText("http://ip:porta/datasnap/rest/TSMContasInterfaceWeb_SER/");
        else
            edtEndereco.setText(funcoes.RecuperaPreferenciasString("endereco"));

        if(funcoes.RecuperaPreferenciasString("cardapio").equals(""))
            edtCardapio.setText("http://ip:porta/ipdv/Service.php?metodo=");
        else
            edtCardapio.setText(funcoes.RecuperaPreferenciasString("cardapio"));

        // Same default of 5 that Ambiente uses when the value is missing.
        if(funcoes.RecuperaPreferenciasString("qtdTentativas").equals(""))
            edtQuantidadeTentativas.setText("5");
        else
            edtQuantidadeTentativas.setText(funcoes.RecuperaPreferenciasString("qtdTentativas"));

        btnSalvarConfig = (Button) findViewById(R.id.btnSalvarConfig);

        LinearLayout layoutConfig = (LinearLayout) findViewById(R.id.layoutConfig);
        // Returning false lets the touch event carry on to other handlers after the keyboard is
        // hidden.
        layoutConfig.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        btnSalvarConfig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String endereco  = edtEndereco.getText().toString();
                String cardapio  = edtCardapio.getText().toString();
                // Read as plain text, with no numeric check; Ambiente parses it with
                // Integer.parseInt in its next onCreate.
                String qtdTentativas  = edtQuantidadeTentativas.getText().toString();

                // Inicia o sharedPreferences
                sharedPreferences = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE);
                final SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();

                prefsPrivateEditor.putString("endereco", endereco.trim().replace(" ","%20"));
                prefsPrivateEditor.putString("cardapio", cardapio.trim().replace(" ","%20"));
                prefsPrivateEditor.putString("qtdTentativas", qtdTentativas.trim());
                // Synchronous write, so the values are stored before finish returns to the
                // previous screen.
                prefsPrivateEditor.commit();

                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.configuracoes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // The settings item shows the stored endereco as an info message and consumes the
            // click.
            funcoes.mostraToast(this, funcoes.RecuperaPreferenciasString("endereco"), AppMsg.STYLE_INFO);
            return true;
        } else if(id == android.R.id.home){
            // The up button behaves like Back.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
