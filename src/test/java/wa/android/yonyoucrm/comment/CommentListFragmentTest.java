/*
 * Drives a customer's comment tab end to end against a stub server: it logs in, opens one
 * customer, switches to the comment tab, and then acts on the views the way a user would. Each
 * test starts from openComments, so both tests see the same two seeded comments, one written by
 * the logged-in user and one by someone else. Server state is checked alongside the screen through
 * server.get().comments, which returns "author: text" strings in list order. The private helpers
 * find a comment's text, climb to the row that takes its clicks, count its golden stars, and
 * perform touches and sends.
 */
package wa.android.yonyoucrm.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.crm.customer.activity.CustomerDetailActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.crm.relatedobject.activity.CommentListActivity;
import wa.android.yonyoucrm.R;

@RunWith(RobolectricTestRunner.class)
public class CommentListFragmentTest {

    /**
     * A fresh stub server for each test, so a comment sent or deleted in one test never shows up
     * in another.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** On a customer's comment tab: the comments, a new one with 4 stars, a reply, one's own deleted. */
    @Test
    public void commentsAreListedWrittenWithStarsRepliedAndDeleted() {
        CustomerDetailActivity detail = openComments();
        assertNotNull(shown(detail, "设备运行稳定，客户满意。"));

        // a comment with 4 stars
        EditText box = detail.findViewById(R.id.comment_send_edittext_send);
        box.performClick();
        // Rating is set before sending, so the new comment is saved with 4 stars.
        rate(detail, 4);
        send(detail, box, "已安排季度巡检");
        AppDriver.await(() -> shown(detail, "已安排季度巡检") != null);
        // The new comment is appended after the two seeded ones and carries the logged-in user as
        // its author.
        assertEquals(Arrays.asList("李四: 设备运行稳定，客户满意。", "张三: 合同已续签。", "张三: 已安排季度巡检"),
                server.get().comments("cu1"));
        View mine = row(shown(detail, "已安排季度巡检"));
        assertEquals(4, golden(mine));

        // a reply to 李四's comment
        AppDriver.tap(detail, "设备运行稳定，客户满意。");
        // Tapping another person's comment turns the box into a reply to that author, which the
        // hint shows.
        assertEquals("回复李四", box.getHint().toString());
        send(detail, box, "谢谢反馈");
        AppDriver.await(() -> shown(detail, "谢谢反馈") != null);
        View reply = row(shown(detail, "谢谢反馈"));
        assertEquals("李四", ((TextView) reply.findViewById(R.id.comment_item_replyname)).getText().toString());

        // four comments: three and "more", which opens them all
        AppDriver.tap(detail, "查看更多评论");
        CommentListActivity all = AppDriver.next(detail, CommentListActivity.class);
        ListView allRows = AppDriver.find(all.findViewById(R.id.comment_list_container), ListView.class);
        // After the reply there are four comments; the detail tab shows three plus a "more" link,
        // and the full list must have all four once its adapter is set.
        AppDriver.await(() -> allRows.getAdapter() != null && allRows.getAdapter().getCount() == 4);
        // the count in the title in blue
        CharSequence title = ((TextView) all.findViewById(R.id.comment_title)).getText();
        assertEquals("共4条评论", title.toString());
        // The title is "共4条评论", so the span from index 1 to 2 covers exactly the digit 4, and its
        // colour is the blue checked here.
        assertEquals(0xff528fcc, ((Spanned) title).getSpans(1, 2, ForegroundColorSpan.class)[0].getForegroundColor());

        // one's own, deleted after the question
        row(shown(detail, "合同已续签。")).performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.await(() -> shown(detail, "合同已续签。") == null);
        assertFalse(server.get().comments("cu1").contains("张三: 合同已续签。"));
    }

    /** The rules: at most 200 characters; one's own comment is not answered; another's is not deleted; a refusal shown. */
    @Test
    public void longTextIsCutOwnCommentsAreNotAnsweredAndOthersNotDeleted() {
        CustomerDetailActivity detail = openComments();
        EditText box = detail.findViewById(R.id.comment_send_edittext_send);
        // 201 characters are set, one over the limit, so the box keeps only 200 and a toast names
        // the limit.
        char[] text = new char[201];
        Arrays.fill(text, '好');
        box.setText(new String(text));
        assertEquals(200, box.getText().length());
        assertEquals("评论最多200字", ShadowToast.getTextOfLatestToast());

        // Tapping one's own comment offers no reply and shows a refusal toast instead.
        AppDriver.tap(detail, "合同已续签。");
        assertEquals("不能评论自己！", ShadowToast.getTextOfLatestToast());

        // The toast is cleared so the next assertion can only pass on a toast raised by the long
        // click.
        ShadowToast.reset();
        row(shown(detail, "设备运行稳定，客户满意。")).performLongClick();
        assertEquals("只能删除自己的评论", ShadowToast.getTextOfLatestToast());
        // The other person's comment survives the long click, so the server still holds both
        // comments.
        assertEquals(2, server.get().comments("cu1").size());

        // a refused save (the customer deleted meanwhile) shows the server's reason
        server.get().deleteRecord("cu1");
        send(detail, box, "补充说明");
        AppDriver.await(() -> "数据不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.get().comments("cu1").size());
    }

    /**
     * Waits for both the seeded own comment and the send bar, because the tests type and tap at
     * once and need both loaded first.
     */
    private CustomerDetailActivity openComments() {
        AppDriver.tap(AppDriver.loginToBoard(server.get(), "zhangsan", "123456"), "客户");
        MajorObjectListActivity list = AppDriver.started();
        AppDriver.tapRecord(list, "北京华信科技有限公司");
        CustomerDetailActivity detail = AppDriver.next(list, CustomerDetailActivity.class);
        AppDriver.tap(detail, "评论");
        AppDriver.await(() -> shown(detail, "合同已续签。") != null
                && detail.findViewById(R.id.comment_send_linearlayout_up).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The comment text among the listed comments, or null. */
    private static TextView shown(Activity screen, String text) {
        // Searches only inside the comment list container, so matching text elsewhere on the
        // screen is never returned.
        return AppDriver.findText(screen.findViewById(R.id.comment_list_container), text);
    }

    /** The comment row (the view that takes its clicks) around one of its texts. */
    private static View row(View text) {
        // Climbs parents from the text until a view has a long-click listener; the text must sit
        // inside such a row.
        View v = text;
        while (!v.hasOnLongClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Counts the five star images whose drawable was created from the golden star resource, so the
     * result runs from 0 to 5.
     */
    private static int golden(View row) {
        int n = 0;
        for (int id : new int[] {R.id.comment_item_star1, R.id.comment_item_star2, R.id.comment_item_star3,
                R.id.comment_item_star4, R.id.comment_item_star5}) {
            if (shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId()
                    == R.drawable.list_ic_star_golden) {
                n++;
            }
        }
        return n;
    }

    /** Touches the rating bar on the star (its stars are 32px wide, without gaps). */
    private static void rate(CustomerDetailActivity detail, int stars) {
        CustomRatingBar bar = detail.findViewById(R.id.comment_rating_bar);
        long now = SystemClock.uptimeMillis();
        // For 4 stars x = 32 * 4 - 8 = 120, which falls inside the fourth 32px star (96 to 128)
        // and stays clear of its edges.
        float x = 32 * stars - 8;
        // Down and up at the same point and time make a tap with no drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 8, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 8, 0));
    }

    /** Types the text into the focused box and taps send. */
    private static void send(CustomerDetailActivity detail, EditText box, String text) {
        // Focus comes first and is asserted after the text is set, so send is tapped while the box
        // still holds focus.
        box.requestFocus();
        box.setText(text);
        assertTrue(box.hasFocus());
        detail.findViewById(R.id.comment_send_button_send).performClick();
    }
}
