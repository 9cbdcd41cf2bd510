/*
 * Shows a news list fetched through AcademicCircleHelper.getNews, with a banner pager added as the
 * list header. The banner uses two local drawables and moves on by itself every 4000 ms.
 * AutoSwitchPagerRunnable only sends a message, and InnerHandler advances the page and schedules
 * the next runnable, so the two form a loop. Touching a banner removes pending callbacks and
 * lifting the finger restarts the loop. A row of dots mirrors the current page through
 * previousPosition, and onDestroy clears the handler's queue so nothing fires after the fragment
 * is gone.
 */
package com.lanritor.academiccircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.News;
import com.lanritor.customview.CurrentScrollViewPager;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.AcademicCircleHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新动态
 */
public class NewsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Created lazily by getInstance and reused, so every caller of getInstance gets the same
     * fragment object.
     */
    private static NewsFragment instance;

    private RefreshListView mListView;
    private List<News> data;
    private CommonAdapter<News> mAdapter;
    private LinearLayout llLoadingFailed;
    private TextView tvToRefresh;

    private CurrentScrollViewPager mViewPager;
    private LinearLayout llPonitGroup;
    private TopNewsAdapter topAdapter;
    private List<Integer> topList;
    private InnerHandler mHandler;

    private int previousPosition = 0;

    public static NewsFragment getInstance() {
        if (instance == null) {
            instance = new NewsFragment();
        }

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // topList must be filled first, because the dot loop and TopNewsAdapter both read its
        // size.
        initTopData();
        if (mHandler == null) {
            mHandler = new InnerHandler();
        }
        // Clears anything still queued from an earlier view, so recreating the view does not start
        // a second rotation loop.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new AutoSwitchPagerRunnable(), 4000);

        View view = inflater.inflate(R.layout.fragment_news, null);

        llLoadingFailed = (LinearLayout) view.findViewById(R.id.ll_loading_failed);
        tvToRefresh = (TextView) view.findViewById(R.id.tv_to_refrsh);
        tvToRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });
        // 初始化 top view
        View topView = inflater.inflate(R.layout.item_banner_view, null);
        llPonitGroup = (LinearLayout) topView.findViewById(R.id.ll_banner_point);
        llPonitGroup.removeAllViews();
        // One dot per banner, each 5dp square, with a 10dp left margin on all but the first; all
        // start disabled so the selector shows the inactive state.
        for (int i = 0; i < topList.size(); i++) {
            View pointView = new View(getActivity());
            pointView.setBackgroundResource(R.drawable.banner_ponit_selector);
            LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
                    NewsFragment.dip2px(getActivity(), 5), NewsFragment.dip2px(getActivity(), 5));
            if (i != 0) {
                pointParams.leftMargin = NewsFragment.dip2px(getActivity(), 10);
            }
            pointParams.gravity = Gravity.CENTER_VERTICAL;
            pointView.setLayoutParams(pointParams);
            pointView.setEnabled(false);
            llPonitGroup.addView(pointView);
        }
        // The first dot is enabled to match page 0; this relies on topList holding at least one
        // entry.
        llPonitGroup.getChildAt(0).setEnabled(true);
        mViewPager = (CurrentScrollViewPager) topView.findViewById(R.id.vp_banners);
        topAdapter = new TopNewsAdapter();
        mViewPager.setAdapter(topAdapter);

        mViewPager.setCurrentItem(0);
        previousPosition = 0;
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Disabling the old dot before enabling the new one keeps exactly one dot active;
                // previousPosition remembers which one that is.
                llPonitGroup.getChildAt(previousPosition).setEnabled(false);
                llPonitGroup.getChildAt(position).setEnabled(true);
                previousPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // 初始化listview
        mListView = (RefreshListView) view.findViewById(R.id.lv_news);
        // The banner becomes list row 0, which shifts every news row's click position by one.
        mListView.addCustomHeader(topView);
        data = new ArrayList<News>();
        mAdapter = new CommonAdapter<News>(getActivity(), data, R.layout.item_news) {
            public void convert(ViewHolder helper, News item, int position) {
                initListItem(helper, item);
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // getData is asynchronous; the list stays empty until the helper calls back.
        getData();

        return view;
    }

    private void initTopData() {
        topList = new ArrayList<Integer>();
        topList.add(R.drawable.banner1);
        topList.add(R.drawable.banner2);
    }

    private void getData() {
        // A non-null result replaces data and is shown in the list; null shows the failure layout,
        // whose refresh text calls getData again.
        AcademicCircleHelper.getNews(getActivity(), new UiContentListener() {

            @SuppressWarnings("unchecked")
            public void getUiContent(Object uiContent) {
                if (uiContent != null) {
                    data = (List<News>) uiContent;
                    llLoadingFailed.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.setItems(data);
                } else {
                    llLoadingFailed.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void initListItem(ViewHolder helper, News item) {
        TextView tvContent = (TextView) helper.getView(R.id.tv_news_content);
        tvContent.setText(item.getContent());
        TextView tvSource = (TextView) helper.getView(R.id.tv_source);
        // The source falls back through ensureNotNull so the label is never followed by the text
        // "null".
        tvSource.setText(getString(R.string.source) + StringUtil.ensureNotNull(item.getSource()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = data.get(position - 1).getUrl();// 因为有headerview，所以要减去1
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    protected void lazyLoad() {}

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel for positive values, e.g. density 1.5 and 5dp gives 5 × 1.5
        // + 0.5 = 8.0, so 8; 10dp gives 15.5, so 15.
        return (int) (dpValue * scale + 0.5f);
    }

    private class TopNewsAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return topList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(getActivity());
            // Each banner page gets the touch listener, so pressing a banner pauses rotation.
            iv.setOnTouchListener(new TopNewsItemTouchListener());
            iv.setBackgroundResource(topList.get(position));
            container.addView(iv);

            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

    }

    private class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Wraps to the first page after the last, e.g. with 2 banners and current page 1, (1 +
            // 1) % 2 = 0.
            int currnetItem = (mViewPager.getCurrentItem() + 1) % topList.size();

            mViewPager.setCurrentItem(currnetItem);

            // Schedules the next step, which keeps the loop running until callbacks are removed.
            mHandler.postDelayed(new AutoSwitchPagerRunnable(), 4000);
        }
    }

    private class AutoSwitchPagerRunnable implements Runnable {
        @Override
        public void run() {
            // Sends an empty message; InnerHandler does the page change and the rescheduling.
            mHandler.obtainMessage().sendToTarget();

        }
    }

    private class TopNewsItemTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing drops all pending steps; UP or CANCEL restarts the rotation with a
                    // full 4000 ms delay. Returning true consumes the touch.
                    mHandler.removeCallbacksAndMessages(null);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mHandler.postDelayed(new AutoSwitchPagerRunnable(), 4000);
                    break;

                default:
                    break;
            }

            return true;
        }
    }

    @Override
    public void onDestroy() {
        // Removes pending runnables and messages so the loop does not reach the pager after the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
