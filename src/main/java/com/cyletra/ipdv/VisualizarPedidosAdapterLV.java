/*
 * Turns a list of VisualizarPedidosItemLV entries into rows of the visualizar_pedidos_list layout.
 * Each row shows the order's card and table numbers next to its icon, on alternating grey
 * backgrounds. The activity builds the adapter once with the loaded list and reads entries back
 * through getItem when a row is tapped.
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

public class VisualizarPedidosAdapterLV extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<VisualizarPedidosItemLV> itensV;

	/**
	 * Scratch text for the row being built; getView resets both to empty on each call.
	 */
	String txtCartao, txtMesa;

	public VisualizarPedidosAdapterLV(Context context,
			ArrayList<VisualizarPedidosItemLV> itensV) {
		this.itensV = itensV;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return itensV.size();
	}

	@Override
	public VisualizarPedidosItemLV getItem(int position) {
		return itensV.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, not Pedido keys; the key is the entry's item string.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VisualizarPedidosItemLV itemV = itensV.get(position);

		convertView = mInflater.inflate(R.layout.visualizar_pedidos_list, null);

		TextView txtItem = (TextView) convertView
				.findViewById(R.id.txtVisualizarPedidos);
		txtCartao = "";
		txtMesa = "";

		// Zero means no card or table, and that part is left blank: cartao 0 and mesa 12 give "
		// Mesa: 12".
		if (itemV.getCdCartao() != 0) {
			txtCartao = "Cartão: " + itemV.getCdCartao();
		}
		if (itemV.getCdMesa() != 0) {
			txtMesa = "Mesa: " + itemV.getCdMesa();
		}

		txtItem.setText(txtCartao + " " + txtMesa);

		ImageView imgVisualizarPedidos = (ImageView) convertView
				.findViewById(R.id.imgVisualizarPedidos);
		imgVisualizarPedidos.setImageResource(itemV.getIconeRid());

		// Odd positions get the darker grey, so row 0 is #e6e7e8 and row 1 is #dcddde.
		if (position % 2 == 1) {
			convertView.setBackgroundColor(Color.parseColor("#dcddde"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#e6e7e8"));
		}

		return convertView;
	}
}
