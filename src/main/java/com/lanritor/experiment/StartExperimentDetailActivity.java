/*
 * Shows the steps of one experiment as a scrolling list, loaded from the local database by the
 * experiment ID passed in the launching Intent. onCreate builds the views and the image options,
 * reads the Intent extras, then getDataByDB starts a worker thread. That thread fetches the steps
 * and splits each step's semicolon-separated image paths into imgMap, keyed by the step's list
 * position. When the thread posts message mWhat, the handler dismisses the progress dialog and
 * gives the list to the adapter, whose convert callback fills each row and builds a photo grid
 * from imgMap. A floating button jumps back to the top, shown or hidden by scroll direction.
 */
package com.lanritor.experiment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.sqllite.ExperimentDBHelper;
import com.lanritor.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开始实验之实验详情
 *
 */
public class StartExperimentDetailActivity extends BaseActivity{

	private RelativeLayout backBtn;
	public String experimentName,myExpID,expInstructionID;
	private ExperimentDBHelper expDBHelper;
	private ListView listView;//加载实验详情步骤的listview
	private List<MyExpProcess> myProcesses = new ArrayList<MyExpProcess>();
	private CommonAdapter<MyExpProcess> myAdapter;
	private ImageLoader mImageLoader;
	private DisplayImageOptions cOption;
	private ProgressHUD progressHUD;
	/**
	 * Message code the worker thread sends and the handler checks; both sides must use this same
	 * value.
	 */
	private int mWhat = 101;
	/**
	 * Image paths per step, keyed by the step's index in myProcesses and filled by getDataByDB
	 * before the adapter receives the list, so each row finds its images by its own position.
	 */
	private Map<Integer, List<String>> imgMap = new HashMap<Integer, List<String>>();
	private ImageView ivToTop;
	/**
	 * Set only while the user drags or flings, so onScroll reacts to real scroll movement and not
	 * to position reports while the list is idle.
	 */
	private boolean scrollFlag = false;// 标记是否滑动
	/**
	 * Compared with each new first visible index to tell whether the list moved down or up.
	 */
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exp_detail);
		// 数据库操作类
		expDBHelper = new ExperimentDBHelper(StartExperimentDetailActivity.this);
		mImageLoader = ImageLoader.getInstance();
		// One options object shared by every grid cell in initGridView.
		cOption = new DisplayImageOptions.Builder().cacheInMemory(true) // 内存缓存
				.cacheOnDisc(false) // 不缓存到硬盘
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		// initView must run before getDataByDB, because the handler writes to myAdapter, which is
		// created there.
		initView();
		
		// The IDs are read before getDataByDB starts, since its thread queries by myExpID.
		myExpID = getIntent().getStringExtra("myExpID");
		expInstructionID = getIntent().getStringExtra("expInstructionID");
		experimentName = getIntent().getStringExtra("experimentName");
		getDataByDB();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		
		backBtn = (RelativeLayout) findViewById(R.id.back_layout);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 置顶
		ivToTop = (ImageView) findViewById(R.id.iv_to_top);
		ivToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.smoothScrollToPosition(0);
			}
		});
		// 实验详情步骤
		listView = (ListView) findViewById(R.id.step_list);
		// The adapter starts on the empty myProcesses list; the handler later swaps in the loaded
		// list through setItems.
		myAdapter = new CommonAdapter<MyExpProcess>(StartExperimentDetailActivity.this, myProcesses, R.layout.expstep_veiw_item) {
			@Override
			public void convert(ViewHolder helper, MyExpProcess item, int position) {
				initMyProcessListItem(helper, item, position);
			}
		};
		listView.setAdapter(myAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollFlag = false;
					// When idle at the last row the button appears, but the first-row check runs
					// after it and wins, so a list short enough to show both ends keeps the button
					// hidden.
					if (listView.getLastVisiblePosition() == (listView
							.getCount() - 1)) {
						ivToTop.setVisibility(View.VISIBLE);
					}
					if (listView.getFirstVisiblePosition() == 0) {
						ivToTop.setVisibility(View.GONE);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollFlag = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					scrollFlag = true;
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrollFlag) {
					// A growing first visible index, for example 3 then 5, means scrolling down
					// and shows the button; a shrinking one hides it; an unchanged index returns
					// early without updating lastVisibleItemPosition.
					if (firstVisibleItem > lastVisibleItemPosition) {
						ivToTop.setVisibility(View.VISIBLE);
					} else if (firstVisibleItem < lastVisibleItemPosition) {
						ivToTop.setVisibility(View.GONE);
					} else {
						return;
					}
					lastVisibleItemPosition = firstVisibleItem;
				}
			}
		});
	}
	
	@SuppressLint("ResourceAsColor")
	private void initMyProcessListItem(ViewHolder helper, MyExpProcess item,final int index){
		// 步骤编号
		TextView tvStepNum = helper.getView(R.id.tv_step_num);
		// Appending an empty string turns the step number into text for setText.
		tvStepNum.setText(item.getStepNum()+"");
		// 计时器
		TextView timerText = helper.getView(R.id.tv_timer);
		// The step time is multiplied by 60 before formatting, so a stored 5 is passed on as 300
		// seconds.
		timerText.setText(StringUtil.changeSecondToFormat(item.getExpStepTime()*60));

		// 步骤描述
		TextView stepContent = helper.getView(R.id.tv_step_content);
		stepContent.setText(StringUtil.ensureNotNull(item.getExpStepDesc()));
		// 步骤备注
		TextView tvRemark = helper.getView(R.id.tv_remark);
		// Rows are recycled, so visibility is set on every bind rather than left over from the
		// row's previous step.
		if (StringUtil.isNullOrEmpty(item.getProcessMemo())) {
			tvRemark.setVisibility(View.GONE);
		} else {
			tvRemark.setVisibility(View.VISIBLE);
			tvRemark.setText(getString(R.string.remark_text)
					+ StringUtil.ensureNotNull(item.getProcessMemo()));
		}

		// 图片
		List<String> imgList = imgMap.get(index);
		// getDataByDB stores a list for each step index, empty when the step has no images, so a
		// step without images gets an empty grid.
		GridView gridView = helper.getView(R.id.step_photo);
		// A new grid adapter is made on each bind so the recycled grid shows only this step's
		// images.
		CommonAdapter<String> photoAdapter = new CommonAdapter<String>(
				StartExperimentDetailActivity.this, imgList,
				R.layout.photo_gridview_item) {

			@Override
			public void convert(ViewHolder helper, String item, int position) {
				initGridView(helper, item);
			}
		};
		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(StartExperimentDetailActivity.this,
						ImagePagerActivity.class);
		        // The cast holds because getDataByDB stores ArrayList instances; the pager gets
		        // every image of this step plus the tapped position to open at.
		        intent.putStringArrayListExtra("image_urls",
		                (ArrayList<String>) imgMap.get(index));
		        intent.putExtra("image_index", position);  
			    startActivity(intent);
			}
		});
	
	}
	
	private void initGridView(ViewHolder helper, String item) {
		ImageView photoImage = helper.getView(R.id.add_photo);
		mImageLoader.displayImage("file://" + item, photoImage, cOption);
	}
	
	/**
	 * 从本地数据库获取数据
	 */
	private void getDataByDB() {
		// Shown here and dismissed by the handler once the worker thread reports back.
		progressHUD = ProgressHUD.show(StartExperimentDetailActivity.this,
				getString(R.string.loading), true, false, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 实验详情步骤
				myProcesses = expDBHelper.getExperimentProcessList(myExpID);
				for (int i = 0; i < myProcesses.size(); i++) {
					MyExpProcess process = myProcesses.get(i);
					List<String> list = new ArrayList<String>();
					if (!StringUtil.isNullOrEmpty(process.getImgUrl())) {
						// For example "a.jpg;b.jpg" yields two entries; a trailing semicolon adds
						// no empty entry because String.split drops trailing empty strings.
						String [] imgs = process.getImgUrl().split(";");
						if (imgs!=null && imgs.length>0) {
							for (int j=0;j<imgs.length;j++) {
								list.add(imgs[j]);
							}
						}
					}
					// Every index from 0 to size minus one gets an entry, so row binding finds a
					// list for each position.
					imgMap.put(i, list);
				}
				// 发送通知，页面刷新
				handler.sendEmptyMessage(mWhat);
			}
		}).start();
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so messages are
	 * dispatched there and may touch the views; overriding dispatchMessage handles them directly
	 * instead of through handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == mWhat) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				myAdapter.setItems(myProcesses);
			}
		}
	};
}
