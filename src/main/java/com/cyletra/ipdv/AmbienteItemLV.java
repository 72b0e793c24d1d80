/*
 * Plain holder for one row of the Ambiente list: two description strings that the adapter shows as
 * "dsPDV - dsEstacao", and three int codes that Ambiente saves to preferences when the row is
 * picked.
 */
package com.cyletra.ipdv;

public class AmbienteItemLV {

    private String  dsEstacao;
    private String  dsPDV;
    private int     cdEstacao;
    private int     cdPDV;
    /**
     * Parsed with Integer.parseInt from the flformalancamento JSON string and saved under that
     * same key.
     */
    private int   flFormaLancamento;

    public AmbienteItemLV() {

    }

    /**
     * Descriptions come first, then the three codes.
     */
    public AmbienteItemLV(String dsEstacao, String dsPDV, int cdEstacao, int cdPDV, int flFormaLancamento) {
        this.dsEstacao = dsEstacao;
        this.dsPDV = dsPDV;
        this.cdEstacao = cdEstacao;
        this.cdPDV = cdPDV;
        this.flFormaLancamento = flFormaLancamento;
    }

    public int getCdEstacao() {
        return cdEstacao;
    }

    public void setCdEstacao(int cdEstacao) {
        this.cdEstacao = cdEstacao;
    }

    public int getCdPDV() {
        return cdPDV;
    }

    public void setCdPDV(int cdPDV) {
        this.cdPDV = cdPDV;
    }

    public int getFlFormaLancamento() {
        return flFormaLancamento;
    }

    public void setFlFormaLancamento(int flFormaLancamento) {
        this.flFormaLancamento = flFormaLancamento;
    }

    public String getDsPDV() {
        return dsPDV;
    }

    public void setDsPDV(String dsPDV) {
        this.dsPDV = dsPDV;
    }

    public String getDsEstacao() {
        return dsEstacao;
    }

    public void setDsEstacao(String dsEstacao) {
        this.dsEstacao = dsEstacao;
    }
}
