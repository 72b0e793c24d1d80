package com.cyletra.ipdv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads an image from a URL in the background and shows it in the view; a failure leaves the view
 * as it is.
 */
public class ProcessoImageLoader extends AsyncTask<Void, Void, Bitmap> {

	private String url;
	private ImageView imageView;

	public ProcessoImageLoader(String url, ImageView imageView) {
		this.url = url;
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			URLConnection conexao = new URL(url).openConnection();
			conexao.setConnectTimeout(10 * 1000);
			InputStream in = conexao.getInputStream();
			Bitmap imagem = BitmapFactory.decodeStream(in);
			in.close();
			return imagem;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap imagem) {
		if (imagem != null) {
			imageView.setImageBitmap(imagem);
		}
	}
}
