/*
 * Shared helpers: typed reads from the private preferences file "PREFS_PRIVATE", a two-decimal
 * number formatter, AppMsg display, and a network reachability check. Each read fetches the
 * SharedPreferences again and then clears the field, so nothing is kept between calls.
 */
package com.cyletra.ipdv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.devspark.appmsg.AppMsg;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class Funcoes {
	private SharedPreferences sharedPreferences;
	private final String PREFS_PRIVATE = "PREFS_PRIVATE";
	/**
	 * Pattern "0.00" always gives two decimals and at least one integer digit, e.g. 0.5 becomes
	 * "0.50".
	 */
	public DecimalFormat df;
	Activity act;
	Context ctx;

	public Funcoes(Context ctx) {
		this.ctx = ctx;
		df = new DecimalFormat("0.00");
	}

	/**
	 * Keeps the activity but reads preferences through the application context.
	 */
	public Funcoes(Activity act) {
		this.act = act;
		df = new DecimalFormat("0.00");
		this.ctx = act.getApplicationContext();
	}

	public String RecuperaPreferenciasString(String valor) {
		sharedPreferences = ctx.getSharedPreferences(PREFS_PRIVATE,
				Context.MODE_PRIVATE);
		String retorno;

		// A missing key returns ""; the Int and Bool readers below default to 0 and false.
		retorno = sharedPreferences.getString(valor, "");

		sharedPreferences = null;
		return retorno;
	}

	public int RecuperaPreferenciasInt(String valor) {
		sharedPreferences = ctx.getSharedPreferences(PREFS_PRIVATE,
				Context.MODE_PRIVATE);
		int retorno;

		retorno = sharedPreferences.getInt(valor, 0);

		sharedPreferences = null;
		return retorno;
	}

	public Boolean RecuperaPreferenciasBool(String valor) {
		sharedPreferences = ctx.getSharedPreferences(PREFS_PRIVATE,
				Context.MODE_PRIVATE);
		Boolean retorno;

		retorno = sharedPreferences.getBoolean(valor, false);

		sharedPreferences = null;
		return retorno;
	}

	public void mostraToast(Activity act, String texto, AppMsg.Style estilo) {
		AppMsg appMsg = AppMsg.makeText(act, texto, estilo);

		appMsg.show();
	}

	/**
	 * Returns true only with an active connected network and an HTTP 200 answer. Any other status,
	 * a bad URL or an I/O error gives false. The connect timeout is ten seconds.
	 */
	public static boolean isURLReachable(Context context, String urlCon) {
		boolean res = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			HttpURLConnection urlc = null;
			try {
				URL url = new URL(urlCon);
				urlc = (HttpURLConnection) url
						.openConnection();
				urlc.setConnectTimeout(10 * 1000);
				urlc.connect();
				if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					res = true;
				}
			} catch (MalformedURLException e1) {
				res = false;
			} catch (IOException e) {
				res = false;
			} finally {
				// Releases the connection on every path, including failures.
				if (urlc != null) {
					urlc.disconnect();
				}
			}

		} else {
			res = false;
		}
		return res;
	}

}
