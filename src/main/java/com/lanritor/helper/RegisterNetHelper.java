/*
 * Fetches the lists needed at registration, colleges and majors, through NetHelper's request
 * helpers. The parsed list goes to the UI listener. Colleges come by POST with the caller's
 * params; majors come by GET with no params. Null is passed when the reply is null, the data field
 * is empty, or JSON parsing throws.
 */
package com.lanritor.helper;

import android.content.Context;

import com.lanritor.R;
import com.lanritor.bean.College;
import com.lanritor.bean.Major;
import com.lanritor.inter.NetContentListener;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 注册时网络相关
 *
 */
public class RegisterNetHelper extends NetHelper {
	
	/**
	 * @category 获取学校列表
	 * @param context
	 * @param params
	 * @param uiListener
	 */
	public static void getSchoolList(final Context context,RequestParams params,final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "myInfo/colleges";
		// params are posted as given; this method adds nothing to them.
		postContentToNet(context, url, params,new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent!=null){
					try {
						JSONObject json = new JSONObject(netContent.toString());
						// A missing data key throws and ends in the catch, so the listener gets
						// null.
						String content = json.getString("data");
						if (!StringUtil.isNullOrEmpty(content)) {
							List<College> list = College.parse(content);
							// The listener gets a List of College, which it must cast back from
							// Object.
							uiListener.getUiContent(list);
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
	 * @category 获取专业列表
	 * @param context
	 * @param uiListener
	 */
	public static void getMajorList(final Context context,final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "myInfo/majors";
		// No user id or params are needed, so this request is a plain GET.
		getContentFromNet(context, url,new NetContentListener() {
			
			@Override
			public void getNetContent(Object netContent) {
				if (netContent!=null){
					try {
						JSONObject json = new JSONObject(netContent.toString());
						String content = json.getString("data");
						if (!StringUtil.isNullOrEmpty(content)) {
							List<Major> list = Major.parse(content);
							// The listener gets a List of Major here.
							uiListener.getUiContent(list);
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
