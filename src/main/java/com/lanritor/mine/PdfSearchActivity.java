/*
 * Searches the signed-in user's PDF reports by keyword and pages the results into a list that
 * loads more as it scrolls. Tapping a row opens, downloads or (on long press) deletes that
 * report's local copy. A search action resets paging through getDataResume, while loading more
 * calls getData to append the next page at the current list size. Tap and long-press handlers
 * first store the item's file name in currPdfFileName, because createDir builds every local path
 * from that field and the user ID. A download runs on a loadDataThreah thread that writes the file
 * while updating the dialog, then messages the handler, which dismisses the dialog and redraws
 * rows so their icons match the files now on disk.
 */
package com.lanritor.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.lanritor.BaseActivity;
import com.lanritor.ExperimentApplication;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.PdfInfo;
import com.lanritor.customview.DownloadDialog;
import com.lanritor.customview.MyConfirmDialog;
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
import java.util.HashMap;
import java.util.List;

public class PdfSearchActivity extends BaseActivity {

	private RefreshListView mListView;
	private CommonAdapter<PdfInfo> adapter;
	/**
	 * Backing list shown by the adapter; getDataResume replaces it with the fetched page and
	 * getData appends to it, so its size is also the next offset.
	 */
	private List<PdfInfo> pdfInfos = new ArrayList<>();
	private int limit = 10;
	private int offset = 0;
	private List<PdfInfo> newData = new ArrayList<>();

	private LinearLayout llLoadingFailed;

	private String userID;

	private TextView tvCancel;
	private EditText etSearchWord;
	/**
	 * Filter text sent as filterStr on every request; it is set only when the keyboard search
	 * action fires, so it stays null until the first search.
	 */
	private String searchKeyWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypdf_search);

		// The user ID names the per-user folder under PDF_SAVE_PATH that the row icons and the tap
		// checks look in.
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		initView();
	}

	private void initView() {
		llLoadingFailed = (LinearLayout) findViewById(R.id.ll_loading_failed);

		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etSearchWord = (EditText) findViewById(R.id.et_search_word);
		etSearchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled; returning false for other actions
                // leaves them to the default behaviour.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    //实现搜索方法
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					searchKeyWord = etSearchWord.getEditableText().toString();
					// A new search restarts from offset zero instead of appending.
					getDataResume();
                    return true;
                }
                return false;
            }
        });

		mListView = (RefreshListView) findViewById(R.id.pdf_list);
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullDownRefresh() {
			}

			@Override
			public void OnLoadingMore() {
				getData();
			}
		});

		adapter = new CommonAdapter<PdfInfo>(this, pdfInfos, R.layout.my_pdf_item) {

			@Override
			public void convert(ViewHolder helper, PdfInfo item, int position) {
				initListItem(helper, item);
			}
		};
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Subtracts one from the list-view position to index pdfInfos.
				final PdfInfo item = pdfInfos.get(position - 1);
				//判断是否存在
				boolean b = FileUtil.isFileExist(PDFHelper.PDF_SAVE_PATH + File.separator + userID, item.getPdfFileName())
						&& isInDir(PDFHelper.PDF_SAVE_PATH + File.separator + userID, item.getPdfFileName());
				if (b) {
					// Must be set before createDir, which builds the path from this field.
					currPdfFileName = item.getPdfFileName();
					String path = createDir();
					Uri uri = Uri.parse(path);
					Intent intent = new Intent(PdfSearchActivity.this, MuPDFActivity.class);
					intent.putExtra("expName", item.getPdfName());
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				}
				else {
					new MyConfirmDialog(PdfSearchActivity.this, getString(R.string.download_report), getString(R.string.download), new MyConfirmDialog.OnClickConfirmListener() {
						@Override
						public void onAction() {
							// On Wi-Fi the download starts after the first confirmation; otherwise
							// a second dialog asks again before prepareDownload runs.
							if (ExperimentApplication.AppInstance.getNetworkBean().isWifiConnected) {
								currPdfFileName = item.getPdfFileName();
								prepareDownload(item.getMyExpID());
							}
							else {
								new MyConfirmDialog(PdfSearchActivity.this, getString(R.string.download_report_confirm), getString(R.string.yes), new MyConfirmDialog.OnClickConfirmListener() {
									@Override
									public void onAction() {
										currPdfFileName = item.getPdfFileName();
										prepareDownload(item.getMyExpID());
									}
								});
							}
						}
					});
				}
			}

		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final PdfInfo item = pdfInfos.get(position - 1);
				boolean b = FileUtil.isFileExist(PDFHelper.PDF_SAVE_PATH + File.separator + userID, item.getPdfFileName())
						&& isInDir(PDFHelper.PDF_SAVE_PATH + File.separator + userID, item.getPdfFileName());
				// The long press is consumed only when a local copy exists; returning false
				// otherwise leaves the event unhandled.
				if (b) {
					new MyConfirmDialog(PdfSearchActivity.this, getString(R.string.delete_report_confirm), getString(R.string.delete), new MyConfirmDialog.OnClickConfirmListener() {
						@Override
						public void onAction() {
							// Uses the item that was long-pressed.
							currPdfFileName = item.getPdfFileName();
							File file = new File(createDir());
							FileUtil.deleteFile(file);
							// Redraws the rows so the deleted report shows the download icon
							// again.
							adapter.notifyDataSetChanged();
						}
					});
					return true;
				}
				return false;
			}
		});
	}

	protected void getData() {
		RequestParams params = new RequestParams();

		// Offset equals the count already held, so with limit 10 and 20 rows loaded the next
		// request asks for rows from 20 on.
		offset = pdfInfos.size();
		params.put("userID", userID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		params.put("filterStr", searchKeyWord);

		MineHelper.getPdfList(this, params, new UiContentListener() {

			@Override
			public void getUiContent(Object uiContent) {
				// Ends the loading-more state even when the response is null.
				mListView.RefreshFinished();
				if (uiContent != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) uiContent;

					int total = (Integer) map.get("total");
					@SuppressWarnings("unchecked")
					List<PdfInfo> currentData = (List<PdfInfo>) map.get("pdfInfos");
					pdfInfos.addAll(currentData);

					// Load-more stays enabled while fewer rows are held than the server total;
					// with total 25 and pages of 10 it stays on at 10 and 20 and turns off at 25.
					if (pdfInfos.size() < total) {
						mListView.isEnableLoadMore(true);
					}
					else {
						mListView.isEnableLoadMore(false);
					}
					adapter.setItems(pdfInfos);
				}
			}
		});
	}

	/***
	 * 重新获取数据；
	 */
	protected void getDataResume() {
		RequestParams params = new RequestParams();
		offset = 0;
		params.put("userID", userID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		params.put("filterStr", searchKeyWord);

		MineHelper.getPdfList(this, params, new UiContentListener() {

			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) uiContent;

					int total = (Integer) map.get("total");
					// Replaces the list rather than appending, dropping earlier results; the
					// adapter is handed the new list below.
					pdfInfos = (List<PdfInfo>) map.get("pdfInfos");
					if (pdfInfos.size() > 0) {
						llLoadingFailed.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						if (pdfInfos.size() < total) {
							mListView.isEnableLoadMore(true);
						}
						else {
							mListView.isEnableLoadMore(false);
						}
						adapter.setItems(pdfInfos);
					}
					else {
						// An empty result shows the failure layout and hides the list; a null
						// response changes neither view.
						llLoadingFailed.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}

			}
		});
	}

	/**
	 * File name of the report being opened, downloaded or deleted, shared between the click
	 * handlers, createDir and the download thread.
	 */
	private String currPdfFileName;

	/**
	 * Returns the full local path for currPdfFileName inside the user's folder, re-reading the
	 * user ID from preferences, and throws IllegalArgumentException when the name would resolve
	 * outside that folder.
	 */
	private String createDir() {
		String userID = PreferenceUtil.getUserStr(this, "user", "userID");
		String FILE_PATH_FOR_PDF = PDFHelper.PDF_SAVE_PATH + File.separator + userID + File.separator;
		FileUtil.createFile(FILE_PATH_FOR_PDF);
		if (!isInDir(FILE_PATH_FOR_PDF, currPdfFileName)) {
			throw new IllegalArgumentException("Invalid PDF file name: " + currPdfFileName);
		}
		return FILE_PATH_FOR_PDF + currPdfFileName;
	}

	/**
	 * Compares canonical paths, so names with ".." are judged by where they lead: with dir /d/u,
	 * "a.pdf" gives /d/u/a.pdf and passes, while "../a.pdf" gives /d/a.pdf and fails. Appending
	 * the separator keeps a sibling such as /d/u2 from matching, and a name resolving to the
	 * folder itself fails too. A null name becomes the string "null", and an IOException yields
	 * false.
	 */
	private static boolean isInDir(String dir, String fileName) {
		try {
			File base = new File(dir).getCanonicalFile();
			File target = new File(base, String.valueOf(fileName)).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}

	private String urlpath;

	/**
	 * Asks the server for the report's download URL; only on a non-null reply does it create the
	 * progress dialog, install the handler that closes it and start the download thread.
	 */
	private void prepareDownload(final String myExpID) {
		RequestParams params = new RequestParams();
		params.put("myExpID", myExpID);
		ExperimentNetHelper.downloadPDF(PdfSearchActivity.this, params, new UiContentListener() {

			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent != null) {
					urlpath = (String) uiContent;
					dialog = new DownloadDialog(PdfSearchActivity.this);
					// Replaces the initial handler, whose dispatchMessage ignores every message,
					// so the thread's message now reaches handleMessage.
					handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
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
	 * Runs download off the main thread; after success or any exception, which is only printed, it
	 * sends the message that dismisses the dialog.
	 */
	class loadDataThreah extends Thread {
		@Override
        public void run() {
			try {
				download(urlpath);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
	}

	private DownloadDialog dialog;

	@SuppressLint("Recycle")
	public void download(String urlpath) throws Exception {
		URL url = new URL(urlpath);
		// Throws before any connection opens if the stored name fails the folder check.
		String path = createDir();

		byte[] buffer = new byte[8 * 1024];
		HttpURLConnection urlcon = null;
		BufferedInputStream bin = null;
		BufferedOutputStream bout = null;
		try {
			urlcon = (HttpURLConnection) url.openConnection();
			// getContentLength is -1 when the server sends no length, and progress updates are
			// then skipped.
			double fileLength = urlcon.getContentLength();
			int downloaded = 0;
			bin = new BufferedInputStream(url.openStream());
			bout = new BufferedOutputStream(new FileOutputStream(path));
			int read;

			while ((read = bin.read(buffer)) > -1) {
				bout.write(buffer, 0, read);
				downloaded += read;
				if (fileLength > 0) {
					// Progress is a floored percentage: 51,200 of 102,400 bytes gives 50.
					int progress = (int) Math.floor((double) downloaded / fileLength * 100);
					dialog.setProgress(progress);
				}
			}
			bout.flush();
			bout.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			FileUtil.closeQuietly(bout);
			new File(path).delete();
			throw e;
		}
		finally {
			// Releases the streams and the connection on success and failure alike.
			FileUtil.closeQuietly(bin);
			FileUtil.closeQuietly(bout);
			if (urlcon != null) {
				urlcon.disconnect();
			}
		}
	}

	/**
	 * Initial handler that drops every message; prepareDownload installs the working one before a
	 * download starts.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
		}
	};

	/**
	 * Fills one row; the icon shows view or download depending only on whether the file exists in
	 * the user's folder, without the folder check used on tap.
	 */
	protected void initListItem(ViewHolder helper, PdfInfo item) {
		TextView name = helper.getView(R.id.tv_pdf_name);
		name.setText(item.getPdfName());
		TextView tvCreateTime = helper.getView(R.id.tv_create_time);
		// The creation time is formatted by StringUtil.getDayStr2 and placed after the localized
		// label.
		tvCreateTime.setText(getString(R.string.create_time) + StringUtil.getDayStr2(item.getPdfTime()));
		ImageView ivIcon = helper.getView(R.id.iv_mypdf_icon);
		boolean b = FileUtil.isFileExist(PDFHelper.PDF_SAVE_PATH + File.separator + userID, item.getPdfFileName());
		if (b) {
			ivIcon.setBackgroundResource(R.drawable.my_pdf_view);
		}
		else {
			ivIcon.setBackgroundResource(R.drawable.download_icon3);
		}

		TextView tvExpName = helper.getView(R.id.tv_myexp_name);
		tvExpName.setText(StringUtil.ensureNotNull(item.getMyExpName()));
	}
}
