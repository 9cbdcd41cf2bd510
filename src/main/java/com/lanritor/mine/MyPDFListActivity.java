/*
 * Shows the signed-in user's PDF reports in a paged list, opens a report saved on the device in
 * the MuPDF viewer, and downloads reports that are not saved yet. getData asks for the next page,
 * using the number of records already loaded as the offset, and its callback merges that page into
 * newData and switches between the list, the empty view and the retry view. Tapping a row either
 * builds the local path through createDir and starts the viewer, or asks for confirmation (twice
 * when not on Wi-Fi) and calls prepareDownload. prepareDownload fetches the file URL and starts a
 * thread that streams the file to disk and then messages a main-thread handler to close the
 * progress dialog. currPdfFileName is shared state that createDir reads, so every open, download
 * and delete path must set it first.
 */
package com.lanritor.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.lanritor.BaseActivity;
import com.lanritor.ExperimentApplication;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.PdfInfo;
import com.lanritor.customview.DownloadDialog;
import com.lanritor.customview.MyConfirmDialogUnique;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.ExperimentNetHelper;
import com.lanritor.helper.MineHelper;
import com.lanritor.helper.PDFHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.FileUtil;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPDFListActivity extends BaseActivity {

	private RefreshListView listView;
	private CommonAdapter<PdfInfo> adapter;
	private List<PdfInfo> pdfInfos = new ArrayList<PdfInfo>();
	private String userID;
	/**
	 * Page size sent with every list request.
	 */
	private int limit = 10;
	private int offset = 0;
	private RelativeLayout back;
	private RelativeLayout rlSearch;
	private LinearLayout llLoadingFailed;
	private TextView tvNoData;
	private LinearLayout llTorefresh;
	private TextView tvToRefresh;
	/**
	 * File name that createDir appends to the user's folder; it is valid only for the action that
	 * last assigned it.
	 */
	private String currPdfFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_pdf_list_activity);
		// Read once here and used for the per-user save folder PDF_SAVE_PATH/userID when checking
		// whether a file exists.
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		initView();
		getData();
	}

	/**
	 * Everything loaded so far; its size becomes the offset of the next request.
	 */
	private List<PdfInfo> newData = new ArrayList<PdfInfo>();

	/* 获取数据 */
	private void getData() {
		RequestParams params = new RequestParams();
		// After one full page of 10 records, the next request sends offset 10 and limit 10, so the
		// server returns records 10 to 19.
		offset = newData.size();
		params.put("userID", userID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		MineHelper.getPdfList(this, params, new UiContentListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void getUiContent(Object uiContent) {

				listView.RefreshFinished();
				if (uiContent != null) {
					// Rebuilt as pdfInfos followed by this page, then handed to the adapter
					// through setItems.
					newData = new ArrayList<PdfInfo>();
					newData.addAll(pdfInfos);
					Map<String, Object> map = (Map<String, Object>) uiContent;
					List<PdfInfo> currentData = (List<PdfInfo>) map
							.get("pdfInfos");
					// Server-side count of all reports, used only to decide whether more pages
					// remain.
					int total = (int) map.get("total");
					newData.addAll(currentData);
					if (newData.size() > 0) {
						llLoadingFailed.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// With 20 loaded and a total of 25, load-more stays on; once 25 are loaded
						// it is turned off.
						if (newData.size() < total) {
							listView.isEnableLoadMore(true);
						} else {
							listView.isEnableLoadMore(false);
						}
						adapter.setItems(newData);
						/* 如果没有数据显示加载失败 */
					} else {
						// A successful response with no records shows the no-data text and hides
						// the retry link.
						llLoadingFailed.setVisibility(View.VISIBLE);
						tvNoData.setVisibility(View.VISIBLE);
						llTorefresh.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
					}
				} else {
					// A null result is treated as a failed request, so the retry link is shown
					// instead of the no-data text.
					llLoadingFailed.setVisibility(View.VISIBLE);
					tvNoData.setVisibility(View.GONE);
					llTorefresh.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		});

	}

	private String urlpath;
	private DownloadDialog dialog;
	private ProgressHUD progressHUD;
	/**
	 * Placeholder whose dispatchMessage does nothing; prepareDownload replaces it before any
	 * download thread can send to it.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {

		}
	};

	private void initView() {
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		rlSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPDFListActivity.this,
						PdfSearchActivity.class);
				startActivity(intent);
			}
		});
		llLoadingFailed = (LinearLayout) findViewById(R.id.ll_loading_failed);
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
		llTorefresh = (LinearLayout) findViewById(R.id.ll_to_refresh);
		tvToRefresh = (TextView) findViewById(R.id.tv_to_refrsh);
		tvToRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		back = (RelativeLayout) findViewById(R.id.back_layout);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView = (RefreshListView) findViewById(R.id.listView);
		/* 设置上下拉刷新监听 */
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			// Pull-down does not reload anything; only the load-more callback below requests
			// another page.
			@Override
			public void onPullDownRefresh() {
			}

			@Override
			public void OnLoadingMore() {
				getData();
			}
		});
		/* 初始化Adapter */
		adapter = new CommonAdapter<PdfInfo>(this, pdfInfos,
				R.layout.my_pdf_item) {
			@Override
			public void convert(ViewHolder helper, PdfInfo item, int position) {
				initListItem(helper, item);
			}
		};
		listView.setAdapter(adapter);
		/* 点击列表项打开对应的文档，文档不存在时提示下载 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is one higher than the data index, so row 1 maps to
				// pdfInfos index 0.
				final PdfInfo item = pdfInfos.get(position - 1);
				boolean fileExist = FileUtil.isFileExist(PDFHelper.PDF_SAVE_PATH
						+ File.separator + userID, item.getPdfFileName());
				if (fileExist) {
					currPdfFileName = item.getPdfFileName();
					// currPdfFileName was set on the line above, so createDir returns this item's
					// full path and makes sure the folder exists.
					String path = createDir();
					Uri uri = Uri.parse(path);
					Intent intent = new Intent(MyPDFListActivity.this,
							MuPDFActivity.class);
					intent.putExtra("researchName", item.getPdfName());
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				} else {
					new MyConfirmDialogUnique(
							MyPDFListActivity.this,
							getString(R.string.download_report),
							getString(R.string.download),
							new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

								@Override
								public void onAction() {
									// On Wi-Fi the download starts right after the first
									// confirmation; on any other network a second confirmation is
									// required.
									if (ExperimentApplication.AppInstance
											.getNetworkBean().isWifiConnected) {
										currPdfFileName = item.getPdfFileName();
										prepareDownload(item.getMyExpID());
									} else {
										new MyConfirmDialogUnique(
												MyPDFListActivity.this,
												getString(R.string.download_report_confirm),
												getString(R.string.yes),
												new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

													@Override
													public void onAction() {
														currPdfFileName = item
																.getPdfFileName();
														prepareDownload(item
																.getMyExpID());
													}
												});
									}
								}
							});
				}
			}
		});
		// Delete is offered only for reports already on disk; returning false otherwise leaves the
		// long press unconsumed.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final PdfInfo item = pdfInfos.get(position - 1);
				boolean fileExist = FileUtil.isFileExist(PDFHelper.PDF_SAVE_PATH
						+ File.separator + userID, item.getPdfFileName());
				if (fileExist) {
					new MyConfirmDialogUnique(
							MyPDFListActivity.this,
							getString(R.string.delete_report_confirm),
							getString(R.string.delete),
							new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

								@Override
								public void onAction() {
									currPdfFileName = pdfInfos
											.get(position - 1).getPdfFileName();
									// After deletion, notifyDataSetChanged rebinds the rows, and
									// initListItem checks the disk again, so the icon switches
									// back to download.
									File file = new File(createDir());
									FileUtil.deleteFile(file);
									adapter.notifyDataSetChanged();

								}
							});
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Runs for each bound row; the icon comes from a fresh disk check, so it follows downloads and
	 * deletions after the adapter is notified.
	 */
	private void initListItem(ViewHolder helper, PdfInfo item) {
		TextView name = (TextView) helper.getView(R.id.tv_pdf_name);
		name.setText(item.getPdfName());
		TextView tvCreateTime = (TextView) helper.getView(R.id.tv_create_time);
		tvCreateTime.setText(getString(R.string.create_time)
				+ StringUtil.getDayStr2(item.getPdfTime()));
		ImageView ivIcon = (ImageView) helper.getView(R.id.iv_mypdf_icon);
		boolean fileExist = FileUtil.isFileExist(PDFHelper.PDF_SAVE_PATH
				+ File.separator + userID, item.getPdfFileName());
		if (fileExist)
			ivIcon.setBackgroundResource(R.drawable.my_pdf_view);
		else
			ivIcon.setBackgroundResource(R.drawable.download_icon3);

		TextView tvExpName = (TextView) helper.getView(R.id.tv_myexp_name);
		tvExpName.setText(StringUtil.ensureNotNull(item.getMyExpName()));
	}

	/**
	 * 下载前的准备工作
	 * 
	 * @param myExpID
	 */
	private void prepareDownload(String myExpID) {
		RequestParams params = new RequestParams();
		params.put("myExpID", myExpID);
		// The server answers with the file URL as a string; a null answer does nothing and no
		// dialog is shown.
		ExperimentNetHelper.downloadPDF(this, params, new UiContentListener() {

			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent != null) {
					urlpath = (String) uiContent;
					dialog = new DownloadDialog(MyPDFListActivity.this);
					// Created inside the network callback on the main thread, so handleMessage
					// closes the dialog and refreshes icons on the UI thread; it must be assigned
					// before the thread starts because the thread sends to this field.
					handler = new Handler() {
						public void handleMessage(android.os.Message msg) {
							dialog.dismiss();
							adapter.notifyDataSetChanged();
						}
					};
					loadDataThreah ldt = new loadDataThreah();
					ldt.start();
				}
			}
		});

	}

	/**
	 * Runs download off the main thread; the message is sent even after an exception, so the
	 * dialog is closed either way.
	 */
	class loadDataThreah extends Thread {
		@Override
		public void run() {
			// 获取数据
			try {
				download(urlpath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * Writes to the path createDir builds from currPdfFileName, updating the dialog's percentage
	 * as bytes arrive.
	 */
	public void download(String urlpath) throws Exception {
		URL u = new URL(urlpath);
		String path = createDir();
		byte[] buffer = new byte[8192];
		HttpURLConnection urlcon = null;
		BufferedInputStream bin = null;
		BufferedOutputStream bout = null;
		try {
			urlcon = (HttpURLConnection) u
					.openConnection();
			int ava = 0;
			// getContentLength returns -1 when the server sends no length; progress updates are
			// then skipped.
			double max = urlcon.getContentLength();
			bin = new BufferedInputStream(u.openStream());
			bout = new BufferedOutputStream(
					new FileOutputStream(path));
			int b = -1;
			while ((b = bin.read(buffer)) > -1) {
				bout.write(buffer, 0, b);
				ava += b;
				if (max > 0) {
					// After 4096 of 16384 bytes, 4096 / 16384.0 * 100 = 25, so the dialog shows
					// 25.
					int result = (int) Math.floor((ava / max) * 100);
					dialog.setProgress(result);
				}
			}
			bout.flush();
			bout.close();
		} catch (IOException e) {
			// A partial file is removed so the row does not show it as downloaded, then the error
			// is passed on to the thread.
			new File(path).delete();
			throw e;
		} finally {
			FileUtil.closeQuietly(bin);
			FileUtil.closeQuietly(bout);
			if (urlcon != null) {
				urlcon.disconnect();
			}
		}
	}

	/**
	 * Reads userID from preferences again, creates the folder through FileUtil.createFile, checks
	 * the name, then returns folder plus name.
	 */
	private String createDir() {
		String userID = PreferenceUtil.getUserStr(this, "user", "userID");
		String path = PDFHelper.PDF_SAVE_PATH + File.separator + userID
				+ File.separator;
		FileUtil.createFile(path);
		ensureInsideDir(path, currPdfFileName);

		return path + currPdfFileName;

	}

	/**
	 * Resolves both paths canonically and rejects names that end up outside the folder. For
	 * example, "../a.pdf" resolves to the parent folder and throws IllegalArgumentException, and
	 * IOException is wrapped the same way. A null name is checked as the text "null".
	 */
	private void ensureInsideDir(String dirPath, String fileName) {
		try {
			String dir = new File(dirPath).getCanonicalPath();
			String file = new File(dirPath, String.valueOf(fileName))
					.getCanonicalPath();
			// The separator is added so that a sibling such as ".../123abc" is not accepted as
			// being inside ".../123".
			if (!file.startsWith(dir + File.separator)) {
				throw new IllegalArgumentException("Invalid file name: "
						+ fileName);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid file name: "
					+ fileName, e);
		}
	}

	/**
	 * Converts dp to pixels with the screen density; at density 2.0, 10 dp becomes 20 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * Adding 0.5 before truncation rounds to the nearest whole number; 30 px at scaledDensity 2.0
	 * gives 15.5, which becomes 15.
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

}
