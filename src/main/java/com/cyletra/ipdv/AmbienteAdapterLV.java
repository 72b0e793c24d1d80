package com.cyletra.ipdv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Holds the list passed in, not a copy. Changes to that list need notifyDataSetChanged to show.
 */
public class AmbienteAdapterLV extends BaseAdapter{

    private ArrayList<AmbienteItemLV> itensV;
    private LayoutInflater mInflater;

    public AmbienteAdapterLV(Context context, ArrayList<AmbienteItemLV> itensV) {
        //Itens que preencheram o listview
        this.itensV = itensV;

        //Criado para ser usado para carregar o XML
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return itensV.size();
    }

    public AmbienteItemLV getItem(int position) {
        return itensV.get(position);
    }

    /**
     * The id is simply the position.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        //Pega o item da lista de acordo com a posição
        AmbienteItemLV itemV = itensV.get(position);

        //infla o layout para podermos pegar os objetos dele
        convertView = mInflater.inflate(R.layout.ambiente_list, null);


        //através do layout pegamos cada id relacionado ao item e colocamos as informações
        TextView txtItem = (TextView) convertView.findViewById(R.id.txtItemAmbiente);
        // Each row shows "PDV - station". A new row view is inflated on every call instead of
        // reusing convertView.
        txtItem.setText(itemV.getDsPDV() + " - " + itemV.getDsEstacao());

        return convertView;
    }
}
