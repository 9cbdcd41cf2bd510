/*
 * Looks up the suppliers linked to one reagent, consumable or equipment item by joining that item
 * type's map table to the supplier table. It returns a list of Supplier objects holding ID and
 * name.
 */
package com.lanritor.sqllite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanritor.bean.Supplier;

import java.util.ArrayList;
import java.util.List;

public class SupplierDBHelper extends InitDBHelper
{
	public SupplierDBHelper(Context context)
	{
		super(context);
	}

	/**
	 * type 1 selects reagentMap, 2 consumableMap, 3 equipmentMap. id is bound as the query
	 * parameter, and no matching rows gives an empty list.
	 */
	public List getSuppliesById(int type, String id)
	{
		List<Supplier> list = new ArrayList<Supplier>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "";
		if(1 == type)
		{
			// 试剂
			sql = "select supplier.supplierID,supplier.supplierName " +
					"from reagentMap,supplier where reagentMap.supplierID = " +
					"supplier.supplierID and reagentMap.reagentID = ?";
		}
		else if(2 == type)
		{
			// 消耗品
			sql = "select supplier.supplierID,supplier.supplierName " +
					"from consumableMap,supplier where consumableMap.supplierID = " +
					"supplier.supplierID and consumableMap.consumableID = ?";
		}
		else if(3 == type)
		{
			// 仪器
			sql = "select supplier.supplierID,supplier.supplierName " +
					"from equipmentMap,supplier where equipmentMap.supplierID = " +
					"supplier.supplierID and equipmentMap.equipmentID = ?";
		}
		Cursor cur = db.rawQuery(sql, new String[]{id});
		if(cur.moveToFirst())
		{
			int len = cur.getCount();
			// Rows are read by index from 0 to getCount minus 1, column 0 as ID and column 1 as
			// name.
			for(int i = 0; i < len; i++)
			{
				cur.moveToPosition(i);
				Supplier supplier = new Supplier();
				supplier.setSupplierID(cur.getString(0));
				supplier.setSupplierName(cur.getString(1));
				list.add(supplier);
			}
		}
		cur.close();
		// The database is closed at the end of each call, so every lookup opens its own
		// connection.
		db.close();
		return list;
	}
}
