/*
 * Shows the reagents, consumables and equipment prepared for one experiment instruction as three
 * swipeable tabs, each with an underline indicator that slides under the selected title. onCreate
 * gathers the instruction id and user id, wires the views, measures the indicator once layout is
 * known, then loads the three lists from the local database on a worker thread. The worker hands
 * off to the main-thread handler, which rebuilds the fragments and pager adapter from the shared
 * list fields. When a supplier is picked in another screen, onActivityResult updates one item and
 * sends the handler the index of the tab to reopen. The confirm button passes all three lists on
 * to the calculation screen.
 */
package com.lanritor.experiment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 准备实验的界面
 * */
public class ExperimentPrepareActivity extends FragmentActivity implements
		View.OnClickListener {

	private static final String TAG = ExperimentPrepareActivity.class
			.getName();
	public static String REAGENT_TYPE = "reagent";

	public static String CONSUMABLE_TYPE = "consumable";

	public static String EQUIPMENT_TYPE = "equipment";

	/**
	 * Points at the live activity from initView until onDestroy clears it, so other code can reach
	 * it only while this screen exists.
	 */
	public static ExperimentPrepareActivity instance;

	private RelativeLayout back;

	private Button btnConfirm;

	private List<ExpReagent> reagents = new ArrayList<ExpReagent>();

	private List<ExpConsumable> consumables = new ArrayList<ExpConsumable>();

	private List<ExpEquipment> equipments = new ArrayList<ExpEquipment>();

	private View slideView;

	private TextView tvReagentTitle;

	private TextView tvConsumableTitle;

	private TextView tvEqupmentTitle;

	private ViewPager mViewPager;

	private MyPageAdapter mAdapter;

	private List<Fragment> fragmentList;

	int basicWidth = 0;

	private boolean isFromInstrucList;

	/**
	 * Copied from a static field of ExperimentInfoActivity in onCreate rather than from the
	 * launching intent, so that activity must have set it first.
	 */
	public String expInstructionID;

	private String userID;

	/**
	 * Message code sent once the database load finishes; it opens the first tab, like code 0.
	 * Codes 0, 1 and 2 instead select the tab whose index equals the code.
	 */
	private final int MWHAT = 1000;

	/**
	 * Runs on the main thread, so the lists filled by the worker in getData are only handed to
	 * fragments here. Each branch builds three new fragments, each given its list in a bundle
	 * under the key that fragment reads, installs a new adapter, and then selects the tab for the
	 * code. The branches differ only in that tab index.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == MWHAT) {
				fragmentList = new ArrayList<Fragment>();

				ReagentFragment reagentFragment = new ReagentFragment();
				Bundle b1 = new Bundle();
				b1.putSerializable("reagentList", (Serializable) reagents);
				reagentFragment.setArguments(b1);
				fragmentList.add(reagentFragment);

				ConsumeableFragment consumeableFragment = new ConsumeableFragment();
				Bundle b2 = new Bundle();
				b2.putSerializable("consumeableList",
						(Serializable) consumables);
				consumeableFragment.setArguments(b2);
				fragmentList.add(consumeableFragment);

				EquipmentFragment equipmentFragment = new EquipmentFragment();
				Bundle b3 = new Bundle();
				b3.putSerializable("equipmentList", (Serializable) equipments);
				equipmentFragment.setArguments(b3);
				fragmentList.add(equipmentFragment);

				mAdapter = new MyPageAdapter(getSupportFragmentManager());
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(0);
			}else if(msg.what==0){
				fragmentList = new ArrayList<Fragment>();

				ReagentFragment reagentFragment = new ReagentFragment();
				Bundle b1 = new Bundle();
				b1.putSerializable("reagentList", (Serializable) reagents);
				reagentFragment.setArguments(b1);
				fragmentList.add(reagentFragment);

				ConsumeableFragment consumeableFragment = new ConsumeableFragment();
				Bundle b2 = new Bundle();
				b2.putSerializable("consumeableList",
						(Serializable) consumables);
				consumeableFragment.setArguments(b2);
				fragmentList.add(consumeableFragment);

				EquipmentFragment equipmentFragment = new EquipmentFragment();
				Bundle b3 = new Bundle();
				b3.putSerializable("equipmentList", (Serializable) equipments);
				equipmentFragment.setArguments(b3);
				fragmentList.add(equipmentFragment);

				mAdapter = new MyPageAdapter(getSupportFragmentManager());
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(0);
			}else if(msg.what==1){
				fragmentList = new ArrayList<Fragment>();

				ReagentFragment reagentFragment = new ReagentFragment();
				Bundle b1 = new Bundle();
				b1.putSerializable("reagentList", (Serializable) reagents);
				reagentFragment.setArguments(b1);
				fragmentList.add(reagentFragment);

				ConsumeableFragment consumeableFragment = new ConsumeableFragment();
				Bundle b2 = new Bundle();
				b2.putSerializable("consumeableList",
						(Serializable) consumables);
				consumeableFragment.setArguments(b2);
				fragmentList.add(consumeableFragment);

				EquipmentFragment equipmentFragment = new EquipmentFragment();
				Bundle b3 = new Bundle();
				b3.putSerializable("equipmentList", (Serializable) equipments);
				equipmentFragment.setArguments(b3);
				fragmentList.add(equipmentFragment);

				mAdapter = new MyPageAdapter(getSupportFragmentManager());
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(1);
			}else if(msg.what==2){
				fragmentList = new ArrayList<Fragment>();

				ReagentFragment reagentFragment = new ReagentFragment();
				Bundle b1 = new Bundle();
				b1.putSerializable("reagentList", (Serializable) reagents);
				reagentFragment.setArguments(b1);
				fragmentList.add(reagentFragment);

				ConsumeableFragment consumeableFragment = new ConsumeableFragment();
				Bundle b2 = new Bundle();
				b2.putSerializable("consumeableList",
						(Serializable) consumables);
				consumeableFragment.setArguments(b2);
				fragmentList.add(consumeableFragment);

				EquipmentFragment equipmentFragment = new EquipmentFragment();
				Bundle b3 = new Bundle();
				b3.putSerializable("equipmentList", (Serializable) equipments);
				equipmentFragment.setArguments(b3);
				fragmentList.add(equipmentFragment);

				mAdapter = new MyPageAdapter(getSupportFragmentManager());
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(2);
			}
		};
	};

	/**
	 * The call order matters: initView must run before initSlideView, which uses the title views
	 * it looks up, and before getData, whose handler needs mViewPager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_experiment_prepare);
		isFromInstrucList = getIntent().getBooleanExtra("isFromInstrucList",
				false);
		// The database query in getData uses this id together with userID.
		expInstructionID = ExperimentInfoActivity.expInstructionID;
		userID = PreferenceUtil.getUserStr(this, "user",
				"userID");
		initView();
		initSlideView();
		getData();
	}

	/**
	 * Widths and positions are zero until layout, so the indicator is sized inside a global layout
	 * callback.
	 */
	private void initSlideView() {
		tvReagentTitle.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {

						// Unregistering first makes this run only once, so later layout passes do
						// not reset the indicator.
						tvReagentTitle.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) slideView
								.getLayoutParams();
						params.width = tvReagentTitle.getWidth();
						params.leftMargin = tvReagentTitle.getLeft();
						slideView.setLayoutParams(params);
						// The shift from one tab to the next is the title width plus 10dp. For
						// example, a 200px title at density 2 gives basicWidth 220, so the
						// indicator moves to 220 for tab 1 and 440 for tab 2.
						basicWidth = tvReagentTitle.getWidth() + dp2px(10);
					}
				});

	}

	private void initView() {

		back = (RelativeLayout) findViewById(R.id.back_layout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		// Sends the lists as they are now, including any suppliers chosen through
		// onActivityResult, together with the isFromInstrucList flag.
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExperimentPrepareActivity.this,
						ReagentCaculateActivity.class);
				intent.putExtra("reagentList",
						(Serializable) reagents);
				intent.putExtra("consumeableList",
						(Serializable) consumables);
				intent.putExtra("equipmentList",
						(Serializable) equipments);
				intent.putExtra("isFromInstrucList", isFromInstrucList);
				startActivity(intent);
			}
		});

		slideView = findViewById(R.id.slideview);
		tvReagentTitle = (TextView) findViewById(R.id.tv_reagent_title);
		tvConsumableTitle = (TextView) findViewById(R.id.tv_consumable_title);
		tvEqupmentTitle = (TextView) findViewById(R.id.tv_equpment_title);
		tvReagentTitle.setOnClickListener(this);
		tvConsumableTitle.setOnClickListener(this);
		tvEqupmentTitle.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					// Keeps currentIndex and the indicator in step when the user swipes, so a
					// later title tap compares against the page actually shown.
					@Override
					public void onPageSelected(int arg0) {
						currentIndex = arg0;
						switch (arg0) {
						case 0:
							action0();
							break;
						case 1:
							action1();
							break;
						case 2:
							action2();
							break;

						default:
							break;
						}
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

		instance = this;
	}

	/**
	 * Shows the item name and its supplier. A blank supplier, or one already equal to the
	 * choose-company prompt, is shown as that prompt in gray; any real supplier name is shown in
	 * black.
	 */
	private void initConsumableListItem(ViewHolder helper, ExpConsumable item) {
		TextView tvName = (TextView) helper.getView(R.id.tv_prepare_name);
		tvName.setText(item.getConsumableName());

		TextView tvProviderName = (TextView) helper.getView(R.id.tv_provider_name);

		tvProviderName.setText(item.getSupplierName());

		// CharSequence.equals against a String only matches if getText returns an equal String
		// instance type, which the comparison relies on.
		if (tvProviderName.getText().equals(getString(R.string.company_choose))
				|| tvProviderName.getText().equals("")) {
			tvProviderName.setTextColor(Color.GRAY);
			tvProviderName.setText(getString(R.string.company_choose));
		} else {
			tvProviderName.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Same placeholder rule as for consumables, applied to a reagent row.
	 */
	private void initReagentListItem(ViewHolder helper, ExpReagent item) {
		TextView tvName = (TextView) helper.getView(R.id.tv_prepare_name);
		tvName.setText(item.getReagentName());

		TextView tvProviderName = (TextView) helper.getView(R.id.tv_provider_name);

		tvProviderName.setText(item.getSupplierName());

		if (tvProviderName.getText().equals(getString(R.string.company_choose))
				|| tvProviderName.getText().equals("")) {
			tvProviderName.setTextColor(Color.GRAY);
			tvProviderName.setText(getString(R.string.company_choose));
		} else {
			tvProviderName.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Same placeholder rule again for an equipment row; the text is set before the color here, but
	 * the result is the same.
	 */
	private void initEquipmentListItem(ViewHolder helper, ExpEquipment item) {
		TextView tvName = (TextView) helper.getView(R.id.tv_prepare_name);
		tvName.setText(item.getEquipmentName());

		TextView tvProviderName = (TextView) helper.getView(R.id.tv_provider_name);

		tvProviderName.setText(item.getSupplierName());
		if (tvProviderName.getText().equals(getString(R.string.company_choose))
				|| tvProviderName.getText().equals("")) {
			tvProviderName.setText(getString(R.string.company_choose));
			tvProviderName.setTextColor(Color.GRAY);
		} else {
			tvProviderName.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * The query runs off the main thread. The three list fields are then replaced, and the views
	 * are only touched after the handler receives MWHAT.
	 */
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				InstructionDBHelper dbHelper = new InstructionDBHelper(
						ExperimentPrepareActivity.this);
				Map<String, List> map = dbHelper.getInstructionById(
						expInstructionID, userID);
				// The map keys are the strings reagent, equipment and consumable, the same values
				// as the public type constants.
				reagents = map.get("reagent");
				equipments = map.get("equipment");
				consumables = map.get("consumable");
				handler.sendEmptyMessage(MWHAT);
			}
		}).start();
	}

	/**
	 * Request codes 100, 101 and 102 map to reagents, consumables and equipment. The returned
	 * currentPos picks the item that gets the supplier name and id, and defaults to index 0 when
	 * absent. Results other than RESULT_OK change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100
				&& resultCode == RESULT_OK) {
			int currentPos = data.getIntExtra("currentPos", 0);
			ExpReagent expReagent = reagents.get(currentPos);
			expReagent.setSupplierName(data.getStringExtra("name"));
			expReagent.setSupplierID(data.getStringExtra("id"));
			// Rebuilding the pager makes the list show the new supplier; code 0 returns to the
			// reagent tab, where the choice was made.
			handler.sendEmptyMessage(0);
		} else if (requestCode == 101
				&& resultCode == RESULT_OK) {
			int currentPos = data.getIntExtra("currentPos", 0);
			ExpConsumable expConsumable = consumables.get(currentPos);
			expConsumable.setSupplierName(data.getStringExtra("name"));
			expConsumable.setSupplierID(data.getStringExtra("id"));
			handler.sendEmptyMessage(1);
		} else if (requestCode == 102
				&& resultCode == RESULT_OK) {
			int currentPos = data.getIntExtra("currentPos", 0);
			ExpEquipment expEquipment = equipments.get(currentPos);
			expEquipment.setSupplierName(data.getStringExtra("name"));
			expEquipment.setSupplierID(data.getStringExtra("id"));
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * Tapping the title of the current tab does nothing. Otherwise the pager is moved and the
	 * indicator animated.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reagent_title:
			if (currentIndex != 0) {
				currentIndex = 0;
				mViewPager.setCurrentItem(0);
				// If setCurrentItem has already fired onPageSelected, startX already equals the
				// target. This call then only reapplies the colors, because
				// startTranslateAnimation returns early when from and to are equal.
				action0();
			}
			break;
		case R.id.tv_consumable_title:
			if (currentIndex != 1) {
				currentIndex = 1;
				mViewPager.setCurrentItem(1);
				action1();
			}
			break;
		case R.id.tv_equpment_title:
			if (currentIndex != 2) {
				currentIndex = 2;
				mViewPager.setCurrentItem(2);
				action2();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Highlights the equipment title and slides the indicator to two steps. startX records where
	 * the indicator now rests, so the next move starts from there.
	 */
	private void action2() {
		tvReagentTitle.setTextColor(getResources()
				.getColor(R.color.content_clolor));
		tvConsumableTitle.setTextColor(getResources().getColor(
				R.color.content_clolor));
		tvEqupmentTitle
				.setTextColor(getResources().getColor(R.color.theme_color));
		startTranslateAnimation(startX, basicWidth * 2);
		startX = basicWidth * 2;
	}

	/**
	 * Highlights the consumable title and moves the indicator to one step from the start.
	 */
	private void action1() {
		tvReagentTitle.setTextColor(getResources()
				.getColor(R.color.content_clolor));
		tvConsumableTitle
				.setTextColor(getResources().getColor(R.color.theme_color));
		tvEqupmentTitle.setTextColor(getResources().getColor(
				R.color.content_clolor));
		startTranslateAnimation(startX, basicWidth);
		startX = basicWidth;
	}

	/**
	 * Highlights the reagent title and returns the indicator to its layout position, offset 0.
	 */
	private void action0() {
		tvReagentTitle
				.setTextColor(getResources().getColor(R.color.theme_color));
		tvConsumableTitle.setTextColor(getResources().getColor(
				R.color.content_clolor));
		tvEqupmentTitle.setTextColor(getResources().getColor(
				R.color.content_clolor));
		startTranslateAnimation(startX, 0);
		startX = 0;
	}

	/**
	 * Index of the tab shown, 0 to 2, set both by title taps and by swipes.
	 */
	private int currentIndex = 0;

	/**
	 * Current indicator offset in pixels from its laid-out position, always 0, basicWidth or twice
	 * basicWidth.
	 */
	private int startX = 0;

	/**
	 * Animates relative to the view's layout position. With fillAfter the indicator stays at toX
	 * instead of snapping back, which is why startX must be kept as the next fromX.
	 */
	private void startTranslateAnimation(int fromX, int toX) {
		if (fromX == toX) {
			return;
		}
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		slideView.startAnimation(animation);
	}

	/**
	 * Converts density-independent pixels to whole pixels, truncating; at density 1.5, 10dp gives
	 * 15.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * Reads the activity's fragmentList on every call, so it must only be installed after the
	 * handler has filled that list with the three fragments.
	 */
	class MyPageAdapter extends FragmentPagerAdapter {

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

}
