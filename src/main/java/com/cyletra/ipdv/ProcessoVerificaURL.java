/*
 * Checks in the background whether the first URL answers HTTP 200. Any other status or an I/O
 * failure yields false, and the connection is disconnected whenever it was opened.
 */
package com.cyletra.ipdv;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProcessoVerificaURL extends AsyncTask<String, Void, Boolean> {

	@Override	
	protected Boolean doInBackground(String... urlS) {
		Boolean retorno = false;
		HttpURLConnection urlConn = null;

		try {
			URL url = new URL(urlS[0]);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.connect();
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				retorno = true;
			}
		} catch (IOException e) {
			System.err.println("Error creating HTTP connection");
			e.printStackTrace();
			
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		
		return retorno;
	};
}
