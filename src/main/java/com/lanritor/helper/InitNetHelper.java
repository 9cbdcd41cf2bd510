/*
 * Loads shared reference lists and version information from the server and hands parsed results to
 * a UiContentListener. getInitData and checkVersion fetch through the inherited
 * getContentFromNetNoProgress without request parameters, while synchronizeData posts caller
 * params through postContentToNet. getInitData and synchronizeData turn the "data" object into
 * four lists gathered in one map, and checkVersion turns it into a Version. A null body or any
 * JSONException is reported to the listener as null, and no state is kept between calls.
 */
package com.lanritor.helper;

import android.content.Context;

import com.lanritor.R;
import com.lanritor.bean.ConsumableMap;
import com.lanritor.bean.EquipmentMap;
import com.lanritor.bean.ReagentMap;
import com.lanritor.bean.Supplier;
import com.lanritor.bean.Version;
import com.lanritor.inter.NetContentListener;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InitNetHelper extends NetHelper {

    /**
     * Takes no RequestParams; the request is a plain fetch of sync/pullCommon.
     */
    public static void getInitData(Context context,
                                   final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);

        String url = base_url + "sync/pullCommon";

        getContentFromNetNoProgress(context, url, new NetContentListener() {

            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(netContent.toString());
                        // getJSONObject throws when "data" is missing or not an object, which
                        // reports null.
                        JSONObject jsonObjData = jsonObj.getJSONObject("data");
                        if (!StringUtil.isNullOrEmpty(jsonObjData.toString())) {
                            // Raw List values let four lists of different element types share one
                            // map; callers must know each key's element type to cast.
                            Map<String, List> map = new HashMap<String, List>();
                            // All four keys must be present: a missing one throws before the map
                            // is delivered, so the listener gets either all four lists or null.
                            List<ConsumableMap> consumList = ConsumableMap.parse(jsonObjData
                                    .getString("consumableMap"));
                            List<EquipmentMap> equipList = EquipmentMap.parse(jsonObjData
                                    .getString("equipmentMap"));
                            List<ReagentMap> reagentList = ReagentMap.parse(jsonObjData
                                    .getString("reagentMap"));
                            List<Supplier> supplierList = Supplier.parse(jsonObjData
                                    .getString("supplier"));

                            // Keys are renamed on the way out: "consumableMap" becomes
                            // "consumable", "equipmentMap" becomes "equipment", "reagentMap"
                            // becomes "reagent", and "supplier" stays.
                            map.put("consumable", consumList);
                            map.put("equipment", equipList);
                            map.put("reagent", reagentList);
                            map.put("supplier", supplierList);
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
     * Reads "data" as text and parses it into one Version; empty data or any JSON error gives
     * null.
     */
    public static void checkVersion(Context context,
                                    final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);

        String url = base_url + "common/checkVersion";

        getContentFromNetNoProgress(context, url, new NetContentListener() {

            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(netContent.toString());
                        String content = jsonObj.getString("data");
                        if (!StringUtil.isNullOrEmpty(content)) {
                            Version version = Version.parseOne(content);
                            uiListener.getUiContent(version);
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
     * Posts params and parses the reply exactly as getInitData does, delivering the same four-key
     * map or null.
     */
    public static void synchronizeData(Context context, RequestParams params,
            final UiContentListener uiListener) {
        String base_url = context.getResources().getString(R.string.base_url);
        // No path is appended, so the request goes to base_url itself.
        String url = base_url;

        postContentToNet(context, url, params, new NetContentListener() {

            @Override
            public void getNetContent(Object netContent) {
                if (netContent != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(netContent.toString());
                        JSONObject jsonObjData = jsonObj.getJSONObject("data");
                        if (!StringUtil.isNullOrEmpty(jsonObjData.toString())) {
                            Map<String, List> map = new HashMap<String, List>();
                            List<ConsumableMap> consumList = ConsumableMap.parse(jsonObjData
                                    .getString("consumableMap"));
                            List<EquipmentMap> equipList = EquipmentMap.parse(jsonObjData
                                    .getString("equipmentMap"));
                            List<ReagentMap> reagentList = ReagentMap.parse(jsonObjData
                                    .getString("reagentMap"));
                            List<Supplier> supplierList = Supplier.parse(jsonObjData
                                    .getString("supplier"));

                            map.put("consumable", consumList);
                            map.put("equipment", equipList);
                            map.put("reagent", reagentList);
                            map.put("supplier", supplierList);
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
