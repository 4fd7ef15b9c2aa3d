/*
 * Robolectric tests for the related-record picker. After logging in, open builds the picker with
 * an objectType, the title 关联 and a FunInfoVO whose funcode follows the type. The tests search,
 * tap rows and press back, then read the result code and the refervalue extra, or check the
 * network toast and the empty panel.
 */
package wa.android.crm.customer.referlist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wa.android.common.AppDriver;
import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.yonyoucrm.R;

/** The related-record picker; nothing in the tree opens it yet, so it starts as its opener would. */
@RunWith(RobolectricTestRunner.class)
public class ReferListActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void searchingAndPickingAnOpportunityReturnsIt() {
        ReferListActivity picker = open("1");
        AppDriver.await(() -> AppDriver.findText(picker.getWindow().getDecorView(), "恒远存储项目") != null);
        AppDriver.search(picker, "华信");
        AppDriver.await(() -> AppDriver.findText(picker.getWindow().getDecorView(), "恒远存储项目") == null);
        AppDriver.tap(picker, "华信机房扩容");
        picker.onBackPressed();
        // Result 6 is expected both with a pick and without one. The picked row comes back as a
        // MajorObjectVO under refervalue, and bo1 is 华信机房扩容.
        assertEquals(6, shadowOf(picker).getResultCode());
        assertEquals("bo1", ((MajorObjectVO) shadowOf(picker).getResultIntent().getSerializableExtra("refervalue")).getId());
    }

    @Test
    public void tappingThePickedRowAgainReturnsNothing() {
        ReferListActivity picker = open("101");
        AppDriver.await(() -> AppDriver.findText(picker.getWindow().getDecorView(), "恒远制造") != null);
        AppDriver.tap(picker, "恒远制造");
        // The row has to be found again after the first tap before the second tap can reach it.
        AppDriver.await(() -> AppDriver.findText(picker.getWindow().getDecorView(), "恒远制造") != null);
        // A second tap on the picked row clears the pick, so back still returns 6 but refervalue
        // is null.
        AppDriver.tap(picker, "恒远制造");
        picker.onBackPressed();
        assertEquals(6, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent().getSerializableExtra("refervalue"));
    }

    @Test
    public void aSearchTheServerDoesNotAnswerSaysSoAndKeepsTheRows() {
        ReferListActivity picker = open("2");
        AppDriver.await(() -> AppDriver.findText(picker.getWindow().getDecorView(), "郑女士") != null);
        // Stopping the server after the first rows are shown makes the search fail while 郑女士 is
        // still on screen.
        server.get().stop();
        ShadowToast.reset();
        AppDriver.search(picker, "吴");
        AppDriver.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(picker.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(AppDriver.findText(picker.getWindow().getDecorView(), "郑女士"));
    }

    @Test
    public void aSearchThatFindsNothingShowsTheEmptyPanelInsteadOfTheOldRows() {
        ReferListActivity picker = open("1");
        AppDriver.await(() -> AppDriver.findText(picker.getWindow().getDecorView(), "恒远存储项目") != null);
        AppDriver.search(picker, "没有这个商机");
        // The empty panel shows and Staff_list is GONE, so rows from the earlier load cannot stay
        // visible.
        View empty = picker.findViewById(R.id.stafflist_nodataPanel);
        AppDriver.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, picker.findViewById(R.id.Staff_list).getVisibility());
    }

    private ReferListActivity open(String objectType) {
        AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        FunInfoVO fun = new FunInfoVO();
        fun.setOrgid("o1");
        // Types "1" and "2" get their own funcodes. Every other type, "101" included, gets
        // CA330002.
        fun.setFuncode("1".equals(objectType) ? "CA211010" : "2".equals(objectType) ? "CA210002" : "CA330002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReferListActivity.class);
        intent.putExtra("objectType", objectType);
        intent.putExtra("title", "关联");
        intent.putExtra("funinfo", fun);
        // setup() takes the activity through create, start and resume, so it can load its rows
        // right away.
        return Robolectric.buildActivity(ReferListActivity.class, intent).setup().get();
    }
}
