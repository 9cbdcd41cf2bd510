/*
 * Drives the academic circle tab of the main screen against the backend seed: the module grid, a
 * module's paged topic list, topic search, posting, reading a topic with its reviews, commenting
 * and replying, a poster's profile and the news list. Each test starts on the circle tab, with its
 * four-module grid loaded and the started-activity queue emptied. Screens that a tap opens are
 * created with follow or start. A finished screen's result is handed back by calling receiveResult
 * on the screen that opened it. List rows are read by position, offset by the header count.
 */
package com.lanritor.circle;

import static com.lanritor.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.academiccircle.AcademicCircleActivity;
import com.lanritor.academiccircle.BlockActivity;
import com.lanritor.academiccircle.BlockRespondActivity;
import com.lanritor.academiccircle.NewsDetailActivity;
import com.lanritor.academiccircle.PublishTopicActivity;
import com.lanritor.academiccircle.ReviewCommentActivity;
import com.lanritor.academiccircle.TopicSearchActivity;
import com.lanritor.academiccircle.WriteCommentActivity;
import com.lanritor.bean.BBSTopics;
import com.lanritor.bean.TopicReviews;
import com.lanritor.customview.RefreshListView;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.yunwang.ui.ScanP2PInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The academic circle tab: modules, topics, search, posting, reading and answering, news. Seed:
 * module M01 (分子生物学) holds twelve topics and no test posts there; M02 (细胞生物学) takes the
 * posted topics; T001's reviews are R001 <- R002 <- R003 (replies) and R004.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

	/**
	 * The root activity of the circle tab, hosted in the main screen's LocalActivityManager.
	 */
	private Activity circle;

	@Before
	public void openCircleTab() {
		up();
		EnterTabActivity main = mainScreen();
		main.findViewById(R.id.tab_circle).performClick();
		circle = currentTab(main);
		assertTrue(circle instanceof AcademicCircleActivity);
		// The grid is looked up on every poll because it may not exist yet; the wait ends once it
		// holds all four modules.
		waitFor(() -> circle.findViewById(R.id.gv_bbs) != null && list(circle, R.id.gv_bbs).getCount() == 4);
		// Empties the queue so that nextStarted and follow in a test see only what that test's
		// taps start.
		while (nextStarted() != null) {
			// what the main screen started before
		}
	}

	@Test
	public void modulesListTopicsTenAPageAndLoadMore() {
		AbsListView grid = list(circle, R.id.gv_bbs);
		// The grid shows a module name between '#' marks, and the block screen's title shows it
		// without them.
		assertEquals("#分子生物学#", text(grid.getAdapter().getView(0, null, grid), R.id.tv_title));
		Activity block = openModule(0);
		assertEquals("分子生物学", ((TextView) block.findViewById(R.id.title)).getText().toString());
		RefreshListView topics = (RefreshListView) list(block, R.id.lv_block);
		// The first page holds ten of M01's twelve topics; the rest come with the next page.
		assertEquals(10, rows(topics));
		assertEquals("Southern Blot探针标记", topic(topics, 0).getTopicName());

		// One more page brings the list to all twelve topics, so rows 10 and 11 are the two
		// oldest.
		loadMore(topics, 12);
		assertEquals("质粒提取产量低的原因", topic(topics, 10).getTopicName());
		assertEquals("PCR扩增总是出现非特异性条带怎么办", topic(topics, 11).getTopicName());
	}

	@Test
	public void moduleWithoutTopicsSaysSo() {
		AbsListView grid = list(circle, R.id.gv_bbs);
		// The fourth module has no topics, so its block screen ends in the empty state.
		grid.performItemClick(null, 3, 0);
		Activity block = follow();
		// The empty answer arrives through the looper, so the test waits for the failed area. It
		// then checks that the no-data text shows and that the list and the refresh area are
		// hidden.
		waitFor(() -> block.findViewById(R.id.ll_loading_failed).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, block.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals(View.GONE, block.findViewById(R.id.lv_block).getVisibility());
		assertEquals(View.GONE, block.findViewById(R.id.ll_to_refresh).getVisibility());
	}

	@Test
	public void searchTopicsOfTheModule() {
		Activity block = openModule(0);
		block.findViewById(R.id.rl_search).performClick();
		Activity search = follow();
		assertTrue(search instanceof TopicSearchActivity);

		search(search, "PCR");
		ListView found = list(search, R.id.listView);
		// rows() leaves out headers, while getItemAtPosition counts them, so the two hits sit at
		// positions 1 and 2.
		waitFor(() -> rows(found) == 2);
		assertEquals("qPCR引物设计的经验", ((BBSTopics) found.getItemAtPosition(1)).getTopicName());
		assertEquals("PCR扩增总是出现非特异性条带怎么办",
				((BBSTopics) found.getItemAtPosition(2)).getTopicName());

		// A keyword with no hit shows the failed area and hides the result list.
		search(search, "电泳仪");
		waitFor(() -> search.findViewById(R.id.ll_loading_failed).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, found.getVisibility());
	}

	@Test
	public void postATopicShowsItAtTheTop() {
		// Posts go to the second module, M02, so M01 keeps the twelve topics that the paging
		// checks count.
		Activity block = openModule(1);
		RefreshListView topics = (RefreshListView) list(block, R.id.lv_block);
		block.findViewById(R.id.iv_float).performClick();
		// The intent is kept because receiveResult needs it as the request that produced the
		// result.
		Intent publishIntent = nextStarted();
		Activity publish = start(publishIntent);
		assertTrue(publish instanceof PublishTopicActivity);

		type(publish, R.id.et_title, "培养基变浑浊");
		// Content of only spaces is refused like empty content, and the screen stays open.
		type(publish, R.id.et_content, "  ");
		publish.findViewById(R.id.publish_layout).performClick();
		assertEquals(app().getString(R.string.topic_not_null), ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());

		type(publish, R.id.et_content, "换了新的血清以后培养基一天就浑浊了。");
		publish.findViewById(R.id.publish_layout).performClick();
		waitFor(() -> publish.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		assertTrue(ShadowToast.showedToast(app().getString(R.string.publish_success)));

		int before = rows(topics);
		// The block screen reloads on RESULT_OK, so one more row appears and the new topic is
		// first, with the logged-in user as its creator.
		shadowOf(block).receiveResult(publishIntent, Activity.RESULT_OK, null);
		waitFor(() -> rows(topics) == before + 1);
		BBSTopics top = topic(topics, 0);
		assertEquals("培养基变浑浊", top.getTopicName());
		assertEquals("tester", top.getTopicCreator());
	}

	@Test
	public void readATopicCommentAndReply() {
		// T001, the oldest topic of M01, is the last row of the second page.
		RefreshListView topics = (RefreshListView) list(openModule(0), R.id.lv_block);
		loadMore(topics, 12);
		// Item click positions count the header, so position 12 is the twelfth topic, T001.
		topics.performItemClick(null, 12, 0);
		Activity read = follow();
		assertTrue(read instanceof BlockRespondActivity);
		assertEquals("分子生物学", ((TextView) read.findViewById(R.id.tv_bbs_block)).getText().toString());
		RefreshListView reviews = (RefreshListView) list(read, R.id.lv_respond);
		// At least the four seeded reviews must load; count keeps the number actually shown, and
		// the later checks add to it.
		waitFor(() -> rows(reviews) >= 4);
		int count = rows(reviews);
		assertEquals("PCR扩增总是出现非特异性条带怎么办？请大家分享一下经验。",
				((TextView) read.findViewById(R.id.tv_topic_detail)).getText().toString());
		// The count label is the review string followed by the count in "( n )".
		assertEquals(app().getString(R.string.review) + "( " + count + " )",
				((TextView) read.findViewById(R.id.tv_reviewcount)).getText().toString());
		// A reply lists its ancestors, oldest first: R003 answers R002, which answers R001.
		View r003 = rowOf(reviews, "R003");
		// R003's nested list holds its two ancestors, R001 then R002, so position 0 is R001's
		// text.
		assertEquals(2, list(r003, R.id.lv_reviews).getCount());
		assertEquals("试试提高退火温度，或者用降落PCR。",
				((TopicReviews) list(r003, R.id.lv_reviews).getItemAtPosition(0)).getReviewDetail());

		// Comment on the topic; an empty text is refused.
		read.findViewById(R.id.ll_review).performClick();
		Intent writeIntent = nextStarted();
		Activity write = start(writeIntent);
		assertTrue(write instanceof WriteCommentActivity);
		// An empty comment is refused before any request, with the review_not_null toast.
		write.findViewById(R.id.rl_ok).performClick();
		assertEquals(app().getString(R.string.review_not_null), ShadowToast.getTextOfLatestToast());
		type(write, R.id.et_content, "退火温度梯度试一下");
		write.findViewById(R.id.rl_ok).performClick();
		waitFor(() -> write.isFinishing());
		// After the result, the reading screen reloads and the new comment is first; its empty
		// parentReviewID shows that it answers the topic, not a review.
		shadowOf(read).receiveResult(writeIntent, Activity.RESULT_OK, null);
		waitFor(() -> rows(reviews) == count + 1);
		assertEquals("退火温度梯度试一下", review(reviews, 0).getReviewDetail());
		assertEquals("", review(reviews, 0).getParentReviewID());

		// Reply to R003: the reply lists R001, R002 and R003 above it.
		rowOf(reviews, "R003").findViewById(R.id.tv_comment).performClick();
		Intent replyIntent = nextStarted();
		// The reply screen learns which review it answers from the parentReviewID extra.
		assertEquals("R003", replyIntent.getStringExtra("parentReviewID"));
		Activity reply = start(replyIntent);
		assertTrue(reply instanceof ReviewCommentActivity);
		reply.findViewById(R.id.rl_ok).performClick();
		assertEquals(app().getString(R.string.reply_not_null), ShadowToast.getTextOfLatestToast());
		type(reply, R.id.et_content, "同意楼上");
		reply.findViewById(R.id.rl_ok).performClick();
		waitFor(() -> reply.isFinishing());
		assertTrue(ShadowToast.showedToast(app().getString(R.string.review_reply_success)));
		shadowOf(read).receiveResult(replyIntent, Activity.RESULT_OK, null);
		waitFor(() -> rows(reviews) == count + 2);
		// The newest review is the first data row, so its adapter position equals the header
		// count.
		View newest = reviews.getAdapter().getView(reviews.getHeaderViewsCount(), null, reviews);
		ListView ancestors = list(newest, R.id.lv_reviews);
		// The reply to R003 nests R001, R002 and R003, and the oldest shows floor 1.
		assertEquals(3, ancestors.getCount());
		assertEquals("1" + app().getString(R.string.floor),
				text(ancestors.getAdapter().getView(0, null, ancestors), R.id.tv_num));
	}

	@Test
	public void posterAvatarOpensTheirProfile() {
		Activity block = openModule(0);
		ListView topics = list(block, R.id.lv_block);
		assertEquals("alice", topic(topics, 0).getTopicCreator());
		// A fresh row view is built at adapter position 1 and its avatar is clicked; the profile
		// then gets user 10002 as friendUserID and loads the name through the looper.
		topics.getAdapter().getView(1, null, topics).findViewById(R.id.iv_icon).performClick();
		Activity profile = follow();
		assertTrue(profile instanceof ScanP2PInfoActivity);
		assertEquals("10002", profile.getIntent().getStringExtra("friendUserID"));
		waitFor(() -> "alice".equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString()));
	}

	@Test
	public void newsRowOpensItsPage() {
		circle.findViewById(R.id.tv_news).performClick();
		ListView news = list(circle, R.id.lv_news);
		// The news list loads through the looper, so the test waits for its three rows.
		waitFor(() -> rows(news) == 3);
		assertEquals("来源：实验室管理", text(news.getAdapter().getView(2, null, news), R.id.tv_source));
		news.performItemClick(null, 2, 0);
		Activity detail = follow();
		assertTrue(detail instanceof NewsDetailActivity);
		WebView page = (WebView) detail.findViewById(R.id.wv_news);
		// The detail screen loads the news row's page address into its WebView.
		assertEquals("https://example.org/news/2", shadowOf(page).getLastLoadedUrl());
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the module at the grid position and returns its topic list screen, loaded. */
	private Activity openModule(int position) {
		AbsListView grid = list(circle, R.id.gv_bbs);
		grid.performItemClick(null, position, 0);
		Activity block = follow();
		assertTrue(block instanceof BlockActivity);
		// The list is looked up on each poll, and the wait ends once the first page has rows.
		waitFor(() -> rows(list(block, R.id.lv_block)) > 0);
		return block;
	}

	private static <T extends AbsListView> T list(Activity activity, int id) {
		// Searching from the decor view covers every view in the activity's window; T is inferred
		// from the caller's target type.
		return list(activity.getWindow().getDecorView(), id);
	}

	private static <T extends AbsListView> T list(View parent, int id) {
		// The generic findViewById casts to T at the call site, so a view of another type fails
		// there with ClassCastException.
		return parent.findViewById(id);
	}

	private static BBSTopics topic(ListView list, int row) {
		// getItemAtPosition counts headers, so the header count turns a data row into a list
		// position.
		return (BBSTopics) list.getItemAtPosition(row + list.getHeaderViewsCount());
	}

	private static TopicReviews review(ListView list, int row) {
		return (TopicReviews) list.getItemAtPosition(row + list.getHeaderViewsCount());
	}

	/** The row view of the review with this ID. */
	private static View rowOf(ListView list, String reviewID) {
		// Scans the data rows for the ID and builds a fresh view for the match; the test fails if
		// no row has that ID.
		for (int i = 0; i < rows(list); i++) {
			if (reviewID.equals(review(list, i).getReviewID())) {
				return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
			}
		}
		throw new AssertionError("no review " + reviewID);
	}

	/**
	 * Pages down to the last row and lets the list settle, as a finger would, until it holds that
	 * many rows (the list asks for one page at a time).
	 */
	private static void loadMore(RefreshListView list, int count) {
		waitFor(() -> {
			// Selecting the second-to-last position and then reporting an idle scroll asks the
			// list for its next page. Each pass may bring one page through the looper, and waitFor
			// repeats the pass until the row count matches or ten seconds pass.
			list.setSelection(list.getCount() - 2);
			advance(100);
			list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			return rows(list) == count;
		});
	}
}
