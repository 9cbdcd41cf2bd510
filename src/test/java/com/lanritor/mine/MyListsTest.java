/*
 * Checks the mine tab's Q&A and topic screens against data that each test posts to the backend
 * first. The data comes from a new user and from user 10002, as questions, answers, topics and
 * reviews, before the screen is opened and its rows are read. page() and tapFirst() serve both
 * tests. page() waits for a pager page's list to fill and gives it a fixed layout, and tapFirst()
 * taps row index 1 and returns the intent that the tap started.
 */
package com.lanritor.mine;

import static com.lanritor.AppHost.*;
import static com.lanritor.mine.MineHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.lanritor.R;
import com.lanritor.academiccircle.BlockRespondActivity;
import com.lanritor.experiment.AskAnswerDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My Q&A and my topics, from the mine tab: the lists, a tap on a row, the topic search. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	@After
	public void settleRequests() {
		settle();
	}

	/** The list of the pager's page, laid out once its rows have come. */
	private static ListView page(Activity a, int index) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// A one-element array holds the list found inside the lambda, because a lambda cannot
		// assign a local variable of the enclosing method.
		final ListView[] lv = new ListView[1];
		waitFor(() -> {
			// The pager may not have created the page yet, so a missing child or list counts as
			// not ready instead of failing.
			View page = pager.getChildCount() > index ? pager.getChildAt(index) : null;
			lv[0] = page == null ? null : (ListView) page.findViewById(R.id.lv_mytopic);
			return lv[0] != null && rows(lv[0]) > 0;
		});
		// An exact 480 × 4000 measure and layout makes the list create row views, which getChildAt
		// needs for the text checks below.
		lv[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv[0].layout(0, 0, 480, 4000);
		return lv[0];
	}

	/** Taps the list's first row; gives the intent that the tap started. */
	private static Intent tapFirst(ListView lv) {
		// Row index 1 is the first data row in these lists, so position 1 is passed with it and
		// the id is 0.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		return nextStarted();
	}

	@Test
	public void myQuestionsAndAnswers() throws Exception {
		String me = newUser("qa");
		// Both questions belong to the same instruction step. substring(1) drops the leading '&'
		// so the same string serves as the whole query for getQuestionList.
		String step = "&expInstructionID=I002&expStepID=I002-S2";
		post("qa/sendQuestion", "userID=" + me + step + "&questionDetail=退火温度多少合适");
		// The first entry of the list is taken as the question just sent. Its ID is what the
		// detail intent must carry later.
		String asked = post("qa/getQuestionList", step.substring(1)).getJSONArray("data").getJSONObject(0)
				.getString("myQuestionID");
		// User 10002 answers the new user's question, then asks a question that the new user
		// answers, so each pager page ends up with one row.
		post("qa/sendAnswer", "userID=10002" + step + "&myQuestionID=" + asked + "&answerDetail=58度左右");
		post("qa/sendQuestion", "userID=10002" + step + "&questionDetail=引物浓度用多少");
		String other = post("qa/getQuestionList", step.substring(1)).getJSONArray("data").getJSONObject(0)
				.getString("myQuestionID");
		post("qa/sendAnswer", "userID=" + me + step + "&myQuestionID=" + other + "&answerDetail=0.2微摩尔");

		MyQAActivity qa = open(mineTab(me, nameOf(me)), R.id.rl_my_qa, MyQAActivity.class);
		ListView questions = page(qa, 0);
		assertEquals(1, rows(questions));
		assertEquals("退火温度多少合适", text(questions.getChildAt(1), R.id.tv_question));
		assertTrue(text(questions.getChildAt(1), R.id.tv_answer).endsWith("58度左右"));
		Intent detail = tapFirst(questions);
		assertEquals(AskAnswerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(asked, detail.getStringExtra("myQuestionID"));
		assertEquals("I002-S2", detail.getStringExtra("expStepID"));

		((RadioGroup) qa.findViewById(R.id.rg_title)).check(R.id.rb_my_answer);
		// Checking the answers radio button must move the pager to page 1.
		assertEquals(1, ((ViewPager) qa.findViewById(R.id.viewpager)).getCurrentItem());
		ListView answers = page(qa, 1);
		assertEquals("引物浓度用多少", text(answers.getChildAt(1), R.id.tv_question));
		assertEquals("0.2微摩尔", text(answers.getChildAt(1), R.id.tv_answer));
		assertEquals(other, tapFirst(answers).getStringExtra("myQuestionID"));
	}

	@Test
	public void myTopicsAndSearch() throws Exception {
		String me = newUser("tp");
		// The new user releases two topics in module M02. The first topic's ID is found by
		// searching for its exact name.
		post("bbs/releaseTopic", "moduleID=M02&topicCreatorID=" + me + "&topicName=PCR退火温度怎么定&topicDetail=求经验");
		String pcr = post("bbs/searchTopics", "moduleID=M02&searchString=PCR退火温度怎么定").getJSONArray("data")
				.getJSONObject(0).getString("topicID");
		post("bbs/releaseTopic", "moduleID=M02&topicCreatorID=" + me + "&topicName=细胞计数方法&topicDetail=求经验");
		// Both 10002 and the new user review the PCR topic. That is why the reviewed page has one
		// row and its reviewCount is 2.
		post("bbs/responseReview", "topicID=" + pcr + "&reviewerID=10002&reviewDetail=55到60度");
		post("bbs/responseReview", "topicID=" + pcr + "&reviewerID=" + me + "&reviewDetail=谢谢");

		MyTopicActivity topics = open(mineTab(me, nameOf(me)), R.id.rl_my_topic, MyTopicActivity.class);
		ListView published = page(topics, 0);
		assertEquals(2, rows(published));
		// The topic released later, 细胞计数方法, is listed first.
		assertEquals("细胞计数方法", text(published.getChildAt(1), R.id.tv_topicname));
		Intent respond = tapFirst(published);
		assertEquals(BlockRespondActivity.class.getName(), respond.getComponent().getClassName());
		assertEquals("细胞计数方法", respond.getStringExtra("topicName"));
		assertEquals(me, respond.getStringExtra("topicCreatorID"));

		ListView reviewed = page(topics, 1);
		assertEquals(1, rows(reviewed));
		respond = tapFirst(reviewed);
		assertEquals(pcr, respond.getStringExtra("topicID"));
		assertEquals(2, respond.getIntExtra("reviewCount", 0));

		MyTopicSearchActivity search = open(topics, R.id.rl_search, MyTopicSearchActivity.class);
		EditText word = (EditText) search.findViewById(R.id.et_search_word);
		word.setText("PCR");
		// The IME search action starts the search. The result list is laid out before and after
		// its one row arrives, as on the other screens.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView found = laidOut(search, R.id.pdf_list);
		waitFor(() -> rows(found) == 1);
		laidOut(search, R.id.pdf_list);
		assertEquals(pcr, tapFirst(found).getStringExtra("topicID"));
	}
}
