/*
 * Data holder for one favourites row: name, icon resource id, price, item id, image URL and
 * external product code. ItensFavoritosAdapterLV reads the name, price and image URL.
 */
package com.cyletra.ipdv;

public class ItensFavoritosItemLV {
	private String item;
	private int iconeRid;
	private double preco;
	private int itemId;
	private String urlImagem;
	private int proCodExterno;

	public ItensFavoritosItemLV(String item, int iconeRid, double preco,
			int itemId, String imagem, int proCodExterno) {
		super();
		this.item = item;
		this.iconeRid = iconeRid;
		this.preco = preco;
		this.itemId = itemId;
		// The constructor's imagem argument becomes urlImagem.
		this.urlImagem = imagem;
		this.proCodExterno = proCodExterno;
	}

	/**
	 * Leaves both strings null. Set urlImagem before the item reaches the adapter, which calls
	 * equals on it.
	 */
	public ItensFavoritosItemLV() {
		super();
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public int getIconeRid() {
		return iconeRid;
	}

	public void setIconeRid(int iconeRid) {
		this.iconeRid = iconeRid;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public double getPreco() {
		return preco;
	}

	public void setPreco(double preco) {
		this.preco = preco;
	}

	public String getUrlImagem() {
		return urlImagem;
	}

	public void setUrlImagem(String imagem) {
		this.urlImagem = imagem;
	}

	public int getProCodExterno() {
		return proCodExterno;
	}

	public void setProCodExterno(int proCodExterno) {
		this.proCodExterno = proCodExterno;
	}

}
