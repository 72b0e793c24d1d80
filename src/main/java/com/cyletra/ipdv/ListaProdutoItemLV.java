package com.cyletra.ipdv;

/**
 * One product row of ListaProdutoAdapterLV: description, image resource, unit price, quantity and
 * the id of its row in the local database.
 */
public class ListaProdutoItemLV {
	private String item;
	private int iconeRid;
	private double preco;
	private int quantidade;
	private int id;

	public ListaProdutoItemLV(String item, int iconeRid, double preco, int quantidade, int id) {
		this.item = item;
		this.iconeRid = iconeRid;
		this.preco = preco;
		this.quantidade = quantidade;
		this.id = id;
	}

	public String getItem() {
		return item;
	}

	public int getIconeRid() {
		return iconeRid;
	}

	public double getPreco() {
		return preco;
	}

	public int getQuantidade() {
		return quantidade;
	}

	public int getId() {
		return id;
	}
}
