/*
 * ListView adapter over a list of favourite items. Each row shows the name, the price as "R$ "
 * plus the shared two-decimal format, an image loaded by ProcessoImageLoader, and a background
 * colour that alternates by row. An item's id is its position.
 */
package com.cyletra.ipdv;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ItensFavoritosAdapterLV extends BaseAdapter {
	private ArrayList<ItensFavoritosItemLV> itensV;
	private LayoutInflater mInflater;
	private Funcoes funcoes;

	public ItensFavoritosAdapterLV(Context context,

	ArrayList<ItensFavoritosItemLV> results) {
		// Keeps the caller's list itself, so later edits to that list change what is shown.
		itensV = results;
		mInflater = LayoutInflater.from(context);
		funcoes = new Funcoes(context);
	}

	@Override
	public int getCount() {
		return itensV.size();
	}

	@Override
	public ItensFavoritosItemLV getItem(int position) {
		return itensV.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItensFavoritosItemLV itemV = itensV.get(position);
		// A fresh row is inflated on every call, so each image load targets that row's own
		// ImageView.
		View v = mInflater.inflate(R.layout.itens_favoritos_list, null);

		TextView txtItem = (TextView) v.findViewById(R.id.txtItem);
		TextView precoItem = (TextView) v.findViewById(R.id.precoItem);

		txtItem.setText(itemV.getItem());
		precoItem.setText("R$ " + funcoes.df.format(itemV.getPreco()));

		ImageView img = (ImageView) v.findViewById(R.id.imgItem);

		// An empty URL loads a fixed placeholder image. The URL must not be null, because equals
		// is called on it.
		if (itemV.getUrlImagem().equals("")) {
			new ProcessoImageLoader(
					"http://images.example/imagens/imagemnaodisponivel.png",
					img).execute();
		} else {
			new ProcessoImageLoader(itemV.getUrlImagem(), img).execute();
		}

		// Odd and even positions get two different background colours.
		if (position % 2 == 1) {
			v.setBackgroundColor(Color.parseColor("#dcddde"));
		} else {
			v.setBackgroundColor(Color.parseColor("#e6e7e8"));
		}

		return v;
	}
}
