/*
 * Manages the app's local SQLite file through Android's SQLiteOpenHelper at schema version 7.
 * onCreate does nothing, so a new file gets its tables only when initDB is called: initDB looks
 * for expConsumable in sqlite_master and, if it is absent, creates the full version-7 set of
 * tables. onUpgrade picks one branch by the stored starting version, 1 to 6, and each branch runs
 * every remaining step up to version 7 itself instead of falling through to the next branch.
 * initInsertRCES fills the consumableMap, equipmentMap, reagentMap and supplier tables from bean
 * lists, so it needs initDB to have run first. Both of those methods close the database handle
 * when they finish.
 */
package com.lanritor.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanritor.bean.ConsumableMap;
import com.lanritor.bean.EquipmentMap;
import com.lanritor.bean.ReagentMap;
import com.lanritor.bean.Supplier;
import com.lanritor.util.PreferenceUtil;

import java.util.List;

public class InitDBHelper extends SQLiteOpenHelper {  
  
    /**
     * File name given to SQLiteOpenHelper by the one-argument constructor; the four-argument
     * constructor may open a different file.
     */
    public  static final String DB_NAME = "experiment.db";  
    /* 
	 * 6->7：添加表historySearch
	 */
    public  static final int    VERSION = 7;  
    
    /**
     * Account id read from preferences at construction; the upgrade branches for starting versions
     * 1 and 2 write it into the owner column of every existing row. Only the one-argument
     * constructor sets it. With the other constructor it stays null, and String.valueOf then
     * writes the four-letter text null as the owner.
     */
    private String userId;
  
    /**
     * Registers experiment.db at VERSION with the default cursor factory. No file is opened here:
     * SQLiteOpenHelper opens it, and runs onCreate or onUpgrade, on the first getWritableDatabase
     * call.
     */
    public InitDBHelper(Context context) {  
        super(context, DB_NAME, null, VERSION);
        
        // Read once, before any upgrade can run, so onUpgrade stamps the user saved when this
        // helper was built, not a user stored later.
        userId=PreferenceUtil.getUserStr(context, "user", "userID");
    }  
  
    /**
     * Lets callers choose the file name, cursor factory and version. userId is not set on this
     * path, which matters only if this instance triggers an upgrade from version 1 or 2.
     */
    public InitDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,  
            int version) {  
        super(context, name, factory, version);  
    }  
  
    /**
     * Runs when the file has no schema version yet. Because nothing is created here, a new
     * database has no tables until initDB is called, and initDB's sqlite_master check is what
     * detects this case.
     */
    @Override  
    public void onCreate(SQLiteDatabase db) {  
  
    }

	/**
	 * SQLiteOpenHelper calls this inside the transaction it opens for a version change. A
	 * statement that throws rolls back the whole branch and leaves the stored version unchanged,
	 * so the same upgrade is tried again on the next open. newVersion is never read: every branch
	 * ends at the version-7 schema, and a starting version outside 1 to 6 changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Exactly one branch runs. The branch for a starting version holds all steps from that
		// version to 7, so the version-2 branch is the version-1 branch without myExpAttch and
		// experiment.myExpResult, and the version-6 branch only adds historySearch. A schema
		// change has to go into every branch that needs it, and into initDB for new files.
		if(oldVersion == 1){
			//创建表myExpAttch
			db.execSQL("create table if not exists myExpAttch(_id integer primary key autoincrement,"
			+ "myExpID text,expInstructionID text,attchmentName text,attchmentLocation text,"
			+ "isUpload integer,title text,description text)");
			//添加字段（myExpResult->experiment）
			db.execSQL("ALTER TABLE experiment ADD COLUMN myExpResult text");
			//添加字段（owner->instruction，expConsumable，expEquipment，expReagent，expProcess）
			db.execSQL("ALTER TABLE instruction ADD COLUMN owner text");
			// SQLite appends an added column after the existing ones and rejects a name the table
			// already has. Each ALTER therefore expects the column to be absent; a duplicate
			// aborts and rolls back the upgrade. Appending is also why owner is the last column in
			// the rebuilt tables further down.
			db.execSQL("ALTER TABLE expConsumable ADD COLUMN owner text");
			db.execSQL("ALTER TABLE expEquipment ADD COLUMN owner text");
			db.execSQL("ALTER TABLE expReagent ADD COLUMN owner text");
			db.execSQL("ALTER TABLE expProcess ADD COLUMN owner text");
			//添加字段（downloadTime->instruction）
			db.execSQL("ALTER TABLE instruction ADD COLUMN downloadTime text");
			//初始化历史数据owner字段
			db.execSQL("UPDATE instruction SET owner = ?", new Object[]{String.valueOf(userId)});
			// No WHERE clause, so each row that existed before the upgrade gets the same owner.
			// The value is bound as a parameter, not joined into the SQL text.
			db.execSQL("UPDATE expConsumable SET owner = ?", new Object[]{String.valueOf(userId)});
			db.execSQL("UPDATE expEquipment SET owner = ?", new Object[]{String.valueOf(userId)});
			db.execSQL("UPDATE expReagent SET owner = ?", new Object[]{String.valueOf(userId)});
			db.execSQL("UPDATE expProcess SET owner = ?", new Object[]{String.valueOf(userId)});
			//创建表myExpReagentUseAmount
			db.execSQL("create table if not exists myExpReagentUseAmount(_id integer primary key autoincrement,"
					+ "myExpReagentUseAmountID text,myExpID text,expInstructionID text,reagentID text,"
					+ "sampleCount integer, repeatCount integer,amount real,reagentSpec text,reagentName text,singleAmount integer,reagentSpecPre text)");

			// From here to the end of the branch the steps match the whole version-3 branch.
			db.execSQL("ALTER TABLE expProcess ADD COLUMN expStepText text");
			db.execSQL("ALTER TABLE experiment ADD COLUMN myExpAnalysis text");
			db.execSQL("ALTER TABLE instruction ADD COLUMN expSource text");
			db.execSQL("create table if not exists myExpSpecimen(_id integer primary key autoincrement,"
					+ "myExpSpecimenID text,myExpID text,specimenName text,specimenAmount real,specimenUnit text)");

			// SQLite's ALTER TABLE cannot change a column's type or constraints, so the table is
			// rebuilt: rename it, create the new definition under the old name, copy the rows,
			// drop the renamed copy. INSERT ... SELECT * maps columns by position, so the new
			// definition must have the same 15 columns in the same order as the stored table, with
			// owner last.
			db.execSQL("alter table expReagent  RENAME TO expReagent_old");
			db.execSQL("create table if not exists expReagent(_id integer primary key autoincrement,"
			+ "expReagentID text,expInstructionID text,reagentID text,reagentName text,reagentCommonName text,"
			+ "createMethod text,reagentSpec text,useAmount text,supplierID text,levelOneSortName text,"
			+ "levelTwoSortName text,levelOneSortID text,levelTwoSortID text,owner text)");
			// _id values are copied too, so row ids survive the rebuild. A column-count mismatch
			// with expReagent_old makes this statement throw and rolls back the whole upgrade.
			db.execSQL("INSERT INTO expReagent SELECT * FROM expReagent_old");
			db.execSQL("DROP TABLE expReagent_old");
			
			// Same rebuild for expConsumable, 10 columns. The new definition declares
			// expInstructionID not null, so the copy fails if any stored row has NULL there.
			db.execSQL("alter table expConsumable  RENAME TO expConsumable_old");
			db.execSQL("create table if not exists expConsumable(_id integer primary key autoincrement,"
			+ "expConsumableID text,expInstructionID text not null,consumableID text,consumableType text,"
			+ "consumableCount text,consumableFactory text,consumableName text,supplierID text,owner text)");
			db.execSQL("INSERT INTO expConsumable SELECT * FROM expConsumable_old");
			db.execSQL("DROP TABLE expConsumable_old");
			
			// The table created above with singleAmount integer is rebuilt straight away with
			// singleAmount real. This gives the same 12-column layout that the version-3 to 5
			// branches and initDB produce. In the later branches the table must already exist, or
			// the RENAME fails.
			db.execSQL("alter table myExpReagentUseAmount  RENAME TO myExpReagentUseAmount_old");
			db.execSQL("create table if not exists myExpReagentUseAmount(_id integer primary key autoincrement,"
					+ "myExpReagentUseAmountID text,myExpID text,expInstructionID text,reagentID text,"
					+ "sampleCount integer, repeatCount integer,amount real,reagentSpec text,reagentName text,singleAmount real,reagentSpecPre text)");
			db.execSQL("INSERT INTO myExpReagentUseAmount SELECT * FROM myExpReagentUseAmount_old");
			db.execSQL("DROP TABLE myExpReagentUseAmount_old");

			// myexpReagent gets the same rename, create, copy and drop steps. Its 12-column
			// definition matches the one initDB creates, so upgraded and new files agree.
			db.execSQL("alter table myexpReagent  RENAME TO myexpReagent_old");
			db.execSQL("create table if not exists myexpReagent(_id integer primary key autoincrement,"
					+ "myExpReagentID text,myExpID text,expInstructionID text,reagentID text,supplierID text,"
					+ "userAccount integer,useAmount integer,repeatTimes integer,amount real,reagentName text,reagentSpec text)");
			db.execSQL("INSERT INTO myexpReagent SELECT * FROM myexpReagent_old");
			db.execSQL("DROP TABLE myexpReagent_old");
			
			// The four columns are appended in the same order in which initDB lists them last for
			// myexpConsumble. Upgraded and new tables therefore have identical column positions.
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN consumableCount text");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN totalConsumable real");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN repeatTime integer");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN consumableSpec text");
			
			// Created only if missing. Running it on a file that already has the table changes
			// nothing; the same holds for historySearch below.
			db.execSQL("create table if not exists myExpConsumableUseAmount(_id integer primary key autoincrement,"
			+ "myExpConsumableUseAmountID text,myExpID text,expInstructionID text,consumableID text,"
			+ "sampleCount integer,repeatCount integer,amount real,consumableSpec text,singleAmount real,consumableName text)");

			// Last step of every branch and the only step of the version-6 branch.
			db.execSQL("create table if not exists historySearch(_id integer primary key autoincrement,"
					+ "searchId text,searchName text,expCategoryIDs text,searchTime text,"
					+ "userID text)");

		}else if(oldVersion == 2){
			//添加字段（owner->instruction，expConsumable，expEquipment，expReagent，expProcess）
			db.execSQL("ALTER TABLE instruction ADD COLUMN owner text");
			// Same statements as the version-1 branch from the owner columns onward; the only
			// difference is that myExpAttch and experiment.myExpResult are not touched here.
			db.execSQL("ALTER TABLE expConsumable ADD COLUMN owner text");
			db.execSQL("ALTER TABLE expEquipment ADD COLUMN owner text");
			db.execSQL("ALTER TABLE expReagent ADD COLUMN owner text");
			db.execSQL("ALTER TABLE expProcess ADD COLUMN owner text");
			//添加字段（downloadTime->instruction）
			db.execSQL("ALTER TABLE instruction ADD COLUMN downloadTime text");

			//初始化历史数据owner字段
			db.execSQL("UPDATE instruction SET owner = ?", new Object[]{String.valueOf(userId)});
			// Same all-rows owner stamp as the version-1 branch, using the userId captured by the
			// constructor.
			db.execSQL("UPDATE expConsumable SET owner = ?", new Object[]{String.valueOf(userId)});
			db.execSQL("UPDATE expEquipment SET owner = ?", new Object[]{String.valueOf(userId)});
			db.execSQL("UPDATE expReagent SET owner = ?", new Object[]{String.valueOf(userId)});
			db.execSQL("UPDATE expProcess SET owner = ?", new Object[]{String.valueOf(userId)});
			//创建表myExpReagentUseAmount
			db.execSQL("create table if not exists myExpReagentUseAmount(_id integer primary key autoincrement,"
					+ "myExpReagentUseAmountID text,myExpID text,expInstructionID text,reagentID text,"
					+ "sampleCount integer, repeatCount integer,amount real,reagentSpec text,reagentName text,singleAmount integer,reagentSpecPre text)");

			db.execSQL("ALTER TABLE expProcess ADD COLUMN expStepText text");
			db.execSQL("ALTER TABLE experiment ADD COLUMN myExpAnalysis text");
			db.execSQL("ALTER TABLE instruction ADD COLUMN expSource text");
			db.execSQL("create table if not exists myExpSpecimen(_id integer primary key autoincrement,"
					+ "myExpSpecimenID text,myExpID text,specimenName text,specimenAmount real,specimenUnit text)");

			// From here the four rebuilds are the same as in the version-1 branch, with the same
			// column-order and not-null requirements on the copied rows.
			db.execSQL("alter table expReagent  RENAME TO expReagent_old");
			db.execSQL("create table if not exists expReagent(_id integer primary key autoincrement,"
			+ "expReagentID text,expInstructionID text,reagentID text,reagentName text,reagentCommonName text,"
			+ "createMethod text,reagentSpec text,useAmount text,supplierID text,levelOneSortName text,"
			+ "levelTwoSortName text,levelOneSortID text,levelTwoSortID text,owner text)");
			db.execSQL("INSERT INTO expReagent SELECT * FROM expReagent_old");
			db.execSQL("DROP TABLE expReagent_old");
			
			db.execSQL("alter table expConsumable  RENAME TO expConsumable_old");
			db.execSQL("create table if not exists expConsumable(_id integer primary key autoincrement,"
			+ "expConsumableID text,expInstructionID text not null,consumableID text,consumableType text,"
			+ "consumableCount text,consumableFactory text,consumableName text,supplierID text,owner text)");
			db.execSQL("INSERT INTO expConsumable SELECT * FROM expConsumable_old");
			db.execSQL("DROP TABLE expConsumable_old");
			
			db.execSQL("alter table myExpReagentUseAmount  RENAME TO myExpReagentUseAmount_old");
			db.execSQL("create table if not exists myExpReagentUseAmount(_id integer primary key autoincrement,"
					+ "myExpReagentUseAmountID text,myExpID text,expInstructionID text,reagentID text,"
					+ "sampleCount integer, repeatCount integer,amount real,reagentSpec text,reagentName text,singleAmount real,reagentSpecPre text)");
			db.execSQL("INSERT INTO myExpReagentUseAmount SELECT * FROM myExpReagentUseAmount_old");
			db.execSQL("DROP TABLE myExpReagentUseAmount_old");

			db.execSQL("alter table myexpReagent  RENAME TO myexpReagent_old");
			db.execSQL("create table if not exists myexpReagent(_id integer primary key autoincrement,"
					+ "myExpReagentID text,myExpID text,expInstructionID text,reagentID text,supplierID text,"
					+ "userAccount integer,useAmount integer,repeatTimes integer,amount real,reagentName text,reagentSpec text)");
			db.execSQL("INSERT INTO myexpReagent SELECT * FROM myexpReagent_old");
			db.execSQL("DROP TABLE myexpReagent_old");
			
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN consumableCount text");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN totalConsumable real");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN repeatTime integer");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN consumableSpec text");
			
			db.execSQL("create table if not exists myExpConsumableUseAmount(_id integer primary key autoincrement,"
			+ "myExpConsumableUseAmountID text,myExpID text,expInstructionID text,consumableID text,"
			+ "sampleCount integer,repeatCount integer,amount real,consumableSpec text,singleAmount real,consumableName text)");

			db.execSQL("create table if not exists historySearch(_id integer primary key autoincrement,"
					+ "searchId text,searchName text,expCategoryIDs text,searchTime text,"
					+ "userID text)");
			
		}else if(oldVersion == 3){
			// Starts at expStepText and matches the tail of the version-2 branch. It adds no owner
			// or downloadTime columns and does not create myExpReagentUseAmount, so the rebuild of
			// that table below needs it to be present already.
			db.execSQL("ALTER TABLE expProcess ADD COLUMN expStepText text");
			db.execSQL("ALTER TABLE experiment ADD COLUMN myExpAnalysis text");
			db.execSQL("ALTER TABLE instruction ADD COLUMN expSource text");
			db.execSQL("create table if not exists myExpSpecimen(_id integer primary key autoincrement,"
					+ "myExpSpecimenID text,myExpID text,specimenName text,specimenAmount real,specimenUnit text)");

			db.execSQL("alter table expReagent  RENAME TO expReagent_old");
			db.execSQL("create table if not exists expReagent(_id integer primary key autoincrement,"
			+ "expReagentID text,expInstructionID text,reagentID text,reagentName text,reagentCommonName text,"
			+ "createMethod text,reagentSpec text,useAmount text,supplierID text,levelOneSortName text,"
			+ "levelTwoSortName text,levelOneSortID text,levelTwoSortID text,owner text)");
			db.execSQL("INSERT INTO expReagent SELECT * FROM expReagent_old");
			db.execSQL("DROP TABLE expReagent_old");
			
			db.execSQL("alter table expConsumable  RENAME TO expConsumable_old");
			db.execSQL("create table if not exists expConsumable(_id integer primary key autoincrement,"
			+ "expConsumableID text,expInstructionID text not null,consumableID text,consumableType text,"
			+ "consumableCount text,consumableFactory text,consumableName text,supplierID text,owner text)");
			db.execSQL("INSERT INTO expConsumable SELECT * FROM expConsumable_old");
			db.execSQL("DROP TABLE expConsumable_old");
			
			db.execSQL("alter table myExpReagentUseAmount  RENAME TO myExpReagentUseAmount_old");
			db.execSQL("create table if not exists myExpReagentUseAmount(_id integer primary key autoincrement,"
					+ "myExpReagentUseAmountID text,myExpID text,expInstructionID text,reagentID text,"
					+ "sampleCount integer, repeatCount integer,amount real,reagentSpec text,reagentName text,singleAmount real,reagentSpecPre text)");
			db.execSQL("INSERT INTO myExpReagentUseAmount SELECT * FROM myExpReagentUseAmount_old");
			db.execSQL("DROP TABLE myExpReagentUseAmount_old");

			db.execSQL("alter table myexpReagent  RENAME TO myexpReagent_old");
			db.execSQL("create table if not exists myexpReagent(_id integer primary key autoincrement,"
					+ "myExpReagentID text,myExpID text,expInstructionID text,reagentID text,supplierID text,"
					+ "userAccount integer,useAmount integer,repeatTimes integer,amount real,reagentName text,reagentSpec text)");
			db.execSQL("INSERT INTO myexpReagent SELECT * FROM myexpReagent_old");
			db.execSQL("DROP TABLE myexpReagent_old");
			
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN consumableCount text");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN totalConsumable real");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN repeatTime integer");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN consumableSpec text");
			
			db.execSQL("create table if not exists myExpConsumableUseAmount(_id integer primary key autoincrement,"
			+ "myExpConsumableUseAmountID text,myExpID text,expInstructionID text,consumableID text,"
			+ "sampleCount integer,repeatCount integer,amount real,consumableSpec text,singleAmount real,consumableName text)");

			db.execSQL("create table if not exists historySearch(_id integer primary key autoincrement,"
					+ "searchId text,searchName text,expCategoryIDs text,searchTime text,"
					+ "userID text)");
		}else if(oldVersion == 4){

			// Begins one step later than the version-3 branch, at experiment.myExpAnalysis; the
			// rest is the same.
			db.execSQL("ALTER TABLE experiment ADD COLUMN myExpAnalysis text");
			db.execSQL("ALTER TABLE instruction ADD COLUMN expSource text");
			db.execSQL("create table if not exists myExpSpecimen(_id integer primary key autoincrement,"
					+ "myExpSpecimenID text,myExpID text,specimenName text,specimenAmount real,specimenUnit text)");

			db.execSQL("alter table expReagent  RENAME TO expReagent_old");
			db.execSQL("create table if not exists expReagent(_id integer primary key autoincrement,"
			+ "expReagentID text,expInstructionID text,reagentID text,reagentName text,reagentCommonName text,"
			+ "createMethod text,reagentSpec text,useAmount text,supplierID text,levelOneSortName text,"
			+ "levelTwoSortName text,levelOneSortID text,levelTwoSortID text,owner text)");
			db.execSQL("INSERT INTO expReagent SELECT * FROM expReagent_old");
			db.execSQL("DROP TABLE expReagent_old");
			
			db.execSQL("alter table expConsumable  RENAME TO expConsumable_old");
			db.execSQL("create table if not exists expConsumable(_id integer primary key autoincrement,"
			+ "expConsumableID text,expInstructionID text not null,consumableID text,consumableType text,"
			+ "consumableCount text,consumableFactory text,consumableName text,supplierID text,owner text)");
			db.execSQL("INSERT INTO expConsumable SELECT * FROM expConsumable_old");
			db.execSQL("DROP TABLE expConsumable_old");
			
			db.execSQL("alter table myExpReagentUseAmount  RENAME TO myExpReagentUseAmount_old");
			db.execSQL("create table if not exists myExpReagentUseAmount(_id integer primary key autoincrement,"
					+ "myExpReagentUseAmountID text,myExpID text,expInstructionID text,reagentID text,"
					+ "sampleCount integer, repeatCount integer,amount real,reagentSpec text,reagentName text,singleAmount real,reagentSpecPre text)");
			db.execSQL("INSERT INTO myExpReagentUseAmount SELECT * FROM myExpReagentUseAmount_old");
			db.execSQL("DROP TABLE myExpReagentUseAmount_old");

			db.execSQL("alter table myexpReagent  RENAME TO myexpReagent_old");
			db.execSQL("create table if not exists myexpReagent(_id integer primary key autoincrement,"
					+ "myExpReagentID text,myExpID text,expInstructionID text,reagentID text,supplierID text,"
					+ "userAccount integer,useAmount integer,repeatTimes integer,amount real,reagentName text,reagentSpec text)");
			db.execSQL("INSERT INTO myexpReagent SELECT * FROM myexpReagent_old");
			db.execSQL("DROP TABLE myexpReagent_old");
			
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN consumableCount text");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN totalConsumable real");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN repeatTime integer");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN consumableSpec text");
			
			db.execSQL("create table if not exists myExpConsumableUseAmount(_id integer primary key autoincrement,"
			+ "myExpConsumableUseAmountID text,myExpID text,expInstructionID text,consumableID text,"
			+ "sampleCount integer,repeatCount integer,amount real,consumableSpec text,singleAmount real,consumableName text)");

			db.execSQL("create table if not exists historySearch(_id integer primary key autoincrement,"
					+ "searchId text,searchName text,expCategoryIDs text,searchTime text,"
					+ "userID text)");
		}else if(oldVersion == 5){
			// Begins at instruction.expSource. Everything after it, including the four rebuilds
			// and the myexpConsumble columns, is the same as in the earlier branches.
			db.execSQL("ALTER TABLE instruction ADD COLUMN expSource text");
			db.execSQL("create table if not exists myExpSpecimen(_id integer primary key autoincrement,"
					+ "myExpSpecimenID text,myExpID text,specimenName text,specimenAmount real,specimenUnit text)");

			db.execSQL("alter table expReagent  RENAME TO expReagent_old");
			db.execSQL("create table if not exists expReagent(_id integer primary key autoincrement,"
			+ "expReagentID text,expInstructionID text,reagentID text,reagentName text,reagentCommonName text,"
			+ "createMethod text,reagentSpec text,useAmount text,supplierID text,levelOneSortName text,"
			+ "levelTwoSortName text,levelOneSortID text,levelTwoSortID text,owner text)");
			db.execSQL("INSERT INTO expReagent SELECT * FROM expReagent_old");
			db.execSQL("DROP TABLE expReagent_old");
			
			db.execSQL("alter table expConsumable  RENAME TO expConsumable_old");
			db.execSQL("create table if not exists expConsumable(_id integer primary key autoincrement,"
			+ "expConsumableID text,expInstructionID text not null,consumableID text,consumableType text,"
			+ "consumableCount text,consumableFactory text,consumableName text,supplierID text,owner text)");
			db.execSQL("INSERT INTO expConsumable SELECT * FROM expConsumable_old");
			db.execSQL("DROP TABLE expConsumable_old");
			
			db.execSQL("alter table myExpReagentUseAmount  RENAME TO myExpReagentUseAmount_old");
			db.execSQL("create table if not exists myExpReagentUseAmount(_id integer primary key autoincrement,"
					+ "myExpReagentUseAmountID text,myExpID text,expInstructionID text,reagentID text,"
					+ "sampleCount integer, repeatCount integer,amount real,reagentSpec text,reagentName text,singleAmount real,reagentSpecPre text)");
			db.execSQL("INSERT INTO myExpReagentUseAmount SELECT * FROM myExpReagentUseAmount_old");
			db.execSQL("DROP TABLE myExpReagentUseAmount_old");

			db.execSQL("alter table myexpReagent  RENAME TO myexpReagent_old");
			db.execSQL("create table if not exists myexpReagent(_id integer primary key autoincrement,"
					+ "myExpReagentID text,myExpID text,expInstructionID text,reagentID text,supplierID text,"
					+ "userAccount integer,useAmount integer,repeatTimes integer,amount real,reagentName text,reagentSpec text)");
			db.execSQL("INSERT INTO myexpReagent SELECT * FROM myexpReagent_old");
			db.execSQL("DROP TABLE myexpReagent_old");
			
			// If myexpConsumble already has any of these columns, the ALTER fails with a
			// duplicate-column error and the whole branch is rolled back.
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN consumableCount text");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN totalConsumable real");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN repeatTime integer");
			db.execSQL("ALTER TABLE myexpConsumble ADD COLUMN consumableSpec text");
			
			db.execSQL("create table if not exists myExpConsumableUseAmount(_id integer primary key autoincrement,"
			+ "myExpConsumableUseAmountID text,myExpID text,expInstructionID text,consumableID text,"
			+ "sampleCount integer,repeatCount integer,amount real,consumableSpec text,singleAmount real,consumableName text)");

			db.execSQL("create table if not exists historySearch(_id integer primary key autoincrement,"
					+ "searchId text,searchName text,expCategoryIDs text,searchTime text,"
					+ "userID text)");
		}else if(oldVersion == 6){
			// historySearch is the only table this branch adds; create if not exists makes it a
			// no-op when the table is there.
			db.execSQL("create table if not exists historySearch(_id integer primary key autoincrement,"
					+ "searchId text,searchName text,expCategoryIDs text,searchTime text,"
					+ "userID text)");
		}
	}

	// 初始化化表
	public void initDB(Context context) {
		// getWritableDatabase runs onCreate or onUpgrade first if the stored version is below
		// VERSION. The check below therefore sees the version-7 schema, or no tables at all on a
		// new file.
		SQLiteDatabase db = this.getWritableDatabase();

		// expConsumable stands for the whole schema. If it exists, nothing below runs, even when
		// another table is missing; if it is absent, every table is created.
		String checkTabSql = "select * from sqlite_master where tbl_name='expConsumable' and type='table'";
		// Only the row count of this cursor is read; the table name is written into the SQL, so no
		// selection arguments are needed.
		Cursor cRet = db.rawQuery(checkTabSql,null);
		// Zero rows means expConsumable is missing. Each CREATE uses if not exists, so in a file
		// that has some tables but not expConsumable only the missing ones are added, and existing
		// tables keep their stored definitions.
		if (cRet.getCount() <= 0) {
			// These are the version-7 layouts that the rebuilds in onUpgrade also produce. A
			// column added here must also be added to the upgrade branches, and the reverse, or
			// new and upgraded files will differ.
			db.execSQL("create table if not exists expConsumable(_id integer primary key autoincrement,"
			+ "expConsumableID text,expInstructionID text not null,consumableID text,consumableType text,"
			+ "consumableCount text,consumableFactory text,consumableName text,supplierID text,owner text)");

			// The map tables have an isSuggestion column that initInsertRCES never sets, so the
			// rows it inserts keep NULL there.
			db.execSQL("create table if not exists consumableMap(_id integer primary key autoincrement,consumableID text,supplierID text,"
					+ "isSuggestion integer)");

			db.execSQL("create table if not exists myexpConsumble(_id integer primary key autoincrement,"
			+ "myExpConsumableID text,myExpID text,expInstructionID text,consumableID text,supplierID text,consumableName text,"
			+ "consumableCount text,totalConsumable real,repeatTime integer,consumableSpec text)");

			db.execSQL("create table if not exists expEquipment(_id integer primary key autoincrement,"
					+ "expEquipmentID text,expInstructionID text not null,equipmentID text,equipmentName text,"
					+ "equipmentFactory text,supplierID text,owner text)");

			db.execSQL("create table if not exists equipmentMap(_id integer primary key autoincrement,equipmentID text,supplierID text,"
					+ "isSuggestion integer)");

			db.execSQL("create table if not exists myexpEquipment(_id integer primary key autoincrement,myExpEquipmentID text,myExpID text,"
					+ "expInstructionID text,equipmentID text,supplierID text,equipmentName text)");

			db.execSQL("create table if not exists expReagent(_id integer primary key autoincrement,"
			+ "expReagentID text,expInstructionID text,reagentID text,reagentName text,reagentCommonName text,"
			+ "createMethod text,reagentSpec text,useAmount text,supplierID text,levelOneSortName text,"
			+ "levelTwoSortName text,levelOneSortID text,levelTwoSortID text,owner text)");

			db.execSQL("create table if not exists reagentMap(_id integer primary key autoincrement,supplierID text,reagentID text,"
					+ "isSuggestion integer)");

			db.execSQL("create table if not exists myexpReagent(_id integer primary key autoincrement,"
					+ "myExpReagentID text,myExpID text,expInstructionID text,reagentID text,supplierID text,"
					+ "userAccount integer,useAmount integer,repeatTimes integer,amount real,reagentName text,reagentSpec text)");

			// The last three columns, owner, downloadTime and expSource, follow the order in which
			// the upgrade steps append them. expProcess and experiment below likewise end with
			// their appended columns.
			db.execSQL("create table if not exists instruction(_id integer primary key autoincrement,expInstructionID text not null," +
					"experimentName text,experimentDesc text,experimentTheory text,provideUser text,supplierID text," +
					"supplierName text,productNum text,expCategoryID text,expSubCategoryID text," +
					"createDate text,expVersion integer,allowDownload integer," +
					"filterStr text,reviewCount integer,downloadCount integer,uploadTime text,editTime text," +
					"normal integer" +
					",expCategoryName text" +
					",expSubCategoryName text" +
					",owner text" +
					",downloadTime text" +
                    ",expSource text" +
					")");

			db.execSQL("create table if not exists expProcess(_id integer primary key autoincrement,expStepID text,expInstructionID text not null," +
					"stepNum integer,expStepDesc text,expStepTime integer,expStepTips text,owner text,expStepText text)");

			db.execSQL("create table if not exists experiment(_id integer primary key autoincrement,myExpID text,expInstructionID text,userID text," +
					"createTime text,createYear integer,createMonth integer,finishTime text,expVersion integer,isReviewed integer," +
					"isCreateReport integer,isUpload integer,reportName text,reportLocation text,reportServerPath text," +
					"expState integer,expMemo text,experimentName text,projectName text,researchName text,taskName text,myExpResult text,myExpAnalysis text)");

			db.execSQL("create table if not exists myexpProcess(_id integer primary key autoincrement,myExpProcessID text,myExpID text,expInstructionID text," +
					"expStepID text,stepNum integer,expStepDesc text,expStepTime integer,isUseTimer integer,processMemo text," +
					"isActiveStep integer,imgUrl text,reagentLocation text,imgID text,expStepTips text,isActive integer)");

			db.execSQL("create table if not exists supplier(_id integer primary key autoincrement,supplierID text,supplierName text)");

			db.execSQL("create table if not exists myExpAttch(_id integer primary key autoincrement,"
			+ "myExpID text,expInstructionID text,attchmentName text,attchmentLocation text,"
			+ "isUpload integer,title text,description text)");

			db.execSQL("create table if not exists myExpReagentUseAmount(_id integer primary key autoincrement,"
			+ "myExpReagentUseAmountID text,myExpID text,expInstructionID text,reagentID text,"
			+ "sampleCount integer, repeatCount integer,amount real,reagentSpec text,reagentName text,singleAmount real,reagentSpecPre text)");
			
			db.execSQL("create table if not exists myExpSpecimen(_id integer primary key autoincrement,"
					+ "myExpSpecimenID text,myExpID text,specimenName text,specimenAmount real,specimenUnit text)");

			db.execSQL("create table if not exists myExpConsumableUseAmount(_id integer primary key autoincrement,"
							+ "myExpConsumableUseAmountID text,myExpID text,expInstructionID text,consumableID text,"
							+ "sampleCount integer,repeatCount integer,amount real,consumableSpec text,singleAmount real,consumableName text)");

			db.execSQL("create table if not exists historySearch(_id integer primary key autoincrement,"
					+ "searchId text,searchName text,expCategoryIDs text,searchTime text,"
					+ "userID text)");
		}
		// Closed whether or not the block ran. db.close() releases the helper's cached connection,
		// and the next getWritableDatabase call opens it again.
		cRet.close();
		db.close();
	}

	/**
	 * 针对该仪器设备，该试剂耗材也一致的 插入表 1.consumableMap 2.equipmentMap 3.reagentMap
	 * 4.supplier
	 */
	public void initInsertRCES(List<ConsumableMap> consumableMaps,
			List<EquipmentMap> equipmentMaps, List<ReagentMap> reagentMaps,
			List<Supplier> suppliers) {
		// No transaction surrounds the loops, so each insert commits on its own, and rows written
		// before an exception stay in the file.
		SQLiteDatabase db;
		db = this.getWritableDatabase();

		// One counter serves all four loops, each starting again at 0. An empty list skips its
		// loop; a null list throws on size() before any later table is filled.
		int i;
		// 插入 consumableMap
		for (i = 0; i < consumableMaps.size(); i++) {
			ContentValues consumableCV = new ContentValues();
			ConsumableMap consumable = consumableMaps.get(i);

			// Only the two id columns are set: _id comes from autoincrement and isSuggestion stays
			// NULL. No uniqueness is checked, so calling this twice with the same lists stores
			// every pair twice.
			consumableCV.put("consumableID", consumable.getConsumableID());
			consumableCV.put("supplierID", consumable.getSupplierID());

			// insert reports a failed row by returning -1 instead of throwing. The result is
			// ignored, so a bad row is skipped and the loop continues.
			db.insert("consumableMap", null, consumableCV);
		}
		// 插入 equipmentMap
		for (i = 0; i < equipmentMaps.size(); i++) {
			ContentValues equipmentCV = new ContentValues();
			EquipmentMap equipment = equipmentMaps.get(i);

			// Same two-id row shape as consumableMap; ContentValues names each column, so column
			// order in the table does not matter.
			equipmentCV.put("equipmentID", equipment.getEquipmentID());
			equipmentCV.put("supplierID", equipment.getSupplierID());

			db.insert("equipmentMap", null, equipmentCV);
		}

		// 插入 reagentMap
		for (i = 0; i < reagentMaps.size(); i++) {
			ContentValues reagentCV = new ContentValues();
			ReagentMap reagent = reagentMaps.get(i);

			// reagentMap lists supplierID before reagentID in initDB's definition, which makes no
			// difference here because each value is matched by column name.
			reagentCV.put("reagentID", reagent.getReagentID());
			reagentCV.put("supplierID", reagent.getSupplierID());

			db.insert("reagentMap", null, reagentCV);
		}

		// 插入 supplier
		for (i = 0; i < suppliers.size(); i++) {
			ContentValues supplierCV = new ContentValues();
			Supplier supplier = suppliers.get(i);

			// Supplier rows hold only the id and name. The table has no unique constraint, so a
			// repeated supplierID adds another row.
			supplierCV.put("supplierID", supplier.getSupplierID());
			supplierCV.put("supplierName", supplier.getSupplierName());

			db.insert("supplier", null, supplierCV);
		}

		// Closes the connection once all four tables are filled; as in initDB, the next
		// getWritableDatabase call reopens it.
		db.close();
	}

}
