/*
 * Wraps a SQLite database with one order table that stores payment orders and later reads back the
 * ones not yet marked complete. Each method opens its own database handle from the helper and
 * closes it in a finally block, so callers hold no connection between calls. The schema version is
 * fixed at 1, and the helper's create and upgrade callbacks leave the schema untouched. The order
 * table's columns are defined in createTable.
 */
package com.dravetec.android.codec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import com.dravetec.android.core.GameConfig;

public final class OrderDatabase extends SQLiteOpenHelper {
	/**
	 * Database file name and order table name, assigned in the static block below. The table name
	 * is public so other classes can target the table directly.
	 */
	private static String databaseName ; // 数据库名称
	public static String orderTableName ; // 订单表名称

	static {
		databaseName = "DRAVETEC";
		orderTableName = "DRAVETEC_ORDER_NEW";
	}

	/**
	 * Opens against the activity held by GameConfig, so GameConfig must hold an activity before an
	 * instance is made.
	 */
	public OrderDatabase() {
		super(GameConfig.getActivity(), databaseName, null, 1);
	}

	private OrderDatabase(Context context) {
		super(context, databaseName, null, 1);
	}

	public void onCreate(SQLiteDatabase db) {
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	//判断数据表是否已经存在
	public boolean tableExists(String table) {
		// Counts sqlite_master entries of type table with the given name. Any exception leaves the
		// result false, so an error reads the same as a missing table.
		boolean result = false;
		Cursor cursor = null;
	    SQLiteDatabase db = null;
		try{
			db = this.getReadableDatabase();
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =?";
			cursor = db.rawQuery(sql, new String[] { table });
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count>0){
					result = true;
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db != null) {
				db.close();
			}
		}
		return result;
	}

	///创建表
	private void createTable() {
		SQLiteDatabase db = getWritableDatabase();
		try{
		// Defines an autoincrement oid key and a complete flag: 0 means pending and 1 means done,
		// as the other methods use it. orderTime defaults to the insert time, which SQLite records
		// in UTC.
		String sql = "CREATE TABLE  "+ orderTableName +"  ("+
				"oid INTEGER PRIMARY KEY AUTOINCREMENT," +
				"orderid varchar(255) ,"+
				"coin INTEGER , "+
				"money float(5,2)," +
				"itemname varchar(20) ,"+
				"complete INTEGER,"+
				"payflat INTEGER,"+
				"currency INTEGER, "+
				"serialNo varchar(32), "+
				"orderTime DATETIME DEFAULT CURRENT_TIMESTAMP"+
				")";
		db.execSQL(sql);
		db.close();
		}catch(Exception e){
		  e.printStackTrace();
		}finally{
			if(db != null) {
			db.close();
		   }

		}
	}

	///保存订单order

	private void insertOrder(String orderId,int coin,float money,String itemName,int payflat,int currency,String seriaNo) {
		SQLiteDatabase db = getWritableDatabase();
		try{
			ContentValues values = new ContentValues();
		    values.put("orderid", orderId);
		    values.put("coin", coin);
		    values.put("money", money);
		    values.put("itemname", itemName);
		    // New orders start pending, so getPendingOrders returns them until their row is
		    // updated to complete=1.
		    values.put("complete", 0);
		    values.put("payflat", payflat);
		    values.put("currency", currency);
		    values.put("serialNo", seriaNo);
		    db.insert(OrderDatabase.orderTableName, null, values) ;
		}
		catch(Exception e){
			Log.v(this.getClass().getName(), "err", e);
		}
		finally{
			db.close();
		}
	}

	public ArrayList getPendingOrders() {
		SQLiteDatabase db = getWritableDatabase();
		// Only rows with complete=0 are read. The stored UTC orderTime is converted to local time
		// text such as "YYYY-MM-DD HH:MM:SS", and the column indexes below follow this select list
		// order.
		String strsql = "select oid,orderid,coin,money,itemname,payflat,currency,serialNo,datetime(orderTime,'localtime') from "+orderTableName+" where complete=0";
		Cursor c = null;
		ArrayList arry = new ArrayList();
		try {
			c = db.rawQuery(strsql, null);
			// On an empty result moveToFirst fails and isAfterLast is true, so the loop body never
			// runs and an empty list is returned.
			for (c.moveToFirst(); !c.isAfterLast();) {
				PendingOrder item = new PendingOrder();
				int oid = c.getInt(0);
				String orderId = c.getString(1);
				int coin = c.getInt(2);
				float money = c.getFloat(3);
				String itemName = c.getString(4);
				int payFlat = c.getInt(5);
				int currency = c.getInt(6);
				String serialNo = c.getString(7);
				String orderTime = c.getString(8);
				c.moveToNext();
				item.setOid(oid);
				item.setOrderId(orderId);
				item.setCoin(coin);
				item.setMoney(money);
				item.setItemName(itemName);
				item.setPayFlat(payFlat);
				item.setCurrency(currency);
				item.setSerialNo(serialNo);
				item.setOrderTime(orderTime);
				arry.add(item);
			}
		} catch (Exception e) {
			Log.v(this.getClass().getName(), "err", e);
		} finally {
			if (c != null) {
				c.close();
			}
			
			db.close();
		}
		return arry;
	}

	private void markOrderComplete(int oid) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			// The oid is an int, so concatenating it yields a plain clause such as oid=42.
			String where  = "oid="+oid;
			ContentValues values = new ContentValues();
			values.put("complete", 1);
			db.update(orderTableName, values,where,null) ;
		}
		catch(Exception e){
			Log.v(this.getClass().getName(), "err", e);
		}
		finally{
			db.close();
		}
	}

}
