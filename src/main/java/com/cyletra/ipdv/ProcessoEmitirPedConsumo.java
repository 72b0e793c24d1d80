/*
 * Asks the server at the endereco preference to emit a consumption order for a mobile entry code
 * and a user code, first sending a log request that carries the same URL. It then reports failure
 * to the user when the reply has no result array.
 */
package com.cyletra.ipdv;

import android.os.AsyncTask;
import android.util.Log;

import com.devspark.appmsg.AppMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessoEmitirPedConsumo extends AsyncTask<String, String, Boolean> {
	
	/**
	 * Built when the task is constructed, from Ambiente.currentActivity, so an activity must have
	 * resumed before the task is created.
	 */
	private Funcoes funcoes = new Funcoes(Ambiente.currentActivity);
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		// Callers pass the entry code first and the user code second.
		String cdLancMovel = params[0];
		String cdUsuario = params[1];
		
		String url = funcoes.RecuperaPreferenciasString("endereco") + "EmitirPedConsumo/"+cdLancMovel+"/"+cdUsuario;
		
		Log.e("URL PedConsumo", url);
		
		String TAG_RESULTADO = "result";
                
		String urlLog = funcoes.RecuperaPreferenciasString("cardapio") + "insereLog&descricao="+url+"&detalhe=Envio:ProcessoEmitirPedConsumo";
		JSONParser jParserLog = new JSONParser();
		// The log reply is not read.
		jParserLog.getJSONFromUrl(urlLog);
                
		// carrega o JSON de um URL
		JSONParserPedConsumo jParser = new JSONParserPedConsumo();
		JSONObject json = jParser.getJSONFromUrl(url);
		
		// se houve resposta, verifica se contém o array de resultado
		if (json != null) {
		 
		  try 
		  {
			  // Only checks that "result" exists; a reply without it, or none, gives false.
			  json.getJSONArray(TAG_RESULTADO);
			  return true;
		  }
		  catch (JSONException e) 
		  {
			  e.printStackTrace();
		  }
		  
        }     
        
        return false;
		
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) {
			// The alert goes to the activity current at completion, which may differ from the one
			// used to build funcoes.
			funcoes.mostraToast(Ambiente.currentActivity, "Falha ao emitir o pedido de consumo.", AppMsg.STYLE_ALERT);
		}
	    	try {
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
	}
	

}
