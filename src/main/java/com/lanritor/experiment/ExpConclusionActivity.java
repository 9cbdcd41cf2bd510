package com.lanritor.experiment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.MyExpAttach;
import com.lanritor.customview.MyConfirmDialogUnique;
import com.lanritor.customview.MyConfirmDialogUnique.OnClickConfirmUniqueListener;
import com.lanritor.customview.NoScrollGridView;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.customview.SelectPicPopupWindow;
import com.lanritor.helper.PhotoHelper;
import com.lanritor.inter.GetPhotoListener;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.sqllite.ExperimentDBHelper;
import com.lanritor.util.FileUtil;
import com.lanritor.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpConclusionActivity extends BaseActivity implements
		OnClickListener {
	// -----------------------View-----------------------//
	private EditText etContent;
	private EditText etAnalysis;
	private RelativeLayout rlBack;
	private Button btnOk;

	// -----------------------其他-----------------------//
	private boolean isFromInstrucList;// 判断从实验列表过来的还是从已做实验列表过来
	private String myExpID;// 用于更新实验表、插入附件表
	/**
	 * Message code sent by the worker thread and matched in handleMessage.
	 */
	private int mWhat = 1;
	private ExperimentDBHelper expDBHelper;// 数据库操作工具类
	private ProgressHUD progressHUD;// 进度条

	private String expInstructionID;// 用于插入附件表
	// -----------------------照片的adapter-----------------------//
	private ImageLoader mImageLoader;
	private DisplayImageOptions cOption;
	private PhotoHelper photoHelper;// 拍照和相片选择工具类
	private SelectPicPopupWindow picPopupWindow;// 拍照popupwindow
	private CommonAdapter<String> photoAdapter;
	/**
	 * imgUrlList and imgNameList are kept parallel: every add and removal touches both at the same
	 * index, so saved names line up with saved locations.
	 */
	private List<String> imgUrlList = new ArrayList<String>();// 照片路径
	private List<String> imgNameList = new ArrayList<String>();// 照片名字
	/**
	 * Backing list given to the adapter at creation; later refreshes hand the adapter a fresh list
	 * through setItems.
	 */
	private List<String> photoList = new ArrayList<String>();// 所有照片路径+新增按钮
	private NoScrollGridView mPhotoGridView;
	private String pic_path;
	/**
	 * Set by the take-photo callback and read when the result arrives; empty means no file name
	 * was reported.
	 */
	private String pic_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exp_conclusion);

		isFromInstrucList = getIntent().getBooleanExtra("isFromInstrucList",
				false);
		myExpID = getIntent().getStringExtra("myExpID");
		expInstructionID = getIntent().getStringExtra("expInstructionID");

		mImageLoader = ImageLoader.getInstance();
		// Memory cache only, no disk cache, and full ARGB_8888 decoding.
		cOption = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		initView();
	}

	private void initView() {
		photoHelper = new PhotoHelper();
		expDBHelper = new ExperimentDBHelper(this);
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		btnOk = (Button) findViewById(R.id.btn_confirm);
		rlBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);

		etContent = (EditText) findViewById(R.id.et_content);
		etAnalysis = (EditText) findViewById(R.id.et_analysis);

		// ---添加图片-----
		if (imgUrlList.size() > 0) {
			int imgLen = imgUrlList.size();
			for (int i = 0; i < imgLen; i++) {
				photoList.add("file://" + imgUrlList.get(i));
			}
		}
		// Fixed drawable entry appended after the photos; the listeners treat the last position as
		// the add entry.
		photoList.add("drawable://2130837510");
		mPhotoGridView = (NoScrollGridView) findViewById(R.id.gv_photo);
		photoAdapter = new CommonAdapter<String>(this, photoList,
				R.layout.photo_gridview_item) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				initPhotoGridView(helper, item);
			}
		};
		mPhotoGridView.setAdapter(photoAdapter);
		mPhotoGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Earlier positions open the pager with every photo path and the tapped index,
				// which matches imgUrlList because photos come before the trailing entry.
				if (position != photoList.size() - 1) {
					// 跳转到查看大图
					Intent intent = new Intent(ExpConclusionActivity.this,
							ImagePagerActivity.class);
					intent.putStringArrayListExtra("image_urls",
							(ArrayList<String>) imgUrlList);
					intent.putExtra("image_index", position);
					startActivity(intent);
				} else {
					// 加图片
					if (photoList.size() > 9) {
						ToastUtil.show(ExpConclusionActivity.this,
								R.string.no_more_pic);
						return;
					}
					picPopupWindow.showAtLocation(
							(View) ExpConclusionActivity.this
									.findViewById(R.id.activity_expconcusion),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		mPhotoGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The trailing entry cannot be deleted; returning false leaves the long press
				// unconsumed.
				if (position == photoList.size() - 1) {
					return false;
				}
				new MyConfirmDialogUnique(ExpConclusionActivity.this,
						getString(R.string.delete_pic_confirm),
						getString(R.string.delete), new OnClickConfirmUniqueListener() {

							@Override
							public void onAction() {
								// Removing from both lists at the same position keeps them
								// aligned; the grid is then rebuilt from imgUrlList with the
								// trailing entry re-added.
								imgUrlList.remove(position);
								imgNameList.remove(position);
								List<String> newList = new ArrayList<String>();
								if (imgUrlList.size() > 0) {
									int imgLen = imgUrlList.size();
									for (int i = 0; i < imgLen; i++) {
										newList.add("file://" + imgUrlList.get(i));
									}
								}
								newList.add("drawable://2130837510");
								photoAdapter.setItems(newList);
							}
						});
				return true;
			}
		});
		// 实例化拍照窗口
		picPopupWindow = new SelectPicPopupWindow(this,
				new View.OnClickListener() {
					public void onClick(View v) {
						// The popup is closed before either the gallery or the camera flow starts.
						picPopupWindow.dismiss();
						switch (v.getId()) {
						// 选择图片button
						case R.id.btn_pick_photo:
							photoHelper.scanGallery(ExpConclusionActivity.this);
							break;
						// 拍照button
						case R.id.btn_take_photo:
							photoHelper.getPhoto(ExpConclusionActivity.this,
									new GetPhotoListener() {

										@Override
										public void onClick(String path) {
											// Only the file name is kept here; onActivityResult
											// joins it with PIC_SAVE_PATH.
											pic_name = path;
										}
									});
							break;
						default:
							break;
						}
					}
				});

	}

	private String getFilePathFromUri(Uri uri) {
		String filePath = uri.toString();
		if (!TextUtils.isEmpty(filePath) && filePath.startsWith("file:")) {
			filePath = filePath.substring(7);
		} else {
			filePath = FileUtil.queryDataPath(this, uri);
		}
		return filePath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera branch: relies on pic_name reported by the take-photo callback.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// Without a name the user is asked to retry and nothing is added.
				if (TextUtils.isEmpty(pic_name)) {
					ToastUtil.show(this, R.string.take_photo_again);
					return;
				}
				// Refreshes the media scanner for the new file before its path is recorded.
				photoHelper.freshMediaScanner2(this, pic_name);
				pic_path = new File(PhotoHelper.PIC_SAVE_PATH, pic_name)
						.getAbsolutePath();
				imgUrlList.add(pic_path);
				imgNameList.add(pic_name);
				List<String> newList = new ArrayList<String>();
				if (imgUrlList.size() > 0) {
					int imgLen = imgUrlList.size();
					for (int i = 0; i < imgLen; i++) {
						newList.add("file://" + imgUrlList.get(i));
					}
				}
				newList.add("drawable://2130837510");
				photoAdapter.setItems(newList);
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// Gallery branch: the name is the last path segment, and a null path stores a null
				// name so both lists keep equal sizes.
				Uri uri = data.getData();
				pic_path = getFilePathFromUri(uri);
				imgUrlList.add(pic_path);
				imgNameList.add(pic_path == null ? null : new File(pic_path).getName());
				List<String> newList = new ArrayList<String>();
				if (imgUrlList.size() > 0) {
					int imgLen = imgUrlList.size();
					for (int i = 0; i < imgLen; i++) {
						newList.add("file://" + imgUrlList.get(i));
					}
				}
				newList.add("drawable://2130837510");
				photoAdapter.setItems(newList);
			}
		}
	}

	protected void initPhotoGridView(ViewHolder helper, String item) {
		ImageView photoImage = helper.getView(R.id.add_photo);
		mImageLoader.displayImage(item, photoImage, cOption);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.btn_confirm:
			// Both texts are trimmed, so input holding only whitespace is saved as an empty
			// string.
			final String content = etContent.getEditableText().toString()
					.trim();
			final String analysis = etAnalysis.getEditableText().toString()
					.trim();
			updateDB(content, analysis);
			break;

		default:
			break;
		}
	}

	// 更新experiment数据表，并插入attachment表
	private void updateDB(final String content, final String analysis) {
		// The progress dialog is shown before the thread starts and dismissed in handler once
		// saving ends.
		progressHUD = ProgressHUD.show(this, getString(R.string.saving_to_db),
				true, false, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// ----------------------------------experiment-------------------------------------//
				Map<String, String> map = new HashMap<String, String>();
				map.put("myExpResult", content);
				map.put("myExpAnalysis", analysis);
				// Writes the two texts into the experiment row identified by myExpID.
				expDBHelper.updateExperiment(myExpID, map);

				// ----------------------------------attachment-------------------------------------//
				StringBuffer attchmentLocation = new StringBuffer();// 插入手机上附件所在地址，分号分隔
				int i;
				if (imgUrlList != null && imgUrlList.size() > 0) {
					for (i = 0; i < imgUrlList.size(); i++) {
						// Each path is followed by ';', so "/a.jpg" and "/b.jpg" give
						// "/a.jpg;/b.jpg;", and an empty list gives "".
						attchmentLocation.append(imgUrlList.get(i) + ";");
					}
				}
				StringBuffer attchmentName = new StringBuffer();
				if (imgNameList != null && imgNameList.size() > 0) {
					for (i = 0; i < imgNameList.size(); i++) {
						attchmentName.append(imgNameList.get(i) + ";");
					}
				}
				MyExpAttach myExpAttach = new MyExpAttach();
				myExpAttach.setMyExpID(myExpID);
				myExpAttach.setExpInstructionID(expInstructionID);
				myExpAttach.setAttchmentName(attchmentName.toString());// 附件名称，分号分隔
				myExpAttach.setAttchmentLocation(attchmentLocation.toString());// 插入手机上附件所在地址，分号分隔
				// A single attachment row holds all photos of this save as the two joined strings.
				expDBHelper.insertMyExpAttach(myExpAttach);
				// The worker thread must not touch views, so it only posts mWhat and leaves the UI
				// work to handler.
				handler.sendEmptyMessage(mWhat);
			}
		}).start();
	}

	/**
	 * Created during activity construction, so it binds to the main thread's looper and runs
	 * handleMessage there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == mWhat) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				if (isFromInstrucList) {
					Intent intent = new Intent(ExpConclusionActivity.this,
							EnterTabActivity.class);
					intent.putExtra("source", "startExp");
					startActivity(intent);
				}
				finish();
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN the keyboard is hidden when the focused view is an EditText and the touch
		// lies outside it, then the event is dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent事件了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 判断点击点是不是在EditText内部
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares the view's window location with the touch point using strict bounds, so an edge
		// counts as outside: with left 0 and width 100, x=50 keeps the keyboard and x=100 hides
		// it; a null or non-EditText focus returns false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是EditText
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}
}
