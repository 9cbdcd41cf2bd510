/*
 * Loads a province and city hierarchy from the city.json asset and lets the user pick one pair on
 * two linked wheels. onCreate wires the views, then initJsonData reads the whole asset into
 * mJsonObj, and initDatas flattens it into the province array, the province-to-cities map and the
 * two name-to-id maps. prepareData then fills both wheels and selects the default or first pair. A
 * fling on the province wheel swaps the city wheel's data, and OK passes
 * "province|city|provinceId|cityId" with type 1 to the listener. setDafaultValue must run before
 * onCreate, which Android calls on the first show.
 */
package com.lanritor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.inter.MyDialogInterface;
import com.lanritor.util.PixUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.wheel.TosGallery;
import com.lanritor.wheel.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressDialog extends Dialog {
	
	private static final String TAG = SelectAddressDialog.class.getName();
	
	private Context context;
	private Button select_address_cancel;
	private Button select_address_ok;
	
	private WheelView wheel_province;
	private WheelView wheel_city;
	/**
	 * Province names in file order; wheel positions index straight into this array.
	 */
	private String[] mProvinceDatas;
	private Map<String, Integer> provinceIDMap = new HashMap<String, Integer>();
	/**
	 * Maps a province name to its city names in file order; a province without a cities array has
	 * no entry here.
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * Keyed by city name alone, so a name found under two provinces keeps the id read last.
	 */
	private Map<String, Integer> cityIdMap = new HashMap<String, Integer>();
	private JSONObject mJsonObj;
	/**
	 * Names of the current selection, not positions; OK builds its result from these, so they must
	 * stay in step with the wheels.
	 */
	private String mCurProvince;
	private String mCurCity;
	
	/**
	 * Filled only by setDafaultValue and read once, by prepareData.
	 */
	private String defProvince;
	private String defCity;
	
	private MyDialogInterface dInterface;

	public SelectAddressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public SelectAddressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_address_dialog);
		
		wheel_province = (WheelView)findViewById(R.id.wheel_province);
		wheel_city = (WheelView)findViewById(R.id.wheel_city);
		
		wheel_province.setOnEndFlingListener(mListener);
		wheel_city.setOnEndFlingListener(mListener);
		
		wheel_province.setAdapter(new WheelAddressAdatper(context));
		wheel_city.setAdapter(new WheelAddressAdatper(context));
		
		select_address_cancel = (Button)findViewById(R.id.select_address_cancel);
		select_address_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectAddressDialog.this.dismiss();
			}
		});
		select_address_ok = (Button)findViewById(R.id.select_address_ok);
		select_address_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ids are looked up by name, and an unmatched name gives null, which the
				// concatenation prints as "null". The short 1 is the type code the listener
				// receives.
				dInterface.onContentSelect(mCurProvince + "|" + mCurCity + "|" + provinceIDMap.get(mCurProvince) + "|" + cityIdMap.get(mCurCity), 
						(short) 1);
				SelectAddressDialog.this.dismiss();
			}
		});
		
		// Order matters: initDatas reads the mJsonObj that initJsonData sets, and prepareData
		// needs the arrays and maps that initDatas builds.
		initJsonData();
		initDatas();
		prepareData();
	}
	
	public void setDialogInterface(MyDialogInterface dInterface) {
		this.dInterface = dInterface;
	}

	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
        public void onEndFling(TosGallery v) {
        	// The position indexes whatever array the wheel's adapter currently holds.
        	int pos = v.getSelectedItemPosition();
            if (v == wheel_province) {
            	String province = mProvinceDatas[pos];
                setProvince(province);
            } else if (v == wheel_city){
            	// The city wheel shows mCurProvince's array, which setProvince installed, so the
            	// same position is valid here.
            	String city = mCitisDatasMap.get(mCurProvince)[pos];
            	setCity(city);
            }
        }
    };
    
    private void setProvince(String province) {
    	// Landing again on the current province returns without touching the city wheel, so the
    	// chosen city survives.
    	if (!province.equals(mCurProvince)) {
    		mCurProvince = province;
            String[] cities = mCitisDatasMap.get(province);
            // With no cities, mCurProvince changes but the city wheel and mCurCity keep the
            // previous province's values.
            if (cities != null && cities.length > 0) {
            	((WheelAddressAdatper) wheel_city.getAdapter()).setData(cities);
            	mCurCity = cities[0];
            	// The city wheel jumps to its first row and mCurCity matches it; a fling to a
            	// province with cities A and B leaves A selected.
            	wheel_city.setSelection(0);
            }
    	}
    }
    
    private void setCity(String city) {
    	if (!city.equals(mCurCity)) {
    		mCurCity = city;
    	}
    }

	public void setDafaultValue(String value) {
		if (!StringUtil.isNullOrEmpty(value)) {
			// Splits on a literal pipe, so "P|C|1|2" gives defProvince "P" and defCity "C"; any
			// fields after the second are ignored.
			String[] values = value.split("\\|");
			defProvince = values[0];
			defCity = values[1];
		}
	}
	
    private void prepareData() {
    	String province;
    	String city;
    	// Both defaults are needed; with only one set, the first province and its first city are
    	// used.
    	if (!StringUtil.isNullOrEmpty(defProvince) && !StringUtil.isNullOrEmpty(defCity)) {
    		province = defProvince;
    		city = defCity;
    	} else {
    		province = mProvinceDatas[0];
    		city = mCitisDatasMap.get(province)[0];
    	}
    	
    	mCurProvince = province;
    	mCurCity = city;
        
        ((WheelAddressAdatper) wheel_province.getAdapter()).setData(mProvinceDatas);
        // A name that is not in the list gives index 0, while mCurProvince still holds the given
        // name.
        int province_index = getIndex(mProvinceDatas, province);
        wheel_province.setSelection(province_index);
        
        ((WheelAddressAdatper) wheel_city.getAdapter()).setData(mCitisDatasMap.get(province));
        int city_index = getIndex(mCitisDatasMap.get(province), city);
        wheel_city.setSelection(city_index);
    }
    
    /**
     * Linear search for the first equal entry; returns 0 when nothing matches or the array is
     * empty.
     */
    private int getIndex(String[] array, String sel) {
    	int index = 0;
    	for (int i=0; i<array.length; i++) {
    		if (array[i].equals(sel)) {
    			index = i;
    			break;
    		}
    	}
    	return index;
    }
    
    private void initJsonData() {
    	try {
    		// Lines are appended without separators, which the JSON parser accepts because line
    		// breaks between tokens are only whitespace.
    		StringBuffer sb = new StringBuffer();
    		InputStream is = context.getAssets().open("city.json");
    		InputStreamReader reader = new InputStreamReader(is, "utf-8");
    		BufferedReader bReader = new BufferedReader(reader);
    		String d = "";
    		while ((d = bReader.readLine()) != null) {
    			sb.append(d);
    		}
    		bReader.close();
    		reader.close();
    		is.close();
    		// On an IO or parse error the trace is printed and mJsonObj stays null.
    		mJsonObj = new JSONObject(sb.toString());
    	} catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    } 
    
    private void initDatas() {
    	try {
    		// Expects {"provinces":[{"name","id","cities":[{"name","id"}]}]}. A JSONException ends
    		// the loop and leaves the later slots of mProvinceDatas null.
    		JSONArray jsonArray = mJsonObj.getJSONArray("provinces");
    		mProvinceDatas = new String[jsonArray.length()];
    		for (int i=0; i< jsonArray.length();i++) {
    			JSONObject jsonP = jsonArray.getJSONObject(i);
    			String province = jsonP.getString("name");
    			
    			mProvinceDatas[i] = province;
    			
    			provinceIDMap.put(province, jsonP.getInt("id"));
    			JSONArray jsonCs = null;
    			try {
    				// A missing cities array skips only this province, after its name and id are
    				// already stored.
    				jsonCs = jsonP.getJSONArray("cities");
    			} catch (Exception e1) {
    				continue;
    			}
    			String[] mCitiesDatas = new String[jsonCs.length()];
    			for (int j=0; j < jsonCs.length(); j++) {
    				JSONObject jsonCity = jsonCs.getJSONObject(j);
    				String city = jsonCity.getString("name");
    				mCitiesDatas[j] = city;
    				
    				cityIdMap.put(city, jsonCity.getInt("id"));
    			}
    			
    			mCitisDatasMap.put(province, mCitiesDatas);
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	// Drops the parsed tree; everything after this uses only the arrays and maps.
    	mJsonObj = null;
    }
    
    /**
     * Text adapter over a String array. getItem and getItemId return fixed values, and the wheels
     * work only with positions.
     */
    class WheelAddressAdatper extends BaseAdapter {
        String [] mData = null;
        /**
         * The width is passed to each row's layout params as is, while the height goes through
         * PixUtil first, here and in setItemSize.
         */
        int mWidth = -1;
        int mHeight = 50;
        Context mContext = null;
        
        public WheelAddressAdatper(Context context) {
        	mContext = context;
        	mHeight = (int)PixUtil.convertPixelToDp(context, mHeight);
        }
        
        public void setData(String[] datas) {
        	// Keeps a reference to the caller's array and tells the wheel to rebuild its rows.
        	mData = datas;
        	notifyDataSetChanged();
        }
        
        public void setItemSize(int width, int height) {
        	mWidth = width;
        	mHeight = (int)PixUtil.convertPixelToDp(mContext, height);
        }
        
        public int getCount() {
            return (mData != null ? mData.length : 0);
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TextView textView = null;
            
            // Only newly made rows are styled; a recycled view already carries its size, gravity
            // and colour, so only its text is reset.
            if (view == null){
            	view = new TextView(mContext);
            	view.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
            	textView = (TextView) view;
            	
            	textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
            	textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            	textView.setTextColor(Color.BLACK);
            }
            
            if (textView == null) textView = (TextView)view;
            textView.setText(mData[position]);
            
            return view;
        }
    }

}
