/*
 * Launches the app for manual use under Robolectric. It stores both service addresses in
 * preferences and starts the manifest's launcher activity through setup, which brings it to
 * resumed. It then prints the visible text of its views in tree order.
 */
package com.cyletra.ipdv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test (surefire leaves it out unless named): opens the manifest's launcher
 * activity in Robolectric with the addresses pointed at the stand-in on 127.0.0.1 and the port
 * -Dporta gives, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

	@Test
	public void inicia() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Without -Dporta the port is 8080. Both addresses are committed before launch, so the
		// first screen already reads them.
		String servidor = "http://127.0.0.1:" + System.getProperty("porta", "8080");
		app.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).edit()
				.putString("endereco", servidor + "/datasnap/rest/TSMContasInterfaceWeb_SER/")
				.putString("cardapio", servidor + "/ipdv/Service.php?metodo=")
				.commit();
		Intent inicio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent, so a different launcher in the manifest needs no
		// change here.
		Class<? extends Activity> tela = Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(tela, inicio).setup().get();
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
		mostra(activity.findViewById(android.R.id.content));
	}

	private static void mostra(View v) {
		// A hidden or gone view is skipped along with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is tested before TextView because it is a TextView subclass. In the reverse
		// order, its hint would never print.
		if (v instanceof EditText) {
			System.out.println("[" + ((EditText) v).getText() + "] (" + ((EditText) v).getHint() + ")");
		} else if (v instanceof TextView) {
			System.out.println(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				mostra(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
