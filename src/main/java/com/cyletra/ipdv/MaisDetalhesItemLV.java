package com.cyletra.ipdv;

/**
 * One entry of an account as MaisDetalhes lists it: product, quantity and amount.
 */
public class MaisDetalhesItemLV {
	private int cdProduto;
	private String item;
	private int iconeRid;
	private String quantidade;
	private Double preco;

	public MaisDetalhesItemLV(int cdProduto, String item, int iconeRid, String quantidade, Double preco) {
		this.cdProduto = cdProduto;
		this.item = item;
		this.iconeRid = iconeRid;
		this.quantidade = quantidade;
		this.preco = preco;
	}

	public String getItem() {
		return item;
	}

	public String getQuantidade() {
		return quantidade;
	}

	public Double getPreco() {
		return preco;
	}
}
