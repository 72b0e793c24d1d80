/*
 * Holds one order row for the list: the Pedido _id as a string, the drawable shown beside it, and
 * the integer codes the resend task needs. Values are set by the constructor or the setters and
 * read by the getters, with no validation.
 */
package com.cyletra.ipdv;

public class VisualizarPedidosItemLV {
	private String item;
	private int iconeRid, cdUsuario;
	private int cdConta;
	private int cdEstacao;
	private int cdAmbiente;
	private int cdMesa;
	private int cdCartao;

	/**
	 * The argument order puts cdUsuario before cdAmbiente, so callers reading a cursor must pass
	 * those columns swapped; a cdMesa or cdCartao of 0 is hidden by the adapter.
	 */
	public VisualizarPedidosItemLV(String item, int iconeRid, int cdConta,
			int cdEstacao, int cdUsuario, int cdAmbiente, int cdMesa, int cdCartao) {
		super();
		this.item = item;
		this.iconeRid = iconeRid;
		this.cdConta = cdConta;
		this.cdEstacao = cdEstacao;
		this.cdAmbiente = cdAmbiente;
		this.cdUsuario = cdUsuario;
		this.cdMesa = cdMesa;
		this.cdCartao = cdCartao;
	}

	/**
	 * Leaves item null and every code at 0.
	 */
	public VisualizarPedidosItemLV() {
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

	public int getCdUsuario() {
		return cdUsuario;
	}

	public void setCdUsuario(int cdUsuario) {
		this.cdUsuario = cdUsuario;
	}

	public int getCdConta() {
		return cdConta;
	}

	public void setCdConta(int cdConta) {
		this.cdConta = cdConta;
	}

	public int getCdAmbiente() {
		return cdAmbiente;
	}

	public void setCdAmbiente(int cdAmbiente) {
		this.cdAmbiente = cdAmbiente;
	}

	public int getCdEstacao() {
		return cdEstacao;
	}

	public void setCdEstacao(int cdEstacao) {
		this.cdEstacao = cdEstacao;
	}

	public int getCdMesa() {
		return cdMesa;
	}

	public void setCdMesa(int cdMesa) {
		this.cdMesa = cdMesa;
	}

	public int getCdCartao() {
		return cdCartao;
	}

	public void setCdCartao(int cdCartao) {
		this.cdCartao = cdCartao;
	}

}
