/*
 * Sends friend-related requests to server endpoints under "im/" and turns each JSON reply into a
 * value for a UiContentListener. Every static method builds its URL from the base_url string
 * resource and hands the caller's RequestParams to the inherited postContentToNet. The
 * NetContentListener callback then parses the body as a JSON object. Depending on the method, the
 * listener receives the raw "code" string, a list of SearchIMUserInfo, a count, a map or a user
 * ID. A null body or a JSONException is reported as null, and no state is kept between calls.
 */
package com.lanritor.helper;

import android.content.Context;

import com.lanritor.R;
import com.lanritor.bean.SearchIMUserInfo;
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
 * Holds only static methods and extends NetHelper just to reach its request helpers; results
 * arrive later through the listener, never as return values.
 */
public class FriendNetHelper extends NetHelper {

    /**
     * Reports the server's "code" field as a string; the params are forwarded unchanged.
     */
    public static void sendFriendRequest(Context context, RequestParams params,
                                         final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);

        // Plain concatenation: base_url must already end with the path separator, since none is
        // inserted here.
        String url = base_url + "im/sendFriendRequest";

        postContentToNet(context, url, params, new NetContentListener() {

            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(netContent.toString());
                        // getString throws JSONException when the reply has no "code" key, which
                        // lands in the catch below and delivers null.
                        String content = jsonObj.getString("code");
                        // When code is an empty string neither branch calls the listener, so the
                        // caller gets no callback for that reply.
                        if (!StringUtil.isNullOrEmpty(content)) {
                            uiListener.getUiContent(content);
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON object, or lacks the key, ends here; the
                        // listener is still told with null so the caller learns the request
                        // failed.
                        e.printStackTrace();
                        uiListener.getUiContent(null);
                    }
                } else {
                    // A null body from the network layer is reported the same way as a parse
                    // failure.
                    uiListener.getUiContent(null);
                }
            }
        });
    }

    /**
     * Same flow as sendFriendRequest against im/responseInvite: the listener gets the non-empty
     * "code" string or null.
     */
    public static void responseInvite(Context context, RequestParams params,
                                      final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);

        String url = base_url + "im/responseInvite";

        postContentToNet(context, url, params, new NetContentListener() {

            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(netContent.toString());
                        String content = jsonObj.getString("code");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            uiListener.getUiContent(content);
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
     * Same flow as sendFriendRequest against im/deleteFriend; an empty code again produces no
     * callback.
     */
    public static void deleteFriend(Context context, RequestParams params,
                                    final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);

        String url = base_url + "im/deleteFriend";

        postContentToNet(context, url, params, new NetContentListener() {

            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(netContent.toString());
                        String content = jsonObj.getString("code");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            uiListener.getUiContent(content);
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
     * Reads the "data" field as text and turns it into SearchIMUserInfo objects, so the listener
     * receives a List or null.
     */
    public static void getMyFriendsList(Context context, RequestParams params,
                                        final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);

        String url = base_url + "im/getMyFriendsList";

        postContentToNet(context, url, params, new NetContentListener() {

            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(netContent.toString());
                        String content = jsonObj.getString("data");
                        // Unlike the code-only methods, an empty data string still produces a
                        // callback, with null.
                        if (!StringUtil.isNullOrEmpty(content)) {
                            List<SearchIMUserInfo> result = SearchIMUserInfo.parse(content);
                            uiListener.getUiContent(result);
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
     * Parses pending entries with the same SearchIMUserInfo.parse as getMyFriendsList but delivers
     * only their count, or null on empty data or a JSON error.
     */
    public static void getUnresponseInviteList(Context context, RequestParams params,
                                               final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);

        String url = base_url + "im/getUnresponseInviteList";

        postContentToNet(context, url, params, new NetContentListener() {

            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(netContent.toString());
                        String content = jsonObj.getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            List<SearchIMUserInfo> result = SearchIMUserInfo.parse(content);
                            // The count, not the list, is delivered: three parsed entries arrive
                            // at the listener as 3.
                            uiListener.getUiContent(result.size());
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
     * Delivers a Map instead of a bare code, keyed "code" and, for code "1", also "data".
     */
    public static void sendFriendRequestOfPhone(Context context, RequestParams params,
                                                final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);

        String url = base_url + "im/sendFriendRequestOfPhone";

        postContentToNet(context, url, params, new NetContentListener() {

            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(netContent.toString());
                        String code = jsonObj.getString("code");
                        // Code "1" carries a user in "data", parsed with parseOne and stored next
                        // to the code; a missing "data" key throws and yields null instead.
                        if("1".equals(code)){
                            String content = jsonObj.getString("data");
                            SearchIMUserInfo result = SearchIMUserInfo.parseOne(content);
                            // This local map shadows the method's RequestParams params; it is a
                            // fresh result container, not the request.
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("code", code);
                            params.put("data", result);
                            uiListener.getUiContent(params);
                        }else if("2".equals(code)){
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("code", code);
                            uiListener.getUiContent(params);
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
     * Same flow as sendFriendRequest against im/ignoreAllInvite, with the same silent case for an
     * empty code.
     */
    public static void ignoreAllInvite(Context context, RequestParams params,
                                       final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);
        String url = base_url + "im/ignoreAllInvite";

        postContentToNet(context, url, params, new NetContentListener() {

            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(netContent.toString());
                        String content = jsonObj.getString("code");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            uiListener.getUiContent(content);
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
     * Expects "data" to be a JSON object and returns its "userID" field as a string.
     */
    public static void getUserIDByIMUserID(Context context, RequestParams params,
                                       final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);

        String url = base_url + "im/getUserIDByIMUserID";

        postContentToNet(context, url, params, new NetContentListener() {

            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(netContent.toString());
                        // A missing or non-object "data", or a missing "userID", throws here or on
                        // the next line and reaches the catch, giving null.
                        JSONObject jsonObjData = jsonObj.getJSONObject("data");
                        String content = jsonObjData.getString("userID");
                        // An empty userID is reported as null, so callers only ever see a
                        // non-empty ID or null.
                        if (!StringUtil.isNullOrEmpty(content)) {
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
