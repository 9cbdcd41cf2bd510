/*
 * Hosts the five bottom tabs inside one ActivityGroup. Each tap maps the tapped view's id to an
 * index, and showTab starts the matching root activity through the local activity manager and puts
 * its window into tabContent. TAB_ROOTS and TAB_IDS are parallel arrays, so an index means the
 * same tab in both. The drawer and left-menu views are published through static fields for the
 * instruction tab to use.
 */
package com.lanritor.login;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.academiccircle.AcademicCircleActivity;
import com.lanritor.customview.DragLayout;
import com.lanritor.experiment.ExperimentRecordActivity;
import com.lanritor.instruction.InstructionActivity;
import com.lanritor.mine.MineActivity;
import com.lanritor.yunwang.ui.MessageTabActivity;

/**
 * 主界面：底部tab，各tab的根界面作为子Activity嵌在侧滑菜单的主界面里。
 * 左侧菜单（说明书的二级分类）归这里所有，说明书tab通过这几个静态成员使用它。
 */
public class EnterTabActivity extends ActivityGroup implements OnClickListener {

	public static DragLayout mDragLayout;
	public static GridView leftGridView;
	public static TextView tvLeveloneName;

	private static final int TAB_INSTRUCTION = 0;
	private static final int TAB_EXPERIMENT = 1;

	/** 各tab的根界面，按tab的顺序 */
	private static final Class<?>[] TAB_ROOTS = {
			InstructionActivity.class, // 说明书
			ExperimentRecordActivity.class, // 实验记录
			AcademicCircleActivity.class, // 学术圈
			MessageTabActivity.class, // 消息
			MineActivity.class, // 我的
	};

	private static final int[] TAB_IDS = { R.id.tab_instruction, R.id.tab_experiment,
			R.id.tab_circle, R.id.tab_message, R.id.tab_mine };

	private FrameLayout tabContent;
	/**
	 * -1 matches no tab, so the first showTab call always builds a tab.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_tab_activity);
		// 必须在创建说明书tab之前赋值
		mDragLayout = (DragLayout) findViewById(R.id.drag_layout);
		leftGridView = (GridView) findViewById(R.id.left_gridview);
		tvLeveloneName = (TextView) findViewById(R.id.tv_levelone_name);
		tabContent = (FrameLayout) findViewById(R.id.tab_content);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		// 做完实验回来时显示实验记录
		if ("startExp".equals(getIntent().getStringExtra("source"))) {
			showTab(TAB_EXPERIMENT);
		} else {
			showTab(TAB_INSTRUCTION);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/** 切换到第index个tab，把它的根界面嵌进来 */
	public void showTab(int index) {
		if (index == currentTab) {
			return;
		}
		if (mDragLayout.mStatus == DragLayout.Status.Open) {
			mDragLayout.close(false);
		}
		Intent intent = new Intent(this, TAB_ROOTS[index]);
		// The class name serves as the manager's id, so each tab has exactly one id. The decor
		// view of the started activity is what gets embedded.
		View view = getLocalActivityManager()
				.startActivity(TAB_ROOTS[index].getName(), intent).getDecorView();
		tabContent.removeAllViews();
		tabContent.addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Marks only the shown tab's button as selected and clears all the others.
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		currentTab = index;
	}
}
