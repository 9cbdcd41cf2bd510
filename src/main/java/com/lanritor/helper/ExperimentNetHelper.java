/*
 * Static request helpers for the experiment, report, course and question-and-answer screens. Each
 * method appends a fixed action path to the base_url string resource, posts the caller's
 * RequestParams through the inherited postContentToNet, and parses the JSON reply in a
 * NetContentListener callback. The parsed result (a bean list, a map, a positional list or a plain
 * string) goes to the UiContentListener. No state is shared between methods, so they can be called
 * in any order. A missing reply, a JSONException or an empty field is reported as null, so callers
 * must null-check and cast content to the type each method hands back.
 */
package com.lanritor.helper;

import android.content.Context;

import com.lanritor.R;
import com.lanritor.bean.Answer;
import com.lanritor.bean.AskAndAnswer;
import com.lanritor.bean.ExpReviewDetailOfOpt;
import com.lanritor.bean.Experiment;
import com.lanritor.bean.PdfInfo;
import com.lanritor.bean.Review;
import com.lanritor.bean.Subject;
import com.lanritor.inter.NetContentListener;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	实验模块网络请求静态方法类
 *
 */
public class ExperimentNetHelper extends NetHelper {
	
	/**
	 * 得到已完成的实验列表信息
	 * url：lab/getComplete
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void getCompleteList(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// The action is concatenated with no separator, so any '/' between host path and action
		// has to come from the base_url resource itself; every method below builds its URL the
		// same way.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "lab/getComplete";
		String url = base_url + action;

		// The anonymous listener runs once postContentToNet delivers a reply; uiListener is final
		// so the callback can capture it.
		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				// A null reply becomes a null result, the same signal the UI gets for a parse
				// failure or an empty list, so "no experiments" and "request failed" look alike to
				// the caller.
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						// getString throws JSONException when the reply has no "data" key; the
						// catch below turns that into a null result.
						String dataStr = result.getString("data");

						// An empty data string is reported as null rather than as an empty list.
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							List<Experiment> list = Experiment.parse(dataStr);
							uiListener.getUiContent(list);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						// The exception is only logged; the UI still receives exactly this one
						// null callback for the failed parse.
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * 获得进行中的实验
	 * url：lab/getDoing
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void getDoingList(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// Identical flow to getCompleteList; only the action path differs, and the result is
		// likewise a List of Experiment or null.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "lab/getDoing";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						String dataStr = result.getString("data");

						// Empty data yields null, not an empty list, matching getCompleteList.
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							List<Experiment> list = Experiment.parse(dataStr);
							uiListener.getUiContent(list);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * 获取试剂及其厂商（试剂名 -> 厂商名列表）
	 * url：lab/reagentAndSupplier
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void getReaCompanyList(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// The reply here must carry "data" as a JSON array of objects, each with a reagentName
		// string and a supplierName array.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "lab/reagentAndSupplier";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						// getJSONArray throws if data is absent or not an array, which ends in a
						// null result.
						JSONArray dataArr = result.getJSONArray("data");
						// Maps each reagent name to its supplier names in reply order; an empty
						// data array yields an empty map rather than null, unlike the list
						// methods.
						Map<String, List<String>> map =new HashMap<String, List<String>>();
						for(int i=0;i<dataArr.length();i++){
							List<String> list=new ArrayList<String>();
							JSONObject json=dataArr.getJSONObject(i);
							// A missing supplierName in any element aborts the whole loop,
							// discarding entries already built, and the UI gets null.
							JSONArray arr=json.getJSONArray("supplierName");
							for(int j=0;j<arr.length();j++){
								list.add(arr.getString(j));
							}
							// Duplicate reagent names overwrite: for
							// [{reagentName:"A",supplierName:["X","Y"]},{reagentName:"A",supplierName:["Z"]}]
							// the map ends as A -> [Z].
							map.put(json.getString("reagentName"), list);
						}
						uiListener.getUiContent(map);
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	
	/**
	 * 获取实验报告
	 * url：pdf
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void getReport(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// Same request pattern, but data describes a single report, so parseOne is used instead of
		// a list parser.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "pdf";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						String dataStr = result.getString("data");

						if (!StringUtil.isNullOrEmpty(dataStr)) {
							// The result handed to the UI is one PdfInfo object or null.
							PdfInfo obj = PdfInfo.parseOne(dataStr);
							uiListener.getUiContent(obj);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * 获取预览实验报告的地址
	 * url：pdf/previewPdf
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void getPreviewReport(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// Returns only the preview address string, not a bean.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "pdf/previewPdf";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						String dataStr = result.getString("data");
						// The data text is parsed a second time as a JSON object to reach pdfURL;
						// if data is empty or not an object text, that parse throws and the result
						// is null.
						String pdfURL = new JSONObject(dataStr).getString("pdfURL");

						// A present but empty pdfURL is still treated as failure.
						if (!StringUtil.isNullOrEmpty(pdfURL)) {
							uiListener.getUiContent(pdfURL);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * 获取实验评言列表信息
	 * url：lab/reviewOptional
	 * 回调内容：[评言列表, 每条评言的选项列表, reviewInfo]
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void getExpReviews(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// Result shape: a three-element List of Object, where index 0 is the List of Review, index
		// 1 the per-review option lists and index 2 the reviewInfo string; callers read it by
		// position.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "lab/reviewOptional";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						String dataStr = result.getString("data");

						if (!StringUtil.isNullOrEmpty(dataStr)) {
							// data is parsed from its string form into an array before use.
							JSONArray dataArray = new JSONArray(dataStr);
							// Only the first element of data is read; any further elements are
							// ignored, and an empty array gives null.
							if(dataArray.length() >=1){
								JSONObject obj = dataArray.getJSONObject(0);
								// reviewData is kept as text because it is parsed twice: once by
								// Review.parse and once below to pull each entry's options.
								String reviewData = obj.getString("reviewData");
								String reviewInfo = obj.getString("reviewInfo");
								// This raw array is walked in the loop to collect
								// expReviewDetailOfOpts per entry.
								JSONArray revViewArrary = new JSONArray(reviewData);
								List<Review> list =Review.parse(reviewData);
								// diffList gets one option list per element of reviewData,
								// appended in array order, so diffList index i belongs to element
								// i of reviewData.
								List<List<ExpReviewDetailOfOpt>> diffList = new ArrayList<List<ExpReviewDetailOfOpt>>();
								for(int i=0;i<revViewArrary.length();i++){
									JSONObject revObj = revViewArrary.getJSONObject(i);
									// Every review entry must have expReviewDetailOfOpts; one
									// missing key makes the whole result null.
									String expReviewDetailOfOpts=revObj.getString("expReviewDetailOfOpts");
									List<ExpReviewDetailOfOpt> tempList = ExpReviewDetailOfOpt.parse(expReviewDetailOfOpts);
									diffList.add(tempList);
								}
								// The order of the three add calls fixes the positions callers
								// depend on; reordering them breaks every consumer.
								List<Object> resultList = new ArrayList<Object>();
								resultList.add(list);
								resultList.add(diffList);
								resultList.add(reviewInfo);
								uiListener.getUiContent(resultList);

							} else {
								uiListener.getUiContent(null);
							}
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * 发布实验评言
	 * url：lab/responseReview
	 * 成功（code为"1"）时回调msg，否则回调null
	 * 	
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void reviewExp(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// Unlike the fetch methods, the success test here is the reply's code, not its data.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "lab/responseReview";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						// code is read and compared as text, so only the exact string "1" counts
						// as success.
						String code = result.getString("code");
						// Any other code gives null, so the server's msg for a failed review is
						// not passed on.
						if (code.equals("1")) {
							// Even on success, a missing msg key throws and the UI receives null.
							String msg = result.getString("msg");
							uiListener.getUiContent(msg);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}

	/**
	 * 下载pdf，回调pdf路径
	 * url：pdf/downloadPdf
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void downloadPDF(Context context, RequestParams data,
								   final UiContentListener uiListener) {
		// The result is the pdfPath string from the reply, or null.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "pdf/downloadPdf";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						// Here data must be a JSON object, not a string holding JSON;
						// getJSONObject throws otherwise and the result is null.
						JSONObject dataOj = result.getJSONObject("data");
						String filePath = dataOj.getString("pdfPath");

						// An empty pdfPath is treated as failure.
						if (!StringUtil.isNullOrEmpty(filePath)) {
							uiListener.getUiContent(filePath);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}

	/**
	 * 获取我的课程列表
	 * url：subject/getMySubject
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void getSubjectList(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// Same pattern as the experiment lists, producing a List of Subject or null.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "subject/getMySubject";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						String dataStr = result.getString("data");
						
						// Empty data gives null, not an empty list.
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							List<Subject> list = Subject.parse(dataStr);
							uiListener.getUiContent(list);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}

	/**
	 * 获取问题列表
	 * url：qa/getQuestionList
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void getQuestionList(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// The result is a map with "total" and "askAndAnswerList", so callers can page through
		// results.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "qa/getQuestionList";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						// total is read before data; if the reply lacks total the whole result is
						// null even when data is present.
						int total = result.getInt("total");
						String dataStr = result.getString("data");

						if (!StringUtil.isNullOrEmpty(dataStr)) {
							List<AskAndAnswer> list = AskAndAnswer.parse(dataStr);
							// Example: total 25 with ten items in data gives {"total": 25,
							// "askAndAnswerList": [ten items]}; total is never checked against the
							// list size, and the int is autoboxed to Integer.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("total", total);
							map.put("askAndAnswerList", list);
							uiListener.getUiContent(map);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}

	/**
	 * 获取个人问题列表
	 * url：qa/getMyQuestionList
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void getMyQuestionList(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// Same request and result shape as getQuestionList, so one consumer can read the map from
		// either call.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "qa/getMyQuestionList";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						// A missing total aborts with null here as well.
						int total = result.getInt("total");
						String dataStr = result.getString("data");

						if (!StringUtil.isNullOrEmpty(dataStr)) {
							List<AskAndAnswer> list = AskAndAnswer.parse(dataStr);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("total", total);
							map.put("askAndAnswerList", list);
							uiListener.getUiContent(map);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * 获取个人回答列表
	 * url：qa/getMyAnswerList
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void getMyAnswerList(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// Parses with AskAndAnswer.parse and uses the same map keys as getQuestionList, so the
		// same consumer code applies.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "qa/getMyAnswerList";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						int total = result.getInt("total");
						String dataStr = result.getString("data");

						if (!StringUtil.isNullOrEmpty(dataStr)) {
							// The list goes under "askAndAnswerList", not "answerList" as in
							// getAnswerList.
							List<AskAndAnswer> list = AskAndAnswer.parse(dataStr);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("total", total);
							map.put("askAndAnswerList", list);
							uiListener.getUiContent(map);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}

	/**
	 * 提问方法
	 * url：qa/sendQuestion
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void sendQuestion(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// The raw code string is handed to the UI whatever its value; deciding success is left to
		// the caller.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "qa/sendQuestion";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						String code = result.getString("code");

						// Only an empty code becomes null, so a failing code still reaches the UI
						// as a non-null string.
						if (!StringUtil.isNullOrEmpty(code)) {
							uiListener.getUiContent(code);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}

	/**
	 * 删除问题
	 * url：qa/delQuestion
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void delQuestion(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// Returns the reply's code string as sendQuestion does; the caller interprets it.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "qa/delQuestion";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						String code = result.getString("code");

						// A non-empty code is passed on unchanged, success or not.
						if (!StringUtil.isNullOrEmpty(code)) {
							uiListener.getUiContent(code);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * 获取回答列表
	 * url：qa/getAnswerList
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void getAnswerList(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// The result map has "total" and "answerList", a different list key from the question
		// methods.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "qa/getAnswerList";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						// As with the question lists, a missing total makes the result null
						// regardless of data.
						int total = result.getInt("total");
						String dataStr = result.getString("data");

						if (!StringUtil.isNullOrEmpty(dataStr)) {
							List<Answer> list = Answer.parse(dataStr);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("total", total);
							// Callers must read "answerList" here; reading "askAndAnswerList"
							// would give null.
							map.put("answerList", list);
							uiListener.getUiContent(map);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}

	/**
	 * 回答
	 * url：qa/sendAnswer
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void sendAnswer(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// Same code pass-through as sendQuestion: the UI receives the code string or null.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "qa/sendAnswer";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						String code = result.getString("code");

						// Empty code means null; any other value is passed on for the caller to
						// check.
						if (!StringUtil.isNullOrEmpty(code)) {
							uiListener.getUiContent(code);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
	
	/**
	 * 删除回答
	 * url：qa/delAnswer
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void delAnswer(Context context, RequestParams data,
			final UiContentListener uiListener) {
		// Same code pass-through as delQuestion.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "qa/delAnswer";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						String code = result.getString("code");

						// A non-empty code, success or not, reaches the UI unchanged.
						if (!StringUtil.isNullOrEmpty(code)) {
							uiListener.getUiContent(code);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}

	/**
	 * 判断实验老师是否回复了评语
	 * url：pdf/checkExpReviewState
	 * @param context
	 * @param data
	 * @param uiListener
	 */
	public static void checkExpReviewState(Context context, RequestParams data,
							   final UiContentListener uiListener) {
		// The reply must hold data as a JSON object containing isReviewed.
		String base_url = context.getResources()
				.getString(R.string.base_url);
		String action = "pdf/checkExpReviewState";
		String url = base_url + action;

		postContentToNet(context, url, data, new NetContentListener() {

			@Override
			public void getNetContent(Object content) {
				if (content != null) {
					try {
						JSONObject result = new JSONObject(content.toString());
						// getJSONObject throws if data is absent or not an object, ending in null.
						JSONObject jsonObject = result.getJSONObject("data");
						String isReviewed = jsonObject.getString("isReviewed");
						// isReviewed is passed on as a string, so callers compare its text rather
						// than a boolean; an empty value gives null.
						if (!StringUtil.isNullOrEmpty(isReviewed)) {
							uiListener.getUiContent(isReviewed);
						} else {
							uiListener.getUiContent(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						uiListener.getUiContent(null);
					}
				} else {
					uiListener.getUiContent(null);
				}
			}
		});
	}
}
