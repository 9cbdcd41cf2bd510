/*
 * Wraps the academic-circle server calls. Each public method joins the base_url string resource
 * with an endpoint path, sends it through NetHelper's getContentFromNet or postContentToNet,
 * parses the JSON reply and passes the result to the UiContentListener. Each reply callback ends
 * in one listener call, with null when the reply is null, its expected field is empty, or parsing
 * throws JSONException. The news, module and nearby endpoints deliver parsed bean lists. The
 * topic, search and review endpoints wrap their lists with the server's total in a map. The three
 * posting endpoints deliver the raw code string for the caller to judge.
 */
package com.lanritor.helper;

import android.content.Context;

import com.lanritor.R;
import com.lanritor.bean.BBSModule;
import com.lanritor.bean.BBSTopics;
import com.lanritor.bean.NearByUserInfo;
import com.lanritor.bean.News;
import com.lanritor.bean.Topic;
import com.lanritor.bean.TopicReviews;
import com.lanritor.inter.NetContentListener;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	学术圈相关协议包装类
 *
 */
public class AcademicCircleHelper extends NetHelper{
	
	/**
	 * 上传当前试剂所在地理位置，获取周边的人
	 */
	public static void getNearBy(final Context context,RequestParams params,final UiContentListener uiListener){
		// base_url is read from resources on every call, so the server root is configured only in
		// that resource.
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "map/around";
		postContentToNet(context,url,params,new NetContentListener() {
			@Override
			public void getNetContent(Object netContent) {
				if(netContent!=null){
					try {
						String jsonString = netContent.toString();
						JSONObject jsonObject = new JSONObject(jsonString);
						// getString returns the nested data object as text, so it is parsed a
						// second time to reach the arounds field.
						String datas = jsonObject.getString("data");
						JSONObject dataObject = new JSONObject (datas);
						String content = dataObject.getString("arounds");
						// An empty arounds string yields null rather than an empty list, so
						// callers must treat null as no result.
						if(!StringUtil.isNullOrEmpty(content)){
							List<NearByUserInfo> list = NearByUserInfo.parse(content);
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
	 * 获取新闻列表
	 */
	public static void getNews(final Context context,final UiContentListener uiListener){
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "grabNews";
		getContentFromNet(context,url,new NetContentListener() {
			@Override
			public void getNetContent(Object netContent) {
				if(netContent!=null){
					try {
						String jsonString = netContent.toString();
						JSONObject jsonObject = new JSONObject(jsonString);
						// Here data holds the news array text directly and goes straight to
						// News.parse.
						String content = jsonObject.getString("data");
						if(!StringUtil.isNullOrEmpty(content)){
							List<News> list = News.parse(content);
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
	 * 获取BBS模块列表
	 */
	public static void getBBSModules(Context context,final UiContentListener uiListener){
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "bbs/modules";
		getContentFromNet(context,url,new NetContentListener() {
			@Override
			public void getNetContent(Object netContent) {
				if(netContent!=null){
					try {
						JSONObject jsonObject = 
								new JSONObject(netContent.toString());
						// The module array sits directly under data, as in getNews.
						String buList = jsonObject.getString("data");
						if(!StringUtil.isNullOrEmpty(buList)){
							List<BBSModule> modules = BBSModule.parse(buList);
							uiListener.getUiContent(modules);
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
	 * 获取BBS帖子列表
	 */
	public static void getBBSTopics(Context context,RequestParams params,final UiContentListener uiListener){
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "bbs/topics";
		postContentToNet(context,url,params,new NetContentListener() {
			@Override
			public void getNetContent(Object netContent) {
				if(netContent!=null){
					try {
						JSONObject jsonObject = 
								new JSONObject(netContent.toString());
						// getInt throws JSONException when total is missing or not numeric, which
						// sends null even if data is present.
						int total = jsonObject.getInt("total");
						String content = jsonObject.getString("data");
						if(!StringUtil.isNullOrEmpty(content)){
							// The caller gets the overall count with the current page; for example
							// a total of 42 with ten topics in data gives total=42 and a ten-item
							// BBSTopics list.
							Map<String,Object> map = new HashMap<String, Object>();
							List<BBSTopics> list = BBSTopics.parse(content);
							map.put("total", total);
							map.put("BBSTopics", list);
							uiListener.getUiContent(map);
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
	 * 帖子搜索
	 */
	public static void getSearchTopics(Context context,RequestParams params,final UiContentListener uiListener){
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "bbs/searchTopics";
		postContentToNet(context,url,params,new NetContentListener() {
			@Override
			public void getNetContent(Object netContent) {
				if(netContent!=null){
					try {
						JSONObject jsonObject = 
								new JSONObject(netContent.toString());
						// Same reply shape and map keys as getBBSTopics; only the endpoint
						// differs.
						int total = jsonObject.getInt("total");
						String content = jsonObject.getString("data");
						if(!StringUtil.isNullOrEmpty(content)){
							Map<String,Object> map = new HashMap<String, Object>();
							List<BBSTopics> list = BBSTopics.parse(content);
							map.put("total", total);
							map.put("BBSTopics", list);
							uiListener.getUiContent(map);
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
	 * 发表主题
	 */
	public static void publisTopic(Context context,RequestParams params,final UiContentListener uiListener){
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "bbs/releaseTopic";
		postContentToNet(context,url,params,new NetContentListener() {
			@Override
			public void getNetContent(Object netContent) {
				if(netContent!=null){
					try {
						String jsonString = netContent.toString();
						JSONObject jsonObject = new JSONObject(jsonString);
						// The code is passed on unchanged as a string; deciding what counts as
						// success is left to the caller.
						String result = jsonObject.getString("code");
						if(!StringUtil.isNullOrEmpty(result)){
							uiListener.getUiContent(result);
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
	 * 获取帖子回复列表
	 */
	public static void getReviews(Context context,RequestParams params,final UiContentListener uiListener){
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "bbs/reviews";
		postContentToNet(context,url,params,new NetContentListener() {
			@Override
			public void getNetContent(Object netContent) {
				if(netContent!=null){
					try {
						JSONObject jsonObject = 
								new JSONObject(netContent.toString());
						int total = jsonObject.getInt("total");
						
						String content = jsonObject.getString("data");
						// data is an object holding both reviews and topic; a missing topic key
						// throws and yields null even when reviews exist.
						JSONObject object = new JSONObject(content);
						String strReviews = object.getString("reviews");
						String strTopic = object.getString("topic");
						
						// Only the reviews string decides success; the topic is parsed alongside
						// it and stored in the same map under topic.
						if(!StringUtil.isNullOrEmpty(strReviews)){
							List<TopicReviews> topicReviews = TopicReviews.parse(strReviews);
							Topic topic = Topic.parseOne(strTopic);
							Map<String,Object> map = new HashMap<String, Object>();
							map.put("total",total);
							map.put("topic",topic);
							map.put("topicReviews", topicReviews);
							uiListener.getUiContent(map);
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
	 * 回复帖子
	 */
	public static void ResponseReview(Context context,RequestParams params,final UiContentListener uiListener){
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "bbs/responseReview";
		postContentToNet(context,url,params,new NetContentListener() {
			@Override
			public void getNetContent(Object netContent) {
				if(netContent!=null){
					try {
						String jsonString = netContent.toString();
						JSONObject jsonObject = new JSONObject(jsonString);
						// Same code-only handling as publisTopic, for the bbs/responseReview
						// endpoint.
						String result = jsonObject.getString("code");
						if(!StringUtil.isNullOrEmpty(result)){
							uiListener.getUiContent(result);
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
	 * 设置当前试剂
	 */
	public static void setCurrentReagent(Context context,RequestParams params,final UiContentListener uiListener){
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "map/setReagents";
		postContentToNet(context,url,params,new NetContentListener() {
			@Override
			public void getNetContent(Object netContent) {
				if(netContent!=null){
					try {
						String jsonString = netContent.toString();
						JSONObject jsonObject = new JSONObject(jsonString);
						// Same code-only handling as publisTopic, for the map/setReagents
						// endpoint.
						String result = jsonObject.getString("code");
						if(!StringUtil.isNullOrEmpty(result)){
							uiListener.getUiContent(result);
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
