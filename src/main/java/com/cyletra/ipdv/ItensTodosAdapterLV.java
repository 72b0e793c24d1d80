/*
 * ListView adapter for the full item list, built like the favourites adapter. The difference is
 * that a price of -1 marks a row with no price. Such a row keeps the layout's own price text and
 * falls back to the local icone_bandeija drawable instead of the placeholder URL.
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

public class ItensTodosAdapterLV extends BaseAdapter {
	private ArrayList<ItensTodosItemLV> itensV;
	private LayoutInflater mInflater;
	private Funcoes funcoes;

	public ItensTodosAdapterLV(Context context,

	ArrayList<ItensTodosItemLV> results) {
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
	public ItensTodosItemLV getItem(int position) {
		return itensV.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItensTodosItemLV itemV = itensV.get(position);
		View v = mInflater.inflate(R.layout.itens_todos_list, null);

		TextView txtItem = (TextView) v.findViewById(R.id.txtItemTodos);
		TextView precoItem = (TextView) v.findViewById(R.id.precoItemTodos);

		txtItem.setText(itemV.getItem());

		ImageView img = (ImageView) v.findViewById(R.id.imgItemTodos);

		// -1 means no price. For example, 3.5 shows "R$ 3.50" in a dot-decimal locale, while -1
		// with an empty URL shows the local drawable and leaves the price label untouched.
		if (itemV.getPreco() != -1) {
			precoItem.setText("R$ " + funcoes.df.format(itemV.getPreco()));

			if (itemV.getUrlImagem().equals("")) {
				new ProcessoImageLoader(
						"http://images.example/imagens/imagemnaodisponivel.png",
						img).execute();
			} else {
				new ProcessoImageLoader(itemV.getUrlImagem(), img).execute();
			}
		} else {
			if (itemV.getUrlImagem().equals("")) {
				// A local resource is set directly, so no background load starts.
				img.setImageResource(R.drawable.icone_bandeija);
			} else {
				new ProcessoImageLoader(itemV.getUrlImagem(), img).execute();
			}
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
