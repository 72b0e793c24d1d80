package com.cyletra.ipdv;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with an HTTP GET and parses the reply as a JSON object. Blocks the calling thread.
 */
public class JSONParser {

	/**
	 * The reply as a JSONObject, or null on any failure: a bad URL, no connection, an HTTP error
	 * or a reply that is not a JSON object.
	 */
	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
			conexao.setConnectTimeout(10 * 1000);
			conexao.setReadTimeout(30 * 1000);
			InputStream in = conexao.getInputStream();
			ByteArrayOutputStream resposta = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int lidos;
			while ((lidos = in.read(buffer)) != -1) {
				resposta.write(buffer, 0, lidos);
			}
			in.close();
			return new JSONObject(resposta.toString("UTF-8"));
		} catch (IOException | JSONException | RuntimeException e) {
			Log.e("JSONParser", "Falha em " + url + ": " + e);
			return null;
		}
	}
}
