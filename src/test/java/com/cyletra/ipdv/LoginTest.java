package com.cyletra.ipdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 2: Login, and the way from Login to the settings. */
public class LoginTest extends StandInTest {

	private Login entra(String usuario, String senha) {
		Login login = abre(Login.class);
		((EditText) login.findViewById(R.id.edtUsuario)).setText(usuario);
		((EditText) login.findViewById(R.id.edtSenha)).setText(senha);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	@Test
	public void loginStoresTheUserAndOpensAmbiente() {
		Login login = entra("maria", "1234");
		segue(login, Ambiente.class);
		assertEquals("Maria da Silva", preferencias().getString("nome", ""));
		assertEquals("Maria", preferencias().getString("apelido", ""));
		assertEquals("1", preferencias().getString("id", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void aPasswordWithASlashStillSignsIn() {
		segue(entra("ana", "12/34"), Ambiente.class);
		assertEquals("Ana Lima", preferencias().getString("nome", ""));
	}

	@Test
	public void loginMessages() {
		assertEquals("Insira um Usuário!", esperaMensagem(entra("", "1234")));
		assertEquals("Insira uma Senha!", esperaMensagem(entra("maria", "")));
		assertEquals("Usuário ou Senha inválidos!", esperaMensagem(entra("maria", "errada")));
		preferencias().edit().putString("cardapio", "http://127.0.0.1:" + standIn.porta() + "/nada").commit();
		assertEquals("Por favor, verifique a comunicação com o host do Cardápio.", esperaMensagem(entra("maria", "1234")));
		standIn.parar();
		assertEquals("Por favor, verifique a comunicação com o PDV.", esperaMensagem(entra("maria", "1234")));
	}

	@Test
	public void startDeletesUnfinishedOrdersOnly() {
		SQLiteDatabase banco = new Banco(app).getWritableDatabase();
		for (int status = 1; status <= 2; status++) {
			ContentValues pedido = new ContentValues();
			pedido.put("Ped_Status", status);
			long id = banco.insert("Pedido", null, pedido);
			ContentValues item = new ContentValues();
			item.put("Ped_Id", id);
			banco.insert("Pedido_Item", null, item);
		}
		abre(Login.class);
		assertEquals(1, banco.rawQuery("SELECT 1 FROM Pedido WHERE Ped_Status = 2", null).getCount());
		assertEquals(1, banco.rawQuery("SELECT 1 FROM Pedido", null).getCount());
		assertEquals(1, banco.rawQuery("SELECT 1 FROM Pedido_Item", null).getCount());
	}

	@Test
	public void backClosesEveryOpenScreen() {
		Login login = entra("maria", "1234");
		Ambiente ambiente = segue(login, Ambiente.class);
		Login outro = abre(Login.class);
		outro.onBackPressed();
		espera(() -> ambiente.isFinishing() && outro.isFinishing());
	}

	@Test
	public void settingsOpenAtOnceWithNoAddressSaved() {
		preferencias().edit().remove("endereco").commit();
		Login login = abre(Login.class);
		shadowOf(login).clickMenuItem(R.id.action_settings);
		segue(login, Configuracoes.class);
	}

	@Test
	public void settingsAskTheTechnicalPassword() {
		Login login = abre(Login.class);
		shadowOf(login).clickMenuItem(R.id.action_settings);
		senhaTecnica("1111");
		assertEquals("Senha técnica inválida!", esperaMensagem(login));
		shadowOf(login).clickMenuItem(R.id.action_settings);
		senhaTecnica("9999");
		segue(login, Configuracoes.class);
	}

	private void senhaTecnica(String senha) {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialogo.findViewById(R.id.edtSenhaTecnica)).setText(senha);
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
