/*
 * Static request helpers that each turn one server call into one UI callback, using the GET and
 * POST transports inherited from NetHelper. Each method appends a fixed path to the
 * R.string.base_url resource to build a URL; GET methods also add a query string. It then hands a
 * NetContentListener to getContentFromNet, postContentToNet or postContentToNetNoProgress. Most
 * listeners parse the body as a JSON object, read its "code", "data" or "total" member, turn
 * "data" into beans with a parse method, and pass the result to the caller's UiContentListener. A
 * null body, empty data, a code other than "1" and a JSONException all become getUiContent(null).
 * The methods share no fields, so calls are independent of each other and of call order.
 */
package com.lanritor.helper;

import android.content.Context;

import com.lanritor.R;
import com.lanritor.bean.BBSTopics;
import com.lanritor.bean.BindingInfo;
import com.lanritor.bean.Consumable;
import com.lanritor.bean.Equipment;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.FeedbackInfo;
import com.lanritor.bean.IntegralRuleBean;
import com.lanritor.bean.LevelOneSort;
import com.lanritor.bean.LevelTwo;
import com.lanritor.bean.MyCredits;
import com.lanritor.bean.PdfInfo;
import com.lanritor.bean.Person;
import com.lanritor.bean.PersonalInfo;
import com.lanritor.bean.Reagent;
import com.lanritor.bean.SearchIMUserInfo;
import com.lanritor.bean.Supplier;
import com.lanritor.bean.UpdateCreditsResult;
import com.lanritor.inter.NetContentListener;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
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
 * 我的个人信息及其设置
 */
public class MineHelper extends NetHelper {
    /**
     * 获取用户信息
     */
    public static void getPersonalInfo(Context context, final UiContentListener uiListener) {
        // The endpoint path is joined to the resource value with no separator added, so whether a
        // slash sits between them depends entirely on how base_url is written in the resources.
        String base_url = context.getResources().getString(R.string.base_url);
        // The signed-in user's ID is read from the "user" preference store under "userID" and
        // placed in the query exactly as stored, with no encoding applied.
        String userid = PreferenceUtil.getUserStr(context, "user", "userID");
        // The int is turned into text by concatenation, so a stored 2 becomes "2" and the finished
        // query ends in "&nSource=2".
        String nSource = PreferenceUtil.getUserInt(context, "user", "nSource") + "";
        String url = base_url + "myInfo/basic?userID=" + userid + "&nSource=" + nSource;
        // The request is a GET. The reply comes back through this listener, which works on
        // netContent.toString(), so the body is treated as JSON text whatever object type the
        // transport passes in.
        getContentFromNet(context, url, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                // A null netContent is the transport's way of signalling no usable reply. It is
                // answered with the same null that every other failure path in this method
                // produces.
                if (netContent != null) {
                    try {
                        // With org.json, getString throws if "data" is absent. If "data" holds a
                        // nested object or array, it is returned as compact JSON text, and that
                        // text is what PersonalInfo.parserJSON receives.
                        String content = new JSONObject(netContent.toString()).getString("data");
                        // When the data text counts as empty, the caller gets null rather than a
                        // blank PersonalInfo, so null stands for both "no profile" and "request
                        // failed".
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // parserJSON gets the inner data text, not the whole reply, so the
                            // bean never sees the outer code or data wrapper.
                            PersonalInfo personalInfo = PersonalInfo.parserJSON(content);
                            uiListener.getUiContent(personalInfo);
                        } else {
                            uiListener.getUiContent(null);
                        }
                    } catch (JSONException e) {
                        // Only JSONException is caught here. The trace goes to the log, and the UI
                        // still gets one null callback, so the caller is answered on this path
                        // too.
                        e.printStackTrace();
                        uiListener.getUiContent(null);
                    }
                } else {
                    // A missing body reaches the UI as the same null that a parse failure
                    // produces. Callers cannot tell the two apart.
                    uiListener.getUiContent(null);
                }
            }
        });
    }

    /**
     * 其他用户信息
     * @param context
     * @param userID
     * @param uiListener
     */
    public static void getUserInfo(Context context, String userID, final UiContentListener uiListener) {
        // This is the same endpoint as getPersonalInfo, but the user ID is the argument rather
        // than the stored one, and no nSource parameter is sent. The server sees only userID.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "myInfo/basic?userID=" + userID;
        // The reply is handled exactly as in getPersonalInfo: a PersonalInfo parsed from "data",
        // or null on any failure.
        getContentFromNet(context, url, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        // If the reply lacks "data", getString throws, and the catch below turns
                        // that into a null callback.
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            PersonalInfo personalInfo = PersonalInfo.parserJSON(content);
                            // The bean passed on describes whichever user ID was requested, not
                            // necessarily the signed-in user.
                            uiListener.getUiContent(personalInfo);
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
     * 修改密码
     *
     * @param context
     * @param params
     * @param uiListener
     */
    public static void changePwd(Context context, RequestParams params, final UiContentListener uiListener) {
        // The new and old password values travel only in params as the POST body. Nothing about
        // them is added to the URL.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "myInfo/changePwd";
        // This is a POST, so the reply is judged by its status member, not by any data payload.
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        // Success depends only on "code". Android's getString turns a numeric 1
                        // into "1", so {"code":1} and {"code":"1"} both pass. {"code":0} fails,
                        // and so does {"code":1.0}, because its text is "1.0".
                        String content = new JSONObject(netContent.toString()).getString("code");
                        if ("1".equals(content)) {
                            // On success the listener gets the string "1" itself, not a boolean.
                            // Callers treat any non-null value as success.
                            uiListener.getUiContent(content);
                        } else {
                            // Any other code, including a server error code, reaches the caller as
                            // null. The code value itself is not passed on.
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
     * 个人信息编辑
     *
     * @param context
     * @param params
     * @param uiListener
     */
    public static void updatePersonalInfo(Context context, RequestParams params, final UiContentListener uiListener) {
        // The edited profile fields are posted as params to myInfo/edit. uploadIcon posts to this
        // same path and differs only in the value it returns on success.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "myInfo/edit";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        // Android's getString converts a numeric code to text, which makes the
                        // string comparison with "1" work for both numeric and quoted codes.
                        String content = new JSONObject(netContent.toString()).getString("code");
                        if ("1".equals(content)) {
                            // This method returns "1" on success, while uploadIcon returns
                            // "success" for the same code. Callers of the two must not compare
                            // against the same literal.
                            uiListener.getUiContent(content);
                        } else {
                            uiListener.getUiContent(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply body that is not a JSON object at all also lands here as a
                        // JSONException and becomes a null callback.
                        uiListener.getUiContent(null);
                    }
                } else {
                    uiListener.getUiContent(null);
                }
            }
        });
    }

    /**
     * 获取省份城市
     * @param context
     * @param uiListener
     */
    public static void getProCityInfo(Context context, final UiContentListener uiListener) {
        // Province and city data are fetched with a plain GET that takes no parameters.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "myInfo/provinceAndCity";
        // Unlike the other listeners, this one parses nothing. The raw transport object is
        // forwarded, so the caller must decode the province and city JSON itself.
        getContentFromNet(context, url, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    // Both branches forward what arrived: netContent when it is present and null
                    // when it is absent. In effect, netContent is passed through unchanged.
                    uiListener.getUiContent(netContent);
                } else {
                    uiListener.getUiContent(null);
                }
            }
        });
    }

    /**
     * 根据城市ID获取高校List
     * @param context
     * @param cityId
     * @param uiListener
     */
    public static void getColleges(Context context, String cityId, final UiContentListener uiListener) {
        // The cityId argument becomes the cityID query value. For example, "12" gives
        // myInfo/colleges?cityID=12, and a null argument would be appended as the text "null".
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "myInfo/colleges?cityID=" + cityId;
        getContentFromNet(context, url, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        // The college list is expected inside "data". If that key is missing, the
                        // catch turns the exception into a null callback.
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // College is a type nested in PersonalInfo. Its parse method receives
                            // the array text, and the caller gets a List of College beans.
                            List<PersonalInfo.College> colleges = PersonalInfo.College.parse(content);
                            uiListener.getUiContent(colleges);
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
     * 获取学历List
     * @param context
     * @param uiListener
     */
    public static void getEducations(Context context, final UiContentListener uiListener) {
        // The education list takes no parameters. It goes through the same data-to-list handling
        // as getMajors and getTitles.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "myInfo/educations";
        getContentFromNet(context, url, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // Education entries are parsed from the data text by the nested
                            // PersonalInfo.Education type.
                            List<PersonalInfo.Education> educations = PersonalInfo.Education.parse(content);
                            uiListener.getUiContent(educations);
                        } else {
                            uiListener.getUiContent(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSONException from the outer reply is logged and answered with null.
                        // No partial list is ever returned from this catch.
                        uiListener.getUiContent(null);
                    }
                } else {
                    uiListener.getUiContent(null);
                }
            }
        });
    }

    /**
     * 获取专业List
     * @param context
     * @param uiListener
     */
    public static void getMajors(Context context, final UiContentListener uiListener) {
        // The major list is fetched with a bare GET and no query string.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "myInfo/majors";
        getContentFromNet(context, url, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // Major entries are parsed by PersonalInfo.Major. The listener
                            // receives that List, or null.
                            List<PersonalInfo.Major> majors = PersonalInfo.Major.parse(content);
                            uiListener.getUiContent(majors);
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
     * 获取职称List
     * @param context
     * @param uiListener
     */
    public static void getTitles(Context context, final UiContentListener uiListener) {
        // The title list endpoint likewise takes no parameters.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "myInfo/titles";
        getContentFromNet(context, url, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // Title entries are parsed by PersonalInfo.Title from the data text.
                            List<PersonalInfo.Title> titles = PersonalInfo.Title.parse(content);
                            uiListener.getUiContent(titles);
                        } else {
                            uiListener.getUiContent(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uiListener.getUiContent(null);
                    }
                } else {
                    // A null transport result reaches the UI as null, just like an empty list or a
                    // parse failure.
                    uiListener.getUiContent(null);
                }
            }
        });
    }

    /**
     * 上传头像
     * @param context
     * @param params
     * @param uiListener
     */
    public static void getTouXiang(Context context, RequestParams params, final UiContentListener uiListener) {
        // params are posted to myInfo/icon, presumably including the image content. Unlike the
        // other myInfo posts, the answer is read from "data" rather than "code".
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "myInfo/icon";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        // The success test here is that data is present, not that code is "1". A
                        // reply with data but a non-success code still produces a Person.
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // Person.parseOne turns the data text into a single Person, which the
                            // caller gets instead of a status string.
                            Person person = Person.parseOne(content);
                            uiListener.getUiContent(person);
                        } else {
                            // If data is empty, the caller gets null even when the server may have
                            // accepted the upload.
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
     * 编辑上传头像
     * @param context
     * @param params
     * @param uiListener
     */
    public static void uploadIcon(Context context, RequestParams params, final UiContentListener uiListener) {
        // This posts to the same myInfo/edit path as updatePersonalInfo, so the server tells the
        // two apart only by the params each caller supplies.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "myInfo/edit";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        // Only the status code is read. Any data the server returns alongside it
                        // is ignored.
                        String code = new JSONObject(netContent.toString()).getString("code");
                        if ("1".equals(code)) {
                            // On a code of "1" the fixed string "success" is delivered, not the
                            // code itself as in updatePersonalInfo.
                            uiListener.getUiContent("success");
                        } else {
                            // Every code other than "1" gives null, so callers only learn that the
                            // edit did not succeed.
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
     * 获取一级分类
     * @param context
     * @param uiListener
     */
    public static void getLevelOne(Context context, final UiContentListener uiListener) {
        // First-level categories are fetched with a parameterless GET under the create module.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "create/levelOne";
        getContentFromNet(context, url, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // LevelOneSort.parse builds the list from the data text. That list, or
                            // null, is what the caller gets.
                            List<LevelOneSort> sortList = LevelOneSort.parse(content);
                            uiListener.getUiContent(sortList);
                        } else {
                            uiListener.getUiContent(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If the reply lacks "data" or is not a JSON object, the caller gets null
                        // here instead of a list.
                        uiListener.getUiContent(null);
                    }
                } else {
                    uiListener.getUiContent(null);
                }
            }
        });
    }

    /**
     * 获取二级分类
     * @param context
     * @param levelOneID
     * @param uiListener
     */
    public static void getLevelTwo(Context context, String levelOneID, final UiContentListener uiListener) {
        // The levelOneID query value ties this call to one first-level category.
        String base_url = context.getResources().getString(R.string.base_url);
        // For example, levelOneID "5" gives create/levelTwo?levelOneID=5. The value is
        // concatenated as given.
        String url = base_url + "create/levelTwo?levelOneID=" + levelOneID;
        getContentFromNet(context, url, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // LevelTwo.parse turns the data text into a list of LevelTwo beans.
                            List<LevelTwo> levelTwoList = LevelTwo.parse(content);
                            uiListener.getUiContent(levelTwoList);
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
     * 获取试剂
     * @param context
     * @param levelOneID
     * @param levelTwoID
     * @param uiListener
     */
    public static void getReagents(Context context, String levelOneID, String levelTwoID, final UiContentListener uiListener) {
        // Reagents are selected by both category levels at once, sent as two query values.
        String base_url = context.getResources().getString(R.string.base_url);
        // For example, levelOneID "3" and levelTwoID "7" give
        // create/getReagents?levelOneID=3&levelTwoID=7. A null argument would be appended as the
        // text "null".
        String url = base_url + "create/getReagents?levelOneID=" + levelOneID + "&levelTwoID=" + levelTwoID;
        getContentFromNet(context, url, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // Reagent.parse gives the plain catalogue beans here, not the
                            // ExpReagent type that searchReagent produces.
                            List<Reagent> reagents = Reagent.parse(content);
                            uiListener.getUiContent(reagents);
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
     * 根据ID获取供应商
     * @param context
     * @param id
     * @param mark
     * @param uiListener
     */
    public static void getSuppliers(Context context, String id, int mark, final UiContentListener uiListener) {
        // The int mark is appended by concatenation, so id "12" with mark 1 gives
        // create/getSuppliers?id=12&mark=1.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "create/getSuppliers?id=" + id + "&mark=" + mark;
        getContentFromNet(context, url, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // Supplier.parse turns the data text into the supplier list. The
                            // searches below use the same parser on each item's nested "suppliers"
                            // member.
                            List<Supplier> suppliers = Supplier.parse(content);
                            uiListener.getUiContent(suppliers);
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
     * 获取耗材
     * @param context
     * @param uiListener
     */
    public static void getConsumales(Context context, final UiContentListener uiListener) {
        // The consumable list is fetched with no parameters.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "create/getConsumables";
        getContentFromNet(context, url, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // Consumable.parse gives the catalogue beans. searchConsumable instead
                            // produces ExpConsumable items.
                            List<Consumable> consumables = Consumable.parse(content);
                            uiListener.getUiContent(consumables);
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
     * 获取仪器
     * @param context
     * @param uiListener
     */
    public static void getEquipments(Context context, final UiContentListener uiListener) {
        // The equipment list is fetched with a parameterless GET.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "create/getEquipments";
        getContentFromNet(context, url, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // Equipment.parse turns the data text into the list handed to the UI.
                            List<Equipment> equipments = Equipment.parse(content);
                            uiListener.getUiContent(equipments);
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
     * 搜索试剂
     * @param context
     * @param params
     * @param uiListener
     */
    public static void searchReagent(Context context, RequestParams params, final UiContentListener uiListener) {
        // All three search methods post to create/search. The bean type of each result comes only
        // from which method was called, because nothing in the reply is checked to choose the
        // type.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "create/search";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // Items are built one at a time rather than with a bulk parse, because
                            // each item's supplier fields have to be filled from its own nested
                            // array.
                            List<ExpReagent> reagentList = new ArrayList<>();
                            // The data text must be a JSON array here. If it is an object or plain
                            // text, the JSONArray constructor throws, and the caller gets null.
                            JSONArray jsonArray = new JSONArray(content);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // The item's own fields come from ExpReagent.parseOne, applied to
                                // that element's JSON text.
                                ExpReagent reagent = ExpReagent.parseOne(jsonObject.toString());
                                // getString throws if any single element lacks "suppliers". That
                                // abandons the whole result: the catch below sends null, never a
                                // partial list.
                                String supplierStr = jsonObject.getString("suppliers");
                                List<Supplier> supplierList = Supplier.parse(supplierStr);
                                // Only the first supplier is copied. With suppliers [A, B, C], the
                                // reagent carries A's ID and name. With [], the setters are
                                // skipped and the reagent keeps whatever parseOne set.
                                if (supplierList.size() > 0) {
                                    Supplier supplier = supplierList.get(0);
                                    reagent.setSupplierID(supplier.getSupplierID());
                                    reagent.setSupplierName(supplier.getSupplierName());
                                }
                                reagentList.add(reagent);
                            }
                            // The list is delivered once, after the loop ends, so the caller never
                            // sees a partly filled list.
                            uiListener.getUiContent(reagentList);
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
     * 搜索耗材
     * @param context
     * @param params
     * @param uiListener
     */
    public static void searchConsumable(Context context, RequestParams params, final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "create/search";
        // This mirrors searchReagent step for step, with ExpConsumable items. The same endpoint,
        // the first-supplier rule and the all-or-nothing failure all apply.
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            List<ExpConsumable> reagentList = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(content);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each element's JSON text becomes an ExpConsumable. The local
                                // name reagentList does not change the type of the list.
                                ExpConsumable reagent = ExpConsumable.parseOne(jsonObject.toString());
                                // An element without "suppliers" throws here and turns the whole
                                // search result into null.
                                String supplierStr = jsonObject.getString("suppliers");
                                List<Supplier> supplierList = Supplier.parse(supplierStr);
                                // The supplier ID and name are copied from the first entry only.
                                // Further entries are not stored on the item.
                                if (supplierList.size() > 0) {
                                    Supplier supplier = supplierList.get(0);
                                    reagent.setSupplierID(supplier.getSupplierID());
                                    reagent.setSupplierName(supplier.getSupplierName());
                                }
                                reagentList.add(reagent);
                            }
                            uiListener.getUiContent(reagentList);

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
     * 搜索仪器
     * @param context
     * @param params
     * @param uiListener
     */
    public static void searchEquipment(Context context, RequestParams params, final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "create/search";
        // This has the same structure as the other two searches, parsing each element as an
        // ExpEquipment.
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {

                            List<ExpEquipment> reagentList = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray(content);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // ExpEquipment.parseOne reads the element's own fields before any
                                // supplier data is added.
                                ExpEquipment reagent = ExpEquipment.parseOne(jsonObject.toString());
                                String supplierStr = jsonObject.getString("suppliers");
                                List<Supplier> supplierList = Supplier.parse(supplierStr);
                                // An empty suppliers array leaves the equipment's supplier fields
                                // as parseOne set them.
                                if (supplierList.size() > 0) {
                                    Supplier supplier = supplierList.get(0);
                                    reagent.setSupplierID(supplier.getSupplierID());
                                    reagent.setSupplierName(supplier.getSupplierName());
                                }
                                reagentList.add(reagent);
                            }
                            // The caller receives a List of ExpEquipment. An empty data array
                            // gives an empty list, since the loop simply never runs.
                            uiListener.getUiContent(reagentList);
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
     * 意见反馈提交
     * @param context
     */
    public static void postFeedback(Context context, RequestParams params, final UiContentListener uiListener) {
        // The feedback text and related fields are posted in params. The reply is reduced to a yes
        // or no on code "1".
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "feedback/add";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("code");
                        if ("1".equals(content)) {
                            // The string "1" is delivered on success, so any non-null value means
                            // the feedback was accepted.
                            uiListener.getUiContent(content);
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
     * 意见反馈-反馈列表获取
     */
    public static void getMyFeedbackList(Context context, RequestParams params, final UiContentListener uiListener) {
        // This is a paged list: the total count and the page of items are both read from the same
        // top-level reply object.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "feedback/getMyFeedbackList";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject obj = new JSONObject(netContent.toString());
                        // getInt("total") runs before "data" is checked. A reply without a numeric
                        // total fails with JSONException, and the caller gets null even when data
                        // is present.
                        int total = obj.getInt("total");
                        String content = obj.getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // The map pairs the overall count with this page of items. For
                            // {"total":25,"data":[...]}, the map holds "total" as the Integer 25
                            // and "FeedbackInfos" as the list parsed from that page.
                            Map<String, Object> map = new HashMap<>();
                            List<FeedbackInfo> infos = FeedbackInfo.parse(content);
                            map.put("total", total);
                            map.put("FeedbackInfos", infos);
                            // Callers must use the exact key "FeedbackInfos". Each paged method
                            // here uses its own key name.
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
     * 我的发布
     * @param context
     * @param params
     * @param uiListener
     */
    public static void getMyTopicList(Context context, RequestParams params, final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);
        // This has the same paged shape as getMyFeedbackList: a total plus data, returned as a
        // map.
        String url = base_url + "bbs/getMyTopicList";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject obj = new JSONObject(netContent.toString());
                        // A missing or non-numeric total stops the method before any topics are
                        // parsed.
                        int total = obj.getInt("total");
                        String content = obj.getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            Map<String, Object> map = new HashMap<>();
                            List<BBSTopics> infos = BBSTopics.parse(content);
                            map.put("total", total);
                            // Topics are stored under "BBSTopics", next to the Integer under
                            // "total".
                            map.put("BBSTopics", infos);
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
     * 我的回复
     */
    public static void getMyReviewList(Context context, RequestParams params, final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);
        // The review list is also parsed with BBSTopics and stored under the same "BBSTopics" key,
        // so the maps from the two methods have identical shape.
        String url = base_url + "bbs/getMyReviewList";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject obj = new JSONObject(netContent.toString());
                        // As in the other paged methods, total must be readable as an int, or the
                        // whole reply becomes null.
                        int total = obj.getInt("total");
                        String content = obj.getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            Map<String, Object> map = new HashMap<>();
                            List<BBSTopics> infos = BBSTopics.parse(content);
                            map.put("total", total);
                            map.put("BBSTopics", infos);
                            // Only one map is built per reply. Its list holds the parsed reviews
                            // for the requested page.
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
     * 显示用户绑定的第三方账户
     */
    public static void getBindingList(Context context, RequestParams params, final UiContentListener uiListener) {
        // This path and the two binding paths below sit directly under base_url with no module
        // prefix.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "getThirdBindingInfo";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        // The bindings are read from "data" only. This reply has no total, so a
                        // plain list is returned rather than a map.
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // BindingInfo.parse turns the data text into the list of bound
                            // accounts.
                            List<BindingInfo> bindingInfos = BindingInfo.parse(content);
                            uiListener.getUiContent(bindingInfos);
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
     * 添加第三方账号绑定
     */
    public static void addThirdBinding(Context context, RequestParams params, final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);
        // The binding details travel in params, and success is decided only by code "1".
        String url = base_url + "addThirdBinding";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("code");
                        if ("1".equals(content)) {
                            // The caller gets "1" on success and null otherwise. No binding object
                            // is returned.
                            uiListener.getUiContent(content);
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
     * 删除第三方账号绑定
     */
    public static void delThirdBinding(Context context, RequestParams params, final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);
        // Unbinding uses the same code-only success test as addThirdBinding.
        String url = base_url + "delThirdBinding";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("code");
                        if ("1".equals(content)) {
                            // The string "1" signals that the binding was removed. Every other
                            // outcome gives null.
                            uiListener.getUiContent(content);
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
     * 获取PDF列表
     */
    public static void getPdfList(Context context, RequestParams params, final UiContentListener uiListener) {
        // The PDF list is paged like the feedback and topic lists, with a total plus a page of
        // items.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "pdf/pdfList";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject obj = new JSONObject(netContent.toString());
                        // The total must be numeric. getInt also accepts a numeric string such as
                        // "40", but text like "n/a" throws, and the caller gets null.
                        int total = obj.getInt("total");
                        String content = obj.getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            Map<String, Object> map = new HashMap<>();
                            List<PdfInfo> infos = PdfInfo.parse(content);
                            map.put("total", total);
                            // The items are stored under "pdfInfos", which starts with a
                            // lower-case letter unlike the other list keys in this class.
                            map.put("pdfInfos", infos);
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
     * 积分更新
     */
    public static void updateCredits(Context context, RequestParams params, final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);
        // The credit change is described entirely by params. The server's result object comes back
        // in "data".
        String url = base_url + "credits/updateCredits";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        // The result is taken from "data", not from code. Any non-empty data is
                        // parsed, whatever the code says.
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // UpdateCreditsResult.parseOne builds a single bean from the data
                            // text, and the caller receives that bean.
                            UpdateCreditsResult creditsResult = UpdateCreditsResult.parseOne(content);
                            uiListener.getUiContent(creditsResult);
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
     * 验证任务是否完成
     */
    public static void checkIsDone(Context context, RequestParams params, final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);
        // Task completion is checked by a POST whose reply carries a nested flag.
        String url = base_url + "credits/checkIsDone";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        // "data" must be an object here: getJSONObject throws if it is missing,
                        // null or a string. isDone is then turned into text, so
                        // {"data":{"isDone":true}} delivers "true" and {"isDone":0} delivers "0".
                        String content = new JSONObject(netContent.toString()).getJSONObject("data").getString("isDone");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // The caller gets the flag as a string and must compare strings. A
                            // JSON null flag would arrive as the text "null".
                            uiListener.getUiContent(content);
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
     * 我的积分
     */
    public static void getMyCredits(Context context, RequestParams params, final UiContentListener uiListener) {
        // Credit history is paged: a total plus a page of MyCredits entries.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "credits/getMyCredits";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject obj = new JSONObject(netContent.toString());
                        // The total is read before the data, so a reply without a total never gets
                        // as far as parsing credits.
                        int total = obj.getInt("total");
                        String content = obj.getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            Map<String, Object> map = new HashMap<>();
                             List<MyCredits> infos = MyCredits.parse(content);
                            map.put("total", total);
                            // The credit entries go under "MyCredits", and the overall count goes
                            // under "total" as an Integer.
                            map.put("MyCredits", infos);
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
     * 积分规则
     */
    public static void getCreditRule(Context context, RequestParams params, final UiContentListener uiListener) {
        // The rules are requested by POST with the caller's params. The reply has no total, so a
        // plain list is returned.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "credits/getCreditRule";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            // IntegralRuleBean.parse turns the data text into the rule list handed
                            // to the UI.
                            List<IntegralRuleBean> ruleBeans = IntegralRuleBean.parse(content);
                            uiListener.getUiContent(ruleBeans);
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
     * 查找IM用户
     */
    public static void searchIMUser(Context context, RequestParams params, final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);
        // The user search is paged, so the caller gets a map holding the total and the matching
        // users.
        String url = base_url + "im/searchUser";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject obj = new JSONObject(netContent.toString());
                        // A search reply must carry a numeric total. Without one, the caller gets
                        // null even when users are listed.
                        int total = obj.getInt("total");
                        String content = obj.getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            Map<String, Object> map = new HashMap<>();
                            List<SearchIMUserInfo> infos = SearchIMUserInfo.parse(content);
                            map.put("total", total);
                            // Matches are stored under "SearchIMUserInfos" next to "total".
                            map.put("SearchIMUserInfos", infos);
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
     * 编辑IM用户信息
     */
    public static void editIMUser(Context context, RequestParams params, final UiContentListener uiListener) {
        // The profile edit is posted with postContentToNetNoProgress rather than postContentToNet.
        // Only checkCredits shares this choice.
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "im/editUser";
        postContentToNetNoProgress(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        // The reply is reduced to its code, as in the other code-only posts.
                        String content = new JSONObject(netContent.toString()).getString("code");
                        if ("1".equals(content)) {
                            // The caller gets "1" on success and null for any other code or
                            // failure.
                            uiListener.getUiContent(content);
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
     * 根据IMUserID获取用户信息
     */
    public static void getUserDetailByImUserID(Context context, RequestParams params, final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);
        // Looks up the full profile of the user behind an IM user ID given in params.
        String url = base_url + "im/getUserDetail";
        postContentToNet(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        String content = new JSONObject(netContent.toString()).getString("data");
                        // Besides empty text, data equal to "{}" counts as no user. org.json
                        // rewrites a nested object in compact form, so an empty data object always
                        // reaches this check as "{}", whatever spacing the server used.
                        if (!StringUtil.isNullOrEmpty(content) && !"{}".equals(content)) {
                            // A non-empty data object is parsed with the same parserJSON as
                            // getPersonalInfo, so the caller receives the same bean type.
                            PersonalInfo personalInfo = PersonalInfo.parserJSON(content);
                            uiListener.getUiContent(personalInfo);
                        } else {
                            // An unknown IM user ID leads here, because its empty object is
                            // treated like a failed request and reported as null.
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
     * 积分校验（无进度框）
     */
    public static void checkCredits(Context context, RequestParams params, final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);
        // The credit check is posted with the variant that shows no progress indicator, as the
        // method's doc comment says.
        String url = base_url + "credits/checkCredits";
        postContentToNetNoProgress(context, url, params, new NetContentListener() {
            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        // Only code "1" counts as passing the check. Any data in the reply is
                        // ignored.
                        String content = new JSONObject(netContent.toString()).getString("code");
                        if ("1".equals(content)) {
                            // The string "1" reaches the caller when the check passes, and null
                            // when it fails for any reason.
                            uiListener.getUiContent(content);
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
