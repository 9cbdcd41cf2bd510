/*
 * Lets the user build an ordered list of experiment steps, each with a description, a duration and
 * tips. It then joins them with the instruction details and the reagent, consumable and equipment
 * lists held in static fields of CreateInstructionOneActivity and CreateInstructionTwoActivity
 * into one JSON string and uploads it. On a non-null reply it stores the same data in the local
 * database and clears all of that static state. Step state is kept in two parallel structures: the
 * static list data and inputContainer, a map from row position to description text. Every add,
 * edit, drag and delete must keep the map keys, the list order and each step's stepNum (position +
 * 1) in line. Text edits reach them through one shared MyWatch watcher, whose target row is chosen
 * by the MyFoucus focus listener.
 */
package com.lanritor.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.NumericWheelAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.Instruction;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.customview.DragSortListView;
import com.lanritor.customview.DragSortListView.DropListener;
import com.lanritor.customview.DragSortListView.RemoveListener;
import com.lanritor.customview.WheelView;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.util.UUIDUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: AddInstructionProcessActivity
 * 
 * @Description:上传实验指南过程
 */
public class AddInstructionProcessActivity extends Activity {
	/**
	 * 实验过程集合
	 */
	public static List<MyExpProcess> data = new ArrayList<MyExpProcess>();
	/**
	 * 保存用户输入的内容
	 */
	private HashMap<Integer, String> inputContainer;
	/**
	 * Rows can be dragged and removed. A drop is passed to changeDataPosition, and a removal is
	 * passed to removeData only after the user confirms.
	 */
	private DragSortListView listView;
	/**
	 * Built over data. After a structural change it is given a new list holding the same step
	 * objects through setItems, while a time edit only calls notifyDataSetChanged.
	 */
	private CommonAdapter<MyExpProcess> adapter;
	private Button upload;
	private Button addBtn;
	/**
	 * One MyFoucus and one MyWatch instance are shared by the EditText of every row, so at any
	 * moment only one row position receives typed text.
	 */
	private MyFoucus myFoucus;// 自定义焦点改变
	private MyWatch myWatch;// 自定义文本改变
	private int currIndex;
	/**
	 * Request code for a result that carries a duration in seconds under "totalSecond".
	 * onActivityResult accepts it only together with RESULT_CODE.
	 */
	private final int REQUEST_CODE = 1001;
	private final int RESULT_CODE = 1002;
	/**
	 * Because it is 1-based, the time dialog and onActivityResult write to data.get(currProcess -
	 * 1). This is correct only while stepNum equals list position + 1.
	 */
	private int currProcess = 0;// 当前过程的步数

	/**
	 * @Fields defaultCount : 默认给实验操作步骤的个数
	 */
	private int defaultCount = 1;
	/**
	 * Has the same value as REQUEST_CODE, so in onActivityResult the result code alone chooses
	 * between the duration branch (RESULT_CODE) and the tips branch (RESULT_OK).
	 */
	private int REQUEST_CODE2 = 1001;

	/**
	 * 返回
	 */
	private RelativeLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.add_instruction_process_activity);
		initView();
	}

	/**
	 * Wires the buttons, seeds or restores the step state, and only then attaches the adapter.
	 * inputContainer must exist before the adapter is set, because binding a row reads from it.
	 */
	private void initView() {
		myFoucus = new MyFoucus();
		myWatch = new MyWatch();
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		upload = (Button) findViewById(R.id.upload);
		upload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uploading starts only after the user confirms in this dialog; choosing cancel
				// does nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddInstructionProcessActivity.this);
				builder.setMessage(R.string.upload_confirm);
				builder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								uploadInstruction();
							}

						});
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();
			}
		});
		addBtn = (Button) findViewById(R.id.add_btn);
		addBtn.setOnClickListener(new OnClickListener() {// 添加项目
			@Override
			public void onClick(View v) {
				addProcess();
			}
		});

		/******************************* 初始化listview *************************************/
		if (data.size() == 0) {// 如果现在list为空，添加默认步骤
			// A fresh start gets defaultCount blank steps. The map starts empty because blank
			// steps have no text yet.
			getData();
			inputContainer = new HashMap<Integer, String>(1);
		} else {
			// data is static, so it still holds the steps from an earlier visit until a successful
			// save clears it. The map is rebuilt from each step's stored description so that keys
			// 0..n-1 match list positions again.
			inputContainer = new HashMap<Integer, String>(data.size());
			for (int i = 0; i < data.size(); i++) {
				inputContainer.put(i, data.get(i).getExpStepDesc());
			}
		}
		listView = (DragSortListView) findViewById(R.id.listView);
		// Positions reported by the list are 0-based row indexes into data.
		listView.setDropListener(new DropListener() {
			@Override
			public void drop(int from, int to) {
				changeDataPosition(from, to);
			}
		});
		listView.setRemoveListener(new RemoveListener() {
			@Override
			public void remove(final int item) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddInstructionProcessActivity.this);
				builder.setMessage(R.string.delete_step_confirm);
				builder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								removeData(item);
							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling leaves data unchanged and only refreshes the list, so
								// the rows are drawn from data again.
								adapter.notifyDataSetChanged();
							}
						});
				builder.show();
			}
		});
		// Each bind delegates to initListItem, which sets up text, focus, watcher and timer for
		// that row.
		adapter = new CommonAdapter<MyExpProcess>(this, data,
				R.layout.add_process_item) {

			@Override
			public void convert(ViewHolder helper, MyExpProcess item,
					int position) {
				initListItem(helper, item, position);
			}

		};
		listView.setAdapter(adapter);
		// Fades the list in from fully transparent to opaque over 500 ms.
		AlphaAnimation anima = new AlphaAnimation(0.0f, 1.0f);
		anima.setDuration(500);
		listView.setAnimation(anima);
	}

	// 添加默认实验操作步骤
	private void getData() {
		// Step numbers are 1-based, so the first default step is numbered 1.
		for (int i = 0; i < defaultCount; i++) {
			MyExpProcess p = new MyExpProcess();
			p.setStepNum(i + 1);
			data.add(p);
		}
	}

	// 删除数据
	private void removeData(int item) {
		// 移除item
		inputContainer.remove(item);
		// Example: data [A,B,C] with map {0:a,1:b,2:c}, deleting item 1 leaves [A,C]. The loop
		// copies key 2 down to key 1 and renumbers C to 2; dropping the stale last key then gives
		// {0:a,1:c}.
		data.remove(item);
		// 调整step
		for (int i = item; i < data.size(); i++) {
			// When the next key is absent this copies a null value, which a bound row reads the
			// same way as an absent key.
			inputContainer.put(i, inputContainer.get(i + 1));
			data.get(i).setStepNum(i + 1);
		}
		// After the shift the old last key duplicates the one below it; removing key data.size()
		// drops it.
		inputContainer.remove(data.size());
		List<MyExpProcess> temp = new ArrayList<MyExpProcess>();
		temp.addAll(data);
		adapter.setItems(temp);
	}

	// 移动数据
	private void removeData2(int item, int to) {
		// 移除item
		inputContainer.remove(item);
		// Used by changeDataPosition for a downward drag. It removes the dragged row and shifts
		// rows item+1..to up by one, freeing slot to for the dragged row. Example: [A,B,C,D]
		// moving 0→2 becomes [B,C,D] with B=1 and C=2, and the map becomes {0:b,1:c,3:d}.
		data.remove(item);
		// 调整step
		for (int i = item; i < to; i++) {
			inputContainer.put(i, inputContainer.get(i + 1));
			data.get(i).setStepNum(i + 1);
		}
		// Key to is cleared because the caller writes the dragged row's text there next.
		inputContainer.remove(to);
		List<MyExpProcess> temp = new ArrayList<MyExpProcess>();
		temp.addAll(data);
		adapter.setItems(temp);
	}

	/**
	 * Counterpart for an upward drag. It removes row item and shifts rows to..item-1 down by one
	 * slot, both in stepNum and in map keys, freeing slot to.
	 */
	private void removeData3(int item, int to) {
		// 移除item
		inputContainer.remove(item);
		data.remove(item);
		// 调整step
		HashMap<Integer, String> temp2 = new HashMap<Integer, String>();
		// The loop writes to keys that it will read next, so values are read from this snapshot to
		// avoid copying an already-overwritten entry.
		temp2.putAll(inputContainer);
		for (int i = to; i < item; i++) {
			inputContainer.put(i + 1, temp2.get(i));
			// Each shifted row moves one place down, so its 1-based number becomes i + 2. Example:
			// [A,B,C,D] moving 3→1 leaves [A,B,C] with B=3 and C=4, and the map becomes
			// {0:a,2:b,3:c}.
			data.get(i).setStepNum(i + 2);
		}
		// Key to is cleared for the dragged row's text, as in the downward case.
		inputContainer.remove(to);
		List<MyExpProcess> temp = new ArrayList<MyExpProcess>();
		temp.addAll(data);
		adapter.setItems(temp);
	}

	// 调换内容位置
	private void changeDataPosition(int src, int des) {
		// 当 src == des时，position没发生改变，不需要进行处理
		if (src != des) {
			// 当src < des时，向下移动，否则向上移动,移动后参数相同
			if (src < des) {
				// The dragged step is captured before the helper removes it. Its description then
				// becomes key des, and it is reinserted at des with stepNum des + 1, giving
				// [B,C,A,D] in the 0→2 example.
				MyExpProcess srcExpProcess = data.get(src);
				removeData2(src, des);
				inputContainer.put(des, srcExpProcess.getExpStepDesc());
				srcExpProcess.setStepNum(des + 1);
				data.add(des, srcExpProcess);
				List<MyExpProcess> temp = new ArrayList<MyExpProcess>();
				temp.addAll(data);
				adapter.setItems(temp);
			}
			if (src > des) {
				// Same completion for an upward drag: in the 3→1 example, D is inserted at 1 with
				// number 2, giving [A,D,B,C] and the map {0:a,1:d,2:b,3:c}.
				MyExpProcess srcExpProcess = data.get(src);
				removeData3(src, des);
				inputContainer.put(des, srcExpProcess.getExpStepDesc());
				srcExpProcess.setStepNum(des + 1);
				data.add(des, srcExpProcess);
				List<MyExpProcess> temp = new ArrayList<MyExpProcess>();
				temp.addAll(data);
				adapter.setItems(temp);
			}
		}
	}

	/**
	 * @Title: initListItem
	 * @Description: 初始化listview的item项
	 * @param helper
	 *            viewholder
	 * @param item
	 *            数据项
	 * @param position
	 *            位置
	 */
	private void initListItem(ViewHolder helper, final MyExpProcess item,
			final int position) {
		// The drag handle shows the step's number, so renumbering must happen before the list is
		// refreshed.
		TextView tvStepNum = helper.getView(R.id.drag_handle);
		tvStepNum.setText(item.getStepNum() + "");
		final EditText content = helper.getView(R.id.content);
		content.setOnFocusChangeListener(myFoucus);
		// The tag stores the row position so that MyFoucus can point the shared watcher at this
		// row when the field gains focus.
		content.setTag(position);
		// Any focused view loses focus on each bind. The watcher is retargeted only when a row's
		// field gains focus again.
		View v = getCurrentFocus();
		if (v != null) {
			v.clearFocus();
		}
		// The watcher is detached while setText fills the field. Otherwise loading stored text
		// would be written back to whatever row myWatch.position currently names, which may be a
		// different row.
		content.removeTextChangedListener(myWatch);
		content.setText(inputContainer.get(position));
		content.addTextChangedListener(myWatch);
		TextView tvChooseTime = helper.getView(R.id.tv_choose_time);
		final TextView tvTimer = helper.getView(R.id.tv_timer);
		// expStepTime is in minutes, and 0 means no time has been set yet, which shows the
		// placeholder text.
		if (item.getExpStepTime() != 0) {
			tvTimer.setText(StringUtil.minutesToDHM(item.getExpStepTime()));
			tvTimer.setTextColor(getResources()
					.getColor(R.color.listitem_delete_bg));
		} else {
			tvTimer.setText(R.string.set_time);
			tvTimer.setTextColor(getResources().getColor(
					R.color.timer_color_default));
		}
		tvChooseTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captured when the picker opens; the OK handler below uses it to find the step to
				// update.
				currProcess = item.getStepNum();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddInstructionProcessActivity.this);
				View view = View.inflate(AddInstructionProcessActivity.this,
						R.layout.wheel_date_picker, null);
				builder.setView(view);
				final AlertDialog dialog = builder.show();
				final WheelView dayWheelView = (WheelView) view
						.findViewById(R.id.day);
				// Days range from 0 to 99, hours from 0 to 23 and minutes from 0 to 59, and all
				// three wheels wrap around.
				dayWheelView.setAdapter(new NumericWheelAdapter(0, 99));
				dayWheelView.setLabel(getString(R.string.day));
				dayWheelView.setCyclic(true);
				final WheelView hourWheelView = (WheelView) view
						.findViewById(R.id.hour);
				hourWheelView.setAdapter(new NumericWheelAdapter(0, 23));
				hourWheelView.setLabel(getString(R.string.hour));
				hourWheelView.setCyclic(true);
				final WheelView minuteWheelView = (WheelView) view
						.findViewById(R.id.minute);
				minuteWheelView.setAdapter(new NumericWheelAdapter(0, 59));
				minuteWheelView.setLabel(getString(R.string.minute));
				minuteWheelView.setCyclic(true);	
				// 初始化当前的时间
				String time = tvTimer.getText().toString();
				// Only a timer showing a duration, not the placeholder, is parsed back. The array
				// is read as day, hour and minute.
				if (!time.equals(getString(R.string.set_time))) {
					int[] arr = StringUtil.getArrByDHM(time);
					dayWheelView.setCurrentItem(arr[0]);
					hourWheelView.setCurrentItem(arr[1]);
					minuteWheelView.setCurrentItem(arr[2]);
				}
				TextView tvCanel = (TextView) view.findViewById(R.id.tv_cancel);
				tvCanel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
				tvOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Converts the picked values to minutes. Example: 1 day, 2 hours and 30
						// minutes gives 1440 + 120 + 30 = 1590. The largest value is 99·1440 +
						// 23·60 + 59 = 143999.
						int res = dayWheelView.getCurrentItem() * 24 * 60
								+ hourWheelView.getCurrentItem() * 60
								+ minuteWheelView.getCurrentItem();
						tvTimer.setText(dayWheelView.getCurrentItem()
								+ getString(R.string.day)
								+ hourWheelView.getCurrentItem()
								+ getString(R.string.hour)
								+ minuteWheelView.getCurrentItem()
								+ getString(R.string.minute));
						// The text set just above is redrawn from expStepTime on the next bind,
						// via minutesToDHM.
						data.get(currProcess - 1).setExpStepTime(res);
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});

			}
		});
	}

	private void addProcess() {
		// The new step goes at the end with number size + 1. For example, three existing steps
		// give a new step 4 at index 3, and the list then scrolls to that index.
		int len = data.size();
		len++;
		MyExpProcess p = new MyExpProcess();
		p.setStepNum(len);
		data.add(p);
		List<MyExpProcess> temp = new ArrayList<MyExpProcess>();
		temp.addAll(data);
		// The map gets no entry for the new row, so its field starts empty.
		adapter.setItems(temp);
		// 将视图位置放在新添加的item
		listView.setSelection(len - 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			// The Intent parameter shadows the static list, which is why the static field is
			// reached through the class name below.
			int totalSecond = data.getIntExtra("totalSecond", 0);
			if (totalSecond != 0) {
				// Converts seconds to whole minutes; for example, 5400 seconds stores 90, and 59
				// seconds stores 0. A value of 0 is ignored.
				AddInstructionProcessActivity.data.get(currProcess - 1)
						.setExpStepTime(totalSecond / 60);
				adapter.notifyDataSetChanged();
			}
		} else if (REQUEST_CODE2 == requestCode
				&& Activity.RESULT_OK == resultCode) {
			// Null or empty tips are ignored, so existing tips are kept.
			String result = data.getStringExtra("content");
			if (!StringUtil.isNullOrEmpty(result)) {
				AddInstructionProcessActivity.data.get(currProcess - 1)
						.setExpStepTips(result);
			}
		}
	}

	// 上传实验指南
	private void uploadInstruction() {
		final String uuID = UUIDUtil.getUUID();
		// Fresh IDs are assigned before the JSON is built, so the uploaded text and the later
		// database insert carry the same instruction ID and child IDs.
		initInstructionID(uuID);
		// 1.组合上传数据
		String jsonObject = "{\"expInstruction\":{\"expInstructionID\":\""
				+ uuID
				+ "\","
				+ "\"experimentName\":\""
				+ StringUtil.escapeJson(CreateInstructionOneActivity.experimentName)
				+ "\","
				+ "\"experimentDesc\":\""
				+ StringUtil.escapeJson(CreateInstructionOneActivity.experimentDesc)
				+ "\","
				+ "\"experimentTheory\":\""
				+ StringUtil.escapeJson(CreateInstructionOneActivity.experimentTheory)
				+ "\","
				+ "\"expSource\":\""
				+ StringUtil.escapeJson(CreateInstructionOneActivity.expSource)
				+ "\","
				+ "\"provideUser\":\""
				+ PreferenceUtil.getUserStr(this, "user",
						"userID")
				+ "\","
				+ "\"expVersion\":"
				+ 1
				+ ","
				+ "\"expCategoryID\":\""
				+ CreateInstructionOneActivity.expCategoryID
				+ "\","
				+ "\"createDate\":\""
				+ StringUtil.getStringDay()
				+ "\","
				+ "\"expSubCategoryID\":\""
				+ CreateInstructionOneActivity.expSubCategoryID
				+ "\"" + "}," + "";
		// The JSON is concatenated by hand. After the expInstruction object come four arrays,
		// expReagent, expConsumable, expEquipment and expStep, and each array except the last must
		// end with a comma.
		List<ExpReagent> reagentList = CreateInstructionTwoActivity.expReagents;
		// A non-empty list opens its array here and the last element closes it. An empty list
		// writes "[]" together with its trailing comma in one piece.
		if (reagentList.size() > 0) {
			jsonObject += "\"expReagent\":[";
		} else {
			jsonObject += "\"expReagent\":[]" + ",";
		}
		int size = reagentList.size();
		for (int i = 0; i < size; i++) {
			ExpReagent r = reagentList.get(i);
			// Elements are joined by "},", and only the last one writes "}]," to close the array.
			if (i != size - 1) {
				jsonObject += "{\"expReagentID\":\""
						+ StringUtil.ensureNotNull(r.getExpReagentID()) + "\","
						+ "\"expInstructionID\":\"" + uuID + "\","
						+ "\"reagentID\":\""
						+ StringUtil.ensureNotNull(r.getReagentID()) + "\","
						+ "\"reagentName\":\""
						+ StringUtil.escapeJson(StringUtil.ensureNotNull(r.getReagentName())) + "\","
						+ "\"reagentCommonName\":\""
						+ StringUtil.ensureNotNull(r.getReagentCommonName())
						+ "\"," + "\"createMethod\":\""
						+ StringUtil.ensureNotNull(r.getCreateMethod()) + "\","
						+ "\"reagentSpec\":\""
						+ StringUtil.ensureNotNull(r.getReagentSpec()) + "\","
						+ "\"useAmount\":" + r.getUseAmount() + "," + "\"supplierName\":\""
						+ StringUtil.escapeJson(r.getSupplierName()) + "\"," + 
						"\"levelOneSortID\":\"" +r.getLevelOneSortID() + "\","+
						"\"levelTwoSortID\":\""+ r.getLevelTwoSortID()+"\","+ 
						"\"supplierID\":\""
						+ StringUtil.ensureNotNull(r.getSupplierID()) + "\"},";
			} else {
				jsonObject += "{\"expReagentID\":\""
						+ StringUtil.ensureNotNull(r.getExpReagentID()) + "\","
						+ "\"expInstructionID\":\"" + uuID + "\","
						+ "\"reagentID\":\""
						+ StringUtil.ensureNotNull(r.getReagentID()) + "\","
						+ "\"reagentName\":\""
						+ StringUtil.escapeJson(StringUtil.ensureNotNull(r.getReagentName())) + "\","
						+ "\"reagentCommonName\":\""
						+ StringUtil.ensureNotNull(r.getReagentCommonName())
						+ "\"," + "\"createMethod\":\""
						+ StringUtil.ensureNotNull(r.getCreateMethod()) + "\","
						+ "\"reagentSpec\":\""
						+ StringUtil.ensureNotNull(r.getReagentSpec()) + "\","
						+ "\"useAmount\":" + r.getUseAmount() + "," + "\"supplierName\":\""
						+ StringUtil.escapeJson(r.getSupplierName()) + "\"," + 
						"\"levelOneSortID\":\"" +r.getLevelOneSortID() + "\","+
						"\"levelTwoSortID\":\""+ r.getLevelTwoSortID()+"\","+ 
						"\"supplierID\":\""
						+ StringUtil.ensureNotNull(r.getSupplierID())
						+ "\"}],";
			}
		}
		// Consumables follow the same framing as reagents.
		List<ExpConsumable> consumableList = CreateInstructionTwoActivity.expConsumables;
		if (consumableList.size() > 0) {
			jsonObject += "\"expConsumable\":[";
		} else {
			jsonObject += "\"expConsumable\":[]" + ",";
		}
		int size1 = consumableList.size();
		for (int i = 0; i < size1; i++) {
			ExpConsumable c = consumableList.get(i);
			if (i != size1 - 1) {
				jsonObject += "{\"expConsumableID\":\""
						+ StringUtil.ensureNotNull(c.getExpConsumableID())
						+ "\"," + "\"expInstructionID\":\"" + uuID + "\","
						+ "\"consumableID\":\""
						+ StringUtil.ensureNotNull(c.getConsumableID()) + "\","
						+ "\"consumableType\":\""
						+ StringUtil.ensureNotNull(c.getConsumableType())
						+ "\"," + "\"consumableCount\":"
						+ c.getConsumableCount() + ","
						+ "\"consumableFactory\":\""
						+ StringUtil.ensureNotNull(c.getConsumableFactory())
						+ "\"," + "\"consumableName\":\""
						+ StringUtil.escapeJson(StringUtil.ensureNotNull(c.getConsumableName()))
						+ "\"," + "\"supplierName\":\"" + StringUtil.escapeJson(c.getSupplierName())
						+ "\"," + "\"supplierID\":\""
						+ StringUtil.ensureNotNull(c.getSupplierID())
						+ "\"},";
			} else {
				jsonObject += "{\"expConsumableID\":\""
						+ StringUtil.ensureNotNull(c.getExpConsumableID())
						+ "\"," + "\"expInstructionID\":\"" + uuID + "\","
						+ "\"consumableID\":\""
						+ StringUtil.ensureNotNull(c.getConsumableID()) + "\","
						+ "\"consumableType\":\""
						+ StringUtil.ensureNotNull(c.getConsumableType())
						+ "\"," + "\"consumableCount\":"
						+ c.getConsumableCount() + ","
						+ "\"consumableFactory\":\""
						+ StringUtil.ensureNotNull(c.getConsumableFactory())
						+ "\"," + "\"consumableName\":\""
						+ StringUtil.escapeJson(StringUtil.ensureNotNull(c.getConsumableName()))
						+ "\"," + "\"supplierName\":\"" + StringUtil.escapeJson(c.getSupplierName())
						+ "\"," + "\"supplierID\":\""
						+ StringUtil.ensureNotNull(c.getSupplierID())
						+ "\"}],";
			}
		}
		// Equipment follows the same framing as reagents.
		List<ExpEquipment> equipmentList = CreateInstructionTwoActivity.expEquipments;
		if (equipmentList.size() > 0) {
			jsonObject += "\"expEquipment\":[";
		} else {
			jsonObject += "\"expEquipment\":[]" + ",";
		}
		int size2 = equipmentList.size();
		for (int i = 0; i < size2; i++) {
			ExpEquipment e = equipmentList.get(i);
			if (i != size2 - 1) {
				jsonObject += "{\"expEquipmentID\":\""
						+ StringUtil.ensureNotNull(e.getExpEquipmentID())
						+ "\"," + "\"expInstructionID\":\"" + uuID + "\","
						+ "\"equipmentID\":\""
						+ StringUtil.ensureNotNull(e.getEquipmentID()) + "\","
						+ "\"equipmentName\":\""
						+ StringUtil.escapeJson(StringUtil.ensureNotNull(e.getEquipmentName()))
						+ "\"," + "\"equipmentFactory\":\""
						+ StringUtil.ensureNotNull(e.getEquipmentFactory())
						+ "\"," + "\"supplierName\":\"" + StringUtil.escapeJson(e.getSupplierName())
						+ "\"," + "\"supplierID\":\""
						+ StringUtil.ensureNotNull(e.getSupplierID())
						+ "\"},";
			} else {
				jsonObject += "{\"expEquipmentID\":\""
						+ StringUtil.ensureNotNull(e.getExpEquipmentID())
						+ "\"," + "\"expInstructionID\":\"" + uuID + "\","
						+ "\"equipmentID\":\""
						+ StringUtil.ensureNotNull(e.getEquipmentID()) + "\","
						+ "\"equipmentName\":\""
						+ StringUtil.escapeJson(StringUtil.ensureNotNull(e.getEquipmentName()))
						+ "\"," + "\"equipmentFactory\":\""
						+ StringUtil.ensureNotNull(e.getEquipmentFactory())
						+ "\"," + "\"supplierName\":\"" + StringUtil.escapeJson(e.getSupplierName())
						+ "\"," + "\"supplierID\":\""
						+ StringUtil.ensureNotNull(e.getSupplierID())
						+ "\"}],";
			}

		}
		// expStep is the final member, so its empty form and its last element have no trailing
		// comma; the closing brace appended after the loop ends the root object.
		if (data.size() > 0) {
			jsonObject += "\"expStep\":[";
		} else {
			jsonObject += "\"expStep\":[]";
		}
		int size3 = data.size();
		for (int i = 0; i < size3; i++) {
			MyExpProcess p = data.get(i);
			if (i != size3 - 1) {
				// stepNum is taken from the index, and the description comes from inputContainer
				// rather than from the step object, so the map must match the list order at this
				// point.
				jsonObject += "{\"expStepID\":\""
						+ p.getExpStepID()
						+ "\","
						+ "\"expInstructionID\":\""
						+ uuID
						+ "\","
						+ "\"stepNum\":"
						+ (i + 1)
						+ ","
						+ "\"expStepDesc\":\""
						+ StringUtil.escapeJson(StringUtil.ensureNotNull(inputContainer.get(i)))
						+ "\","
						+ "\"tips\":\""
						+ StringUtil
								.ensureNotNull(data.get(i).getExpStepTips())
						+ "\"," + "\"expStepTime\":" + p.getExpStepTime()
						+ "},";
			} else {
				jsonObject += "{\"expStepID\":\""
						+ p.getExpStepID()
						+ "\","
						+ "\"expInstructionID\":\""
						+ uuID
						+ "\","
						+ "\"stepNum\":"
						+ (i + 1)
						+ ","
						+ "\"expStepDesc\":\""
						+ StringUtil.escapeJson(StringUtil.ensureNotNull(inputContainer.get(i)))
						+ "\","
						+ "\"tips\":\""
						+ StringUtil
								.ensureNotNull(data.get(i).getExpStepTips())
						+ "\"," + "\"expStepTime\":" + p.getExpStepTime()
						+ "}]";
			}
		}
		jsonObject += "}";
		// The JSON text is sent as one form field, alongside the instruction ID and user ID, with
		// allowDownload fixed to "0".
		RequestParams params = new RequestParams();
		params.put("json", jsonObject);
		params.put("allowDownload", "0");
		params.put("expInstructionID", uuID);
		params.put("userID", PreferenceUtil.getUserStr(this,
				"user", "userID"));
		InstructionNetHelper.saveInstruction(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {// 接收到的内容
				// Any non-null reply counts as success; on a null reply nothing happens and the
				// static data is kept.
				if (uiContent != null) {
					ToastUtil.show(AddInstructionProcessActivity.this,
							getString(R.string.upload_success));
					AddInstructionProcessActivity.this.setResult(Activity.RESULT_OK);
					finish();
					Intent intent = new Intent(AddInstructionProcessActivity.this,MyInstrucActivity.class);
					startActivity(intent);
					// The local save runs after finish(); the background thread still uses this
					// activity as the database context.
					saveInstruction(uuID);
				}
			}
		});
	}

	// 保存在本地数据库中
	private void saveInstruction(final String uuID) {
		// The database insert and the clearing of static state run off the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				InstructionDBHelper dbHelper = new InstructionDBHelper(
						AddInstructionProcessActivity.this);
				Instruction instruction = new Instruction();
				instruction
						.setExpCategoryID(CreateInstructionOneActivity.expCategoryID);
				instruction
						.setExpSubCategoryID(CreateInstructionOneActivity.expSubCategoryID);
				instruction
						.setExperimentDesc(CreateInstructionOneActivity.experimentDesc);
				instruction
						.setExperimentName(CreateInstructionOneActivity.experimentName);
				instruction
						.setExperimentTheory(CreateInstructionOneActivity.experimentTheory);
				instruction
						.setExpCategoryName(CreateInstructionOneActivity.expCategoryName);
				instruction
						.setExpSubCategoryName(CreateInstructionOneActivity.expSubCategoryName);
				instruction.setNormal(0);// 非收藏
				instruction.setOwner(PreferenceUtil.getUserStr(
						AddInstructionProcessActivity.this,
						"user", "userID"));
				instruction.setCreateDate(StringUtil.getStringDay());
				instruction.setExpInstructionID(uuID);
				instruction.setEditTime(StringUtil.getStringDay2());
				instruction.setUploadTime(StringUtil.getStringDay2());
				instruction.setProvideUser(PreferenceUtil.getUserStr(
						AddInstructionProcessActivity.this,
						"user", "username"));
				instruction
						.setExpSource(CreateInstructionOneActivity.expSource);
				// The insert reads the static lists, so it must complete before they are cleared
				// below.
				dbHelper.insertInstruction(instruction,
						AddInstructionProcessActivity.data,
						CreateInstructionTwoActivity.expReagents,
						CreateInstructionTwoActivity.expConsumables,
						CreateInstructionTwoActivity.expEquipments);
				// Clearing the shared wizard state means the next instruction starts empty.
				CreateInstructionOneActivity.expCategoryID = null;
				CreateInstructionOneActivity.expSubCategoryID = null;
				CreateInstructionOneActivity.expCategoryName = null;
				CreateInstructionOneActivity.expSubCategoryName = null;
				CreateInstructionOneActivity.experimentName = null;
				CreateInstructionOneActivity.experimentDesc = null;
				CreateInstructionOneActivity.experimentTheory = null;
				CreateInstructionOneActivity.expSource = null;
				CreateInstructionTwoActivity.expConsumables.clear();
				CreateInstructionTwoActivity.expReagents.clear();
				CreateInstructionTwoActivity.expEquipments.clear();
				// With data empty, the next onCreate of this screen seeds default steps again
				// through getData.
				AddInstructionProcessActivity.data.clear();
			}
		}).start();
	}

	// 初始化上传的内容
	private void initInstructionID(String uuID) {
		// 替换原有的id值
		for (int i = 0; i < data.size(); i++) {
			// Each step gets a new step ID and is linked to the new instruction.
			MyExpProcess p = data.get(i);
			p.setExpStepID(UUIDUtil.getUUID());
			p.setExpInstructionID(uuID);
		}

		for (int i = 0; i < CreateInstructionTwoActivity.expReagents.size(); i++) {
			// Reagent, consumable and equipment entries each get two new UUIDs, one for the link
			// ID and one for the item ID, plus the instruction ID.
			ExpReagent r = CreateInstructionTwoActivity.expReagents.get(i);
			r.setExpReagentID(UUIDUtil.getUUID());
			r.setReagentID(UUIDUtil.getUUID());
			r.setExpInstructionID(uuID);
		}

		for (int i = 0; i < CreateInstructionTwoActivity.expConsumables.size(); i++) {
			ExpConsumable c = CreateInstructionTwoActivity.expConsumables
					.get(i);
			c.setExpConsumableID(UUIDUtil.getUUID());
			c.setConsumableID(UUIDUtil.getUUID());
			c.setExpInstructionID(uuID);
		}
		for (int i = 0; i < CreateInstructionTwoActivity.expEquipments.size(); i++) {
			ExpEquipment e = CreateInstructionTwoActivity.expEquipments.get(i);
			e.setExpEquipmentID(UUIDUtil.getUUID());
			e.setEquipmentID(UUIDUtil.getUUID());
			e.setExpInstructionID(uuID);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired in the matching lifecycle callbacks.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Retargets the shared watcher when a row's field gains focus; losing focus changes nothing.
	 */
	class MyFoucus implements OnFocusChangeListener {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// The tag is the Integer position set in initListItem.
				int position = (Integer) v.getTag();
				myWatch.position = position;
			}
		}
	}

	/**
	 * Stores typed text for the row at position. There is a single instance, so the value of
	 * position decides which step is edited.
	 */
	class MyWatch implements TextWatcher {
		/**
		 * Starts at 0, so text typed before any field has gained focus is stored for the first
		 * row.
		 */
		private int position;

		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			// Empty text is not stored, so clearing a field removes the description at that
			// position.
			if (!StringUtil.isNullOrEmpty(content)) {
				// Both structures are written so they agree. The drag code reads the description
				// from the step object, and the upload reads it from the map.
				inputContainer.put(position, content);
				data.get(position).setExpStepDesc(content);
			} else {
				inputContainer.remove(position);
				data.get(position).setExpStepDesc(null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
