/*
 * Adapts MaisDetalhesItemLV entries to a ListView. getView inflates a fresh row per position
 * showing the item text, the item's getPreco value formatted through Funcoes.df with an "R$ "
 * prefix and its quantity, on alternating gray backgrounds by position parity. Unlike the product
 * list adapter it shows no icon.
 */
package com.cyletra.ipdv;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MaisDetalhesAdapterLV extends BaseAdapter {

	/**
	 * Held by reference, so later changes the caller makes to this list show up here.
	 */
	private ArrayList<MaisDetalhesItemLV> itensV;
	private LayoutInflater mInflater;
	private Funcoes funcoes;

	public MaisDetalhesAdapterLV(final Context context, final ArrayList<MaisDetalhesItemLV> itensV) {
		this.itensV = itensV;
		this.mInflater = LayoutInflater.from(context);
		this.funcoes = new Funcoes(context);
	}

	@Override
	public int getCount() {
		return itensV.size();
	}

	@Override
	public MaisDetalhesItemLV getItem(final int position) {
		return itensV.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id is the position, so it shifts when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		final MaisDetalhesItemLV itemV = itensV.get(position);
		View itemView = mInflater.inflate(R.layout.mais_detalhes_list, null);
		final TextView txtItem = (TextView) itemView.findViewById(R.id.txtItemMaisDetalhes);
		final TextView precoItem = (TextView) itemView.findViewById(R.id.precoItemMaisDetalhes);
		final TextView qtdItem = (TextView) itemView.findViewById(R.id.quantidadeItemMaisDetalhes);
		txtItem.setText(itemV.getItem());
		// getPreco is shown as is, without multiplying by quantity; MaisDetalhes fills it from the
		// server's vltotliquido value, or 0.0 when that is empty.
		precoItem.setText("R$ " + funcoes.df.format(itemV.getPreco()));
		qtdItem.setText("Quantidade: " + itemV.getQuantidade());
		// Odd and even positions get different gray shades, so adjacent rows alternate.
		if ((position % 2) == 1) {
			itemView.setBackgroundColor(Color.parseColor("#dcddde"));
		} else {
			itemView.setBackgroundColor(Color.parseColor("#e6e7e8"));
		}
		return itemView;
	}
}
