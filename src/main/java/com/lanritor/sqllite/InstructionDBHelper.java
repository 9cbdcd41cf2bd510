/*
 * Stores and reads experiment instructions and their child rows (reagents, equipment, consumables
 * and process steps) in a local SQLite database, and keeps a per-user search history. Rows in the
 * instruction and child tables are linked by expInstructionID and, in most queries, by an owner
 * column holding the user ID; insertInstruction copies that owner from the parent instruction into
 * every child row. The detail readers rebuild a full instruction by querying each child table in
 * turn and resolving supplier names through a nested lookup in the supplier table. Most methods
 * open their own database handle and close it before returning, so calls do not share an open
 * connection. Within one user, addHistorySearch keeps history entries unique by name by deleting
 * an earlier entry with the same name before inserting the new one.
 */
package com.lanritor.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanritor.R;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.HistorySearchInfo;
import com.lanritor.bean.Instruction;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table names and column positions are fixed in the query strings. The index passed to each cursor
 * getter must match the projection listed in the same query, or the table's column order where the
 * projection is null.
 */
public class InstructionDBHelper extends InitDBHelper {
	/**
	 * Held only to resolve the string resources for the labels built in
	 * getInstructionListBySearch.
	 */
	private Context context;
	
	/**
	 * The context goes to InitDBHelper, whose inherited getReadableDatabase and
	 * getWritableDatabase supply every handle used here, and to the field above for resource
	 * lookups.
	 */
	public InstructionDBHelper(Context context) {
		super(context);
		this.context = context;
	}
		
	/**
	 * 查询本地实验指导中是否已经存在该实验
	 * @param expInstructionID
	 * @param userID
	 * @return 如果存在返回true，否则返回false
	 */
	public Boolean instructionIsExist(String expInstructionID, String userID) {
		// A boxed Boolean is returned, but it is always set from a primitive literal, so callers
		// never receive null.
		Boolean flag = false;
		SQLiteDatabase db = this.getReadableDatabase();
		// Only the ID column is projected, because the method needs to know only whether any row
		// matches both the instruction ID and the owner.
		Cursor cur = db.query("instruction", 
				new String[]{"expInstructionID"}, "expInstructionID=? and owner =?", 
				new String[]{expInstructionID, userID}, null, null, null);
		// moveToFirst returns false on an empty result, so true means at least one row exists for
		// this user. Both branches close the cursor and the handle before returning.
		if (cur.moveToFirst()){
			flag = true;
			cur.close();
			db.close();
		}else {
			cur.close();
			db.close();
		} 
		return flag;
	}
	
	/**
	 * 查询某一类中实验指导的总数
	 * @param normal 
	 * @param userID 
	 * @return
	 */
	public int getInstructionCount(int normal, String userID) {
		// This stays 0 only if the cursor is empty. A count(*) query yields one row, so the value
		// normally comes from the database.
		int count = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		// normal is bound as its decimal text, so 1 becomes "1". count(*) counts the rows that
		// match both that flag and the owner.
		Cursor cur = db.query("instruction", 
				new String[]{"count(*)"}, "normal =? and owner = ?", 
				new String[]{normal + "", userID}, null, null, null);
		if (cur.moveToFirst()){
			count = cur.getInt(0);
			cur.close();
			db.close();
		}else {
			cur.close();
			db.close();
		} 
		return count;
	}
	
	/**
	 * Returns one page of a user's instructions for a given normal value, with upload and edit
	 * times turned into display labels. offset is the number of rows to skip and limit is the page
	 * size.
	 */
	public List<Instruction> getInstructionListByNormal(int normal, String userID, int offset, int limit) {
		List<Instruction> list = new ArrayList<Instruction>();
		Instruction instruction = null;
		SQLiteDatabase db = this.getReadableDatabase();
		// The limit argument uses SQLite's "skip,count" form, so offset 20 and limit 10 give the
		// string "20,10" and return at most rows 21 to 30. No order-by is passed, so the row order
		// is whatever SQLite returns.
		Cursor cur = db.query("instruction", 
				new String[]{"expInstructionID", "experimentName", "uploadTime", "editTime", "provideUser",
				             "downloadTime", "expSource", "createDate"}, "normal =? and owner = ?",
				new String[]{normal + "", userID}, null, null, null, offset + "," + limit);
		// getCount is read once and each row is reached by absolute position, so the loop covers
		// the whole page. An empty page leaves the list empty rather than null.
		if (cur.moveToFirst()){
			int len = cur.getCount();
			for(int i=0;i<len;i++) {
				cur.moveToPosition(i);
				instruction = new Instruction();
				instruction.setExpInstructionID(cur.getString(0));
				instruction.setExperimentName(cur.getString(1));
				// An empty or missing upload time becomes the fixed "not uploaded" label. These
				// labels are literals here, whereas getInstructionListBySearch builds the same
				// kinds of labels from string resources.
				if (StringUtil.isNullOrEmpty(cur.getString(2))) {
					instruction.setUploadTime("未上传");
				}else {
					// The label places whatever StringUtil.calcuDays returns for the stored upload
					// time between an "upload time:" prefix and a "days ago" suffix.
					instruction.setUploadTime("上传时间：" + 
							StringUtil.calcuDays(cur.getString(2)) + "天前");
				}
				// The edit time is shown as stored, with only a prefix added. An empty edit time
				// becomes the "not edited" label.
				if (StringUtil.isNullOrEmpty(cur.getString(3))) {
					instruction.setEditTime("未编辑");
				}else {
					instruction.setEditTime("编辑时间：" + cur.getString(3));
				}
				instruction.setProvideUser(cur.getString(4));
				instruction.setDownloadTime(cur.getString(5));
				instruction.setExpSource(cur.getString(6));
				instruction.setCreateDate(cur.getString(7));
				list.add(instruction);
			}
		}
		cur.close();
		db.close();
		return list;
	}
	
	/**
	 * 获取用户下载的n条实验指导
	 * @param num
	 * @param userID 
	 * @return
	 */
	public List<Instruction> getInstructionListByNum(int num, String userID) {
		// Returns up to num of the user's instructions, filling in only the ID, the name, the two
		// time labels and the download time.
		List<Instruction> list = new ArrayList<Instruction>();
		SQLiteDatabase db = this.getReadableDatabase();
		// num is passed as the limit string, so 5 becomes "5". With no order-by, SQLite decides
		// which rows fill those slots.
		Cursor cur = db.query("instruction", 
				new String[]{"expInstructionID", "experimentName", "uploadTime", 
						     "editTime", "downloadTime"}, "owner = ?", 
						     new String[]{userID}, null, null, null, num + "");
		Instruction instruction;
		if (cur.moveToFirst()){
			int len = cur.getCount();
			for (int i=0; i<len; i++) {
				cur.moveToPosition(i);
				instruction = new Instruction();
				instruction.setExpInstructionID(cur.getString(0));
				instruction.setExperimentName(cur.getString(1));
				if (StringUtil.isNullOrEmpty(cur.getString(2))) {
					instruction.setUploadTime("未上传");
				}else {
					instruction.setUploadTime("上传时间：" + 
					   StringUtil.calcuDays(cur.getString(2)) + "天前");
				}
				if (StringUtil.isNullOrEmpty(cur.getString(3))) {
					instruction.setEditTime("未编辑");
				}else {
					instruction.setEditTime("编辑时间：" + cur.getString(3));
				}
				instruction.setDownloadTime(cur.getString(4));
				list.add(instruction);
			}
		}
		cur.close();
		db.close();
		return list;
	}
	
	/**
	 * 本地实验下载的搜索
	 * @param userID
	 * @param keyword
	 * @return
	 */
	public List<Instruction> getInstructionListBySearch(String userID, String keyword) {
		// Matches instruction names containing keyword for one user, filling in only the ID, the
		// name and the two time labels.
		List<Instruction> list = new ArrayList<Instruction>();
		SQLiteDatabase db = this.getReadableDatabase();
		// The keyword is wrapped in % signs, so "PCR" becomes "%PCR%" and matches that text
		// anywhere in the name. Any % or _ inside the keyword also acts as a LIKE wildcard, and a
		// null keyword is concatenated as the text "null".
		Cursor cur = db.query("instruction", 
				new String[]{"expInstructionID", "experimentName", "uploadTime", 
					"editTime"}, "owner = ? and experimentName like ?", 
					new String[]{userID, "%" + keyword + "%"}, null, null, null);
		Instruction instruction;
		if (cur.moveToFirst()){
			int len = cur.getCount();
			for (int i=0; i<len; i++) {
				cur.moveToPosition(i);
				instruction = new Instruction();
				instruction.setExpInstructionID(cur.getString(0));
				instruction.setExperimentName(cur.getString(1));	
				if (StringUtil.isNullOrEmpty(cur.getString(2))) {
					// The labels come from string resources through the context field. The day
					// value from StringUtil.calcuDays is placed between the upload-time prefix and
					// the days-ago suffix.
					instruction.setUploadTime(context.getString(R.string.not_upload));
				}else {
					instruction.setUploadTime(context.getString(R.string.upload_time_text) + 
							StringUtil.calcuDays(cur.getString(2)) + context.getString(R.string.days_ago));
				}
				if (StringUtil.isNullOrEmpty(cur.getString(3))) {
					instruction.setEditTime(context.getString(R.string.not_edit));
				}else {
					instruction.setEditTime(context.getString(R.string.edit_time) + cur.getString(3));
				}
				list.add(instruction);
			}
		}
		cur.close();
		db.close();
		return list;
	}
	
	/**
	 * 只根据主键expInstructionID获取实验指导的实例
	 * @param expInstructionID
	 * @return
	 */
	public Instruction onlyGetInstructionById(String expInstructionID) {
		// The object is created before the query and returned even when no row matches. Callers
		// therefore get an empty Instruction rather than null and must check its ID.
		Instruction instruction = new Instruction();
		SQLiteDatabase db = this.getReadableDatabase();
		// This query filters by ID alone, not by owner. If several users hold the same instruction
		// ID, the first row SQLite returns is used. Column indexes 0 to 18 below follow this
		// projection in order.
		Cursor cur = db.query("instruction", 
				new String[]{"expInstructionID", "experimentName", "experimentDesc",
				             "experimentTheory", "provideUser", "supplierID", 
				             "supplierName", "productNum", "expCategoryID", 
				             "expSubCategoryID", "createDate", "expVersion",
				             "allowDownload", "filterStr", "reviewCount",
				             "downloadCount", "normal", "expCategoryName", 
				             "expSubCategoryName"}, 
				             "expInstructionID=?", new String[]{expInstructionID}, 
				             null, null, null);
		if (cur.moveToFirst()){
			instruction.setExpInstructionID(cur.getString(0));
			instruction.setExperimentName(cur.getString(1));
			instruction.setExperimentDesc(cur.getString(2));
			instruction.setExperimentTheory(cur.getString(3));
			instruction.setProvideUser(cur.getString(4));
			instruction.setSupplierID(cur.getString(5));
			instruction.setSupplierName(cur.getString(6));
			instruction.setProductNum(cur.getString(7));
			instruction.setExpCategoryID(cur.getString(8));
			instruction.setExpSubCategoryID(cur.getString(9));
			instruction.setCreateDate(cur.getString(10));
			instruction.setExpVersion(cur.getInt(11));
			instruction.setAllowDownload(cur.getInt(12));
			instruction.setFilterStr(cur.getString(13));
			instruction.setReviewCount(cur.getInt(14));
			instruction.setDownloadCount(cur.getInt(15));
			instruction.setNormal(cur.getInt(16));
			instruction.setExpCategoryName(cur.getString(17));
			instruction.setExpSubCategoryName(cur.getString(18));
		}
		cur.close();
		db.close();
		return instruction;
	}
	
	/**
	 * 根据实验ID,获取实验指导的所有信息
	 * @param expInstructionID
	 * @return
	 */
	public Map<String, List> getInstructionById(String expInstructionID, String userID) {
		// Returns a map keyed "instruction", "reagent", "equipment", "consumable" and "processe",
		// each holding a raw List. The instruction list has at most one element, since only the
		// first row is read.
		Map<String, List> map = new HashMap<String, List>();
		SQLiteDatabase db = this.getReadableDatabase();
		//获取instruction
		Cursor cur = db.query("instruction", 
				new String[]{"expInstructionID", "experimentName", "experimentDesc",
				             "experimentTheory", "provideUser", "supplierID", 
				             "supplierName", "productNum", "expCategoryID", 
				             "expSubCategoryID", "createDate", "expVersion",
				             "allowDownload", "filterStr", "reviewCount",
				             "downloadCount", "normal", "expCategoryName", 
				             "expSubCategoryName", "expSource"}, 
				             "expInstructionID=? and owner =?", new String[]{expInstructionID, userID}, 
				             null, null, null);
		// An empty list, rather than a missing key, signals that this user has no such
		// instruction.
		List<Instruction> instructions = new ArrayList<Instruction>();
		Instruction instruction;
		if (cur.moveToFirst()){
			instruction = new Instruction();
			instruction.setExpInstructionID(cur.getString(0));
			instruction.setExperimentName(cur.getString(1));
			instruction.setExperimentDesc(cur.getString(2));
			instruction.setExperimentTheory(cur.getString(3));
			instruction.setProvideUser(cur.getString(4));
			instruction.setSupplierID(cur.getString(5));
			instruction.setSupplierName(cur.getString(6));
			instruction.setProductNum(cur.getString(7));
			instruction.setExpCategoryID(cur.getString(8));
			instruction.setExpSubCategoryID(cur.getString(9));
			instruction.setCreateDate(cur.getString(10));
			instruction.setExpVersion(cur.getInt(11));
			instruction.setAllowDownload(cur.getInt(12));
			instruction.setFilterStr(cur.getString(13));
			instruction.setReviewCount(cur.getInt(14));
			instruction.setDownloadCount(cur.getInt(15));
			instruction.setNormal(cur.getInt(16));
			instruction.setExpCategoryName(cur.getString(17));
			instruction.setExpSubCategoryName(cur.getString(18));
			instruction.setExpSource(cur.getString(19));
			instructions.add(instruction);
		}
		cur.close();
		map.put("instruction", instructions);
		//获取试剂List
		List<ExpReagent> reagents = new ArrayList<ExpReagent>();
		// A null projection returns every column in table order, so the indexes below start at 1
		// and column 0 is never read.
		Cursor cur2 = db.query("expReagent", null, 
				"expInstructionID=? and owner = ?", 
				new String[]{expInstructionID, userID}, null, null, null);
		ExpReagent reagent;
		if (cur2.moveToFirst()){
			for (int i=0; i<cur2.getCount(); i++) {
				cur2.moveToPosition(i);
				reagent = new ExpReagent();
				reagent.setExpReagentID(cur2.getString(1));
				reagent.setExpInstructionID(cur2.getString(2));
				reagent.setReagentID(cur2.getString(3));
				reagent.setReagentName(cur2.getString(4));
				reagent.setReagentCommonName(cur2.getString(5));
				reagent.setCreateMethod(cur2.getString(6));
				reagent.setReagentSpec(cur2.getString(7));
				reagent.setUseAmount(cur2.getString(8));
				// When the reagent row names a supplier, the supplier's ID and name are loaded
				// from the supplier table. If no supplier row matches, both fields stay unset. The
				// nested query runs on the same handle while cur2 is still open.
				if (!StringUtil.isNullOrEmpty(cur2.getString(9))) {
					Cursor cur2Inner = db.query("supplier", 
							new String[]{"supplierID", "supplierName"}, 
							"supplierID=?", new String[]{cur2.getString(9)}, 
							null, null, null);
					if (cur2Inner.moveToFirst()) {
						cur2Inner.moveToPosition(0);
						reagent.setSupplierID(cur2Inner.getString(0));
						reagent.setSupplierName(cur2Inner.getString(1));
					}
					cur2Inner.close();
				}
				// These four sort columns are read after the supplier lookup. Their positions, 10
				// to 13, follow supplierID at 9 in the table's column order.
				reagent.setLevelOneSortName(cur2.getString(10));
				reagent.setLevelTwoSortName(cur2.getString(11));
				reagent.setLevelOneSortID(cur2.getString(12));
				reagent.setLevelTwoSortID(cur2.getString(13));
				reagents.add(reagent);
			}
		}
		cur2.close();
		map.put("reagent", reagents);
		//获取仪器List
		List<ExpEquipment> equipments = new ArrayList<ExpEquipment>();
		// Unlike the reagent query, this one lists its columns explicitly, so supplierID is at
		// index 5.
		Cursor cur3 = db.query("expEquipment", 
				new String[]{"expEquipmentID", "expInstructionID", "equipmentID",
			                "equipmentName", "equipmentFactory", "supplierID"}, 
			                "expInstructionID=? and owner = ?", 
			                new String[]{expInstructionID, userID}, null, null, null);
		ExpEquipment equipment;
		if (cur3.moveToFirst()){
			int len = cur3.getCount();
			for (int i=0; i<len; i++) {
				cur3.moveToPosition(i);
				equipment = new ExpEquipment();
				equipment.setExpEquipmentID(cur3.getString(0));
				equipment.setExpInstructionID(cur3.getString(1));
				equipment.setEquipmentID(cur3.getString(2));
				equipment.setEquipmentName(cur3.getString(3));
				equipment.setEquipmentFactory(cur3.getString(4));
				// Suppliers are resolved the same way as for reagents: an empty supplierID skips
				// the lookup and leaves both supplier fields unset.
				if (!StringUtil.isNullOrEmpty(cur3.getString(5))) {
					Cursor cur3Inner = db.query("supplier", 
							new String[]{"supplierID", "supplierName"}, 
							"supplierID=?", new String[]{cur3.getString(5)}, 
							null, null, null);
					if (cur3Inner.moveToFirst()) {
						cur3Inner.moveToPosition(0);
						equipment.setSupplierID(cur3Inner.getString(0));
						equipment.setSupplierName(cur3Inner.getString(1));
					}
					cur3Inner.close();
				}
				equipments.add(equipment);
			}
		}
		cur3.close();
		map.put("equipment", equipments);
		//获取耗材List
		List<ExpConsumable> consumables = new ArrayList<ExpConsumable>();
		// supplierID is at index 7 in this projection and is resolved through the supplier table
		// in the same way.
		Cursor cur4 = db.query("expConsumable", 
				new String[]{"expConsumableID", "expInstructionID", "consumableID",
					"consumableType", "consumableCount", "consumableFactory", 
					"consumableName", "supplierID"}, 
					"expInstructionID=? and owner = ?", new String[]{expInstructionID, userID}, 
					null, null, null);
		ExpConsumable consumable;
		if (cur4.moveToFirst()){
			int len = cur4.getCount();
			for (int i=0; i<len; i++) {
				cur4.moveToPosition(i);
				consumable = new ExpConsumable();
				consumable.setExpConsumableID(cur4.getString(0));
				consumable.setExpInstructionID(cur4.getString(1));
				consumable.setConsumableID(cur4.getString(2));
				consumable.setConsumableType(cur4.getString(3));
				consumable.setConsumableCount(cur4.getString(4));
				consumable.setConsumableFactory(cur4.getString(5));
				consumable.setConsumableName(cur4.getString(6));
				if (!StringUtil.isNullOrEmpty(cur4.getString(7))) {
					Cursor cur4Inner = db.query("supplier", 
							new String[]{"supplierID", "supplierName"}, 
							"supplierID=?", new String[]{cur4.getString(7)}, 
							null, null, null);
					if (cur4Inner.moveToFirst()) {
						cur4Inner.moveToPosition(0);
						consumable.setSupplierID(cur4Inner.getString(0));
						consumable.setSupplierName(cur4Inner.getString(1));
					}
					cur4Inner.close();
				}
				consumables.add(consumable);
			}
		}
		cur4.close();
		map.put("consumable", consumables);
		//获取expProcess步骤List
		List<MyExpProcess> processes = new ArrayList<MyExpProcess>();
		// Steps are sorted by stepNum ascending, so the list comes back in step order. The null
		// projection again means column 0 is not read.
		Cursor cur5 = db.query("expProcess", 
				null, "expInstructionID=? and owner = ?", 
				new String[]{expInstructionID, userID}, null, null, 
				"stepNum asc");
		MyExpProcess process;
		if (cur5.moveToFirst()){
			for (int i=0; i<cur5.getCount(); i++) {
				cur5.moveToPosition(i);
				process = new MyExpProcess();
				process.setExpStepID(cur5.getString(1));
				process.setExpInstructionID(cur5.getString(2));
				process.setStepNum(cur5.getInt(3));
				process.setExpStepDesc(cur5.getString(4));
				process.setExpStepTime(cur5.getInt(5));
				process.setExpStepTips(cur5.getString(6));
				// Index 7 is skipped and index 8 is read as the step text, so these positions
				// depend on the expProcess column order.
				process.setExpStepText(cur5.getString(8));
				processes.add(process);
			}
		}
		cur5.close();
		// The key is spelled "processe", and callers must use that exact string to read the steps.
		map.put("processe", processes);
		
		// The handle is closed only after every cursor, including the nested supplier cursors, has
		// been closed, because they all read through it.
		db.close();
		
		return map;
	}
	
	/**
	 * 获取实验指导除expProcessList以外的几个表的信息
	 * @param expInstructionID
	 * @return
	 */
	public Map<String, List> getExceptInstructionById(String expInstructionID) {
		// Returns the same "reagent", "equipment" and "consumable" lists as getInstructionById,
		// without the instruction row or the steps.
		Map<String, List> map = new HashMap<String, List>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		//获取试剂List
		List<ExpReagent> reagents = new ArrayList<ExpReagent>();
		// This query and the two below filter on expInstructionID alone, with no owner condition.
		// Child rows stored for every user that holds this instruction ID are therefore returned
		// together.
		Cursor cur2 = db.query("expReagent", null, 
				"expInstructionID=?", 
				new String[]{expInstructionID}, null, null, null);
		ExpReagent reagent;
		if (cur2.moveToFirst()){
			for (int i=0; i<cur2.getCount(); i++) {
				cur2.moveToPosition(i);
				reagent = new ExpReagent();
				reagent.setExpReagentID(cur2.getString(1));
				reagent.setExpInstructionID(cur2.getString(2));
				reagent.setReagentID(cur2.getString(3));
				reagent.setReagentName(cur2.getString(4));
				reagent.setReagentCommonName(cur2.getString(5));
				reagent.setCreateMethod(cur2.getString(6));
				reagent.setReagentSpec(cur2.getString(7));
				reagent.setUseAmount(cur2.getString(8));
				if (!StringUtil.isNullOrEmpty(cur2.getString(9))) {
					Cursor cur2Inner = db.query("supplier", 
							new String[]{"supplierID", "supplierName"}, 
							"supplierID=?", new String[]{cur2.getString(9)}, 
							null, null, null);
					if (cur2Inner.moveToFirst()) {
						cur2Inner.moveToPosition(0);
						reagent.setSupplierID(cur2Inner.getString(0));
						reagent.setSupplierName(cur2Inner.getString(1));
					}
					cur2Inner.close();
				}
				reagent.setLevelOneSortName(cur2.getString(10));
				reagent.setLevelTwoSortName(cur2.getString(11));
				reagent.setLevelOneSortID(cur2.getString(12));
				reagent.setLevelTwoSortID(cur2.getString(13));
				reagents.add(reagent);
			}
		}
		cur2.close();
		map.put("reagent", reagents);

		//获取仪器List
		List<ExpEquipment> equipments = new ArrayList<ExpEquipment>();
		Cursor cur3 = db.query("expEquipment", 
				new String[]{"expEquipmentID", "expInstructionID", "equipmentID",
			                "equipmentName", "equipmentFactory", "supplierID"}, 
			                "expInstructionID=?", 
			                new String[]{expInstructionID}, null, null, null);
		ExpEquipment equipment;
		if (cur3.moveToFirst()){
			int len = cur3.getCount();
			for (int i=0; i<len; i++) {
				cur3.moveToPosition(i);
				equipment = new ExpEquipment();
				equipment.setExpEquipmentID(cur3.getString(0));
				equipment.setExpInstructionID(cur3.getString(1));
				equipment.setEquipmentID(cur3.getString(2));
				equipment.setEquipmentName(cur3.getString(3));
				equipment.setEquipmentFactory(cur3.getString(4));
				if (!StringUtil.isNullOrEmpty(cur3.getString(5))) {
					Cursor cur3Inner = db.query("supplier", 
							new String[]{"supplierID", "supplierName"}, 
							"supplierID=?", new String[]{cur3.getString(5)}, 
							null, null, null);
					if (cur3Inner.moveToFirst()) {
						cur3Inner.moveToPosition(0);
						equipment.setSupplierID(cur3Inner.getString(0));
						equipment.setSupplierName(cur3Inner.getString(1));
					}
					cur3Inner.close();
				}
				equipments.add(equipment);
			}
		}
		cur3.close();
		map.put("equipment", equipments);
		//获取耗材List
		List<ExpConsumable> consumables = new ArrayList<ExpConsumable>();
		Cursor cur4 = db.query("expConsumable", 
				new String[]{"expConsumableID", "expInstructionID", "consumableID",
					"consumableType", "consumableCount", "consumableFactory", 
					"consumableName", "supplierID"}, 
					"expInstructionID=?", new String[]{expInstructionID}, 
					null, null, null);
		ExpConsumable consumable;
		if (cur4.moveToFirst()){
			int len = cur4.getCount();
			for (int i=0; i<len; i++) {
				cur4.moveToPosition(i);
				consumable = new ExpConsumable();
				consumable.setExpConsumableID(cur4.getString(0));
				consumable.setExpInstructionID(cur4.getString(1));
				consumable.setConsumableID(cur4.getString(2));
				consumable.setConsumableType(cur4.getString(3));
				consumable.setConsumableCount(cur4.getString(4));
				consumable.setConsumableFactory(cur4.getString(5));
				consumable.setConsumableName(cur4.getString(6));
				if (!StringUtil.isNullOrEmpty(cur4.getString(7))) {
					Cursor cur4Inner = db.query("supplier", 
							new String[]{"supplierID", "supplierName"}, 
							"supplierID=?", new String[]{cur4.getString(7)}, 
							null, null, null);
					if (cur4Inner.moveToFirst()) {
						cur4Inner.moveToPosition(0);
						consumable.setSupplierID(cur4Inner.getString(0));
						consumable.setSupplierName(cur4Inner.getString(1));
					}
					cur4Inner.close();
				}
				consumables.add(consumable);
			}
		}
		cur4.close();
		map.put("consumable", consumables);
		db.close();
		
		return map;
	}
	
	/**
	 * 根据实验ID,获取实验指导的expProcess步骤
	 * @param expInstructionID
	 * @return
	 */
	public List<MyExpProcess> getInstructionProcessById(String expInstructionID, 
			String userID) {
		// Returns the steps of one user's instruction sorted by stepNum. Unlike the steps read in
		// getInstructionById, these do not have their step text filled in.
		List<MyExpProcess> list = new ArrayList<MyExpProcess>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query("expProcess", 
				null, "expInstructionID=? and owner =?", 
				new String[]{expInstructionID, userID}, null, null, 
				"stepNum asc");
		MyExpProcess process;
		if (cur.moveToFirst()){
			for (int i=0; i<cur.getCount(); i++) {
				cur.moveToPosition(i);
				process = new MyExpProcess();
				// Indexes 1 to 6 map to step ID, instruction ID, step number, description, time
				// and tips, following the expProcess column order.
				process.setExpStepID(cur.getString(1));
				process.setExpInstructionID(cur.getString(2));
				process.setStepNum(cur.getInt(3));
				process.setExpStepDesc(cur.getString(4));
				process.setExpStepTime(cur.getInt(5));
				process.setExpStepTips(cur.getString(6));
				list.add(process);
			}
		}
		cur.close();
		db.close();
		return list;
	}

	/**
	 * 判断历史搜索中是否存在该条词条并返回
	 * @return
	 */
	public HistorySearchInfo checkHasHistory(String searchName, String userID) {
		// Loads the user's whole history newest first and scans it, so the newest entry with a
		// matching name is the one returned. null means there is no match.
		List<HistorySearchInfo> historySearchList = queryHistorySearch(userID);
		HistorySearchInfo item = null;
		for (HistorySearchInfo hisInfo : historySearchList) {
			// searchName must not be null, because equals is called on it. The comparison is exact
			// and case-sensitive.
			if (searchName.equals(hisInfo.getSearchName())) {
				item = hisInfo;
				break;
			}
		}
		return item;
	}
	
	/**
	 * 将一条搜索项添加到历史搜索表
	 * @param historySearchInfo
	 */
	public void addHistorySearch(HistorySearchInfo historySearchInfo) {
		// A null argument is ignored and nothing is written.
		if (historySearchInfo != null) {
			// The lookup, the delete and the insert below each open their own handle. The first
			// two close theirs before this method opens the writable one.
			HistorySearchInfo item = checkHasHistory(historySearchInfo.getSearchName(), historySearchInfo.getUserID());
			if (item != null) {
				//如果存在此条搜索记录
    			historySearchInfo.setExpCategoryIDs(item.getExpCategoryIDs());
    			// Removing the old row before the insert keeps a single entry per name and user.
    			// The inserted row carries the earlier expCategoryIDs, which replace any
    			// categories on the incoming object.
    			deleteHistory(item.getUserID(), item.getSearchId()); //删除历史记录
    		}
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("userID", historySearchInfo.getUserID());
			cv.put("searchId", historySearchInfo.getSearchId());
			cv.put("searchName", historySearchInfo.getSearchName());
			cv.put("expCategoryIDs", historySearchInfo.getExpCategoryIDs());
			cv.put("searchTime", historySearchInfo.getSearchTime());
			// The row gets whatever searchId the caller set. When an old entry was deleted, the
			// new row does not reuse the old searchId unless the caller supplied the same one.
			db.insert("historySearch", null, cv);
		}
	}
	
	
	/**
	 * 更新历史搜索表
	 * @param historySearchInfo
	 */
	public void updateHistorySearch(HistorySearchInfo historySearchInfo) {
		// Rows are matched by searchId alone, not by user. All five columns, including searchId
		// itself, are rewritten from the argument.
		SQLiteDatabase db = this.getWritableDatabase();
		if (historySearchInfo != null) {
			String where = "searchId=?";
			String[] whereValue = {historySearchInfo.getSearchId()};
			ContentValues cv = new ContentValues();
			cv.put("userID", historySearchInfo.getUserID());
			cv.put("searchId", historySearchInfo.getSearchId());
			cv.put("searchName", historySearchInfo.getSearchName());
			cv.put("expCategoryIDs", historySearchInfo.getExpCategoryIDs());
			cv.put("searchTime", historySearchInfo.getSearchTime());
			db.update("historySearch", cv, where, whereValue);
		}
	}
	
	/**
	 * 根据searchName在历史表中查询该项并返回值
	 * @param searchName
	 * @return
	 */
	public HistorySearchInfo queryHistoryBySearchName(String userID, String searchName) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Ordering by searchTime descending makes the first row the most recent entry with this
		// name for the user.
		Cursor cur = db.query("historySearch", null, 
				"userID=? and searchName=?", 
				new String[]{userID, searchName}, 
				null, null, "searchTime desc");
		// The object is returned even when nothing matches, so callers get a blank object rather
		// than null.
		HistorySearchInfo historySearchInfo = new HistorySearchInfo();
		if (cur.moveToFirst()) {
			cur.moveToPosition(0);
			// Indexes 1 to 5 follow the historySearch column order, and column 0 is not read.
			historySearchInfo.setSearchId(cur.getString(1));
			historySearchInfo.setSearchName(cur.getString(2));
			historySearchInfo.setExpCategoryIDs(cur.getString(3));
			historySearchInfo.setSearchTime(cur.getString(4));
			historySearchInfo.setUserID(cur.getString(5));
		}
		cur.close();
		db.close();
		return historySearchInfo;
	}
	
	/**
	 * 根据用户ID和searchId删除一条搜索词条
	 * @param userID
	 * @param searchId
	 */
	public void deleteHistory(String userID, String searchId) {
		// Only rows matching both the user and the searchId are deleted. An unknown pair deletes
		// nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "userID=? and searchId = ?";
		String[] whereValue = {userID, searchId};
		db.delete("historySearch", where, whereValue);
		db.close();
	}
	
	/**
	 * 根据用户ID删除所有的搜索词条
	 * @param userID
	 */
	public void deleteAllHistory(String userID) {
		// Clears every history row for this user and leaves other users' history untouched.
		SQLiteDatabase db = this.getWritableDatabase();
		String where = "userID=?";
		String[] whereValue = {userID};
		db.delete("historySearch", where, whereValue);
		db.close();
	}
	
	/**
	 * 查询历史搜索列表,按时间降序排列
	 * @return
	 */
	public List<HistorySearchInfo> queryHistorySearch(String userID) {
		// The list is returned empty, never null, when the user has no history.
		List<HistorySearchInfo> historySearchInfos = new ArrayList<HistorySearchInfo>();
		SQLiteDatabase db = this.getReadableDatabase();
		// The descending sort on searchTime is what makes checkHasHistory pick the newest matching
		// entry.
		Cursor cur = db.query("historySearch", null, "userID=?", 
				new String[]{userID}, null, null, "searchTime desc");
		if (cur.moveToFirst()) {
			HistorySearchInfo historySearchInfo;
			for (int i=0; i<cur.getCount(); i++) {
				cur.moveToPosition(i);
				historySearchInfo = new HistorySearchInfo();
				historySearchInfo.setSearchId(cur.getString(1));
				historySearchInfo.setSearchName(cur.getString(2));
				historySearchInfo.setExpCategoryIDs(cur.getString(3));
				historySearchInfo.setSearchTime(cur.getString(4));
				historySearchInfo.setUserID(cur.getString(5));
				historySearchInfos.add(historySearchInfo);
			}
		}
		cur.close();
		db.close();
		return historySearchInfos;
	}
	
	/**
	 * 往instruction表中插入数据
	 * @param instruction
	 */
	public void insertInstruction(Instruction instruction,
			List<MyExpProcess> processes, List<ExpReagent> reagents,
			List<ExpConsumable> consumables, List<ExpEquipment> equipments) {
		// Writes one instruction and its four child lists as separate inserts on one handle. None
		// of the lists may be null, since size is called on each.
		SQLiteDatabase db = this.getWritableDatabase();
		
		//向instruction表中插入数据
		if (instruction != null){
			// All values are copied from the bean as given. Nothing here checks for an existing
			// row with the same ID and owner; instructionIsExist answers that question.
			ContentValues cv = new ContentValues();
			cv.put("expInstructionID", instruction.getExpInstructionID());
			cv.put("experimentName", instruction.getExperimentName());
			cv.put("experimentDesc", instruction.getExperimentDesc());
			cv.put("experimentTheory", instruction.getExperimentTheory());
			cv.put("provideUser", instruction.getProvideUser());
			cv.put("supplierID", instruction.getSupplierID());
			cv.put("supplierName", instruction.getSupplierName());
			cv.put("productNum", instruction.getProductNum());
			cv.put("expCategoryID", instruction.getExpCategoryID());
			cv.put("expSubCategoryID", instruction.getExpSubCategoryID());
			cv.put("createDate", instruction.getCreateDate());
			cv.put("expVersion", instruction.getExpVersion());
			cv.put("allowDownload", instruction.getAllowDownload());
			cv.put("filterStr", instruction.getFilterStr());
			cv.put("reviewCount", instruction.getReviewCount());
			cv.put("downloadCount", instruction.getDownloadCount());
			cv.put("normal", instruction.getNormal());
			cv.put("expCategoryName", instruction.getExpCategoryName());
			cv.put("expSubCategoryName", instruction.getExpSubCategoryName());
			cv.put("editTime", instruction.getEditTime());
			cv.put("uploadTime", instruction.getUploadTime());
			// The owner stored here is also written into every child row below, which ties them to
			// the same user.
			cv.put("owner", instruction.getOwner()); //用户账号
			cv.put("downloadTime", instruction.getDownloadTime());
			cv.put("expSource", instruction.getExpSource());
			db.insert("instruction", null, cv);
		}
		
		//向expProcess表中插入数据
		if (processes.size()>0) {
			// Each child row takes its expInstructionID from the child bean but its owner from the
			// instruction. The instruction must therefore be non-null whenever any list has
			// elements.
			for(int i=0;i<processes.size();i++) {  
				ContentValues cv = new ContentValues();
				MyExpProcess process = processes.get(i);
				cv.put("expStepID", process.getExpStepID());
				cv.put("expInstructionID", process.getExpInstructionID());
				cv.put("stepNum", process.getStepNum());
				cv.put("expStepDesc", process.getExpStepDesc());
				cv.put("expStepTime", process.getExpStepTime());
				cv.put("expStepTips", process.getExpStepTips());
				cv.put("expStepText", process.getExpStepText());
				cv.put("owner", instruction.getOwner());
				db.insert("expProcess", null, cv);
			}
		}
		
		//向expReagent表中插入数据
		if (reagents.size()>0) {
			for(int i=0;i<reagents.size();i++) {  
				ContentValues cv = new ContentValues();
				ExpReagent reagent = reagents.get(i);
				cv.put("expReagentID", reagent.getExpReagentID());
				cv.put("expInstructionID", reagent.getExpInstructionID());
				cv.put("reagentID", reagent.getReagentID());
				cv.put("reagentName", reagent.getReagentName());
				cv.put("reagentCommonName", reagent.getReagentCommonName());
				cv.put("createMethod", reagent.getCreateMethod());
				cv.put("reagentSpec", reagent.getReagentSpec());
				cv.put("useAmount", reagent.getUseAmount());
				cv.put("supplierID", reagent.getSupplierID());
				cv.put("levelOneSortName", reagent.getLevelOneSortName());
				cv.put("levelTwoSortName", reagent.getLevelTwoSortName());
				cv.put("levelOneSortID", reagent.getLevelOneSortID());
				cv.put("levelTwoSortID", reagent.getLevelTwoSortID());
				cv.put("owner", instruction.getOwner());
				db.insert("expReagent", null, cv);
			}
		}
		
		//向expConsumable表中插入数据
		if (consumables.size()>0) {
			for(int i=0;i<consumables.size();i++) {  
				ContentValues cv = new ContentValues();
				ExpConsumable consumable = consumables.get(i);
				cv.put("expConsumableID", consumable.getExpConsumableID());
				cv.put("expInstructionID", consumable.getExpInstructionID());
				cv.put("consumableID", consumable.getConsumableID());
				cv.put("consumableType", consumable.getConsumableType());
				cv.put("consumableCount", consumable.getConsumableCount());
				cv.put("consumableFactory", consumable.getConsumableFactory());
				cv.put("consumableName", consumable.getConsumableName());
				cv.put("supplierID", consumable.getSupplierID());
				cv.put("owner", instruction.getOwner());
				db.insert("expConsumable", null, cv);
			}
		}
		
		//向expEquipment表中插入数据
		if (equipments.size()>0) {
			for(int i=0;i<equipments.size();i++) {  
				ContentValues cv = new ContentValues();
				ExpEquipment equipment = equipments.get(i);
				cv.put("expEquipmentID", equipment.getExpEquipmentID());
				cv.put("expInstructionID", equipment.getExpInstructionID());
				cv.put("equipmentID", equipment.getEquipmentID());
				cv.put("equipmentName", equipment.getEquipmentName());
				cv.put("equipmentFactory", equipment.getEquipmentFactory());
				cv.put("supplierID", equipment.getSupplierID());
				cv.put("owner", instruction.getOwner());
				db.insert("expEquipment", null, cv);
			}
		}

		// The handle is closed once, after all inserts, because every insert goes through it.
		db.close();
	}
	
	/**
	 * 根据expInstructionID更新
	 * @param instruction
	 */
	public void updateInstruction(Instruction instruction, 
			List<MyExpProcess> processes, List<ExpReagent> reagents,
			List<ExpConsumable> consumables, List<ExpEquipment> equipments) {
		// Only selected columns are updated: description, theory and both times on the
		// instruction; time and description on steps; and supplierID on reagents, consumables and
		// equipment.
		SQLiteDatabase db = this.getWritableDatabase();
		//更新instruction
		if (instruction != null) {
			// The instruction is matched by ID alone, so the rows of every owner holding this ID
			// receive the new values.
			String where = "expInstructionID=?";
			String[] whereValue = {instruction.getExpInstructionID()}; 
			ContentValues cv = new ContentValues();
			cv.put("experimentDesc", instruction.getExperimentDesc());
			cv.put("experimentTheory", instruction.getExperimentTheory());
			cv.put("editTime", instruction.getEditTime());
			cv.put("uploadTime", instruction.getUploadTime());
			db.update("instruction", cv, where, whereValue);
		}
		
		//更新expProcess步骤
		String processWhere;
		String[] processWhereValue;
		ContentValues processCv;
		processWhere = "expStepID=? and expInstructionID=?";
		// Each child is matched by its own ID together with the instruction's ID, and children
		// with no stored row are not added. The instruction must be non-null whenever any list has
		// elements, since its ID goes into every where clause.
		for (int i=0; i<processes.size(); i++) {
			MyExpProcess process = processes.get(i);
			processWhereValue = new String[]{process.getExpStepID(), 
					instruction.getExpInstructionID()}; 
			processCv = new ContentValues();
			processCv.put("expStepTime", process.getExpStepTime());
			processCv.put("expStepDesc", process.getExpStepDesc());
			db.update("expProcess", processCv, processWhere, 
					processWhereValue);			
		}
		
		//更新expReagent试剂
		String reagentWhere;
		String[] reagentWhereValue;
		ContentValues reagentCv;
		reagentWhere = "expReagentID=? and expInstructionID=?";
		for (int i=0; i<reagents.size(); i++) {
			ExpReagent reagent = reagents.get(i);
			reagentWhereValue = new String[]{reagent.getExpReagentID(), 
					instruction.getExpInstructionID()}; 
			reagentCv = new ContentValues();
			// Only the supplier link changes. insertInstruction writes no supplier name for child
			// rows, and the readers resolve the name from supplierID.
			reagentCv.put("supplierID", reagent.getSupplierID());
			db.update("expReagent", reagentCv, reagentWhere, 
					reagentWhereValue);			
		}
		
		//更新expConsumable耗材
		String consumableWhere;
		String[] consumableWhereValue;
		ContentValues consumableCv;
		consumableWhere = "expConsumableID=? and expInstructionID=?";
		for (int i=0; i<consumables.size(); i++) {
			ExpConsumable consumable = consumables.get(i);
			consumableWhereValue = new String[]{consumable.getExpConsumableID(), 
					instruction.getExpInstructionID()}; 
			consumableCv = new ContentValues();
			consumableCv.put("supplierID", consumable.getSupplierID());
			db.update("expConsumable", consumableCv, consumableWhere, 
					consumableWhereValue);			
		}
		
		//更新expEquipment仪器
		String equipmentWhere;
		String[] equipmentWhereValue;
		ContentValues equipmentCv;
		equipmentWhere = "expEquipmentID=? and expInstructionID=?";
		for (int i=0; i<equipments.size(); i++) {
			ExpEquipment equipment = equipments.get(i);
			equipmentWhereValue = new String[]{equipment.getExpEquipmentID(), 
					instruction.getExpInstructionID()}; 
			equipmentCv = new ContentValues();
			equipmentCv.put("supplierID", equipment.getSupplierID());
			db.update("expEquipment", equipmentCv, equipmentWhere, 
					equipmentWhereValue);			
		}
		
		db.close();
	}
	
	/**
	 * 根据编号，删除本地实验指导
	 * @param expInstructionID
	 * @param userID
	 */
	public void deleteInstructionById(String expInstructionID,
			String userID) {
		// Removes the instruction and all of its child rows for one user, using five deletes on
		// the same handle.
		SQLiteDatabase db = this.getWritableDatabase();
		// One where clause works for all five tables because each has expInstructionID and owner
		// columns. Other users' copies of the same instruction are left in place.
		String where = "expInstructionID=? and owner = ?";
		String[] whereValue = {expInstructionID, userID};
		db.delete("instruction", where, whereValue);
		db.delete("expReagent", where, whereValue);
		db.delete("expConsumable", where, whereValue);
		db.delete("expEquipment", where, whereValue);
		db.delete("expProcess", where, whereValue);
		db.close();
	}
	
}
