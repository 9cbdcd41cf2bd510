/*
 * Calls the server's lab-plan endpoints and turns each JSON reply into a value for a UI listener.
 * Each static method builds its URL from the base_url string resource and sends it through
 * NetHelper's GET or POST helper. The callback then parses the reply and calls uiListener once, in
 * every branch shown. It passes the parsed result on success, or null when the reply is null, the
 * data is empty, or parsing throws. Callers therefore cannot tell those failure causes apart. The
 * list queries read userID from stored preferences, so it must be saved before they run.
 */
package com.lanritor.helper;

import android.content.Context;

import com.lanritor.R;
import com.lanritor.bean.ExpPlan;
import com.lanritor.inter.NetContentListener;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanHelper extends NetHelper {

	/**
	 * @category 获取实验计划列表
	 * @param context
	 * @param date
	 * @param uiListener
	 */
	public static void getPlanList(final Context context,String date,final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String userid = PreferenceUtil.getUserStr(context, "user", "userID");
		// userID and date go into the query string exactly as given, so the date must already be
		// in the format the server expects.
		String url = base_url + "lab/getMyExpPlan?userID=" + userid+"&date="+date;
		
		getContentFromNet(context, url, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent!=null){
					try {
						JSONObject json = new JSONObject(netContent.toString());
						// A missing data key throws JSONException, which the catch turns into
						// null, as with every JSONException below; otherwise the value is taken as
						// text and handed to ExpPlan.parse.
						String content = json.getString("data");
						if (!StringUtil.isNullOrEmpty(content)) {
							List<ExpPlan> expPlans = ExpPlan.parse(content);
							// The listener receives a List of ExpPlan here, so the UI side must
							// cast the Object back to that type.
							uiListener.getUiContent(expPlans);
						}else{
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				}else{
					uiListener.getUiContent(null);
				}
			}
		});
		
	}
	
	
	/**
	 * @category 添加实验计划
	 * @param context
	 * @param params
	 * @param uiListener
	 */
	public static void setExpPlan(final Context context,RequestParams params,final UiContentListener uiListener){
		String base_url = context.getResources().getString(R.string.base_url);
		// Adding a plan is a POST; the caller builds every field in params.
		String url = base_url + "lab/setMyExpPlan";
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent!=null){
					try {
						JSONObject jObj = new JSONObject(netContent.toString());
						// The id is read from inside a nested data object, so a reply whose data
						// is missing, not an object, or lacks relateID ends in the catch with
						// null.
						String content = jObj.getJSONObject("data").getString("relateID");
						if (!StringUtil.isNullOrEmpty(content)) {
							// On success the listener gets the relateID string rather than a plan
							// object.
							uiListener.getUiContent(content);
						}else{
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				}else{
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	
	/**
	 * @category 编辑实验计划
	 * @param context
	 * @param params
	 * @param uiListener
	 */
	public static void editExpPlan(final Context context,RequestParams params,final UiContentListener uiListener){
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "lab/editPlan";
		postContentToNet(context, url, params,new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent!=null){
					try {
						JSONObject jObj = new JSONObject(netContent.toString());
						// Editing expects the same reply shape as adding, and also yields the
						// relateID string.
						String content = jObj.getJSONObject("data").getString("relateID");
						if (!StringUtil.isNullOrEmpty(content)) {
							uiListener.getUiContent(content);
						}else{
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				}else{
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * @category 删除实验计划
	 * @param context
	 * @param myExpPlanID
	 * @param uiListener
	 */
	public static void deleteExpPlan(final Context context,final String myExpPlanID,final UiContentListener uiListener){
		String base_url = context.getResources().getString(R.string.base_url);
		// Deleting is a GET with the plan id in the query string.
		String url = base_url + "lab/deleteMyExpPlan?myExpPlanID="+myExpPlanID;
		getContentFromNet(context, url, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent!=null){
					try {
						JSONObject jObj = new JSONObject(netContent.toString());
						String content = jObj.getString("code");
						// Success rests only on code equal to the string "1"; the listener then
						// gets "1", and any other code gives null.
						if ("1".equals(content)) {
							uiListener.getUiContent(content);
						}else{
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				}else{
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	
	/**
	 * @category 获取某月有计划的日期
	 * @param context
	 * @param date
	 * @param uiListener
	 */
	public static void getPlanDateList(final Context context,String date,final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String userid = PreferenceUtil.getUserStr(context, "user", "userID");
		String url = base_url + "lab/getMyExpPlanDateByMonth?userID=" + userid+"&date="+date;
		
		getContentFromNet(context, url, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent!=null){
					try {
						JSONObject json = new JSONObject(netContent.toString());
						String content = json.getString("data");
						// "[]" is excluded as well, so a month with no plans yields null rather
						// than an empty list.
						if (!StringUtil.isNullOrEmpty(content) && !"[]".equals(content)) {
							JSONArray jsonArray = new JSONArray(content);
							List<String> expDateList = new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each element must be an object with a date field. One element
								// without date throws, and the whole result becomes null instead
								// of a partial list.
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								expDateList.add(jsonObject.getString("date"));
							}
							// For example, data [{"date":"a"},{"date":"b"}] yields the list
							// ["a","b"], in server order.
							uiListener.getUiContent(expDateList);
						}else{
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				}else{
					uiListener.getUiContent(null);
				}
			}
		});
		
	}
	
	
	/**
	 * @category 查看我的计划详情
	 * @param context
	 * @param params
	 * @param uiListener
	 */
	public static void getMyPlanDetail(final Context context,RequestParams params,final UiContentListener uiListener){
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "lab/getMyPlanDetail";
		// The plan to look up is named in the caller's params and sent by POST.
		postContentToNet(context, url, params, new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent!=null){
					try {
						JSONObject jObj = new JSONObject(netContent.toString());
						String content = jObj.getString("data");
						if (!StringUtil.isNullOrEmpty(content)) {
							// parseOne turns the data text into a single plan, unlike the list
							// parse used by getPlanList.
							ExpPlan expPlan = ExpPlan.parseOne(content);
							uiListener.getUiContent(expPlan);
						}else{
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				}else{
					uiListener.getUiContent(null);
				}
			}
		});
	}
}
