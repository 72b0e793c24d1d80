package com.cyletra.ipdv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PdvStandIn;

/**
 * Starts the stand-in of stubs/ on a free loopback port before each test and points the app's
 * settings at it, as Configuracoes stores them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected PdvStandIn standIn;
	protected Context app;
	protected String endereco;

	protected String dados() {
		return "stubs/dados.txt";
	}

	@Before
	public void iniciaStandIn() throws IOException {
		standIn = new PdvStandIn(Paths.get(dados()));
		standIn.iniciar(0);
		app = RuntimeEnvironment.getApplication();
		endereco = "http://127.0.0.1:" + standIn.porta() + "/datasnap/rest/TSMContasInterfaceWeb_SER/";
		preferencias().edit()
				.putString("endereco", endereco)
				.putString("cardapio", "http://127.0.0.1:" + standIn.porta() + "/ipdv/Service.php?metodo=")
				.putString("qtdTentativas", "5")
				.commit();
	}

	@After
	public void paraStandIn() {
		AppMsg.cancelAll();
		// Closes the screens as the app does, which stops Ambiente's timer.
		for (ActivityController<?> c : controladores) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed
			}
		}
		standIn.parar();
	}

	private final List<ActivityController<?>> controladores = new ArrayList<>();

	protected <T extends Activity> T abre(Class<T> tela, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(tela, intent);
		controladores.add(c);
		return c.setup().get();
	}

	protected <T extends Activity> T abre(Class<T> tela) {
		return abre(tela, new Intent(app, tela));
	}

	/** Brings a screen back to the front, as when the one it opened closes. */
	protected void volta(Activity tela) {
		for (ActivityController<?> c : controladores) {
			if (c.get() == tela) {
				c.pause().resume();
			}
		}
	}

	protected android.content.SharedPreferences preferencias() {
		return app.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the background tasks bring the condition about. */
	protected void espera(BooleanSupplier condicao) {
		long fim = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < fim) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicao.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	/** The text of the AppMsg message shown on the activity, or null. */
	protected static String mensagem(Activity activity) {
		TextView t = procuraMensagem(activity.getWindow().getDecorView());
		return t == null ? null : t.getText().toString();
	}

	private static TextView procuraMensagem(View v) {
		if (v instanceof TextView && v.getId() == android.R.id.message && v.isShown()) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = procuraMensagem(((ViewGroup) v).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Waits for the message an activity shows. */
	protected String esperaMensagem(final Activity activity) {
		espera(() -> mensagem(activity) != null);
		return mensagem(activity);
	}

	/** Starts the screen that the activity started last, as the app's own intent gives it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T segue(Activity de, Class<T> tela) {
		espera(() -> shadowOf(de).peekNextStartedActivity() != null);
		Intent i = shadowOf(de).getNextStartedActivity();
		if (!i.getComponent().getClassName().equals(tela.getName())) {
			fail("started " + i.getComponent().getClassName());
		}
		return abre(tela, i);
	}

	/** A GET on the stand-in, as a check of what landed there. */
	protected String pdv(String caminho) throws IOException {
		try (InputStream in = new URL(endereco + caminho).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
