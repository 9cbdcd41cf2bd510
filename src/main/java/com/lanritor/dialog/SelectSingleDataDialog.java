/*
 * Shows a one-column wheel whose rows depend on the type code passed to the constructor, and
 * reports the chosen row as "name|id" with that type. onCreate sets a title for the type.
 * prepareData then fills data and data_id_map from cached CommonHelper lists, a network fetch or a
 * generated count, and installs a new WheelTextAdapter over data. getDefaultIndex picks the shown
 * row and sets curData, flings update curData, and OK sends it with its id. setDefaultValue must
 * precede the first show, since prepareData runs in onCreate.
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
import com.lanritor.bean.Category;
import com.lanritor.bean.ChildCategory;
import com.lanritor.bean.College;
import com.lanritor.bean.Major;
import com.lanritor.bean.Wheel;
import com.lanritor.helper.CommonHelper;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.helper.RegisterNetHelper;
import com.lanritor.inter.MyDialogInterface;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PixUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.wheel.TosGallery;
import com.lanritor.wheel.WheelView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectSingleDataDialog extends Dialog {
	
	private Context context;
	private TextView select_single_data_title;
	private Button select_single_data_cancel;
	private Button select_single_data_ok;
	
	private WheelView wheel_single_data;
	
	/**
	 * Shared with the adapter by reference; each TextInfo's mIndex equals its position in this
	 * list, which getDefaultIndex relies on.
	 */
	private ArrayList<TextInfo> data;
	/**
	 * Maps row text to its id; a repeated name keeps the id put last.
	 */
	private Map<String, String> data_id_map;
	
	/**
	 * Text of the row OK will report; it stays empty until a default is set or a row is chosen.
	 */
	private String curData;
	
	/**
	 * Selects both the title and the branch of prepareData. The first constructor leaves it 0,
	 * which matches no branch, so the title is untouched and the wheel gets no adapter.
	 */
	private short type;
	
	/**
	 * Read only for types 2, 7 and 8: for 2 its second pipe field is sent as cityID, for 7 it is
	 * sent whole, and for 8 it is parsed as a row count.
	 */
	private String dataString;
	
	private String defaultValue;
	
	private MyDialogInterface dInterface;
	
	public SelectSingleDataDialog(Context context) {
		super(context);
		this.context = context;
		
		data = new ArrayList<TextInfo>();
		data_id_map = new HashMap<String, String>();
		
		curData = "";
	}

	public SelectSingleDataDialog(Context context, int theme, short type, String dataString) {
		super(context, theme);
		this.context = context;
		
		this.type = type;
		this.dataString = dataString;
		
		data = new ArrayList<TextInfo>();
		data_id_map = new HashMap<String, String>();
		
		curData = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_single_data_dialog);

		select_single_data_title = (TextView)findViewById(R.id.select_single_data_title);
		setTitle();
		
		wheel_single_data = (WheelView)findViewById(R.id.wheel_single_data);
		
		wheel_single_data.setOnEndFlingListener(mListener);

		// Runs before the buttons are wired; for the network-backed types the wheel stays empty
		// until the callback fills it.
		prepareData();

		select_single_data_cancel = (Button)findViewById(R.id.select_single_data_cancel);
		select_single_data_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectSingleDataDialog.this.dismiss();
			}
		});
		select_single_data_ok = (Button)findViewById(R.id.select_single_data_ok);
		select_single_data_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no rows, curData is still empty or the default, and the id lookup then
				// gives null.
				dInterface.onContentSelect(curData + "|" + data_id_map.get(curData), type);
				SelectSingleDataDialog.this.dismiss();
			}
		});
	}
	
	public void setDialogInterface(MyDialogInterface dInterface) {
		this.dInterface = dInterface;
	}

	//设置默认选中的项
	public void setDefaultValue(String value) {
		// Setting curData here as well means OK reports the default even if the user never flings;
		// an empty value changes nothing.
		if (!StringUtil.isNullOrEmpty(value)) {
			defaultValue = value;
			curData = defaultValue;
		}
	}

	//设置对话框的标题
	private void setTitle() {
		if (2 == type) {
			select_single_data_title.setText(R.string.choose_school);
		} else if (3 == type) {
			select_single_data_title.setText(R.string.choose_major);
		} else if (5 == type) {
			select_single_data_title.setText(R.string.choose_job);
		} else if (4 == type) {
			select_single_data_title.setText(R.string.choose_education);
		} else if (6 == type) {
			select_single_data_title.setText(R.string.choose_first);
		} else if (7 == type) {
			select_single_data_title.setText(R.string.choose_second);
		} else if (8 == type) {
			select_single_data_title.setText("移动至");
		}
	}
	
	//准备显示的数据
	private void prepareData() {
		if (2 == type) {
			// The static cache list itself is used, so a fetch below also fills it for later
			// dialogs, which then take this cached path.
			final List<College> list = CommonHelper.schoolList;
			int len = list.size();
			if (len > 0) {
				for (int i=0; i<len; i++) {
					College college = list.get(i);
					data.add(new TextInfo(i, college.getCollegeName(), false));
					data_id_map.put(college.getCollegeName(), college.getCollegeID());
					// A fresh adapter is set and a selection made on every pass over the growing
					// data list; the pass for the last college leaves all rows shown.
					wheel_single_data.setAdapter(new WheelTextAdapter(context));
					((WheelTextAdapter)wheel_single_data.getAdapter()).setData(data);
					wheel_single_data.setSelection(getDefaultIndex());
				}
			} else {
				RequestParams params = new RequestParams();
				// cityID is the second pipe-separated field; for example "x|12|y" sends "12".
				params.put("cityID", dataString.split("\\|")[1]);
				RegisterNetHelper.getSchoolList(context, params, new UiContentListener() {

					@SuppressWarnings("unchecked")
					public void getUiContent(Object uiContent) {
						if (uiContent != null) {
							// Results are appended to the cache before rows are built; an empty
							// result shows a toast and leaves the wheel without rows.
							list.addAll((List<College>) uiContent);
							int len = list.size();
							if (len == 0) {
								ToastUtil.show(context, R.string.no_data);
							} else {
								for (int i=0; i<len; i++) {
									College college = list.get(i);
									data.add(new TextInfo(i, college.getCollegeName(), false));
									data_id_map.put(college.getCollegeName(), college.getCollegeID());
									wheel_single_data.setAdapter(new WheelTextAdapter(context));
									((WheelTextAdapter)wheel_single_data.getAdapter()).setData(data);
									wheel_single_data.setSelection(getDefaultIndex());
								}
							}
						}
					}
					
				});
			}
		} else if (3 == type) {
			final List<Major> list = CommonHelper.professionList;
			int len = list.size();
			if (len > 0) {
				for (int i=0; i<len; i++) {
					Major major = list.get(i);
					data.add(new TextInfo(i, major.getMajorName(), false));
					data_id_map.put(major.getMajorName(), major.getMajorID());
				}
				wheel_single_data.setAdapter(new WheelTextAdapter(context));
				((WheelTextAdapter)wheel_single_data.getAdapter()).setData(data);
				wheel_single_data.setSelection(getDefaultIndex());
			} else {
				// Unlike the school fetch, an empty result here sets an adapter with no rows and
				// shows no toast.
				RegisterNetHelper.getMajorList(context, new UiContentListener() {
					
					@SuppressWarnings("unchecked")
					public void getUiContent(Object uiContent) {
						if (uiContent != null) {
							list.addAll((List<Major>) uiContent);
							int len = list.size();
							for (int i=0; i<len; i++) {
								Major major = list.get(i);
								data.add(new TextInfo(i, major.getMajorName(), false));
								data_id_map.put(major.getMajorName(), major.getMajorID());
							}
							wheel_single_data.setAdapter(new WheelTextAdapter(context));
							((WheelTextAdapter)wheel_single_data.getAdapter()).setData(data);
							wheel_single_data.setSelection(getDefaultIndex());
						}
					}
				});
			}
		} else if (5 == type) {
			// Types 5 and 4 read only the cached lists. An empty list leaves data and the wheel
			// empty.
			List<Wheel> list = CommonHelper.jobTitleList;
			int len = list.size();
			for (int i=0; i<len; i++) {
				Wheel wheel = list.get(i);
				data.add(new TextInfo(i, wheel.getName(), false));
				data_id_map.put(wheel.getName(), wheel.getId());
			}
			wheel_single_data.setAdapter(new WheelTextAdapter(context));
			((WheelTextAdapter)wheel_single_data.getAdapter()).setData(data);
			wheel_single_data.setSelection(getDefaultIndex());
		} else if (4 == type) {
			List<Wheel> list = CommonHelper.educationList;
			int len = list.size();
			for (int i=0; i<len; i++) {
				Wheel wheel = list.get(i);
				data.add(new TextInfo(i, wheel.getName(), false));
				data_id_map.put(wheel.getName(), wheel.getId());
			}
			wheel_single_data.setAdapter(new WheelTextAdapter(context));
			((WheelTextAdapter)wheel_single_data.getAdapter()).setData(data);
			wheel_single_data.setSelection(getDefaultIndex());
		} else if (6 == type) {
			// Categories are fetched on every open and are not cached; a null result leaves the
			// wheel without an adapter.
			InstructionNetHelper.getCategory(context, new UiContentListener() {
				
				@SuppressWarnings("unchecked")
				public void getUiContent(Object uiContent) {
					if (uiContent != null) {
						List<Category> categroys = (List<Category>) uiContent;
						int len = categroys.size();
						for (int i=0; i<len; i++) {
							Category category = categroys.get(i);
							data.add(new TextInfo(i, category.getExpCategoryName(), false));
							data_id_map.put(category.getExpCategoryName(), category.getExpCategoryID());
						}
						wheel_single_data.setAdapter(new WheelTextAdapter(context));
						((WheelTextAdapter)wheel_single_data.getAdapter()).setData(data);
						wheel_single_data.setSelection(getDefaultIndex());
					}
				}
			});
		} else if (7 == type) {
			RequestParams params = new RequestParams();
			// dataString is sent unchanged as the parent category id.
			params.put("expCategoryID", dataString);
			InstructionNetHelper.getChildCategory(context, params, new UiContentListener() {
				
				@SuppressWarnings("unchecked")
				public void getUiContent(Object uiContent) {
					if (uiContent != null) {
						List<ChildCategory> childCategories = (List<ChildCategory>) uiContent;
						int len = childCategories.size();
						for (int i=0; i<len; i++) {
							ChildCategory childCategory = childCategories.get(i);
							data.add(new TextInfo(i, childCategory.getExpSubCategoryName(), false));
							data_id_map.put(childCategory.getExpSubCategoryName(), childCategory.getExpSubCategoryID());
						}
						wheel_single_data.setAdapter(new WheelTextAdapter(context));
						((WheelTextAdapter)wheel_single_data.getAdapter()).setData(data);
						wheel_single_data.setSelection(getDefaultIndex());
					}
				}
			});
		} else if (8 == type) {
			// dataString is parsed again on every loop check. A value of "3" yields three rows
			// labelled with a fixed prefix and 1 to 3, with ids "0" to "2".
			for (int i=0; i<Integer.valueOf(dataString); i++) {
				data.add(new TextInfo(i, "步骤" + (i+1), false));
				data_id_map.put("步骤" + (i+1), i + "");
			}
			wheel_single_data.setAdapter(new WheelTextAdapter(context));
			((WheelTextAdapter)wheel_single_data.getAdapter()).setData(data);
			wheel_single_data.setSelection(getDefaultIndex());
		}
	}
	
	//获取默认选中项的位置
	private int getDefaultIndex() {
		int index = 0;
		// Without a default, the first row becomes both the default and curData, so pressing OK
		// without a fling reports row 0.
		if (StringUtil.isNullOrEmpty(defaultValue) && !data.isEmpty()) {
			defaultValue = data.get(0).mText;
			curData = defaultValue;
		}
		// Matches by text and the first equal row wins; with no match it returns 0, while curData
		// keeps the unmatched default.
		for (TextInfo txt : data) {
			if (txt.mText.equals(defaultValue)) {
				index = txt.mIndex;
				break;
			}
		}
		return index;
	}
	
	//滑轮选择停止后调用
	private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {
        public void onEndFling(TosGallery v) {
        	// Guards the get below, which would throw on an empty list; the wheel position equals
        	// the index into data.
        	if (data.size() >= 1) {
        		int pos = v.getSelectedItemPosition();
            	TextInfo info = data.get(pos);
            	curData = info.mText;
        	}
        }
    };
    
    /**
     * One wheel row. mIndex is its position in data, and mColor starts black and is applied each
     * time the row is bound.
     */
    class TextInfo {
    	public int mIndex;
    	public String mText = null;
    	public boolean mIsSelected = false;
    	public int mColor = Color.BLACK;
    	
    	public TextInfo(int index, String text, boolean isSelected) {
    		mIndex = index;
    		mText = text;
    		mIsSelected = isSelected;
    	}
    }
    
    /**
     * Reads the dialog's data list by reference, so rows added to it show after
     * notifyDataSetChanged.
     */
    class WheelTextAdapter extends BaseAdapter {
        ArrayList<TextInfo> mData = null;
        int mWidth = -1;
        int mHeight = 50;
        Context mContext = null;
        
        public WheelTextAdapter(Context context) {
        	mContext = context;
        	// The default height of 50 is converted by PixUtil, as setItemSize does for a new
        	// height.
        	mHeight = (int)PixUtil.convertPixelToDp(context, mHeight);
        }
        
        public void setData(ArrayList<TextInfo> data) {
        	mData = data;
        	notifyDataSetChanged();
        }
        
        public void setItemSize(int width, int height) {
        	mWidth = width;
        	mHeight = (int)PixUtil.convertPixelToDp(mContext, height);
        }
        
        public int getCount() {
            return (mData != null ? mData.size() : 0);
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
            
            // Recycled rows keep their size and gravity; text and colour are reset on every bind.
            if (view == null){
            	view = new TextView(mContext);
            	view.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
            	textView = (TextView) view;
            	
            	textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
            	textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            	textView.setTextColor(Color.BLACK);
            }
            
            if (textView == null) textView = (TextView)view;
            TextInfo info = mData.get(position);
            textView.setText(info.mText);
            textView.setTextColor(info.mColor);
            return view;
        }
    }
	
}
