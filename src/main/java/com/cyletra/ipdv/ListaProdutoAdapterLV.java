/*
 * Adapts a list of ListaProdutoItemLV entries to a ListView. getView builds one row per entry
 * showing the item text, the line total (price times quantity) formatted through Funcoes.df with
 * an "R$ " prefix, the quantity and an icon resource. Rows alternate between two gray backgrounds
 * by position parity.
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

public class ListaProdutoAdapterLV extends BaseAdapter {

	/**
	 * Held by reference and never copied, so whatever the caller later adds to or removes from
	 * this list is what getCount and getView see.
	 */
	private ArrayList<ListaProdutoItemLV> itensV;
	private LayoutInflater mInflater;
	private Funcoes funcoes;

	public ListaProdutoAdapterLV(final Context context, final ArrayList<ListaProdutoItemLV> itensV) {
		this.itensV = itensV;
		this.mInflater = LayoutInflater.from(context);
		this.funcoes = new Funcoes(context);
	}

	@Override
	public int getCount() {
		return itensV.size();
	}

	@Override
	public ListaProdutoItemLV getItem(final int position) {
		return itensV.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id is just the position, so an item's id changes when items before it are removed or
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		final ListaProdutoItemLV itemV = itensV.get(position);
		// A fresh row is inflated on every call and the recycled view parameter is ignored, so
		// each row is built from scratch.
		View itemView = mInflater.inflate(R.layout.lista_produto_list, null);
		final TextView txtItem = (TextView) itemView.findViewById(R.id.txtItemLista);
		final TextView precoItem = (TextView) itemView.findViewById(R.id.precoItemLista);
		final TextView qtdItem = (TextView) itemView.findViewById(R.id.quantidadeItemLista);
		txtItem.setText(itemV.getItem());
		// Shows the line total rather than the unit price: a price of 2.5 with quantity 3 formats
		// 7.5 through df.
		precoItem.setText("R$ " + funcoes.df.format(itemV.getPreco() * itemV.getQuantidade()));
		qtdItem.setText("Quantidade: " + itemV.getQuantidade());
		final ImageView img = (ImageView) itemView.findViewById(R.id.imgItemLista);
		img.setImageResource(itemV.getIconeRid());
		// Odd positions get one shade and even positions the other, so adjacent rows always
		// contrast.
		if ((position % 2) == 1) {
			itemView.setBackgroundColor(Color.parseColor("#dcddde"));
		} else {
			itemView.setBackgroundColor(Color.parseColor("#e6e7e8"));
		}
		return itemView;
	}
}
