package com.cyletra.ipdv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Main menu once a station is chosen: opens an account (Conta), looks one up (DetalhesConta) or
 * lists the pending orders (VisualizarPedidos).
 */
public class MenuPrincipal extends Activity {

	private Funcoes funcoes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_principal);
		funcoes = new Funcoes(this);
		ligaBotao(R.id.btnConta, Conta.class);
		ligaBotao(R.id.btnDetalhesConta, DetalhesConta.class);
		ligaBotao(R.id.btnVisualizarPedidos, VisualizarPedidos.class);
	}

	private void ligaBotao(int idBotao, final Class<?> tela) {
		findViewById(idBotao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MenuPrincipal.this, tela);
				startActivity(i);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Ambiente.currentActivity = this;
	}

	/**
	 * With a single station Ambiente showed no list, so Back returns to Login and closes Ambiente
	 * too; otherwise it returns to the station list.
	 */
	@Override
	public void onBackPressed() {
		if (funcoes.RecuperaPreferenciasBool("ambienteUnico")) {
			Intent i = new Intent();
			i.setClass(this, Login.class);
			startActivity(i);
			Ambiente.activity.finish();
		}
		finish();
	}
}
