/*
 * Takes one order for the open account. onCreate inserts a status-1 Pedido row, and its row id,
 * codPedido, ties everything else together: Observacoes writes items to Pedido_Item under that id,
 * each onResume rereads them into the order list, and Send passes the id to ProcessoInserePedido
 * along with the station and account preferences. ProcessoProdutos fetches the menu once in the
 * background. It then swaps in the product lists that the two menu list views and their tap
 * handlers share.
 */
package com.cyletra.ipdv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.devspark.appmsg.AppMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order of the open account: a Pedido row with Ped_Status 1, the menu's products (all and
 * favourites) to add through Observacoes, the order's items to edit, and Send, which hands the
 * order to ProcessoInserePedido.
 */
public class Pedido extends Activity {

	public Context contexto = this;
	private Funcoes funcoes;
	private Banco banco;
	private SQLiteDatabase acessoBanco;
	/**
	 * Row id returned by the insert in onCreate, or -1 if that insert failed. It keys this order's
	 * Pedido_Item rows and is the first argument sent to ProcessoInserePedido.
	 */
	private long codPedido;
	private ListView listViewTodos;
	private ListView listViewFavoritos;
	private ListView listViewPedido;
	/**
	 * Menu rows behind listViewTodos and listViewFavoritos. The tap handlers index these lists by
	 * position, so ProcessoProdutos replaces each list at the same moment as its adapter.
	 */
	private ArrayList<ItensTodosItemLV> itensTodos = new ArrayList<ItensTodosItemLV>();
	private ArrayList<ItensFavoritosItemLV> itensFavoritos = new ArrayList<ItensFavoritosItemLV>();
	/**
	 * Rebuilt in each onResume from Pedido_Item. Each entry's id is the Pedido_Item _id that the
	 * order list's tap handler looks up.
	 */
	private ArrayList<ListaProdutoItemLV> itensPedido = new ArrayList<ListaProdutoItemLV>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pedido);

		funcoes = new Funcoes(this);
		banco = new Banco(this);
		acessoBanco = banco.getWritableDatabase();

		// Status 1 marks an order still being taken; Login deletes those at start.
		ContentValues valores = new ContentValues();
		valores.put("Ped_Status", 1);
		valores.put("Ped_Estacao", funcoes.RecuperaPreferenciasInt("cdestacao"));
		valores.put("Ped_Ambiente", funcoes.RecuperaPreferenciasInt("cdpdv"));
		valores.put("Ped_Usuario", funcoes.RecuperaPreferenciasString("id"));
		valores.put("Ped_Conta", funcoes.RecuperaPreferenciasString("codigoConta"));
		valores.put("Ped_Mesa", funcoes.RecuperaPreferenciasString("codigoMesa"));
		valores.put("Ped_Cartao", funcoes.RecuperaPreferenciasString("codigoCartao"));
		valores.put("Ped_Qtd_Tentativa", 0);
		// Local time stored as text, year first, with a 24-hour clock and no zone, so values of
		// this format sort correctly as text.
		valores.put("Ped_Dat_Cadastro", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		codPedido = acessoBanco.insert("Pedido", null, valores);

		listViewTodos = (ListView) findViewById(R.id.listaTodos);
		listViewFavoritos = (ListView) findViewById(R.id.listaFavoritos);
		listViewPedido = (ListView) findViewById(R.id.listaPedido);

		listViewTodos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ItensTodosItemLV item = itensTodos.get(position);
				startActivity(intentObservacoes(item.getItem(), item.getItemId(), item.getProCodExterno(), item.getPreco()));
			}
		});

		listViewFavoritos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ItensFavoritosItemLV item = itensFavoritos.get(position);
				startActivity(intentObservacoes(item.getItem(), item.getItemId(), item.getProCodExterno(), item.getPreco()));
			}
		});

		// A tap on an item of the order reopens it in Observacoes for editing.
		listViewPedido.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rereads the tapped item by its Pedido_Item _id, so Observacoes opens with the
				// stored quantity, note and location rather than what the row shows. If the row no
				// longer exists nothing opens, and the cursor is closed either way.
				Cursor c = acessoBanco.query("Pedido_Item", new String[] { "PIt_Descricao",
						"PIt_Cod_Produto_Ext", "PIt_Cod_Produto", "PIt_Preco", "PIt_Qtd", "PIt_Obs",
						"PIt_Localizacao" }, "_id = ?",
						new String[] { String.valueOf(itensPedido.get(position).getId()) }, null, null, null);
				if (c.moveToFirst()) {
					Intent i = intentObservacoes(c.getString(0), c.getInt(1), c.getInt(2), c.getDouble(3));
					i.putExtra("metodo", "editar");
					i.putExtra("qtd", c.getInt(4));
					i.putExtra("obs", c.getString(5));
					i.putExtra("localizacao", c.getString(6));
					i.putExtra("id", itensPedido.get(position).getId());
					startActivity(i);
				}
				c.close();
			}
		});

		Button btnEnviarPedido = (Button) findViewById(R.id.btnEnviarPedido);
		btnEnviarPedido.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends whatever Pedido_Item rows exist under codPedido at the moment of the tap.
				// The station, user and account values are read from preferences again here, not
				// from the Pedido row.
				new ProcessoInserePedido(contexto, Pedido.this).execute(
						String.valueOf(codPedido),
						String.valueOf(funcoes.RecuperaPreferenciasInt("cdpdv")),
						String.valueOf(funcoes.RecuperaPreferenciasInt("cdestacao")),
						funcoes.RecuperaPreferenciasString("id"),
						funcoes.RecuperaPreferenciasString("codigoConta"),
						funcoes.RecuperaPreferenciasString("codigoMesa"),
						funcoes.RecuperaPreferenciasString("codigoCartao"),
						"0");
			}
		});

		// Started after every listener is set. Until it finishes, the menu lists have no adapter
		// and no rows, so no tap can index past itensTodos or itensFavoritos.
		new ProcessoProdutos(contexto).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		Ambiente.currentActivity = this;

		// onResume runs right after onCreate and again on each return from Observacoes, so added
		// or edited items appear without any other refresh.
		itensPedido = new ArrayList<ListaProdutoItemLV>();
		Cursor c = acessoBanco.query("Pedido_Item", new String[] { "_id", "PIt_Descricao",
				"PIt_Imagem", "PIt_Preco", "PIt_Qtd" }, "Ped_Id = ?",
				new String[] { String.valueOf(codPedido) }, null, null, null);
		while (c.moveToNext()) {
			itensPedido.add(new ListaProdutoItemLV(c.getString(1), c.getInt(2), c.getDouble(3), c.getInt(4), c.getInt(0)));
		}
		c.close();
		listViewPedido.setAdapter(new ListaProdutoAdapterLV(this, itensPedido));
	}

	/**
	 * The extras Observacoes reads to add a product to this order.
	 */
	private Intent intentObservacoes(String nome, int itemId, int codExterno, double preco) {
		Intent i = new Intent();
		i.setClass(this, Observacoes.class);
		i.putExtra("nome", nome);
		i.putExtra("itemId", itemId);
		i.putExtra("itemIdExt", codExterno);
		i.putExtra("codExterno", codExterno);
		i.putExtra("preco", preco);
		i.putExtra("idimagem", R.drawable.icone_bandeija);
		i.putExtra("codPedido", (int) codPedido);
		i.putExtra("metodo", "inserir");
		return i;
	}

	/**
	 * Loads the menu's products for the station's PDV from the menu service.
	 */
	public class ProcessoProdutos extends AsyncTask<String, String, Boolean> {

		private Context context;
		private ProgressDialog progress;
		private ArrayList<ItensTodosItemLV> todos = new ArrayList<ItensTodosItemLV>();
		private ArrayList<ItensFavoritosItemLV> favoritos = new ArrayList<ItensFavoritosItemLV>();

		public ProcessoProdutos(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(context);
			progress.setMessage("Carregando Produtos.");
			progress.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Example: with cardapio ending in metodo= and cdpdv 2, the query ends in
			// metodo=buscaProduto&procodpdv=2. The stored prefix must therefore end where a method
			// name can follow.
			String url = funcoes.RecuperaPreferenciasString("cardapio") + "buscaProduto&procodpdv="
					+ funcoes.RecuperaPreferenciasInt("cdpdv");
			JSONObject json = new JSONParser().getJSONFromUrl(url);
			// A null reply covers every fetch or parse failure inside JSONParser. It ends here
			// with empty lists, which onPostExecute still installs, so both menus show nothing.
			if (json == null) {
				return false;
			}
			try {
				JSONArray retorno = json.getJSONArray("buscaProduto");
				for (int i = 0; i < retorno.length(); i++) {
					JSONObject c = retorno.getJSONObject(i);
					String descricao = c.getString("prodescricao");
					double preco = c.getDouble("propreco");
					int codigo = c.getInt("procodigo");
					String imagem = c.getString("proimagem");
					int codExterno = c.getInt("procodexterno");
					todos.add(new ItensTodosItemLV(descricao, R.drawable.icone_bandeija, preco, codigo, imagem, codExterno));
					if (c.getString("profavorito").equals("1")) {
						favoritos.add(new ItensFavoritosItemLV(descricao, R.drawable.icone_bandeija, preco, codigo, imagem, codExterno));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progress.dismiss();
			// The alert does not stop the update: after a partial parse, the products read so far
			// are still shown and tappable.
			if (!result) {
				funcoes.mostraToast(Pedido.this, "Erro na conexão! Verifique sua conexão com a rede!", AppMsg.STYLE_ALERT);
			}
			itensTodos = todos;
			itensFavoritos = favoritos;
			listViewTodos.setAdapter(new ItensTodosAdapterLV(context, itensTodos));
			listViewFavoritos.setAdapter(new ItensFavoritosAdapterLV(context, itensFavoritos));
		}
	}
}
