/*
 * Lists the current user's state-2 experiments from the local database and lets each row be
 * opened, deleted, reviewed, turned into a report, or have its stored report viewed.
 * onActivityCreated sets the user ID that getData and the report calls need, and onResume reloads
 * the list each time the fragment comes back. report serialises one experiment, with all its
 * related rows and images, into a JSON string, posts it, and may send a credits update before
 * handling the returned PDF; download only asks the server for an existing report URL. Both end in
 * the same step: open the PDF if it is already saved, or start a loadDataThreah that streams it to
 * disk through showPDF and then dismisses the dialog via the handler field. The fields urlpath,
 * dialog and handler are shared between those network callbacks and the download thread.
 */
package com.lanritor.experiment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanritor.ExperimentApplication;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Experiment;
import com.lanritor.bean.MyExpAttach;
import com.lanritor.bean.MyExpConsumableUseAmount;
import com.lanritor.bean.MyExpConsumble;
import com.lanritor.bean.MyExpEquipment;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.bean.MyExpReagent;
import com.lanritor.bean.MyExpReagentUseAmount;
import com.lanritor.bean.MyExpSpecimen;
import com.lanritor.bean.PdfInfo;
import com.lanritor.bean.UpdateCreditsResult;
import com.lanritor.customview.DownloadDialog;
import com.lanritor.customview.MyConfirmDialog;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.helper.ExperimentNetHelper;
import com.lanritor.helper.MineHelper;
import com.lanritor.helper.PDFHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.sqllite.ExperimentDBHelper;
import com.lanritor.util.FileUtil;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ReadImgToBase64;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.util.UUIDUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 完成实验
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class DoneExperimentFragment extends Fragment {
	private static final String TAG = DoneExperimentFragment.class.getName();
	// Backing list for the adapter and for position lookups in the click listeners. getData
	// replaces it with a fresh query result, so a list given to the constructor is only shown
	// until the first onResume.
	private List<Experiment> data = new ArrayList<Experiment>(); // 数据源
	private SwipeMenuListView mListView;
	private LinearLayout llLoadingFailed;
	private CommonAdapter<Experiment> mAdapter;
	// URL of the PDF to fetch, set by the report and download callbacks. loadDataThreah reads this
	// field when it runs, not a copy, so the latest assignment decides what a started thread
	// downloads.
	private String urlpath;
	// Progress dialog for the current download; showPDF sets its progress, and the handler below
	// dismisses it.
	private DownloadDialog dialog;
	// Recreated before each download thread starts. It dismisses dialog when loadDataThreah sends
	// message 0, and showPDF also posts its toast through it.
	private Handler handler;
	private ExperimentDBHelper expDBHelper;
	private ProgressHUD progressHUD;
	private LinearLayout llTransparent;
	private LinearLayout llBag;
	private ImageView ivTipsContent;
	private ImageView ivTipsOk;
	private String userID;
	// Preference keys for the stored credit and experience totals, suffixed with the user ID so
	// each user keeps separate values, e.g. user "u1" gives "credits_valueu1" and
	// "experience_valueu1".
	private String creditsKey;
	private String experienceKey;
	/**
	 * 删除实验完成后刷新列表的handler
	 */
	private Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 comes from the delete thread started by a long click: it hides the
			// progress HUD and reloads the list from the database, so the deleted row disappears.
			if (msg.what == 0) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				getData();
			}

		}

	};

	// The framework needs a public no-argument constructor to recreate the fragment; this one
	// starts with the empty list.
	public DoneExperimentFragment() {
	}

	// Adopts the caller's list as the initial adapter contents without copying it; getData later
	// replaces the field rather than editing this list.
	public DoneExperimentFragment(List<Experiment> data) {
		this.data = data;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView and before onResume, so userID and both keys
		// are set before getData first queries with userID.
		userID = PreferenceUtil.getUserStr(getActivity(), "user", "userID");
		creditsKey = "credits_value"+userID;
		experienceKey = "experience_value"+userID;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created here because getData, called from onResume, and the delete thread both use this
		// helper.
		expDBHelper = new ExperimentDBHelper(getActivity());
		View view = inflater.inflate(R.layout.done_experiment_fragment, null);
		llBag = (LinearLayout) view.findViewById(R.id.ll_bg);
		// Tapping the tutorial background hides the whole overlay; only the first expand in
		// initListItem shows it.
		llBag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				llBag.setVisibility(View.GONE);
			}
		});
		llTransparent = (LinearLayout) view.findViewById(R.id.ll_transparent);
		ivTipsContent = (ImageView) view.findViewById(R.id.iv_tips_content);
		ivTipsOk = (ImageView) view.findViewById(R.id.iv_tips_ok);
		final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_alpha_anim);
		final Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
		final Animation anim3 = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
		// The three animations form a chain: anim plays on the highlight, its end reveals the tip
		// image and gives it anim2, and anim2's end reveals the OK image and gives it anim3.
		llTransparent.setAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Each view becomes visible only after its own animation ends, and only then does
				// the next view get its animation, which keeps the order highlight, tip, OK
				// button.
				llTransparent.setVisibility(View.VISIBLE);
				ivTipsContent.setAnimation(anim2);
			}
		});
		anim2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ivTipsContent.setVisibility(View.VISIBLE);
				ivTipsOk.setAnimation(anim3);
			}
		});
		anim3.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ivTipsOk.setVisibility(View.VISIBLE);
			}
		});
		llLoadingFailed = (LinearLayout) view.findViewById(R.id.ll_loading_failed);
		mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
		// Each row is bound through initListItem, which wires all of that row's buttons to its own
		// Experiment and position.
		mAdapter = new CommonAdapter<Experiment>(getActivity(), data,R.layout.experiment_done_item) {
			@Override
			public void convert(final ViewHolder helper,
					final Experiment item, final int position) {
				// 完成实验的展示
				initListItem(helper, item, position);
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Looks up the row in the field list, which matches the adapter because getData
				// hands the same list to setItems.
				final Experiment experiment = data.get(position);
				Intent intent = new Intent(getActivity(),
						StartExperimentDetailActivity.class);
				intent.putExtra("expInstructionID",
						experiment.getExpInstructionID());
				intent.putExtra("experimentName",
						experiment.getExperimentName());
				intent.putExtra("myExpID", experiment.getMyExpID());
				startActivity(intent);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The deletion runs on a plain thread so the database work stays off the UI
				// thread; handler2 then hides the HUD and reloads the list on its own thread.
				final Experiment experiment = data.get(position);

				new MyConfirmDialog(getActivity(),
						getString(R.string.delete_exp_confirm),
						getString(R.string.delete),
						new MyConfirmDialog.OnClickConfirmListener() {

							@Override
							public void onAction() {
								progressHUD = ProgressHUD.show(getActivity(),
										getString(R.string.is_now_delete),
										true, false, null);
								new Thread(new Runnable() {

									@Override
									public void run() {
										expDBHelper
												.deleteMyExpPRCEbyId(experiment
														.getMyExpID());
										handler2.sendEmptyMessage(0);
									}
								}).start();
							}
						});
				// Returning true consumes the long press, so the item click that opens the detail
				// screen does not also fire.
				return true;
			}

		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getData();
	}

	/**
	 * 初始化列表的每个item
	 * @param helper
	 */
	private void initListItem(ViewHolder helper, final Experiment item, final int position) {
		// 显示当前实验的名称
		final RelativeLayout rlItem = (RelativeLayout) helper.getView(R.id.rl_item);
		TextView tvExpName = (TextView) helper.getView(R.id.tv_exp_name);
		tvExpName.setText(item.getExperimentName());
		
		TextView tvFinishName = (TextView) helper.getView(R.id.tv_finish_name);
		// The finish time is shown after the localized label and is formatted by
		// StringUtil.getDayStr.
		tvFinishName.setText(getString(R.string.finish_time)+StringUtil.getDayStr(item.getFinishTime()));
		
		// 展开查看按钮
		final LinearLayout llDoneMore = (LinearLayout) helper.getView(R.id.ll_done_more);
		final ImageView ivDoneMore = (ImageView) helper.getView(R.id.iv_done_more);
		final ImageView ivDoneLess = (ImageView) helper.getView(R.id.iv_done_less);
		// Expanding shows the row's action area and swaps the more icon for the less icon; the
		// expand also shows the tutorial overlay while the stored flag is still false.
		ivDoneMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llDoneMore.setVisibility(View.VISIBLE);
				ivDoneMore.setVisibility(View.GONE);
				ivDoneLess.setVisibility(View.VISIBLE);
				if (!PreferenceUtil.getDefBoolen(getActivity(), "introduce_exp_done")) {
					llBag.setVisibility(View.VISIBLE);
					// The flag is stored before the overlay is positioned, so later expands in any
					// row skip the tutorial.
					PreferenceUtil.putDefBoolen(getActivity(), "introduce_exp_done", true);
					llDoneMore.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@Override
						public void onGlobalLayout() {
							// The listener removes itself first, so it runs for a single layout
							// pass, after llDoneMore has become visible and has a real size.
							llDoneMore.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llTransparent.getLayoutParams();
							params.width = llDoneMore.getWidth();
							params.height = llDoneMore.getHeight();
							params.leftMargin = llDoneMore.getLeft();
							// The top offset adds one row height for each row above, e.g. position
							// 2 with rows 200 px high and the action area at top 150 gives 150 + 2
							// * 200 = 550. It counts every row above as having this row's height.
							params.topMargin = llDoneMore.getTop()+position*rlItem.getHeight();
							llTransparent.setLayoutParams(params);
						}
					});
				}
			}
		});
		// Collapsing undoes the expand's icon swap but leaves the tutorial overlay as it is.
		ivDoneLess.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llDoneMore.setVisibility(View.GONE);
				ivDoneLess.setVisibility(View.GONE);
				ivDoneMore.setVisibility(View.VISIBLE);
			}
		});
		
		
		// 查看点评
		final TextView reveiwBtn = (TextView) helper
				.getView(R.id.tv_done_review);
		// Opens the review screen for this row's instruction ID.
		reveiwBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), ReviewActivity.class);
				intent.putExtra("expInstructionID", item.getExpInstructionID());
				startActivity(intent);
			}
		});
		
		//生成报告
		final TextView tvDoneReport = (TextView) helper.getView(R.id.tv_done_report);
		tvDoneReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Asks the server for the review state of this instruction before building the
					// report; a null result ends the flow with no dialog.
					RequestParams params = new RequestParams();
					params.put("userID", userID);
					params.put("expInstructionID", item.getExpInstructionID());
					ExperimentNetHelper.checkExpReviewState(getActivity(), params, new UiContentListener() {
						
						@Override
						public void getUiContent(Object uiContent) {
							if (uiContent!=null) {
								String state = (String) uiContent;
								// State "0" adds one extra confirmation before the report, and any
								// other state goes straight on. In both paths the report is sent
								// at once on Wi-Fi and otherwise after another confirmation, and
								// the analytics event is logged just before each report call.
								if ("0".equals(state)) {
									new MyConfirmDialog(getActivity(), getString(R.string.review_confirm), getString(R.string.yes), new MyConfirmDialog.OnClickConfirmListener() {
										
										@Override
										public void onAction() {
											if (ExperimentApplication.AppInstance.getNetworkBean().isWifiConnected) {
												MobclickAgent.onEvent(getActivity(), "ReportExp");
												report(item);
											}
											else{
												new MyConfirmDialog(getActivity(), getString(R.string.report_confirm), getString(R.string.yes), new MyConfirmDialog.OnClickConfirmListener() {
													
													@Override
													public void onAction() {
														MobclickAgent.onEvent(getActivity(), "ReportExp");
														report(item);
													}
												});
											}
										}
									});
								}else {
									if (ExperimentApplication.AppInstance.getNetworkBean().isWifiConnected) {
										MobclickAgent.onEvent(getActivity(), "ReportExp");
										report(item);
									}
									else{
										new MyConfirmDialog(getActivity(), getString(R.string.report_confirm), getString(R.string.yes), new MyConfirmDialog.OnClickConfirmListener() {
											
											@Override
											public void onAction() {
												MobclickAgent.onEvent(getActivity(), "ReportExp");
												report(item);
											}
										});
									}
								}
							}
						}
					});
			}
		});

		// 查看报告btn
		final TextView reportSeeBtn = (TextView) helper
				.getView(R.id.tv_done_see);
		reportSeeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// On Wi-Fi the stored report is fetched at once; otherwise the user has to confirm
				// first.
				if (ExperimentApplication.AppInstance.getNetworkBean().isWifiConnected) {
					download(item.getMyExpID(), item.getExperimentName());
				} else {
					new MyConfirmDialog(getActivity(),
							getString(R.string.view_report_confirm),
							getString(R.string.yes), new MyConfirmDialog.OnClickConfirmListener() {

								@Override
								public void onAction() {
									download(item.getMyExpID(), item.getExperimentName());
								}
							});
				}

			}
		});
	}

	/**
	 * 取出已完成的数据
	 */
	private void getData() {
		// Queries state 2 for the current user and replaces the field list; userID must already be
		// set by onActivityCreated.
		data = expDBHelper.getExperimentListByState(2,userID);
		// With no rows the failure view shows and the adapter keeps its old items hidden behind
		// it; otherwise the adapter gets the new list.
		if (data.size()>0) {
			llLoadingFailed.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter.setItems(data);
		}else {
			llLoadingFailed.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 生成报告
	 */
	private void report(final Experiment item) {
		// This local data string shadows the list field and holds the request JSON, built by
		// concatenation. It opens the outer object and the myExp object. Text fields go through
		// escapeJson, optional ones through ensureNotNull first, and numbers are written without
		// quotes. The trailing comma is needed because each section below appends its own key
		// next.
		String data = "{\"myExp\":{" + "\"myExpID\":\"" + item.getMyExpID()
				+ "\",\"expInstructionID\":\"" + item.getExpInstructionID()
				+ "\",\"userID\":\"" + item.getUserID()
				+ "\",\"createTime\":\"" + item.getCreateTime()
				+ "\",\"createYear\":" + item.getCreateYear() + ""
				+ ",\"createMonth\":" + item.getCreateMonth()
				+ ",\"finishTime\":\"" + item.getFinishTime()
				+ "\",\"expVersion\":" + item.getExpVersion() + ""
				+ ",\"isReviewed\":" + item.getIsReviewed()
				+ ",\"isCreateReport\":" + item.getIsCreateReport()
				+ ",\"isUpload\":" + item.getIsUpload() + ""
				+ ",\"reportName\":\"" + StringUtil.escapeJson(item.getExperimentName()) + "\""
				+ ",\"researchName\":\""
				+ StringUtil.escapeJson(StringUtil.ensureNotNull(item.getResearchName())) + "\""
				+ ",\"taskName\":\"" + StringUtil.escapeJson(StringUtil.ensureNotNull(item.getTaskName()))
				+ "\",\"myExpResult\":\""
				+ StringUtil.escapeJson(StringUtil.ensureNotNull(item.getMyExpResult()))
				+ "\",\"myExpAnalysis\":\""
				+ StringUtil.escapeJson(StringUtil.ensureNotNull(item.getMyExpAnalysis()))
				+ "\",\"expState\":" + item.getExpState() + ""
				+ ",\"expMemo\":\""
				+ StringUtil.escapeJson(StringUtil.ensureNotNull(item.getExpMemo())) + "\"" + "},";
		ExperimentDBHelper dbHelper = new ExperimentDBHelper(getActivity());
		// The map holds one list per related table under the keys read below; each list has size()
		// called on it, so every key must be present.
		Map<String, List> map = dbHelper
				.getExperimentPRCEById(item.getMyExpID());

		// 获得该实验的附件图片
		MyExpAttach myExpAttach = dbHelper.getMyExpAttach(item.getMyExpID());

		/** 试剂 **/
		List<MyExpReagent> reagentData = map.get("reagent");
		// Each list section follows one pattern: a non-empty list opens with "[" and each element
		// ends with "}," except the last, which ends with "}],", while an empty list writes "[],"
		// at once. Two reagents give "myExpReagent":[{...},{...}],.
		if (reagentData.size() > 0) {
			data += "\"myExpReagent\":[";
		} else {
			data += "\"myExpReagent\":[],";
		}
		int reaLen = reagentData.size();
		for (int i = 0; i < reaLen; i++) {
			MyExpReagent reagent = reagentData.get(i);
			if (i != reaLen - 1) {
				// Only reagentSpec and supplierID are null-guarded here; the IDs and the spec go
				// inside quotes without escapeJson.
				data += "{" + "\"myExpReagentID\":\""
						+ reagent.getMyExpReagentID() + "\"," + "\"myExpID\":\""
						+ reagent.getMyExpID() + "\","
						+ "\"expInstructionID\":\""
						+ reagent.getExpInstructionID() + "\","
						+ "\"reagentID\":\"" + reagent.getReagentID() + "\","
						+ "\"reagentSpec\":\""
						+ StringUtil.ensureNotNull(reagent.getReagentSpec())
						+ "\"," + "\"amount\":" + reagent.getAmount() + ","
						+ "\"supplierID\":\""
						+ StringUtil.ensureNotNull(reagent.getSupplierID())
						+ "\"" + "},";
			} else {
				data += "{" + "\"myExpReagentID\":\""
						+ reagent.getMyExpReagentID() + "\"," + "\"myExpID\":\""
						+ reagent.getMyExpID() + "\","
						+ "\"expInstructionID\":\""
						+ reagent.getExpInstructionID() + "\","
						+ "\"reagentID\":\"" + reagent.getReagentID() + "\","
						+ "\"reagentSpec\":\""
						+ StringUtil.ensureNotNull(reagent.getReagentSpec())
						+ "\"," + "\"amount\":" + reagent.getAmount() + ","
						+ "\"supplierID\":\""
						+ StringUtil.ensureNotNull(reagent.getSupplierID())
						+ "\"" + "}],";
			}
		}

		/** 耗材 **/
		List<MyExpConsumble> consumableData = map.get("consumble");
		if (consumableData.size() > 0) {
			data += "\"myExpConsumable\":[";
		} else {
			data += "\"myExpConsumable\":[],";
		}
		int conLen = consumableData.size();
		for (int i = 0; i < conLen; i++) {
			MyExpConsumble consumable = consumableData.get(i);
			if (i != conLen - 1) {
				// The consumable's amount key is filled from getTotalConsumable, and
				// consumableSpec is written without the null guard that supplierID gets.
				data += "{" + "\"myExpConsumableID\":\""
						+ consumable.getMyExpConsumableID() + "\","
						+ "\"myExpID\":\"" + consumable.getMyExpID() + "\","
						+ "\"expInstructionID\":\""
						+ consumable.getExpInstructionID() + "\","
						+ "\"consumableID\":\"" + consumable.getConsumableID()
						+ "\"," + "\"consumableSpec\":\""
						+ consumable.getConsumableSpec() + "\"" + ","
						+ "\"amount\":" + consumable.getTotalConsumable() + ""
						+ "," + "\"supplierID\":\""
						+ StringUtil.ensureNotNull(consumable.getSupplierID())
						+ "\"" + "},";
			} else {
				data += "{" + "\"myExpConsumableID\":\""
						+ consumable.getMyExpConsumableID() + "\","
						+ "\"myExpID\":\"" + consumable.getMyExpID() + "\","
						+ "\"expInstructionID\":\""
						+ consumable.getExpInstructionID() + "\","
						+ "\"consumableID\":\"" + consumable.getConsumableID()
						+ "\"," + "\"consumableSpec\":\""
						+ consumable.getConsumableSpec() + "\"" + ","
						+ "\"amount\":" + consumable.getTotalConsumable() + ""
						+ "," + "\"supplierID\":\""
						+ StringUtil.ensureNotNull(consumable.getSupplierID())
						+ "\"" + "}],";
			}
		}
		/** 设备 **/
		List<MyExpEquipment> equipmentData = map.get("equipment");
		if (equipmentData.size() > 0) {
			data += "\"myExpEquipment\":[";
		} else {
			data += "\"myExpEquipment\":[],";
		}
		int equLen = equipmentData.size();
		for (int i = 0; i < equLen; i++) {
			MyExpEquipment equipment = equipmentData.get(i);
			if (i != equLen - 1) {
				// Equipment entries carry only IDs and the supplier, with no amount.
				data += "{" + "\"myExpEquipmentID\":\""
						+ equipment.getMyExpEquipmentID() + "\","
						+ "\"myExpID\":\"" + equipment.getMyExpID() + "\","
						+ "\"expInstructionID\":\""
						+ equipment.getExpInstructionID() + "\","
						+ "\"equipmentID\":\"" + equipment.getEquipmentID()
						+ "\"," + "\"supplierID\":\""
						+ StringUtil.ensureNotNull(equipment.getSupplierID())
						+ "\"" + "},";
			} else {
				data += "{" + "\"myExpEquipmentID\":\""
						+ equipment.getMyExpEquipmentID() + "\","
						+ "\"myExpID\":\"" + equipment.getMyExpID() + "\","
						+ "\"expInstructionID\":\""
						+ equipment.getExpInstructionID() + "\","
						+ "\"equipmentID\":\"" + equipment.getEquipmentID()
						+ "\"," + "\"supplierID\":\""
						+ StringUtil.ensureNotNull(equipment.getSupplierID())
						+ "\"" + "}],";
			}
		}

		/** 步骤 **/
		List<MyExpProcess> processData = map.get("process");
		if (processData.size() > 0) {
			data += "\"myExpProcess\":[";
		} else {
			data += "\"myExpProcess\":[],";
		}
		int proLen = processData.size();
		for (int i = 0; i < proLen; i++) {
			MyExpProcess process = processData.get(i);
			String processMemo;
			// When a reagent storage location is recorded, it is appended to the memo after a
			// fixed label, e.g. memo "mix" and location "B2" give "mix试剂暂存位置:B2"; the combined
			// text is escaped below.
			if (StringUtil.isNullOrEmpty(process.getReagentLocation())) {
				processMemo = StringUtil.ensureNotNull(process.getProcessMemo());
			} else {
				processMemo = StringUtil.ensureNotNull(process.getProcessMemo())
						+ "试剂暂存位置:"
						+ StringUtil.ensureNotNull(process.getReagentLocation());
			}
			if (i != proLen - 1) {
				data += "{" + "\"myExpProcessID\":\""
						+ process.getMyExpProcessID() + "\"," + "\"myExpID\":\""
						+ process.getMyExpID() + "\"," + "\"expStepID\":\""
						+ process.getExpStepID() + "\","
						+ "\"expInstructionID\":\""
						+ process.getExpInstructionID() + "\","
						+ "\"stepNum\":" + process.getStepNum() + ","
						+ "\"expStepDesc\":\"" + StringUtil.escapeJson(process.getExpStepDesc())
						+ "\"," + "\"processMemo\":\"" + StringUtil.escapeJson(processMemo) + "\","
						+ "\"isUseTimer\":" + process.getIsUseTimer() + ","
						+ "\"expStepTips\":\""
						+ StringUtil.escapeJson(StringUtil.ensureNotNull(process.getExpStepTips()))
						+ "\"," + "\"expStepTime\":"
						+ process.getExpStepTime() + "" + "},";
			} else {
				data += "{" + "\"myExpProcessID\":\""
						+ process.getMyExpProcessID() + "\"," + "\"myExpID\":\""
						+ process.getMyExpID() + "\"," + "\"expStepID\":\""
						+ process.getExpStepID() + "\","
						+ "\"expInstructionID\":\""
						+ process.getExpInstructionID() + "\","
						+ "\"stepNum\":" + process.getStepNum() + ","
						+ "\"expStepDesc\":\"" + StringUtil.escapeJson(process.getExpStepDesc())
						+ "\"," + "\"processMemo\":\"" + StringUtil.escapeJson(processMemo) + "\","
						+ "\"isUseTimer\":" + process.getIsUseTimer() + ","
						+ "\"expStepTips\":\""
						+ StringUtil.escapeJson(StringUtil.ensureNotNull(process.getExpStepTips()))
						+ "\"," + "\"expStepTime\":"
						+ process.getExpStepTime() + "" + "}],";
			}
		}

		/** 样本 **/
		List<MyExpSpecimen> myExpSpecimenList = map.get("myExpSpecimen");
		if (myExpSpecimenList.size() > 0) {
			data += "\"myExpSpecimen\":[";
		} else {
			data += "\"myExpSpecimen\":[],";
		}
		int specimenLen = myExpSpecimenList.size();
		for (int i = 0; i < specimenLen; i++) {
			MyExpSpecimen myExpSpecimen = myExpSpecimenList.get(i);
			if (i != specimenLen - 1) {
				// specimenName and specimenUnit are escaped, and specimenAmount is written
				// unquoted as a number.
				data += "{" + "\"myExpSpecimenID\":\""
						+ myExpSpecimen.getMyExpSpecimenID() + "\","
						+ "\"myExpID\":\"" + myExpSpecimen.getMyExpID() + "\","
						+ "\"specimenName\":\"" + StringUtil.escapeJson(myExpSpecimen.getSpecimenName())
						+ "\"," + "\"specimenAmount\":"
						+ myExpSpecimen.getSpecimenAmount() + ","
						+ "\"specimenUnit\":\""
						+ StringUtil.escapeJson(StringUtil.ensureNotNull(myExpSpecimen.getSpecimenUnit()))
						+ "\"" + "},";
			} else {
				data += "{" + "\"myExpSpecimenID\":\""
						+ myExpSpecimen.getMyExpSpecimenID() + "\","
						+ "\"myExpID\":\"" + myExpSpecimen.getMyExpID() + "\","
						+ "\"specimenName\":\"" + StringUtil.escapeJson(myExpSpecimen.getSpecimenName())
						+ "\"," + "\"specimenAmount\":"
						+ myExpSpecimen.getSpecimenAmount() + ","
						+ "\"specimenUnit\":\""
						+ StringUtil.escapeJson(StringUtil.ensureNotNull(myExpSpecimen.getSpecimenUnit()))
						+ "\"" + "}],";
			}
		}

		/** 耗材量 **/
		List<MyExpConsumableUseAmount> myExpConsumableUseAmountList = map
				.get("myExpConsumableUseAmounts");
		if (myExpConsumableUseAmountList.size() > 0) {
			data += "\"myExpConsumableUseAmount\":[";
		} else {
			data += "\"myExpConsumableUseAmount\":[],";
		}
		int consumeAmountLen = myExpConsumableUseAmountList.size();
		for (int i = 0; i < consumeAmountLen; i++) {
			MyExpConsumableUseAmount myExpConsumableUseAmount = myExpConsumableUseAmountList
					.get(i);
			if (i != consumeAmountLen - 1) {
				// sampleCount, repeatCount, amount and singleAmount are written unquoted as
				// numbers; consumableSpec is quoted as it is.
				data += "{" + "\"myExpConsumableUseAmountID\":\""
						+ myExpConsumableUseAmount
								.getMyExpConsumableUseAmountID() + "\","
						+ "\"myExpID\":\"" + myExpConsumableUseAmount.getMyExpID()
						+ "\"," + "\"expInstructionID\":\""
						+ myExpConsumableUseAmount.getExpInstructionID() + "\","
						+ "\"consumableID\":\""
						+ myExpConsumableUseAmount.getConsumableID() + "\","
						+ "\"sampleCount\":" + myExpConsumableUseAmount.getSampleCount() + ","
						+ "\"repeatCount\":" + myExpConsumableUseAmount.getRepeatCount()
						+ ","+ "\"amount\":"+myExpConsumableUseAmount.getAmount()+","
						+ "\"singleAmount\":" + myExpConsumableUseAmount.getSingleAmount()
						+ "," + "\"consumableSpec\":\""
						+ myExpConsumableUseAmount.getConsumableSpec() + "\"" + "},";
			} else {
				data += "{" + "\"myExpConsumableUseAmountID\":\""
						+ myExpConsumableUseAmount
								.getMyExpConsumableUseAmountID() + "\","
						+ "\"myExpID\":\"" + myExpConsumableUseAmount.getMyExpID()
						+ "\"," + "\"expInstructionID\":\""
						+ myExpConsumableUseAmount.getExpInstructionID() + "\","
						+ "\"consumableID\":\""
						+ myExpConsumableUseAmount.getConsumableID() + "\","
						+ "\"sampleCount\":" + myExpConsumableUseAmount.getSampleCount() + ","
						+ "\"repeatCount\":" + myExpConsumableUseAmount.getRepeatCount()
						+ ","+ "\"amount\":"+myExpConsumableUseAmount.getAmount()+","
						+ "\"singleAmount\":" + myExpConsumableUseAmount.getSingleAmount()
						+ "," + "\"consumableSpec\":\""
						+ myExpConsumableUseAmount.getConsumableSpec() + "\"" + "}],";
			}
		}

		// 处理图片
		data+="\"myExpProcessAttch\":[";
		// Step images are gathered separately: every image entry ends with a comma, and the last
		// one is cut off afterwards, so the array stays valid for zero or more images.
		String tempAttch = "";
		for (int i = 0; i < proLen; i++) {
			MyExpProcess process = processData.get(i);
			if (!StringUtil.isNullOrEmpty(process.getImgUrl())) {
				// imgUrl and imgID are parallel ';'-separated lists, so the j-th ID names the j-th
				// image, and imgID needs at least as many parts as imgUrl.
				String[] imgs = process.getImgUrl().split(";");
				String[] imgsID = process.getImgID().split(";");
				for (int j = 0; j < imgs.length; j++) {
					Bitmap bitmap = null;
					// Each image file is read as Base64 with its line breaks removed, so the whole
					// string fits in one JSON value.
					String encodeString = ReadImgToBase64.imgToBase64(
							imgs[j], bitmap, null).replaceAll("\n", "");
					if (encodeString != null) {
						// Each step image is sent with isUpload 0 and the IDs of the step that
						// owns it.
						tempAttch += "{\"myExpID\":\""
								+ item.getMyExpID() + "\","
								+ "\"myExpProcessAttchID\":\""
								+ imgsID[j] + "\"," + "\"expStepID\":\""
								+ process.getExpStepID() + "\","
								+ "\"expInstructionID\":\""
								+ process.getExpInstructionID() + "\","
								+ "\"imgStream\":\"" + encodeString + "\","
								+ "\"isUpload\":" + 0 + "},";
					}
				}
			}
		}
		if (!StringUtil.isNullOrEmpty(tempAttch)) {
			// Drops the final comma, e.g. "{a},{b}," becomes "{a},{b}".
			data += tempAttch.substring(0, tempAttch.length() - 1);
		}
		data+="],";
		
		// 处理试验附件
		data+="\"myExpAttch\":[";
		String tempAttch2 = "";
		// Experiment-level attachments use the same comma-trimming pattern over the ';'-separated
		// locations. Each entry gets a new UUID on every report call, so these IDs differ from one
		// report to the next.
		if (!StringUtil.isNullOrEmpty(myExpAttach.getAttchmentLocation())) {
			String[] imgUrls = myExpAttach.getAttchmentLocation().split(";");
			for (int j = 0; j < imgUrls.length; j++) {
				Bitmap bitmap = null;
				String encodeString = ReadImgToBase64.imgToBase64(
						imgUrls[j], bitmap, null).replaceAll("\n", "");
				if (encodeString != null) {
					tempAttch2 += "{\"myExpID\":\""
							+ item.getMyExpID() + "\","
							+ "\"myExpAttchID\":\""
							+ UUIDUtil.getUUID() + "\"," 
							+ "\"expInstructionID\":\""
							+ myExpAttach.getExpInstructionID() + "\","
							+ "\"imgStream\":\"" + encodeString + "\","
							+ "\"isUpload\":" + myExpAttach.getIsUpload() + "},";
				}
			}
		}
		if (!StringUtil.isNullOrEmpty(tempAttch2)) {
			data += tempAttch2.substring(0, tempAttch2.length() - 1);
		}
		data+="],";

		/** 试剂用量 **/
		List<MyExpReagentUseAmount> myExpReagentUseAmountList = map
				.get("myExpReagentUseAmounts");
		// This last section never writes "],": elements end with "}," and the last one with "}",
		// and the closing "]}" below ends both this array and the outer object, so an empty list
		// yields "myExpReagentUseAmount":[]}.
		if (myExpReagentUseAmountList.size() > 0) {
			data += "\"myExpReagentUseAmount\":[";
		} else {
			data += "\"myExpReagentUseAmount\":[";
		}
		int reaAmountLen = myExpReagentUseAmountList.size();
		for (int i = 0; i < reaAmountLen; i++) {
			MyExpReagentUseAmount myExpReagentUseAmount = myExpReagentUseAmountList
					.get(i);
			if (i != reaAmountLen - 1) {
				data += "{" + "\"myExpReagentUseAmountID\":\""
						+ myExpReagentUseAmount.getMyExpReagentUseAmountID()
						+ "\"," + "\"myExpID\":\""
						+ myExpReagentUseAmount.getMyExpID() + "\","
						+ "\"expInstructionID\":\""
						+ myExpReagentUseAmount.getExpInstructionID() + "\","
						+ "\"reagentID\":\"" + myExpReagentUseAmount.getReagentID()
						+ "\"," + "\"sampleCount\":" + myExpReagentUseAmount.getSampleCount()
						+ "," + "\"repeatCount\":" + myExpReagentUseAmount.getRepeatCount() + ","
						+ "\"amount\":" + myExpReagentUseAmount.getAmount() + ","
						+ "\"singleAmount\":" + myExpReagentUseAmount.getSingleAmount() + ","
						+ "\"reagentSpec\":\"" + myExpReagentUseAmount.getReagentSpec() + "\"" + "},";
			} else {
				data += "{" + "\"myExpReagentUseAmountID\":\""
						+ myExpReagentUseAmount.getMyExpReagentUseAmountID()
						+ "\"," + "\"myExpID\":\""
						+ myExpReagentUseAmount.getMyExpID() + "\","
						+ "\"expInstructionID\":\""
						+ myExpReagentUseAmount.getExpInstructionID() + "\","
						+ "\"reagentID\":\"" + myExpReagentUseAmount.getReagentID()
						+ "\"," + "\"sampleCount\":" + myExpReagentUseAmount.getSampleCount()
						+ "," + "\"repeatCount\":" + myExpReagentUseAmount.getRepeatCount() + ","
						+ "\"amount\":" + myExpReagentUseAmount.getAmount() + ","
						+ "\"singleAmount\":" + myExpReagentUseAmount.getSingleAmount() + ","
						+ "\"reagentSpec\":\"" + myExpReagentUseAmount.getReagentSpec() + "\"" + "}";
			}
		}
		// Closes the reagent use-amount array and the outer object opened at the start of data.
		data+="]}";
		RequestParams params = new RequestParams();
		params.put("json", data);
		params.put("myExpID", item.getMyExpID());
		// The user ID for the request is read again from preferences rather than taken from the
		// field.
		params.put("userID", PreferenceUtil.getUserStr(getActivity(), "user", "userID"));
		ExperimentNetHelper.getReport(getActivity(), params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent!=null) {
					final PdfInfo pdfInfo = (PdfInfo) uiContent;
					// A non-PDF result sends the credits update first, and the PDF is then opened
					// or downloaded inside that callback whatever its result. A PDF result goes to
					// that step directly.
					if (!pdfInfo.isPDF()) {//不是pdf格式时增加积分和经验
						RequestParams params = new RequestParams();
						params.put("sCode", "10003");
						params.put("userID", userID);
						//积分实验完成
						MineHelper.updateCredits(getActivity(), params, new UiContentListener() {
							
							@Override
							public void getUiContent(Object uiContent) {
								if (uiContent!=null) {
									UpdateCreditsResult result = (UpdateCreditsResult) uiContent;
									// The returned totals are stored under the per-user keys, and
									// the gains are shown in a toast.
									PreferenceUtil.putDefStr(getActivity(), creditsKey, result.getTotalCredits());
									PreferenceUtil.putDefStr(getActivity(), experienceKey, result.getTotalExperience());
									ToastUtil.show(getActivity(), "积分"+result.getCredits()+",经验"+result.getExperience());
								}
								urlpath =pdfInfo.getPdfPath();
								// The local file name is the URL text after the last '/', e.g.
								// ".../r/abc.pdf" gives "abc.pdf"; createDir then prefixes the
								// per-user folder.
								String filename = urlpath.substring(urlpath.lastIndexOf("/")+1, urlpath.length());
								String path = createDir(filename);
								boolean isExit = FileUtil.isFileExist(PDFHelper.PDF_SAVE_PATH+File.separator+userID, filename);
								// A file already saved in the user's folder opens straight in
								// MuPDFActivity as a plain path Uri. Otherwise a progress dialog
								// and a dismiss handler are set up before the thread starts,
								// because showPDF and the thread both use them.
								if (isExit) {
									Uri uri = Uri.parse(path);
									Intent intent = new Intent(getActivity(), MuPDFActivity.class);
									intent.putExtra("researchName", pdfInfo.getResearchName());
									intent.setAction(Intent.ACTION_VIEW);
									intent.setData(uri);
									startActivity(intent);
								}else {
									dialog = new DownloadDialog(getActivity());
									handler = new Handler(){

										@Override
										public void handleMessage(Message msg) {
											dialog.dismiss();
										}
										
									};
									loadDataThreah ldt = new loadDataThreah(pdfInfo.getResearchName());
									ldt.start();
								}
							}
						});
					}else {
						urlpath =pdfInfo.getPdfPath();
						// Same open-or-download step as in the credits callback, without the
						// credit update.
						String filename = urlpath.substring(urlpath.lastIndexOf("/")+1, urlpath.length());
						String path = createDir(filename);
						boolean isExit = FileUtil.isFileExist(PDFHelper.PDF_SAVE_PATH+File.separator+userID, filename);
						if (isExit) {
							Uri uri = Uri.parse(path);
							Intent intent = new Intent(getActivity(), MuPDFActivity.class);
							intent.putExtra("researchName", pdfInfo.getResearchName());
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(uri);
							startActivity(intent);
						}else {
							dialog = new DownloadDialog(getActivity());
							handler = new Handler(){
								
								@Override
								public void handleMessage(Message msg) {
									dialog.dismiss();
								}
								
							};
							loadDataThreah ldt = new loadDataThreah(pdfInfo.getResearchName());
							ldt.start();
						}
					}
				}
			}
		});
	}
	/**
	 * 下载报告
	 * @param myExpID 我的实验id
	 * @param expName 实验名称
	 */
	private void download(String myExpID, final String expName) {
		RequestParams params = new RequestParams();
		params.put("myExpID", myExpID);
		ExperimentNetHelper.downloadPDF(getActivity(), params, new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						// A null result opens nothing; otherwise the returned string is the
						// report's PDF URL.
						if (uiContent != null) {
							urlpath = (String) uiContent;
							String filename = urlpath.substring(urlpath.lastIndexOf("/")+1, urlpath.length());
							String path = createDir(filename);
							boolean isExit = FileUtil.isFileExist(PDFHelper.PDF_SAVE_PATH+File.separator+userID, filename);
							if (isExit) {
								Uri uri = Uri.parse(path);
								Intent intent = new Intent(getActivity(), MuPDFActivity.class);
								// The cached-file path passes the name under "expName", while
								// showPDF passes it under "researchName" after a download.
								intent.putExtra("expName", expName);
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(uri);
								startActivity(intent);
							}else {
								dialog = new DownloadDialog(getActivity());
								handler = new Handler(){

									@Override
									public void handleMessage(Message msg) {
										dialog.dismiss();
									}
									
								};
								loadDataThreah ldt = new loadDataThreah(expName);
								ldt.start();
							}
						}
					}
				});
	}

	// Called from loadDataThreah: streams the URL into the per-user file while updating dialog,
	// then opens the saved file and posts a toast through handler. dialog and handler must be
	// assigned before it runs.
	public  void showPDF(String urlpath, String expName) throws Exception{
		URL u = new URL(urlpath);
		String filename = urlpath.substring(urlpath.lastIndexOf("/")+1, urlpath.length());
		String path = createDir(filename);
		byte[] buffer = new byte[8192];// 缓冲区，8K
		
		try {
			int ava = 0;// 已从网络上读取的字节数
			// The size comes from this connection, while the bytes come from u.openStream(), which
			// opens a second connection to the same URL.
			HttpURLConnection connection = (HttpURLConnection) u.openConnection();  
			double fileLength = connection.getContentLength();//用于获取网络上的文件大小
			// 读取网络上的文件
			BufferedInputStream bin = new BufferedInputStream(u.openStream());
			// 写入本地文件
			BufferedOutputStream bout = new BufferedOutputStream(
					new FileOutputStream(path));
			int len = -1;
			// bin.read(buffer)方法说明：
			// 试图从输入流中读取最多byte.length个字节的数据，并将其存储在字节数组byte中。
			// 它以整数形式返回实际读取的字节数。在没有检查到输入结尾的情况下，该方法将至少阻塞一个字节。
			// 如果由于已到达流结尾而不再有数据，则返回值 -1。
			while ((len = bin.read(buffer)) > -1) {
				bout.write(buffer, 0, len);// 将读取到的数据写入文件
				ava += len;// 增加已读取网络的文件字节数

				// ava is divided by the double fileLength, so the ratio is not truncated: 4096 of
				// 16384 bytes gives floor(0.25 * 100) = 25.
				int progress =  (int) Math.floor(((ava / fileLength) * 100)); //得到当前的百分比

				dialog.setProgress(progress);// 设置进度条的进度
			}
			// Flushing and closing before the Intent makes sure the viewer reads the complete
			// file.
			bout.flush();// 将字节流存到对应文件
			bout.close();// 关闭输出缓冲流
			Uri uri = Uri.parse(path);
			// 创建意图对象
			Intent intent = new Intent(getActivity(), MuPDFActivity.class);
			intent.putExtra("researchName", expName);
			// 设置动作为系统默认动作
			intent.setAction(Intent.ACTION_VIEW);
			// 设置PDF文件路径
			intent.setData(uri);
			startActivity(intent);
			// This runs on the download thread; a toast must be shown on the main thread.
			handler.post(new Runnable() {
				public void run() {
					ToastUtil.show(getActivity(), "你可以在我的报告下找到下载的PDF文件");
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			// An I/O failure removes the partly written file, so a later tap does not find it and
			// open it as if it were complete; other exceptions go up to loadDataThreah.
			new File(path).delete();
		}
	}
	
	private String createDir(String filename) {
		// Reads the user ID from preferences itself, passes the per-user folder to
		// FileUtil.createFile, and returns folder plus file name, e.g. user "u1" and "abc.pdf"
		// give PDF_SAVE_PATH + "/u1/abc.pdf".
		String userID = PreferenceUtil.getUserStr(getActivity(), "user", "userID");
		String path = PDFHelper.PDF_SAVE_PATH+File.separator+userID+File.separator;
		FileUtil.createFile(path);
		return path+filename;
	}
	
	// Background thread for one PDF download. It keeps only the display name and takes the URL
	// from the urlpath field when it runs.
	class loadDataThreah extends Thread{
		
		private String expName;
		
		public loadDataThreah(String expName) {
			this.expName = expName;
		}

		@Override
		public void run(){
			try {
				showPDF(urlpath,expName);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent after success or any exception, so the dialog is dismissed on the handler's
			// thread either way.
			handler.sendEmptyMessage(0);
		}
		
		
	}
}
