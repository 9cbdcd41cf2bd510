/*
 * Shows a confirmation screen listing the specimens, reagents, consumables and equipment passed in
 * the launching Intent, and hides each section whose list is empty. When the user confirms in a
 * dialog, a background thread turns every list into records tagged with myExpID and
 * expInstructionID, rounds numeric amounts to two decimals, and passes everything to
 * ExperimentDBHelper in one insertEquipmentRCE call. The thread then posts SAVE_SUCEESS to the
 * main-thread handler, which dismisses the progress indicator, opens StartExperimentActivity and
 * finishes this screen. initGetIntentData must run before initView, because the adapters and the
 * visibility checks read the lists it fills.
 */
package com.lanritor.experiment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.MyExpConsumableUseAmount;
import com.lanritor.bean.MyExpConsumble;
import com.lanritor.bean.MyExpEquipment;
import com.lanritor.bean.MyExpReagent;
import com.lanritor.bean.MyExpReagentUseAmount;
import com.lanritor.bean.MyExpSpecimen;
import com.lanritor.customview.MyConfirmDialogUnique;
import com.lanritor.customview.MySwipeMenuListView;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.sqllite.ExperimentDBHelper;
import com.lanritor.util.UUIDUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExpConfirmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code the save thread sends once the insert returns; handleMessage acts only on this
     * value.
     */
    protected static final int SAVE_SUCEESS = 0;

    private RelativeLayout rlBack;
    private RelativeLayout rlConfirm;

    /**
     * These empty lists are replaced by the Intent extras in initGetIntentData, so the adapters
     * bind to the deserialized lists and not to these.
     */
    private List<ExpReagent> reagentList = new ArrayList<ExpReagent>();
    private List<ExpConsumable> consumableList = new ArrayList<ExpConsumable>();
    private List<ExpEquipment> equipmentList = new ArrayList<ExpEquipment>();
    /**
     * Its size becomes the sample count on each reagent and consumable usage record, and its own
     * items are modified and then inserted.
     */
    private List<MyExpSpecimen> myExpSpecimenList;

    private MySwipeMenuListView mReagentListView;
    private MySwipeMenuListView mLabSampleListView;
    private MySwipeMenuListView mConsumeListView;
    private MySwipeMenuListView mEquipmentListview;

    private CommonAdapter<ExpReagent> mReagentAdapter;
    private CommonAdapter<MyExpSpecimen> mExpSpecimenAdapter;
    private CommonAdapter<ExpConsumable> mConsumeAdapter;
    private CommonAdapter<ExpEquipment> mEquipmentAdapter;

    /**
     * Both IDs are copied from static fields of ExperimentInfoActivity, so that screen must have
     * set them before this one starts; every saved record carries both.
     */
    public String myExpID;
    public String expInstructionID;
    /**
     * Saved as the repeat count on usage and consumable records; it is 0 when the extra is absent.
     */
    public int parallelTimes;
    /**
     * Not used here except to pass it on to StartExperimentActivity after the save.
     */
    private boolean isFromInstrucList;
    /**
     * Set on the UI thread before the worker starts and dismissed by the handler, so it is already
     * assigned when the message arrives.
     */
    private ProgressHUD progressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp_confirm);
        // Must come before initView, which calls size() on the lists and hands them to the
        // adapters.
        initGetIntentData();
        initView();
    }

    private void initGetIntentData() {
        myExpID = ExperimentInfoActivity.myExpID;
        expInstructionID = ExperimentInfoActivity.expInstructionID;
        // A missing extra gives 0, and that 0 is stored as the repeat count.
        parallelTimes = getIntent().getIntExtra("parallelTimes", 0);
        isFromInstrucList = getIntent().getBooleanExtra("isFromInstrucList", false);

        // Unchecked casts of serialized extras; the keys must match the sender's, including the
        // spelling "consumeableList". All four extras must be present, because initView calls
        // size() on each.
        myExpSpecimenList = (List<MyExpSpecimen>) getIntent().getSerializableExtra("myExpSpecimenList");
        reagentList = (List<ExpReagent>) getIntent().getSerializableExtra("reagentList");
        consumableList = (List<ExpConsumable>) getIntent().getSerializableExtra("consumeableList");
        equipmentList = (List<ExpEquipment>) getIntent().getSerializableExtra("equipmentList");
    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.back_layout);
        rlConfirm = (RelativeLayout) findViewById(R.id.rl_confirm);
        rlBack.setOnClickListener(this);
        rlConfirm.setOnClickListener(this);

        LinearLayout llSample = (LinearLayout) findViewById(R.id.ll_sample);
        LinearLayout llReagent = (LinearLayout) findViewById(R.id.ll_reagent);
        LinearLayout llConsume = (LinearLayout) findViewById(R.id.ll_consumable);
        LinearLayout llEquipment = (LinearLayout) findViewById(R.id.ll_equipment);
        // An empty section is only hidden; its adapter is still created and attached below.
        if (myExpSpecimenList.size() == 0) {
            llSample.setVisibility(View.GONE);
        }
        if (reagentList.size() == 0) {
            llReagent.setVisibility(View.GONE);
        }
        if (consumableList.size() == 0) {
            llConsume.setVisibility(View.GONE);
        }
        if (equipmentList.size() == 0) {
            llEquipment.setVisibility(View.GONE);
        }

        mLabSampleListView = (MySwipeMenuListView) findViewById(R.id.lv_lab_sample);
        // All four adapters share the item_exp_confirm row with tv_name and tv_count, and each
        // convert delegates to the matching init...ListItem method.
        mExpSpecimenAdapter = new CommonAdapter<MyExpSpecimen>(this, myExpSpecimenList, R.layout.item_exp_confirm) {

            @Override
            public void convert(ViewHolder helper, MyExpSpecimen item, int position) {
                initExpSpecimenListItem(helper, item);

            }
        };
        mLabSampleListView.setAdapter(mExpSpecimenAdapter);

        mReagentListView = (MySwipeMenuListView) findViewById(R.id.lv_reagent);
        mReagentAdapter = new CommonAdapter<ExpReagent>(this, reagentList, R.layout.item_exp_confirm) {

            @Override
            public void convert(ViewHolder helper, ExpReagent item, int position) {
                initReagentListItem(helper, item);

            }
        };
        mReagentListView.setAdapter(mReagentAdapter);

        mConsumeListView = (MySwipeMenuListView) findViewById(R.id.lv_consumable);
        mConsumeAdapter = new CommonAdapter<ExpConsumable>(this, consumableList, R.layout.item_exp_confirm) {

            @Override
            public void convert(ViewHolder helper, ExpConsumable item, int position) {
                initConsumeListItem(helper, item);

            }
        };
        mConsumeListView.setAdapter(mConsumeAdapter);

        mEquipmentListview = (MySwipeMenuListView) findViewById(R.id.lv_equipment);
        mEquipmentAdapter = new CommonAdapter<ExpEquipment>(this, equipmentList, R.layout.item_exp_confirm) {

            @Override
            public void convert(ViewHolder helper, ExpEquipment item, int position) {
                initEquipmentListItem(helper, item);

            }
        };
        mEquipmentListview.setAdapter(mEquipmentAdapter);
    }

    /**
     * Equipment has no quantity, so the count field is set to an empty string instead of a number.
     */
    protected void initEquipmentListItem(ViewHolder helper, ExpEquipment item) {
        TextView tvName = (TextView) helper.getView(R.id.tv_name);
        TextView tvCount = (TextView) helper.getView(R.id.tv_count);

        tvName.setText(item.getEquipmentName());
        tvCount.setText("");
    }

    protected void initConsumeListItem(ViewHolder helper, ExpConsumable item) {
        TextView tvName = (TextView) helper.getView(R.id.tv_name);
        TextView tvCount = (TextView) helper.getView(R.id.tv_count);

        tvName.setText(item.getConsumableName());
        // Amount and unit are concatenated with no separator, so "5" and "mL" show as "5mL"; the
        // raw string appears here, while the saved value is rounded.
        tvCount.setText(item.getTotalConsume() + item.getConsumableUnit());
    }

    /**
     * 加载试剂列表Item内容
     *
     * @param helper
     * @param item
     */
    protected void initReagentListItem(ViewHolder helper, ExpReagent item) {
        TextView tvName = (TextView) helper.getView(R.id.tv_name);
        TextView tvCount = (TextView) helper.getView(R.id.tv_count);

        tvName.setText(item.getReagentName());
        // Shows the unrounded total string followed by the spec, e.g. "3.456" and "mL" give
        // "3.456mL", whereas the saved amount becomes 3.46.
        tvCount.setText(item.getTotalAmount() + item.getReagentSpec());
    }
    /**
     * 加载实验标本列表Item内容
     *
     * @param helper
     * @param item
     */
    protected void initExpSpecimenListItem(ViewHolder helper, MyExpSpecimen item) {
        TextView tvName = (TextView) helper.getView(R.id.tv_name);
        TextView tvCount = (TextView) helper.getView(R.id.tv_count);

        tvName.setText(item.getSpecimenName());
        // Same format as the other rows: the specimen amount directly followed by its unit.
        tvCount.setText(item.getSpecimenAmount() + item.getSpecimenUnit());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.rl_confirm:
                // This click only opens the dialog; saving starts from its onAction callback.
                new MyConfirmDialogUnique(ExpConfirmActivity.this, getString(R.string.exp_start_confirm), getString(R.string.yes), new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

                    @Override
                    public void onAction() {
                        saveUpdateData();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 保存开始实验数据后的设备、试剂、消耗品
     */
    private void saveUpdateData() {
        // Shown on the UI thread before the worker starts, so it is visible during the whole
        // insert.
        progressHUD = ProgressHUD.show(ExpConfirmActivity.this, getString(R.string.saving_to_db), true, false, null);
        // Database work runs off the main thread, and the result comes back through the handler
        // because views can only be changed on the main thread.
        new Thread(new Runnable() {
            public void run() {
                // A new helper is created for each save and used only by this thread.
                ExperimentDBHelper experimentDBHelper = new ExperimentDBHelper(ExpConfirmActivity.this);

                // Builds one stored reagent record per listed reagent, each with a fresh UUID,
                // holding the rounded total amount and the spec.
                List<MyExpReagent> myReagentList = new ArrayList<MyExpReagent>();
                for (int i = 0; i < reagentList.size(); i++) {
                    MyExpReagent myReagent = new MyExpReagent();
                    ExpReagent reagent = reagentList.get(i);

                    myReagent.setMyExpReagentID(UUIDUtil.getUUID());
                    myReagent.setMyExpID(myExpID);
                    myReagent.setExpInstructionID(expInstructionID);
                    myReagent.setReagentID(reagent.getReagentID());
                    myReagent.setSupplierID(reagent.getSupplierID());
                    myReagent.setReagentName(reagent.getReagentName());
                    myReagent.setSupplierName(reagent.getSupplierName());
                    // totalAmount must be a numeric string or parsing throws. It is rounded
                    // half-up to two decimals, e.g. "3.456" becomes 3.46. The float's shortest
                    // decimal string is rounded, and the result goes back to float, so the
                    // stored value is the nearest float to 3.46.
                    float totalAmount = Float.parseFloat(reagent.getTotalAmount());
                    BigDecimal bigDecimal = new BigDecimal(Float.toString(totalAmount));
                    float result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    myReagent.setAmount(result);
                    myReagent.setReagentSpec(reagent.getReagentSpec());

                    myReagentList.add(myReagent);
                }

                // A second pass over the same reagents builds usage records: rounded single-use
                // amount, specimen count, repeat count and rounded total. For example, a useAmount
                // of "0.125" rounds half-up to 0.13.
                List<MyExpReagentUseAmount> myExpReagentUseAmountList = new ArrayList<MyExpReagentUseAmount>();
                for (int i = 0; i < reagentList.size(); i++) {
                    MyExpReagentUseAmount myExpReagentUseAmount = new MyExpReagentUseAmount();
                    ExpReagent reagent = reagentList.get(i);

                    myExpReagentUseAmount.setMyExpReagentUseAmountID(UUIDUtil.getUUID());
                    myExpReagentUseAmount.setMyExpID(myExpID);
                    myExpReagentUseAmount.setExpInstructionID(expInstructionID);
                    myExpReagentUseAmount.setReagentID(reagent.getReagentID());
                    myExpReagentUseAmount.setReagentName(reagent.getReagentName());
                    // useAmount must be a numeric string as well, or parseFloat throws and the
                    // thread ends before any insert.
                    float useAmount = Float.parseFloat(reagent.getUseAmount());
                    BigDecimal bigDecimal = new BigDecimal(Float.toString(useAmount));
                    float result = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    myExpReagentUseAmount.setSingleAmount(result);
                    // Number of specimens chosen, e.g. 3 specimens give a sample count of 3 no
                    // matter what each specimen's amount is.
                    myExpReagentUseAmount.setSampleCount(myExpSpecimenList.size());
                    myExpReagentUseAmount.setRepeatCount(parallelTimes);
                    float totalAmount = Float.parseFloat(reagent.getTotalAmount());
                    BigDecimal bigDecimal1 = new BigDecimal(Float.toString(totalAmount));
                    float result1 = bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    myExpReagentUseAmount.setAmount(result1);
                    myExpReagentUseAmount.setReagentSpec(reagent.getReagentSpec());

                    myExpReagentUseAmountList.add(myExpReagentUseAmount);
                }

                // One consumable record per listed consumable; the count string is copied
                // unchanged, and only the total is parsed and rounded.
                List<MyExpConsumble> myConsumbList = new ArrayList<MyExpConsumble>();
                for (int i = 0; i < consumableList.size(); i++) {
                    ExpConsumable consumble = consumableList.get(i);
                    MyExpConsumble myExpConsumble = new MyExpConsumble();

                    myExpConsumble.setMyExpConsumableID(UUIDUtil.getUUID());
                    myExpConsumble.setMyExpID(myExpID);
                    myExpConsumble.setExpInstructionID(expInstructionID);
                    myExpConsumble.setConsumableID(consumble.getConsumableID());
                    myExpConsumble.setSupplierID(consumble.getSupplierID());
                    myExpConsumble.setConsumableName(consumble.getConsumableName());
                    myExpConsumble.setConsumableCount(consumble.getConsumableCount());
                    float totalConsume = Float.parseFloat(consumble.getTotalConsume());
                    BigDecimal bigDecimal1 = new BigDecimal(Float.toString(totalConsume));
                    float result1 = bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    myExpConsumble.setTotalConsumable(result1);
                    myExpConsumble.setRepeatTime(parallelTimes);
                    // The consumable's unit is stored in the spec field of the record.
                    myExpConsumble.setConsumableSpec(consumble.getConsumableUnit());

                    myConsumbList.add(myExpConsumble);
                }

                // Usage records for consumables take the total as the amount and the per-use count
                // as the single amount, with the same sample and repeat counts as the reagents.
                List<MyExpConsumableUseAmount> myExpConsumableUseAmountList = new ArrayList<MyExpConsumableUseAmount>();
                for (int i = 0; i < consumableList.size(); i++) {
                    ExpConsumable consumable = consumableList.get(i);
                    MyExpConsumableUseAmount myExpConsumableUseAmount = new MyExpConsumableUseAmount();

                    myExpConsumableUseAmount.setMyExpConsumableUseAmountID(UUIDUtil.getUUID());
                    myExpConsumableUseAmount.setMyExpID(myExpID);
                    myExpConsumableUseAmount.setExpInstructionID(expInstructionID);
                    myExpConsumableUseAmount.setConsumableID(consumable.getConsumableID());
                    myExpConsumableUseAmount.setSampleCount(myExpSpecimenList.size());
                    myExpConsumableUseAmount.setRepeatCount(parallelTimes);
                    float totalConsume = Float.parseFloat(consumable.getTotalConsume());
                    BigDecimal bigDecimal1 = new BigDecimal(Float.toString(totalConsume));
                    float result1 = bigDecimal1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    myExpConsumableUseAmount.setAmount(result1);
                    myExpConsumableUseAmount.setConsumableSpec(consumable.getConsumableUnit());
                    // consumableCount is parsed here, so it must be numeric; e.g. "2" is stored as
                    // 2.0 and "1.005" as 1.01 if its float string is "1.005".
                    float consumeCount = Float.parseFloat(consumable.getConsumableCount());
                    BigDecimal bigDecimal2 = new BigDecimal(Float.toString(consumeCount));
                    float result2 = bigDecimal2.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    myExpConsumableUseAmount.setSingleAmount(result2);
                    myExpConsumableUseAmount.setConsumableName(consumable.getConsumableName());

                    myExpConsumableUseAmountList.add(myExpConsumableUseAmount);
                }

                // Equipment records hold only IDs and the name, with no amount or repeat count.
                List<MyExpEquipment> myEquipmentList = new ArrayList<MyExpEquipment>();
                for (int i = 0; i < equipmentList.size(); i++) {
                    ExpEquipment equip = equipmentList.get(i);
                    MyExpEquipment myExpEquipment = new MyExpEquipment();

                    myExpEquipment.setMyExpEquipmentID(UUIDUtil.getUUID());
                    myExpEquipment.setMyExpID(myExpID);
                    myExpEquipment.setExpInstructionID(expInstructionID);
                    myExpEquipment.setEquipmentID(equip.getEquipmentID());
                    myExpEquipment.setSupplierID(equip.getSupplierID());
                    myExpEquipment.setEquipmentName(equip.getEquipmentName());

                    myEquipmentList.add(myExpEquipment);
                }

                // The specimen objects from the Intent are not copied; each gets myExpID and a new
                // UUID in place, and this same list is inserted.
                for (int i = 0; i < myExpSpecimenList.size(); i++) {
                    MyExpSpecimen spec = myExpSpecimenList.get(i);

                    spec.setMyExpID(myExpID);
                    spec.setMyExpSpecimenID(UUIDUtil.getUUID());
                }
                // All six lists go to the helper in one call; a section that was empty on screen
                // is passed as an empty list.
                experimentDBHelper.insertEquipmentRCE(myReagentList, myConsumbList, myEquipmentList, myExpReagentUseAmountList, myExpSpecimenList, myExpConsumableUseAmountList);

                // Reached only if every parse and the insert return normally; an exception ends
                // the thread before this line, so the handler never runs and the progress
                // indicator stays shown.
                handler.sendEmptyMessage(SAVE_SUCEESS);
            }
        }).start();

    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * uses the main looper and handleMessage may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_SUCEESS:
                    // Null check, since the indicator is only assigned in saveUpdateData.
                    if (progressHUD != null) {
                        progressHUD.dismiss();
                    }

                    Intent intent = new Intent(ExpConfirmActivity.this, StartExperimentActivity.class);
                    // Marks the next screen as starting a newly saved experiment and passes the
                    // origin flag through unchanged.
                    intent.putExtra("isNewExperiment", true);
                    intent.putExtra("isFromInstrucList", isFromInstrucList);
                    startActivity(intent);

                    // Finishing removes this screen from the back stack, so going back from
                    // StartExperimentActivity does not return to the confirmation.
                    finish();
                    break;
            }
        };
    };
}
