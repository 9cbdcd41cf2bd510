/*
 * Shared constants for screens: status codes, state codes for experiments and step downloads, and
 * string keys for stored values and screen data. There is no state and no methods. The int groups
 * reuse the same numbers, so EXP_STATUS_STOP and DOWNLOAD are both 1. Each value therefore means
 * something only inside its own group. Each key works only while every writer and reader uses the
 * same constant.
 */
package com.lanritor.helper;

/**参数说明，供页面使用
 * 
 * */
public class StatusHelper {
	/** 正确成功 */
	public static final String STATUS_OK = "1";
	
	
	
	/** 实验开关，实验状态：继续实验 
	 * 实验开关的第一个页面：新建实验  */
	public static final int EXP_STATUS_DOING = 0;
	/** 实验开关，实验状态：停止实验 */
	public static final int EXP_STATUS_STOP = 1;
	/** 实验开关，实验状态：完成实验 */
	public static final int EXP_STATUS_DONE = 2;
	/** 实验开关，实验状态：编辑实验报告 */
	public static final int EXP_STATUS_REPORT = 3;
	
	/** 实验步骤列表，实验步骤下载状态：未下载 */
	public static final int UNDOWNLOAD = 0;
	/** 实验步骤列表，实验步骤下载状态：已下载 */
	public static final int DOWNLOAD = 1;
	/** 实验步骤列表，实验步骤下载状态：正在下载中 */
	public static final int DOWNLOADING = 2;

	/**
	 * These codes are strings, so they must be compared as text; the 1000x values and 20001 differ
	 * only by string content.
	 */
	public static final String SIGN_IN = "10001";
	public static final String CREATE_PDF = "10003";
	public static final String DOWNLOAD_INSTRUC = "20001";
	public static final String EXP_DONE = "10002";
	/**
	 * Changing a key's string value breaks the match with anything already stored or passed under
	 * the old value.
	 */
	public static final String HEAD_ICON_URL = "head_icon_url";
	
	/**
	 * This key's value is snake_case, while some keys further down use camelCase values such as
	 * isDownLoad; each value must be copied exactly as written.
	 */
	public static final String IGNORE_VERSION_CODE = "ignore_version_code";
	/** 学时 */
	public static final String CREDITS_VALUE = "credits_value";
	/** 经验值 */
	public static final String EXPERIENCE_VALUE = "experience_value";
	/**
	 * These keys are short and generic, so what they hold depends on which screen writes and reads
	 * them.
	 */
	public static final String TITLE = "title";
	public static final String TYPE = "type";
	public static final String ID = "id";
	/** 我的主题 */
	public static final String MY_THEME = "my_theme";
	/** 实验指导：是否已经下载过 */
	public static final String INSTRUCTION_IS_DOWNLOAD = "isDownLoad";
	/** 是否显示实验指导 */
	public static final String INSTRUCTION_IS_ALLOWSPREAD = "instruction_is_allowspread";
	/** 是从实验指导界面还是开始实验界面跳过去  */
	public static final String IS_FROM_INSTRUCLIST = "isFromInstrucList";
	/** 是否启动了计时器	 */
	public static final String IS_START_TIMER = "isStartTimer";
	/** 实验名称	 */
	public static final String EXPERIMENT_NAME = "experimentName";
	
	
	/** 新手指导：是否第一次进入 */
	public static final String IS_FIRST_IN = "is_first_in";
	/**
	 * Each guide screen has its own distinct key, so marking one screen as seen leaves the others
	 * untouched.
	 */
	public static final String INTRODUCE_EXP_DONE = "introduce_exp_done";
	public static final String INTRODUCE_STARTEXP_ONE = "introduce_startexp_one";
	public static final String INTRODUCE_STARTEXP_TWO = "introduce_startexp_two";
	public static final String INTRODUCE_STARTEXP_THREE = "introduce_startexp_three";
	public static final String INTRODUCE_EXPSTEP_FRAGMENT_ONE = "introduce_expstep_fragment_one";
	public static final String INTRODUCE_EXPSTEP_FRAGMENT_TWO = "introduce_expstep_fragment_two";
	/**
	 * Named for the add-plan guide, alongside the experiment guide keys above.
	 */
	public static final String INTRODUCE_ADD_PLAN = "introduce_add_plan";
	
	
	/** 是否第一次进入搜索用户界面 */
	public static final String SEARCHIMUSER_ITEM = "searchimuser_item";
	/** 语音播放类上一步下一步实验步骤中是否第一次进入 */
	public static final String GUIDE_TWO_IN = "guide_two_in";
	
	
	/** 是否新建实验，影响实验步骤的编辑按钮和确定按钮 */
	public static final String IS_NEW_EXPERIMENT = "isNewExperiment";
	
	/*** 我的学习 */
	public static final String EXP_SUB_CATEGORY_ID = "expSubCategoryID";
	/**
	 * These id keys have camelCase values, in the same form as id fields such as myExpPlanID in
	 * PlanHelper's URLs.
	 */
	public static final String EXP_INSTRUCTION_ID = "expInstructionID";
	public static final String MY_EXP_ID = "myExpID";
	public static final String EXP_STEP_ID = "expStepID";
	/**
	 * Unlike the id keys around it, this value is snake_case.
	 */
	public static final String TOTAL_POINT = "total_point";
	/***我的提问界面的问题详情 */
	public static final String REQUEST_PAGE_SOURCE = "request_page_source";
	/**
	 * Used with REQUEST_PAGE_SOURCE above for the question detail screen.
	 */
	public static final String MY_QUESTION_ID = "myQuestionID";
	public static final String QUESTION_DETAIL = "questionDetail";


	/** 实验分类id（类别id） */
	public static final String EXP_CATEGORY_ID = "expCategoryID";
	/** 实验步骤详情Fragment，获取经监听对象，提示绑定手机号码 */
	public static final String IS_BIND_NUM = "is_bind_num";
	/** 是否显示用户反馈按钮 */
	public static final String IS_SHOW_FEEDBACKFLOATBUTTON = "is_show_feedbackfloatbutton";
	
	public static final String LABASSIST_APP_KEY = "YOUR_APP_KEY";
	
}
