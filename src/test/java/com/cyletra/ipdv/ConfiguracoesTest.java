/*
 * Robolectric tests for Configuracoes: saving edited fields to preferences, and the menu item that
 * shows the stored address.
 */
package com.cyletra.ipdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;

/** Job 3: Configuracoes edits and saves the addresses and the attempt count. */
public class ConfiguracoesTest extends StandInTest {

	@Test
	public void savesTheSettings() {
		Configuracoes tela = abre(Configuracoes.class);
		EditText endereco = tela.findViewById(R.id.edtEndereco);
		assertEquals(this.endereco, endereco.getText().toString());
		// The saved address is expected trimmed at both ends, with the inner space encoded as %20.
		// The count "3 " is likewise expected trimmed to "3".
		endereco.setText(" http://127.0.0.1:1/meu pdv/ ");
		((EditText) tela.findViewById(R.id.edtEnderecoCardapio)).setText("http://127.0.0.1:1/c?metodo=");
		((EditText) tela.findViewById(R.id.edtQuantidadeTentativas)).setText("3 ");
		tela.findViewById(R.id.btnSalvarConfig).performClick();
		assertEquals("http://127.0.0.1:1/meu%20pdv/", preferencias().getString("endereco", ""));
		assertEquals("http://127.0.0.1:1/c?metodo=", preferencias().getString("cardapio", ""));
		assertEquals("3", preferencias().getString("qtdTentativas", ""));
		assertTrue(tela.isFinishing());
	}

	@Test
	public void menuShowsTheSavedAddress() {
		Configuracoes tela = abre(Configuracoes.class);
		shadowOf(tela).clickMenuItem(R.id.action_settings);
		// The message must equal the address the base class stored, since nothing was typed or
		// saved here.
		assertEquals(endereco, esperaMensagem(tela));
	}
}
