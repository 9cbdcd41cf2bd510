/*
 * Stores and reads a user's experiments in a local SQLite database. The data covers the experiment
 * row, its numbered steps, and the reagents, consumables, equipment, specimens, usage amounts and
 * attachment that belong to it, all tied together by the myExpID column. createNewExperiment and
 * insertEquipmentRCE write a new experiment. The getters rebuild bean objects from cursors, the
 * update methods change chosen columns of rows matched by myExpID plus a second id, and
 * deleteMyExpPRCEbyId removes the id from all nine tables used here. Most reads take columns by
 * position, so they depend on the column order each table was created with.
 */
package com.lanritor.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanritor.bean.Experiment;
import com.lanritor.bean.MyExpAttach;
import com.lanritor.bean.MyExpConsumableUseAmount;
import com.lanritor.bean.MyExpConsumble;
import com.lanritor.bean.MyExpEquipment;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.bean.MyExpReagent;
import com.lanritor.bean.MyExpReagentUseAmount;
import com.lanritor.bean.MyExpSpecimen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName:ExperimentDBHelper
 * @Description:SQlite业务用助手
 */
public class ExperimentDBHelper extends InitDBHelper {

    /**
     * Passes the context up to InitDBHelper; the getReadableDatabase and getWritableDatabase calls
     * used by every method below come from that superclass.
     */
    public ExperimentDBHelper(Context context) {
        super(context);
    }

    /**
     * 根据用户ID和实验状态（0：正在做的 1：历史记录）查询历史或正在做的实验记录
     * 
     * @param expState
     * @param UserId
     * @return
     */
    public List<Experiment> getExperimentListByState(int expState, String UserId) {

        // Starts empty and is returned empty when no row matches, so callers get a list and never
        // null.
        List<Experiment> experimentList = new ArrayList<Experiment>();
        SQLiteDatabase db = this.getReadableDatabase();
        // A null column list selects every column. expState is turned into a selection argument by
        // string concatenation, so 0 becomes "0" and 1 becomes "1". The ordering compares
        // finishTime as stored, and in SQLite NULL values come last under DESC, so experiments
        // without a finish time follow those that have one.
        Cursor cur = db.query("experiment", null,
                "expState=? and userID=?", new String[] {
                        expState + "", UserId }, null, null,
                "finishTime desc");
        // moveToFirst returns false for an empty result, which skips the loop. Otherwise each
        // index from 0 to getCount()-1 is visited with moveToPosition, so every row gives one
        // Experiment in the query's order.
        if (cur.moveToFirst()) {
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                Experiment experiment = new Experiment();
                // Values are read by column position, not name. Index 0 and indexes 12, 13, 14 and
                // 16 are not read, so the mapping stays correct only while the experiment table
                // keeps its current column order.
                experiment.setMyExpID(cur.getString(1));
                experiment.setExpInstructionID(cur.getString(2));
                experiment.setUserID(cur.getString(3));
                experiment.setCreateTime(cur.getString(4));
                experiment.setCreateYear(cur.getInt(5));
                experiment.setCreateMonth(cur.getInt(6));
                experiment.setFinishTime(cur.getString(7));
                experiment.setExpVersion(cur.getInt(8));
                experiment.setIsReviewed(cur.getInt(9));
                experiment.setIsCreateReport(cur.getInt(10));
                experiment.setIsUpload(cur.getInt(11));
                experiment.setExpState(cur.getInt(15));
                experiment.setExperimentName(cur.getString(17));
                experiment.setProjectName(cur.getString(18));
                experiment.setResearchName(cur.getString(19));
                experiment.setTaskName(cur.getString(20));
                experiment.setMyExpResult(cur.getString(21));
                experiment.setMyExpAnalysis(cur.getString(22));
                experimentList.add(experiment);
            }
        }
        // The cursor is closed before the database, and both are closed before the list is
        // returned; the list holds plain beans, so it stays usable afterwards.
        cur.close();
        db.close();
        return experimentList;
    }

    /**
     * 根据用户实验任务ID查询用户实验信息类
     * 
     * @param myExpID
     *            用户实验任务ID
     * @return
     */
    public Experiment getExperimentByMyExpID(String myExpID) {

        // Looks up a single experiment. Only the first matching row is mapped, so a repeated
        // myExpID returns just the first row the query yields.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.query("experiment", null,
                "myExpID=?", new String[] { myExpID },
                null, null, null);
        // Created before the query so the method never returns null. When no row matches, the
        // caller gets a bean whose fields were never set and must check a field such as myExpID to
        // tell it apart from a real record.
        Experiment experiment = new Experiment();
        if (cur.moveToFirst()) {

            // Uses the same column positions as getExperimentListByState, so the two mappings must
            // be changed together if the table's columns change.
            experiment.setMyExpID(cur.getString(1));
            experiment.setExpInstructionID(cur.getString(2));
            experiment.setUserID(cur.getString(3));
            experiment.setCreateTime(cur.getString(4));
            experiment.setCreateYear(cur.getInt(5));
            experiment.setCreateMonth(cur.getInt(6));
            experiment.setFinishTime(cur.getString(7));
            experiment.setExpVersion(cur.getInt(8));
            experiment.setIsReviewed(cur.getInt(9));
            experiment.setIsCreateReport(cur.getInt(10));
            experiment.setIsUpload(cur.getInt(11));
            experiment.setExpState(cur.getInt(15));
            experiment.setExperimentName(cur.getString(17));
            experiment.setProjectName(cur.getString(18));
            experiment.setResearchName(cur.getString(19));
            experiment.setTaskName(cur.getString(20));
            experiment.setMyExpResult(cur.getString(21));
            experiment.setMyExpAnalysis(cur.getString(22));

        }
        cur.close();
        return experiment;
    }

    /**
     * 查询用户实验当前活动步骤信息类
     * 
     * @param myExpID
     *            用户实验任务ID
     * @param isActiveStep
     *            是否为当前活动步骤（1 是 0 否），查询时固定使用 1
     * @return
     */
    public MyExpProcess getActiveStep(String myExpID, String isActiveStep) {

        // Built before the query so a non-null object is returned even when the experiment has no
        // active step.
        MyExpProcess myexpProcess = new MyExpProcess();
        SQLiteDatabase db = this.getReadableDatabase();
        // The selection fixes isActiveStep to the literal "1", so only steps flagged active for
        // this experiment match.
        Cursor cur = db.query("myexpProcess", null,
                "myExpID=? and isActiveStep=?", new String[] {
                        myExpID, "1" }, null, null,
                null);
        if (cur.moveToFirst()) {
            // Each matching row is written into the same object, so when several steps are flagged
            // active the values from the last row visited remain. When none are flagged, the
            // untouched bean is returned.
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);

                // Positions 1 to 13 of myexpProcess are mapped; index 0 and the positions after 13
                // that getExperimentProcessList reads (tips and isActive) are left unset here.
                myexpProcess.setMyExpProcessID(cur.getString(1));
                myexpProcess.setMyExpID(cur.getString(2));
                myexpProcess.setExpInstructionID(cur.getString(3));
                myexpProcess.setExpStepID(cur.getString(4));
                myexpProcess.setStepNum(cur.getInt(5));
                myexpProcess.setExpStepDesc(cur.getString(6));
                myexpProcess.setExpStepTime(cur.getInt(7));
                myexpProcess.setIsUseTimer(cur.getInt(8));
                myexpProcess.setProcessMemo(cur.getString(9));
                myexpProcess.setIsActiveStep(cur.getInt(10));
                myexpProcess.setImgUrl(cur.getString(11));
                myexpProcess.setReagentLocation(cur.getString(12));
                myexpProcess.setImgID(cur.getString(13));
            }
        }
        cur.close();
        db.close();

        return myexpProcess;
    }

    /**
     * 插入PRCE仪器（ProcessReagentEquipmentConsumble）类表数据
     * 
     * @param Reagent
     *            项目：试剂的列表
     * @param consumbles
     *            项目耗材的列表
     * @param equipment
     *            项目仪器的列表
     */
    public void insertEquipmentRCE(List<MyExpReagent> Reagent,
            List<MyExpConsumble> consumbles, List<MyExpEquipment> equipment,
            List<MyExpReagentUseAmount> myExpReagentUseAmountList,
            List<MyExpSpecimen> myExpSpecimenList, List<MyExpConsumableUseAmount> myExpConsumableUseAmountList) {

        // One writable handle serves all six insert loops and is closed only once at the end,
        // after every list has been written.
        SQLiteDatabase db = this.getWritableDatabase();

        // Writes one myexpReagent row per list element. Every list parameter must be non-null
        // because size() is called on each, but an empty list simply writes nothing for that
        // table.
        for (int i = 0; i < Reagent.size(); i++) {
            MyExpReagent reagent = Reagent.get(i);

            ContentValues cv = new ContentValues();
            // Each key is a column name in myexpReagent, so a renamed column must be changed here
            // and in the readers that select it by name or by position.
            cv.put("myExpReagentID", reagent.getMyExpReagentID());
            cv.put("myExpID", reagent.getMyExpID());
            cv.put("expInstructionID", reagent.getExpInstructionID());
            cv.put("reagentID", reagent.getReagentID());
            cv.put("supplierID", reagent.getSupplierID());
            cv.put("userAccount", reagent.getUserAccount());
            cv.put("useAmount", reagent.getUseAmount());
            cv.put("repeatTimes", reagent.getRepeatTimes());
            cv.put("amount", reagent.getAmount());
            cv.put("reagentName", reagent.getReagentName());
            cv.put("reagentSpec", reagent.getReagentSpec());

            db.insert("myexpReagent", null, cv);

        }

        // Usage-amount rows for reagents go to their own table. They are read back in order by
        // getMyReagentAmountByID and updated one at a time by updateReagentAmount through
        // myExpReagentUseAmountID.
        for (int i = 0; i < myExpReagentUseAmountList.size(); i++) {

            MyExpReagentUseAmount myExpReagentUseAmount = myExpReagentUseAmountList
                    .get(i);
            ContentValues cv = new ContentValues();
            cv.put("myExpReagentUseAmountID",
                    myExpReagentUseAmount.getMyExpReagentUseAmountID());
            cv.put("myExpID", myExpReagentUseAmount.getMyExpID());
            cv.put("expInstructionID",
                    myExpReagentUseAmount.getExpInstructionID());
            cv.put("reagentID", myExpReagentUseAmount.getReagentID());
            cv.put("sampleCount", myExpReagentUseAmount.getSampleCount());
            cv.put("repeatCount", myExpReagentUseAmount.getRepeatCount());
            cv.put("amount", myExpReagentUseAmount.getAmount());
            cv.put("reagentSpec", myExpReagentUseAmount.getReagentSpec());
            cv.put("reagentName", myExpReagentUseAmount.getReagentName());
            cv.put("singleAmount", myExpReagentUseAmount.getSingleAmount());
            cv.put("reagentSpecPre", myExpReagentUseAmount.getReagentSpecPre());
            db.insert("myExpReagentUseAmount", null, cv);

        }

        // Equipment rows carry only ids, supplier and name. Nothing in this class updates them, so
        // they change only through deleteMyExpPRCEbyId.
        for (int i = 0; i < equipment.size(); i++) {

            MyExpEquipment Equipment = equipment.get(i);
            ContentValues cv = new ContentValues();
            cv.put("myExpEquipmentID", Equipment.getMyExpEquipmentID());
            cv.put("myExpID", Equipment.getMyExpID());
            cv.put("expInstructionID", Equipment.getExpInstructionID());
            cv.put("equipmentID", Equipment.getEquipmentID());
            cv.put("supplierID", Equipment.getSupplierID());
            cv.put("equipmentName", Equipment.getEquipmentName());

            db.insert("myexpEquipment", null, cv);

        }

        // Consumable rows are keyed for later updates by myExpConsumableID, which
        // updateMyConsumable matches together with myExpID.
        for (int i = 0; i < consumbles.size(); i++) {

            MyExpConsumble myconsumble = consumbles.get(i);
            ContentValues cv = new ContentValues();
            cv.put("myExpConsumableID", myconsumble.getMyExpConsumableID());
            cv.put("myExpID", myconsumble.getMyExpID());
            cv.put("expInstructionID", myconsumble.getExpInstructionID());
            cv.put("consumableID", myconsumble.getConsumableID());
            cv.put("supplierID", myconsumble.getSupplierID());
            cv.put("consumableName", myconsumble.getConsumableName());
            cv.put("consumableCount", myconsumble.getConsumableCount());
            cv.put("totalConsumable", myconsumble.getTotalConsumable());
            cv.put("consumableSpec", myconsumble.getConsumableSpec());
            db.insert("myexpConsumble", null, cv);

        }

        // Consumable usage amounts mirror the reagent usage block but use consumable columns.
        // updateConsumableAmount later rewrites repeatCount, amount and singleAmount by
        // myExpConsumableUseAmountID.
        for (int i = 0; i < myExpConsumableUseAmountList.size(); i++) {

            MyExpConsumableUseAmount myExpConsumableUseAmount = myExpConsumableUseAmountList
                    .get(i);
            ContentValues cv = new ContentValues();
            cv.put("myExpConsumableUseAmountID",
                    myExpConsumableUseAmount.getMyExpConsumableUseAmountID());
            cv.put("myExpID", myExpConsumableUseAmount.getMyExpID());
            cv.put("expInstructionID",
                    myExpConsumableUseAmount.getExpInstructionID());
            cv.put("consumableID", myExpConsumableUseAmount.getConsumableID());
            cv.put("sampleCount", myExpConsumableUseAmount.getSampleCount());
            cv.put("repeatCount", myExpConsumableUseAmount.getRepeatCount());
            cv.put("amount", myExpConsumableUseAmount.getAmount());
            cv.put("consumableSpec",
                    myExpConsumableUseAmount.getConsumableSpec());
            cv.put("singleAmount", myExpConsumableUseAmount.getSingleAmount());
            cv.put("consumableName",
                    myExpConsumableUseAmount.getConsumableName());
            db.insert("myExpConsumableUseAmount", null, cv);
        }

        // Specimen rows come last. Each carries a name, an amount and a unit for the experiment
        // named by its own myExpID.
        for (int i = 0; i < myExpSpecimenList.size(); i++) {

            MyExpSpecimen myExpSpecimen = myExpSpecimenList.get(i);
            ContentValues cv = new ContentValues();
            cv.put("myExpSpecimenID", myExpSpecimen.getMyExpSpecimenID());
            cv.put("myExpID", myExpSpecimen.getMyExpID());
            cv.put("specimenName", myExpSpecimen.getSpecimenName());
            cv.put("specimenAmount", myExpSpecimen.getSpecimenAmount());
            cv.put("specimenUnit", myExpSpecimen.getSpecimenUnit());
            db.insert("myExpSpecimen", null, cv);
        }

        // Closing the handle here ends the single connection used by all the loops above.
        db.close();
    }

    /**
     * 根据实验ID查询实验用步骤，试剂，耗材，仪器，样本及用量
     * 
     * @param myExpID
     *            该实验的ID
     * @return 各类列表的映射
     */
    public Map<String, List> getExperimentPRCEById(String myExpID) {

        // Gathers every per-experiment list into one map with seven fixed keys. The values use the
        // raw List type, so callers must pick the element type from the key. Each list is empty,
        // never absent, when the experiment has no rows of that kind.
        Map<String, List> map = new HashMap<String, List>();
        SQLiteDatabase db = this.getReadableDatabase();
        List<MyExpReagent> myexpReagent = new ArrayList<MyExpReagent>();
        // An explicit projection is used here, so cursor indexes follow the projection order (0 to
        // 6), not the table's column order as in the SELECT * queries. reagentName and the other
        // unlisted columns are not fetched.
        Cursor cur = db.query("myexpReagent", new String[] { "myExpReagentID",
                "myExpID", "expInstructionID", "reagentID", "supplierID",
                "amount", "reagentSpec" }, "myExpID=?",
                new String[] { myExpID }, null, null, null);
        if (cur.moveToFirst()) {
            // The row count is read once into len before the loop, since the cursor's size does
            // not change while it is walked.
            for (int i = 0, len = cur.getCount(); i < len; i++) {
                cur.moveToPosition(i);

                MyExpReagent reagent = new MyExpReagent();
                reagent.setMyExpReagentID(cur.getString(0));
                reagent.setMyExpID(cur.getString(1));
                reagent.setExpInstructionID(cur.getString(2));
                reagent.setReagentID(cur.getString(3));
                reagent.setSupplierID(cur.getString(4));
                reagent.setAmount(cur.getFloat(5));
                reagent.setReagentSpec(cur.getString(6));
                myexpReagent.add(reagent);
            }
        }
        cur.close();

        List<MyExpReagentUseAmount> myExpReagentUseAmounts = new ArrayList<MyExpReagentUseAmount>();
        // Selects every column, so positions start at 1. Index 9 is not read and index 10 fills
        // singleAmount; getMyReagentAmountByID reads the same table with the same positions plus 9
        // and 11.
        Cursor cur1 = db.query("myExpReagentUseAmount", null, "myExpID=?",
                new String[] { myExpID }, null, null, null);
        if (cur1.moveToFirst()) {
            for (int i = 0, len = cur1.getCount(); i < len; i++) {
                cur1.moveToPosition(i);
                MyExpReagentUseAmount myExpReagentUseAmount = new MyExpReagentUseAmount();
                myExpReagentUseAmount.setMyExpReagentUseAmountID(cur1
                        .getString(1));
                myExpReagentUseAmount.setMyExpID(cur1.getString(2));
                myExpReagentUseAmount.setExpInstructionID(cur1.getString(3));
                myExpReagentUseAmount.setReagentID(cur1.getString(4));
                myExpReagentUseAmount.setSampleCount(cur1.getInt(5));
                myExpReagentUseAmount.setRepeatCount(cur1.getInt(6));
                myExpReagentUseAmount.setAmount(cur1.getFloat(7));
                myExpReagentUseAmount.setReagentSpec(cur1.getString(8));
                myExpReagentUseAmount.setSingleAmount(cur1.getFloat(10));
                myExpReagentUseAmounts.add(myExpReagentUseAmount);
            }
        }
        cur1.close();

        List<MyExpEquipment> myExperimentEquipments = new ArrayList<MyExpEquipment>();
        // Only the five id columns are fetched, so the equipment beans returned here have no
        // equipmentName even though insertEquipmentRCE stores one.
        Cursor cur2 = db.query("myexpEquipment", new String[] {
                "myExpEquipmentID", "myExpID", "expInstructionID",
                "equipmentID", "supplierID" }, "myExpID=?",
                new String[] { myExpID }, null, null, null);
        if (cur2.moveToFirst()) {
            for (int i = 0, len = cur2.getCount(); i < len; i++) {
                cur2.moveToPosition(i);
                MyExpEquipment myexpEquipment = new MyExpEquipment();
                myexpEquipment.setMyExpEquipmentID(cur2.getString(0));
                myexpEquipment.setMyExpID(cur2.getString(1));
                myexpEquipment.setExpInstructionID(cur2.getString(2));
                myexpEquipment.setEquipmentID(cur2.getString(3));
                myexpEquipment.setSupplierID(cur2.getString(4));
                myExperimentEquipments.add(myexpEquipment);
            }
        }
        cur2.close();

        List<MyExpConsumble> myconsumbles = new ArrayList<MyExpConsumble>();
        // The projection includes repeatTime, which is read with getInt at index 7. consumableName
        // is not fetched, so consumable beans from this method carry no name.
        Cursor cur3 = db.query("myexpConsumble", new String[] {
                "myExpConsumableID", "myExpID", "expInstructionID",
                "consumableID", "supplierID", "consumableCount",
                "totalConsumable", "repeatTime", "consumableSpec" },
                "myExpID=?", new String[] { myExpID }, null, null,
                null);
        if (cur3.moveToFirst()) {
            for (int i = 0, len = cur3.getCount(); i < len; i++) {
                cur3.moveToPosition(i);
                MyExpConsumble myconsumble = new MyExpConsumble();
                myconsumble.setMyExpConsumableID(cur3.getString(0));
                myconsumble.setMyExpID(cur3.getString(1));
                myconsumble.setExpInstructionID(cur3.getString(2));
                myconsumble.setConsumableID(cur3.getString(3));
                myconsumble.setSupplierID(cur3.getString(4));
                myconsumble.setConsumableCount(cur3.getString(5));
                myconsumble.setTotalConsumable(cur3.getFloat(6));
                myconsumble.setRepeatTime(cur3.getInt(7));
                myconsumble.setConsumableSpec(cur3.getString(8));
                myconsumbles.add(myconsumble);
            }
        }
        cur3.close();

        List<MyExpProcess> myexpProcess = new ArrayList<MyExpProcess>();
        // Steps are ordered by stepNum ascending, so the "process" list is in step order. For
        // example, rows with stepNum 3, 1, 2 come back as 1, 2, 3.
        Cursor cur4 = db.query("myexpProcess", null, "myExpID=?",
                new String[] { myExpID }, null, null, "stepNum asc");
        if (cur4.moveToFirst()) {
            for (int i = 0, len = cur4.getCount(); i < len; i++) {
                cur4.moveToPosition(i);
                MyExpProcess process = new MyExpProcess();
                process.setMyExpProcessID(cur4.getString(1));
                process.setMyExpID(cur4.getString(2));
                process.setExpInstructionID(cur4.getString(3));
                process.setExpStepID(cur4.getString(4));
                process.setStepNum(cur4.getInt(5));
                process.setExpStepDesc(cur4.getString(6));
                process.setExpStepTime(cur4.getInt(7));
                process.setIsUseTimer(cur4.getInt(8));
                process.setProcessMemo(cur4.getString(9));
                process.setIsActiveStep(cur4.getInt(10));
                process.setImgUrl(cur4.getString(11));
                process.setReagentLocation(cur4.getString(12));
                process.setImgID(cur4.getString(13));
                myexpProcess.add(process);
            }
        }
        cur4.close();

        List<MyExpSpecimen> myExpSpecimenList = new ArrayList<MyExpSpecimen>();
        // Reads specimens by position 1 to 5 in the order insertEquipmentRCE's columns suggest:
        // id, myExpID, name, amount, unit.
        Cursor cur5 = db.query("myExpSpecimen", null, "myExpID=?",
                new String[] { myExpID }, null, null, null);
        if (cur5.moveToFirst()) {
            for (int i = 0, len = cur5.getCount(); i < len; i++) {
                cur5.moveToPosition(i);
                MyExpSpecimen myExpSpecimen = new MyExpSpecimen();
                myExpSpecimen.setMyExpSpecimenID(cur5.getString(1));
                myExpSpecimen.setMyExpID(cur5.getString(2));
                myExpSpecimen.setSpecimenName(cur5.getString(3));
                myExpSpecimen.setSpecimenAmount(cur5.getFloat(4));
                myExpSpecimen.setSpecimenUnit(cur5.getString(5));
                myExpSpecimenList.add(myExpSpecimen);
            }
        }
        cur5.close();

        List<MyExpConsumableUseAmount> myExpConsumableUseAmounts = new ArrayList<MyExpConsumableUseAmount>();
        // Unlike getMyConsumableAmountByID, position 10 (the name column there) is not read here,
        // so these beans have no consumableName.
        Cursor cur6 = db.query("myExpConsumableUseAmount", null, "myExpID=?",
                new String[] { myExpID }, null, null, null);
        if (cur6.moveToFirst()) {
            for (int i = 0; i < cur6.getCount(); i++) {
                cur6.moveToPosition(i);
                MyExpConsumableUseAmount myExpConsumableUseAmount = new MyExpConsumableUseAmount();
                myExpConsumableUseAmount
                        .setMyExpConsumableUseAmountID(cur6.getString(1));
                myExpConsumableUseAmount.setMyExpID(cur6.getString(2));
                myExpConsumableUseAmount
                        .setExpInstructionID(cur6.getString(3));
                myExpConsumableUseAmount.setConsumableID(cur6.getString(4));
                myExpConsumableUseAmount.setSampleCount(cur6.getInt(5));
                myExpConsumableUseAmount.setRepeatCount(cur6.getInt(6));
                myExpConsumableUseAmount.setAmount(cur6.getFloat(7));
                myExpConsumableUseAmount.setConsumableSpec(cur6.getString(8));
                myExpConsumableUseAmount.setSingleAmount(cur6.getFloat(9));
                myExpConsumableUseAmounts.add(myExpConsumableUseAmount);
            }
        }
        cur6.close();
        // The database is closed only after all seven cursors are closed, because each query above
        // reuses the same handle.
        db.close();

        // These exact string keys are what callers must use to fetch each list; a misspelled key
        // returns null from the map rather than an empty list.
        map.put("process", myexpProcess);
        map.put("reagent", myexpReagent);
        map.put("consumble", myconsumbles);
        map.put("equipment", myExperimentEquipments);
        map.put("myExpSpecimen", myExpSpecimenList);
        map.put("myExpReagentUseAmounts", myExpReagentUseAmounts);
        map.put("myExpConsumableUseAmounts", myExpConsumableUseAmounts);

        return map;
    }

    /**
     * 根据用户实验任务ID获取该实验步骤列表
     * 
     * @param myExpID
     * @return
     */
    public List<MyExpProcess> getExperimentProcessList(String myExpID) {
        // Returns every step of one experiment as a fresh list, empty when the experiment has no
        // steps.
        List<MyExpProcess> processList = new ArrayList<MyExpProcess>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Ordered by stepNum ascending, so index i of the returned list is the step with the
        // (i+1)-th smallest stepNum.
        Cursor cur = db.query("myexpProcess", null, "myExpID=?",
                new String[] { myExpID }, null, null, "stepNum asc");
        if (cur.moveToFirst()) {
            for (int i = 0; i < cur.getCount(); i++) {

                cur.moveToPosition(i);
                MyExpProcess proess = new MyExpProcess();
                proess.setMyExpProcessID(cur.getString(1));
                proess.setMyExpID(cur.getString(2));
                proess.setExpInstructionID(cur.getString(3));
                proess.setExpStepID(cur.getString(4));
                proess.setStepNum(cur.getInt(5));
                proess.setExpStepDesc(cur.getString(6));
                proess.setExpStepTime(cur.getInt(7));
                proess.setIsUseTimer(cur.getInt(8));
                proess.setProcessMemo(cur.getString(9));
                proess.setIsActiveStep(cur.getInt(10));
                proess.setImgUrl(cur.getString(11));
                proess.setReagentLocation(cur.getString(12));
                proess.setImgID(cur.getString(13));
                // Positions 14 and 15 are read only here, so this is the only read in the class
                // that fills expStepTips and isActive.
                proess.setExpStepTips(cur.getString(14));
                proess.setIsActive(cur.getInt(15));

                processList.add(proess);
            }
        }
        cur.close();
        db.close();
        return processList;
    }

    /**
     * 创建新实验和 实验步骤
     * 
     * @param experiment
     * @param processList
     */
    public void createNewExperiment(Experiment experiment,
            List<MyExpProcess> processList) {
        // Writes the experiment row first and then one myexpProcess row per step, all on one
        // handle closed at the end.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // finishTime, projectName, myExpResult and myExpAnalysis are not put, so they hold
        // whatever default the table gives until updateExperiment sets them by column name.
        cv.put("myExpID", experiment.getMyExpID());
        cv.put("expInstructionID", experiment.getExpInstructionID());
        cv.put("userID", experiment.getUserID());
        cv.put("createTime", experiment.getCreateTime());
        cv.put("createYear", experiment.getCreateYear());
        cv.put("createMonth", experiment.getCreateMonth());
        cv.put("expVersion", experiment.getExpVersion());
        cv.put("isReviewed", experiment.getIsReviewed());
        cv.put("isCreateReport", experiment.getIsCreateReport());
        cv.put("isUpload", experiment.getIsUpload());
        cv.put("expState", experiment.getExpState());
        cv.put("experimentName", experiment.getExperimentName());
        cv.put("researchName", experiment.getResearchName());
        cv.put("taskName", experiment.getTaskName());
        db.insert("experiment", null, cv);

        // Each step row takes its myExpID from the step bean, not from the experiment. Callers
        // must set the same myExpID on every step, or getExperimentProcessList and
        // deleteMyExpPRCEbyId will not find those rows.
        for (int i = 0; i < processList.size(); i++) {

            MyExpProcess process = processList.get(i);
            ContentValues exprocess = new ContentValues();
            exprocess.put("myExpProcessID", process.getMyExpProcessID());
            exprocess.put("myExpID", process.getMyExpID());
            exprocess.put("expInstructionID", process.getExpInstructionID());
            exprocess.put("expStepID", process.getExpStepID());
            exprocess.put("stepNum", process.getStepNum());
            // Only these columns are written at creation. expStepTime, processMemo, imgUrl,
            // reagentLocation and imgID are filled later through updateExperimentProcess.
            exprocess.put("isUseTimer", process.getIsUseTimer());
            exprocess.put("expStepDesc", process.getExpStepDesc());
            exprocess.put("isActiveStep", process.getIsActiveStep());
            exprocess.put("expStepTips", process.getExpStepTips());
            exprocess.put("isActive", process.getIsActive());
            db.insert("myexpProcess", null, exprocess);

        }
        db.close();
    }

    /**
     * 更新Experiment表对应实验的字段
     * 
     * @param myExpID
     *            用户实验任务ID
     * @param map
     *            需要更新字段
     */
    public void updateExperiment(String myExpID, Map<String, String> map) {

        // Each map key is used directly as a column name and each value is stored as a string. An
        // empty map leaves ContentValues empty, and SQLiteDatabase.update rejects empty values
        // with an IllegalArgumentException. For example, {"expState": "1"} sets expState on every
        // experiment row with this myExpID.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "myExpID=?";
        String[] whereArgs = { myExpID };
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            cv.put(entry.getKey(), entry.getValue());
        }
        db.update("experiment", cv, whereClause, whereArgs);
        db.close();
    }

    /**
     * 更新myexpProcess表对应步骤的字段
     * 
     * @param myExpID
     * @param expStepID
     * @param map
     */
    public void updateExperimentProcess(String myExpID, String expStepID,
            Map<String, String> map) {

        // Rows are matched by myExpID together with expStepID, not by myExpProcessID. One
        // expStepID is updated only within the given experiment, and every row that shares that
        // pair changes.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "myExpID = ? and expStepID=?";
        String[] whereArgs = { myExpID, expStepID };
        ContentValues cv = new ContentValues();
        // Works like updateExperiment: the keys are column names and the values are strings. A
        // typical pair of calls is {"isActiveStep": "0"} on the old step and {"isActiveStep": "1"}
        // on the next one, so that getActiveStep sees one active step.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            cv.put(entry.getKey(), entry.getValue());
        }
        db.update("myexpProcess", cv, whereClause, whereArgs);

        db.close();
    }

    /**
     * 插入附件表
     * 
     * @param myexpAttach
     */
    public void insertMyExpAttach(MyExpAttach myexpAttach) {

        // No id column is put, so repeated calls for the same myExpID add further attachment rows
        // rather than replacing the earlier one.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("myExpID", myexpAttach.getMyExpID());
        cv.put("expInstructionID", myexpAttach.getExpInstructionID());
        cv.put("attchmentName", myexpAttach.getAttchmentName());
        cv.put("attchmentLocation", myexpAttach.getAttchmentLocation());
        cv.put("isUpload", myexpAttach.getIsUpload());
        db.insert("myExpAttch", null, cv);
        db.close();
    }

    /**
     * 通过myExpID查询附件
     * 
     * @param myExpID
     * @return
     */
    public MyExpAttach getMyExpAttach(String myExpID) {

        // Created before the query so a non-null bean is returned even when no attachment exists.
        MyExpAttach myExpAttach = new MyExpAttach();
        SQLiteDatabase db = this.getReadableDatabase();
        // The explicit projection makes positions 0 to 4 follow the listed column names. Only the
        // first matching row is mapped, so with several attachments per experiment the others are
        // not returned here.
        Cursor cursor = db.query("myExpAttch", new String[] { "myExpID",
                "expInstructionID", "attchmentName", "attchmentLocation",
                "isUpload" }, "myExpID = ?", new String[] { myExpID },
                null, null, null);
        if (cursor.moveToFirst()) {

            myExpAttach.setMyExpID(cursor.getString(0));
            myExpAttach.setExpInstructionID(cursor.getString(1));
            myExpAttach.setAttchmentName(cursor.getString(2));
            myExpAttach.setAttchmentLocation(cursor.getString(3));
            myExpAttach.setIsUpload(cursor.getInt(4));
        }
        cursor.close();
        db.close();
        return myExpAttach;
    }

    /**
     * 根据实验的实验ID（myExpID） 将该实验从数据库中删除
     * 
     * @param myExpID
     */
    public void deleteMyExpPRCEbyId(String myExpID) {
        // Deletes from the experiment table and all eight related tables that carry myExpID. An id
        // with no rows simply deletes nothing from each table, so the call is harmless for unknown
        // ids.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("experiment", "myExpID = ?", new String[] { myExpID });
        db.delete("myexpReagent", "myExpID = ?", new String[] { myExpID });
        db.delete("myexpConsumble", "myExpID = ?",
                new String[] { myExpID });
        db.delete("myexpEquipment", "myExpID = ?",
                new String[] { myExpID });
        db.delete("myexpProcess", "myExpID = ?", new String[] { myExpID });
        db.delete("myExpAttch", "myExpID = ?", new String[] { myExpID });
        db.delete("myExpReagentUseAmount", "myExpID = ?",
                new String[] { myExpID });
        db.delete("myExpConsumableUseAmount", "myExpID = ?",
                new String[] { myExpID });
        db.delete("myExpSpecimen", "myExpID = ?", new String[] { myExpID });
        db.close();
    }

    /**
     * 查询试剂
     * 
     * @param myExpID
     * @return
     */
    public List<MyExpReagent> getMyExpReagentByID(String myExpID) {
        // Reads the reagent rows by position (1 to 5, 9 and 11) from a SELECT *. This gives the
        // same fields that getExperimentPRCEById reads through its named projection, without
        // reagentName.
        SQLiteDatabase db = this.getReadableDatabase();
        List<MyExpReagent> myExpReagents = new ArrayList<MyExpReagent>();
        Cursor cursor = db.query("myexpReagent", null, "myExpID = ?",
                new String[] { myExpID }, null, null, null);
        if (cursor.moveToFirst()) {

            // count is fixed before the loop, and moveToPosition(i) reaches each row from 0 to
            // count-1, giving one bean per row in query order.
            for (int i = 0, count = cursor.getCount(); i < count; i++) {
                cursor.moveToPosition(i);
                MyExpReagent myExpReagent = new MyExpReagent();
                myExpReagent.setMyExpReagentID(cursor.getString(1));
                myExpReagent.setMyExpID(cursor.getString(2));
                myExpReagent.setExpInstructionID(cursor.getString(3));
                myExpReagent.setReagentID(cursor.getString(4));
                myExpReagent.setSupplierID(cursor.getString(5));
                myExpReagent.setAmount(cursor.getFloat(9));
                myExpReagent.setReagentSpec(cursor.getString(11));
                myExpReagents.add(myExpReagent);

            }
        }
        cursor.close();
        return myExpReagents;
    }

    /**
     * 查询耗材
     * 
     * @param myExpID
     * @return
     */
    public List<MyExpConsumble> getMyExpConsumableByID(String myExpID) {
        // Reads consumable rows by position 1 to 5, 8 and 10. consumableCount and repeatTime are
        // not filled here, unlike in getExperimentPRCEById.
        SQLiteDatabase db = this.getReadableDatabase();
        List<MyExpConsumble> myExpConsumbles = new ArrayList<MyExpConsumble>();
        Cursor cursor = db.query("myexpConsumble", null, "myExpID = ?",
                new String[] { myExpID }, null, null, null);
        if (cursor.moveToFirst()) {

            for (int i = 0, count = cursor.getCount(); i < count; i++) {
                cursor.moveToPosition(i);
                MyExpConsumble myExpConsumble = new MyExpConsumble();
                myExpConsumble.setMyExpConsumableID(cursor.getString(1));
                myExpConsumble.setMyExpID(cursor.getString(2));
                myExpConsumble.setExpInstructionID(cursor.getString(3));
                myExpConsumble.setConsumableID(cursor.getString(4));
                myExpConsumble.setSupplierID(cursor.getString(5));
                myExpConsumble.setTotalConsumable(cursor.getFloat(8));
                myExpConsumble.setConsumableSpec(cursor.getString(10));
                myExpConsumbles.add(myExpConsumble);
            }
        }
        cursor.close();
        return myExpConsumbles;
    }

    /**
     * 获取试剂用量
     * 
     * @param curExpId
     * @return
     */
    public List<MyExpReagentUseAmount> getMyReagentAmountByID(String curExpId) {
        // Maps every column from index 1 to 11, including reagentName (9) and reagentSpecPre (11),
        // which getExperimentPRCEById leaves unset.
        SQLiteDatabase db = this.getReadableDatabase();
        List<MyExpReagentUseAmount> myExpReagentUseAmounts = new ArrayList<MyExpReagentUseAmount>();
        Cursor cur = db.query("myExpReagentUseAmount", null, "myExpID=?",
                new String[] { curExpId }, null, null, null);
        if (cur.moveToFirst()) {
            for (int i = 0, count = cur.getCount(); i < count; i++) {
                cur.moveToPosition(i);
                MyExpReagentUseAmount myExpReagentUseAmount = new MyExpReagentUseAmount();
                myExpReagentUseAmount.setMyExpReagentUseAmountID(cur
                        .getString(1));
                myExpReagentUseAmount.setMyExpID(cur.getString(2));
                myExpReagentUseAmount.setExpInstructionID(cur.getString(3));
                myExpReagentUseAmount.setReagentID(cur.getString(4));
                myExpReagentUseAmount.setSampleCount(cur.getInt(5));
                myExpReagentUseAmount.setRepeatCount(cur.getInt(6));
                myExpReagentUseAmount.setAmount(cur.getFloat(7));
                myExpReagentUseAmount.setReagentSpec(cur.getString(8));
                myExpReagentUseAmount.setReagentName(cur.getString(9));
                myExpReagentUseAmount.setSingleAmount(cur.getFloat(10));
                myExpReagentUseAmount.setReagentSpecPre(cur.getString(11));
                myExpReagentUseAmounts.add(myExpReagentUseAmount);
            }
        }
        cur.close();
        return myExpReagentUseAmounts;
    }

    /**
     * 获取耗材用量
     * 
     * @param curExpId
     * @return
     */
    public List<MyExpConsumableUseAmount> getMyConsumableAmountByID(
            String curExpId) {
        // Maps positions 1 to 10, including consumableName at index 10, which
        // getExperimentPRCEById does not read.
        SQLiteDatabase db = this.getReadableDatabase();
        List<MyExpConsumableUseAmount> myExpConsumableUseAmounts = new ArrayList<MyExpConsumableUseAmount>();
        Cursor cur = db.query("myExpConsumableUseAmount", null,
                "myExpID=?", new String[] { curExpId }, null,
                null, null);
        if (cur.moveToFirst()) {
            for (int i = 0, count = cur.getCount(); i < count; i++) {
                cur.moveToPosition(i);
                MyExpConsumableUseAmount myExpConsumableUseAmount = new MyExpConsumableUseAmount();
                myExpConsumableUseAmount
                        .setMyExpConsumableUseAmountID(cur.getString(1));
                myExpConsumableUseAmount.setMyExpID(cur.getString(2));
                myExpConsumableUseAmount
                        .setExpInstructionID(cur.getString(3));
                myExpConsumableUseAmount.setConsumableID(cur.getString(4));
                myExpConsumableUseAmount.setSampleCount(cur.getInt(5));
                myExpConsumableUseAmount.setRepeatCount(cur.getInt(6));
                myExpConsumableUseAmount.setAmount(cur.getFloat(7));
                myExpConsumableUseAmount.setConsumableSpec(cur.getString(8));
                myExpConsumableUseAmount.setSingleAmount(cur.getFloat(9));
                myExpConsumableUseAmount.setConsumableName(cur.getString(10));
                myExpConsumableUseAmounts.add(myExpConsumableUseAmount);
            }
        }
        cur.close();
        return myExpConsumableUseAmounts;
    }

    /**
     * 获取试剂用量条数
     * 
     * @param curExpId
     * @return
     */
    public int getCount(String curExpId) {
        // Counts only reagent usage rows for the experiment; consumable usage rows are not
        // included.
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // A count(*) query returns exactly one row, so the first row holds the count. For an
        // experiment with three usage rows, count becomes 3, and for an unknown id it becomes 0.
        Cursor cur = db.query("myExpReagentUseAmount",
                new String[] { "count(*)" }, "myExpID = ?",
                new String[] { curExpId }, null, null, null);
        // Both branches close the cursor and the database, so the handle is released whether or
        // not a row was read.
        if (cur.moveToFirst()) {
            count = cur.getInt(0);

            cur.close();
            db.close();
        } else {
            cur.close();
            db.close();
        }
        return count;

    }

    /**
     * 更新试剂用量
     * 
     * @param curExpId
     * @param myReagentUseAmountID
     * @param myExpReagentUseAmount
     */
    public void updateReagentAmount(String curExpId,
            String myReagentUseAmountID,
            MyExpReagentUseAmount myExpReagentUseAmount) {
        // Rewrites only repeatCount, amount and singleAmount. The other columns of the usage row
        // keep their stored values, and no row changes unless both myExpID and
        // myExpReagentUseAmountID match.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "myExpID = ? and myExpReagentUseAmountID=?";
        String[] whereArgs = { curExpId, myReagentUseAmountID };
        ContentValues cv = new ContentValues();
        cv.put("repeatCount", myExpReagentUseAmount.getRepeatCount());
        cv.put("amount", myExpReagentUseAmount.getAmount());
        cv.put("singleAmount", myExpReagentUseAmount.getSingleAmount());
        db.update("myExpReagentUseAmount", cv, whereClause, whereArgs);
        db.close();
    }

    /**
     * 更新耗材用量
     * 
     * @param curExpId
     * @param myConsumableUseAmountID
     * @param myExpConsumableUseAmount
     */
    public void updateConsumableAmount(String curExpId,
            String myConsumableUseAmountID,
            MyExpConsumableUseAmount myExpConsumableUseAmount) {
        // Same pattern as updateReagentAmount but on the consumable usage table: three amount
        // columns are rewritten for the row matching both ids.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "myExpID = ? and myExpConsumableUseAmountID=?";
        String[] whereArgs = { curExpId, myConsumableUseAmountID };
        ContentValues cv = new ContentValues();
        cv.put("repeatCount", myExpConsumableUseAmount.getRepeatCount());
        cv.put("amount", myExpConsumableUseAmount.getAmount());
        cv.put("singleAmount", myExpConsumableUseAmount.getSingleAmount());
        db.update("myExpConsumableUseAmount", cv, whereClause, whereArgs);
        db.close();

    }

    /**
     * 更新试剂
     * 
     * @param curExpId
     * @param myReagentID
     * @param myExpReagent
     */
    public void updateMyReagent(String curExpId, String myReagentID,
            MyExpReagent myExpReagent) {
        // Only the amount column of the reagent row is changed. The row is chosen by myExpID and
        // myExpReagentID, the id written by insertEquipmentRCE.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "myExpID = ? and myExpReagentID=?";
        String[] whereArgs = { curExpId, myReagentID };
        ContentValues cv = new ContentValues();
        cv.put("amount", myExpReagent.getAmount());
        db.update("myexpReagent", cv, whereClause, whereArgs);
        db.close();
    }

    /**
     * 更新耗材
     * 
     * @param curExpId
     * @param consumableID
     * @param myExpConsumble
     */
    public void updateMyConsumable(String curExpId, String consumableID,
            MyExpConsumble myExpConsumble) {
        // consumableID is compared against the myExpConsumableID column, so callers must pass the
        // per-experiment consumable row id. Only totalConsumable is rewritten.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = "myExpID = ? and myExpConsumableID=?";
        String[] whereArgs = { curExpId, consumableID };
        ContentValues cv = new ContentValues();
        cv.put("totalConsumable", myExpConsumble.getTotalConsumable());
        db.update("myexpConsumble", cv, whereClause, whereArgs);
        db.close();
    }
}
