/*
 * Wraps the server's experiment-instruction endpoints. Each static method joins the base_url
 * string resource with an endpoint path and sends the request through the inherited
 * getContentFromNet or postContentToNet, passing along the caller's RequestParams. In the
 * NetContentListener callback it turns the JSON reply into bean objects. Results reach the UI only
 * through UiContentListener.getUiContent, which receives a bean, a list, a map, a two-element
 * list, the string "success" or null, depending on the method. A null response, a JSONException or
 * an empty data field is reported as null, so callers must treat null as failure or nothing to
 * show; no state is kept between calls.
 */
package com.lanritor.helper;

import android.content.Context;

import com.lanritor.R;
import com.lanritor.bean.Category;
import com.lanritor.bean.ChildCategory;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.ExpReagentDetail;
import com.lanritor.bean.Instruction;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.bean.Review;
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
 * @ClassName InstructionNetHelper 
 * @Description 提供实验说明相关方法
*/

public class InstructionNetHelper extends NetHelper {
	
	/**
	 * @Title getCategory 
	 * @Description 获取实验大类别
	 * @param context
	 * @param uiListener
	 */
	public static void getCategory(final Context context,
			final UiContentListener uiListener) {
		// The URL is the base_url resource with a relative path appended and no separator added,
		// so base_url must end with a slash for the paths here to form valid addresses.
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "expCategory/allExpCategory";
		// The category list is the only request here made without RequestParams; the result is not
		// returned but delivered later through getNetContent.
		getContentFromNet(context, url, new NetContentListener() {
			@Override
			public void getNetContent(Object obj) {
				// A null obj is forwarded to the listener as null without any parsing.
				if (obj != null) {
					try {
						// The reply is parsed as a JSON object whose data field carries the
						// payload; getString throws JSONException when data is absent, which the
						// catch below turns into a null callback.
						JSONObject jsonObject = new JSONObject(obj.toString());
						String dataStr = jsonObject.getString("data");
						// An empty data string is reported exactly like an error, as null, so the
						// caller cannot tell "no categories" from a failed request.
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							List<Category> categoryList = Category.parse(dataStr);
							uiListener.getUiContent(categoryList);
						} else {
							uiListener.getUiContent(null); 
						}
					} catch (JSONException e) {
						// Parsing errors are only logged; every branch of this callback ends in
						// one call to getUiContent, so the listener is still answered.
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
	 * @Title getChildCategory 
	 * @Description 获取实验子类别
	 * @param context
	 * @param par
	 * @param uiListener
	 */
	public static void getChildCategory(final Context context, RequestParams par,
			final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "expCategory/getSubCategoryByPID";
		// Sub-categories are fetched with the caller's par, which carries the parent category to
		// filter by; reply handling matches getCategory.
		postContentToNet(context, url, par, new NetContentListener() {
			@Override
			public void getNetContent(Object obj) {
				if (obj != null) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String dataStr = jsonObject.getString("data");
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							// The listener receives a List of ChildCategory, or null on any
							// failure path.
							List<ChildCategory> categoryList = ChildCategory.parse(dataStr);
							uiListener.getUiContent(categoryList);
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
	 * @Title getILByChildCategory 
	 * @Description 根据细分类别查询实验方案
	 * @param context
	 * @param par
	 * @param uiListener
	 */
	public static void getILByChildCategory(final Context context, RequestParams par,
			final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "lab/getInstructionsBySubCategoryID";
		// Same request pattern, but the result is a paged list with a server-side count.
		postContentToNet(context, url, par, new NetContentListener() {
			@Override
			public void getNetContent(Object obj) {
				if (obj != null) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String dataStr = jsonObject.getString("data");
						// total is read before data is checked, and getInt throws when total is
						// missing or not numeric, so such a reply yields null even if data holds
						// instructions.
						int total = jsonObject.getInt("total");
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							// Paged results go out as a map with key "total" (the server's count,
							// autoboxed to Integer) and key "list" (the parsed page of
							// Instruction); callers must read these exact keys.
							Map<String, Object> map = new HashMap<String, Object>();
							List<Instruction> ilList = Instruction.parse(dataStr);
							map.put("total", total);
							map.put("list", ilList);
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
	 * @Title getHotInstructionList 
	 * @Description 获取热门实验方案列表
	 * @param context
	 * @param par
	 * @param uiListener
	 */
	public static void getHotInstructionList(final Context context, RequestParams par,
			final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "lab/getHotInstructionsEx";
		// Hot instructions use the same total/list map contract as the category and filter
		// searches.
		postContentToNet(context, url, par, new NetContentListener() {
			@Override
			public void getNetContent(Object obj) {
				if (obj != null) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						// Here total is read first; a missing total or data key aborts to the
						// catch and yields null.
						int total = jsonObject.getInt("total");
						String dataStr = jsonObject.getString("data");
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							Map<String, Object> map = new HashMap<String, Object>();
							List<Instruction> ilList = Instruction.parse(dataStr);
							map.put("total", total);
							map.put("list", ilList);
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
	 * @Title downLoadInstruction 
	 * @Description 下载实验方案
	 * @param context
	 * @param par
	 * @param uiListener
	 */
	public static void downLoadInstruction(final Context context, RequestParams par,
			final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "lab/downloadInstruction";
		// Downloads one complete instruction whose reply nests five sections inside data.
		postContentToNet(context, url, par, new NetContentListener() {
			@Override
			public void getNetContent(Object obj) {
				if (obj != null) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String dataStr = jsonObject.getString("data");
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							Map<String, Object> map = new HashMap<String, Object>();
							// data is itself JSON text for an object; each section below is read
							// with getString, so a missing section key throws and discards the
							// whole download as null.
							JSONObject dataObj = new JSONObject(dataStr);
							String mainStr = dataObj.getString("expInstructionMain");
							// A present but empty section does not fail the download; its map
							// entry is simply set to null.
							if (!StringUtil.isNullOrEmpty(mainStr)) {
								Instruction instruction = Instruction.parseOne(mainStr);
								map.put("instruction", instruction);
							} else {
								// The key is stored even with a null value, so once the map is
								// delivered all five keys are present and callers must null-check
								// the values, not use containsKey.
								map.put("instruction", null);
							}
							
							String processStr = dataObj.getString("expProcess");
							if (!StringUtil.isNullOrEmpty(processStr)) {
								// Process steps are parsed into MyExpProcess objects, one list for
								// the whole instruction.
								List<MyExpProcess> processList = MyExpProcess.parse(processStr);
								map.put("process", processList);
							} else {
								map.put("process", null);
							}
							
							String reagentStr = dataObj.getString("expReagent");
							if (!StringUtil.isNullOrEmpty(reagentStr)) {
								List<ExpReagent> reagentList = ExpReagent.parse(reagentStr);
								map.put("reagent", reagentList);
							} else {
								map.put("reagent", null);
							}
							
							// The local name is spelt comsumableStr, but the JSON key read is
							// expConsumable and the map key is "consumable".
							String comsumableStr = dataObj.getString("expConsumable");
							if (!StringUtil.isNullOrEmpty(comsumableStr)) {
								List<ExpConsumable> consumableList = ExpConsumable.parse(comsumableStr);
								map.put("consumable", consumableList);
							} else {
								map.put("consumable", null);
							}
							
							String equipStr = dataObj.getString("expEquipment");
							if (!StringUtil.isNullOrEmpty(equipStr)) {
								List<ExpEquipment> equipmentList = ExpEquipment.parse(equipStr);
								map.put("equipment", equipmentList);
							} else {
								map.put("equipment", null);
							}
							
							// The map carries instruction, process, reagent, consumable and
							// equipment; for example, a reply whose expEquipment is an empty
							// string yields four parsed entries and equipment mapped to null.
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
	 * @Title downloadInstructionFromIM 
	 * @Description 从IM下载实验方案
	 * @param context
	 * @param par
	 * @param uiListener
	 */
	public static void downloadInstructionFromIM(final Context context, RequestParams par,
			final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "lab/downloadInstructionFromIM";
		// Same parsing as downLoadInstruction against the IM endpoint; it builds a map with the
		// same five keys and the same null rules.
		postContentToNet(context, url, par, new NetContentListener() {
			@Override
			public void getNetContent(Object obj) {
				if (obj != null) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String dataStr = jsonObject.getString("data");
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							Map<String, Object> map = new HashMap<String, Object>();
							// As above, a missing section key throws and the whole result becomes
							// null.
							JSONObject dataObj = new JSONObject(dataStr);
							String mainStr = dataObj.getString("expInstructionMain");
							if (!StringUtil.isNullOrEmpty(mainStr)) {
								Instruction instruction = Instruction.parseOne(mainStr);
								map.put("instruction", instruction);
							} else {
								map.put("instruction", null);
							}
							
							String processStr = dataObj.getString("expProcess");
							if (!StringUtil.isNullOrEmpty(processStr)) {
								List<MyExpProcess> processList = MyExpProcess.parse(processStr);
								map.put("process", processList);
							} else {
								map.put("process", null);
							}
							
							String reagentStr = dataObj.getString("expReagent");
							if (!StringUtil.isNullOrEmpty(reagentStr)) {
								List<ExpReagent> reagentList = ExpReagent.parse(reagentStr);
								map.put("reagent", reagentList);
							} else {
								map.put("reagent", null);
							}
							
							String comsumableStr = dataObj.getString("expConsumable");
							if (!StringUtil.isNullOrEmpty(comsumableStr)) {
								List<ExpConsumable> consumableList = ExpConsumable.parse(comsumableStr);
								map.put("consumable", consumableList);
							} else {
								map.put("consumable", null);
							}
							
							String equipStr = dataObj.getString("expEquipment");
							if (!StringUtil.isNullOrEmpty(equipStr)) {
								List<ExpEquipment> equipmentList = ExpEquipment.parse(equipStr);
								map.put("equipment", equipmentList);
							} else {
								map.put("equipment", null);
							}
							
							// Delivered only after all five sections have been read successfully.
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
	 * @Title saveInstruction 
	 * @Description 保存实验方案
	 * @param context
	 * @param par
	 * @param uiListener
	 */
	public static void saveInstruction(final Context context, RequestParams par,
			final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "sync/pushExpInstruction";
		// Pushes an instruction to the server; the reply only signals the outcome.
		postContentToNet(context, url, par, new NetContentListener() {
			@Override
			public void getNetContent(Object obj) {
				if (obj != null) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String dataStr = jsonObject.getString("data");
						
						// The test is inverted compared with the other methods: an empty data
						// field counts as success and the listener gets the string "success",
						// while any non-empty data yields null, so callers compare against
						// "success" to detect it.
						if (StringUtil.isNullOrEmpty(dataStr)) {
							uiListener.getUiContent("success"); 
						} else {
							uiListener.getUiContent(null); 
						}
					} catch (JSONException e) {
						// A missing data key also ends here as null, the same result as a
						// non-empty data field.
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
	 * @Title searchInstruction 
	 * @Description 根据筛选条件查询实验方案列表
	 * @param context
	 * @param par
	 * @param uiListener
	 */
	public static void searchInstruction(final Context context, RequestParams par,
			final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "lab/getInstructionsByFilter";
		// Filtered search returns the same total/list map as the other instruction lists.
		postContentToNet(context, url, par, new NetContentListener() {
			@Override
			public void getNetContent(Object obj) {
				if (obj != null) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String dataStr = jsonObject.getString("data");
						// Reading total before the emptiness check means a reply with data but no
						// numeric total is reported as null.
						int total = jsonObject.getInt("total");
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							Map<String, Object> map = new HashMap<String, Object>();
							List<Instruction> ilList = Instruction.parse(dataStr);
							map.put("total", total);
							map.put("list", ilList);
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
	 * @Title getInstructionReviews 
	 * @Description 获取实验方案的评论
	 * @param context
	 * @param par
	 * @param uiListener
	 */
	public static void getInstructionReviews(final Context context, RequestParams par,
			final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "lab/reviewList";
		// Fetches the review list for an instruction.
		postContentToNet(context, url, par, new NetContentListener() {
			@Override
			public void getNetContent(Object obj) {
				if (obj != null) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String dataStr = jsonObject.getString("data");
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							// Unlike the instruction searches, this delivers a plain List of
							// Review with no total.
							List<Review> reviewList = Review.parse(dataStr);
							uiListener.getUiContent(reviewList);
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
	 * @Title getInstructionReviewDetail 
	 * @Description 获取实验方案的评论详情
	 * @param context
	 * @param par
	 * @param uiListener
	 */
	public static void getInstructionReviewDetail(final Context context, RequestParams par,
			final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "lab/reviewDetail";
		postContentToNet(context, url, par, new NetContentListener() {
			@Override
			public void getNetContent(Object obj) {
				if (obj != null) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						// Here data must be a JSON object rather than text, and getJSONObject,
						// getJSONArray and getString throw when data, reviewOpts or reviewInfo is
						// missing, each ending in null.
						JSONObject dataObj = jsonObject.getJSONObject("data");
						JSONArray optsArray = dataObj.getJSONArray("reviewOpts");
						String mainStr = dataObj.getString("reviewInfo");
						
						// The array is serialised back to text so Review.parse can be reused; an
						// empty reviewOpts array becomes "[]", which is not an empty string, so it
						// still reaches Review.parse.
						String dataStr = optsArray.toString();
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							List<Review> reviewList = Review.parse(dataStr);
							// The result is a positional two-element list: index 0 holds the List
							// of Review built from reviewOpts, index 1 the reviewInfo text, so
							// callers must read by position and cast each element.
							List<Object> dataList = new ArrayList<Object>();
							dataList.add(reviewList);
							dataList.add(mainStr);
							uiListener.getUiContent(dataList);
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
	 * @Title getExpReagentDetail 
	 * @Description 获取试剂详细信息
	 * @param context
	 * @param par
	 * @param uiListener
	 */
	public static void getExpReagentDetail(final Context context, RequestParams par,
			final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "lab/expReagentDetail";
		// Fetches the details of a single reagent selected by par.
		postContentToNet(context, url, par, new NetContentListener() {
			@Override
			public void getNetContent(Object obj) {
				if (obj != null) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String dataStr = jsonObject.getString("data");
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							// data describes one reagent, parsed with parseOne into a single
							// ExpReagentDetail instead of a list.
							ExpReagentDetail expReagentDetail = ExpReagentDetail.parseOne(dataStr);
							uiListener.getUiContent(expReagentDetail);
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
	 * @Title getInstrOfSubCategoryIDByFilter 
	 * @Description 根据细分类及筛选条件查询实验方案列表
	 * @param context
	 * @param par
	 * @param uiListener
	 */
	public static void getInstrOfSubCategoryIDByFilter(final Context context, RequestParams par,
			final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "lab/getInstrOfSubCategoryIDByFilter";
		// Combines a sub-category with filter conditions taken from par; the reply follows the
		// total/list map contract.
		postContentToNet(context, url, par, new NetContentListener() {
			@Override
			public void getNetContent(Object obj) {
				if (obj != null) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String dataStr = jsonObject.getString("data");
						// As in the other paged calls, a missing or non-numeric total turns the
						// whole reply into null.
						int total = jsonObject.getInt("total");
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							Map<String, Object> map = new HashMap<String, Object>();
							List<Instruction> ilList = Instruction.parse(dataStr);
							map.put("total", total);
							map.put("list", ilList);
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
	 * @Title getIMExpList 
	 * @Description 获取IM中的实验方案列表
	 * @param context
	 * @param par
	 * @param uiListener
	 */
	public static void getIMExpList(final Context context, RequestParams par,
			final UiContentListener uiListener) {
		String base_url = context.getResources().getString(R.string.base_url);
		String url = base_url + "lab/getIMExpList";
		// Lists instructions from the IM endpoint using the same total/list map.
		postContentToNet(context, url, par, new NetContentListener() {
			@Override
			public void getNetContent(Object obj) {
				if (obj != null) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String dataStr = jsonObject.getString("data");
						// total is read before data is checked, so a missing total fails the call
						// even when data is present.
						int total = jsonObject.getInt("total");
						if (!StringUtil.isNullOrEmpty(dataStr)) {
							Map<String, Object> map = new HashMap<String, Object>();
							List<Instruction> ilList = Instruction.parse(dataStr);
							map.put("total", total);
							map.put("list", ilList);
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

}
