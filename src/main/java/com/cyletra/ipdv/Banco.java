/*
 * Opens the local SQLite database "iPDV" at version 5. On first creation it makes the tables
 * Pedido, Pedido_Item and itens. When the stored version is lower, it drops the two order tables
 * and builds them again.
 */
package com.cyletra.ipdv;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Banco extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "iPDV";
    /**
     * Raising this number runs onUpgrade on existing installs, which deletes all stored orders and
     * items.
     */
    private static final int DATABASE_VERSION = 5;

    public Banco(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "CREATE TABLE IF NOT EXISTS Pedido ";
        sql += "(_id integer PRIMARY KEY AUTOINCREMENT, ";
        sql += "Ped_Descricao text, ";
        // Ambiente treats rows with value 2 here as pending and retries them.
        sql += "Ped_Status integer,";
        sql += "Ped_Estacao integer,";
        sql += "Ped_Ambiente integer,";
        sql += "Ped_Usuario integer,";
        sql += "Ped_Conta integer,";
        sql += "Ped_Cartao integer,";
        sql += "Ped_Mesa integer,";
        sql += "Ped_Qtd_Tentativa integer,";
        sql += "Ped_Dat_Cadastro Datetime);";
        db.execSQL(sql);

        String sql2 = "CREATE TABLE IF NOT EXISTS Pedido_Item ";
        sql2 += "(_id integer PRIMARY KEY AUTOINCREMENT, ";
        sql2 += "PIt_Descricao text, ";
        sql2 += "PIt_Qtd integer,";
        sql2 += "PIt_Obs text,";
        sql2 += "PIt_Localizacao text,";
        sql2 += "PIt_Cod_Produto integer,";
        sql2 += "PIt_Cod_Produto_Ext integer,";
        sql2 += "PIt_Preco double,";
        // A plain integer column with no declared foreign key.
        sql2 += "Ped_Id integer,";
        sql2 += "PIt_Imagem integer);";
        db.execSQL(sql2);

        // Products listed by ListaProduto.
        db.execSQL("CREATE TABLE IF NOT EXISTS itens (codigo integer PRIMARY KEY, nome text, idimagem integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // itens is not dropped, so its rows survive an upgrade, and CREATE TABLE IF NOT EXISTS in
        // onCreate leaves it unchanged.
        db.execSQL("drop table Pedido");
        db.execSQL("drop table Pedido_Item");
        onCreate(db);
    }
}
