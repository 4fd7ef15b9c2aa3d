/*
 * Exercises a competitor form's body lines. Two lines are added on the form and given prices, and
 * the first line gets a product through the refer picker. Tapping a line's caption then starts
 * BodyLinesActivity, which shows the lines one per page. Edits made there return through the
 * activity result, which the test delivers with receiveResult. The checks cover the shown price
 * boxes, the value beside the product caption and the form's body line data, which is what a save
 * sends.
 */
package wa.android.libs.commonform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import wa.android.common.AppDriver;
import wa.android.crm.commonform.view.refer.ReferValuesActivity;
import wa.android.libs.commonform.CommonFormGroupView;
import wa.android.libs.commonform.CommonFormLayout;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class CommonFormChildActivityTest {

    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** The price box of the body line captioned caption, on the screen showing root. */
    private static TextView price(View root, String caption) {
        // Takes the caption's parent as the line's group view and looks up the nprice item inside
        // it, so lines are told apart by caption; an absent caption fails with the caption as
        // message.
        TextView title = AppDriver.findText(root, caption);
        assertNotNull(caption, title);
        return AppDriver.textBox(((CommonFormGroupView) title.getParent()).findViewByItemKey("nprice"));
    }

    /** A competitor form's lines open one per page from a line's caption; back hands the edits back. */
    @Test
    public void editsTheBodyLinesOnePerPage() {
        MainBoardActivity board = AppDriver.loginToBoard(server.get(), "zhangsan", "123456");
        // The form is started directly with an intent; these extras carry two function infos plus
        // the object name, type, id and title.
        Intent intent = new Intent(board, NewEquipMentActivity.class);
        intent.putExtra("funinfo", Constants.getInfoInstance(board, "CA330002"));
        intent.putExtra("rl_funinfo", Constants.getInfoInstance(board, "CA352001"));
        intent.putExtra("objectname", "CompeteOrder");
        intent.putExtra("type", "CompeteOrder");
        intent.putExtra("id", "cu1");
        intent.putExtra("title", "竞品品牌");
        NewEquipMentActivity form = Robolectric.buildActivity(NewEquipMentActivity.class, intent).setup().get();
        View root = form.getWindow().getDecorView();
        // Waits for the add-line text so the form has loaded before lines are added.
        AppDriver.await(() -> AppDriver.findText(root, "+ 增加竞品") != null);
        AppDriver.tap(form, "+ 增加竞品");
        AppDriver.tap(form, "+ 增加竞品");
        price(root, "竞品 第1行").setText("30000");
        price(root, "竞品 第2行").setText("42000");
        ((CommonFormGroupView) AppDriver.findText(root, "竞品 第1行").getParent()).findViewByItemKey("pk_cptprod_name").performClick();
        // Tapping the first line's product field starts the product picker.
        ReferValuesActivity products = AppDriver.started();
        AppDriver.await(() -> AppDriver.findText(products.getWindow().getDecorView(), "甲一号") != null);
        AppDriver.tap(products, "甲一号");
        // Returns the picker's choice so the first line's product is set.
        AppDriver.returnResult(form, products);

        AppDriver.tap(form, "竞品 第2行");
        // Tapping the second line's caption starts the pages screen for a result.
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        BodyLinesActivity pages = Robolectric.buildActivity(BodyLinesActivity.class, next.intent).setup().get();
        View pagesRoot = pages.getWindow().getDecorView();
        // The indicator reads 2/2 because the second of two lines was tapped; the next check shows
        // the first line's price is still reachable there.
        assertEquals("2/2", ((TextView) pages.findViewById(R.id.page)).getText().toString());
        assertEquals("30000", price(pagesRoot, "竞品 第1行").getText().toString());
        price(pagesRoot, "竞品 第2行").setText("45000");
        // Back ends the pages screen with its result, which is then delivered to the form.
        pages.onBackPressed();
        shadowOf(form).receiveResult(next.intent, shadowOf(pages).getResultCode(), shadowOf(pages).getResultIntent());

        assertEquals("30000", price(root, "竞品 第1行").getText().toString());
        // The first line keeps 30000 and the second takes 45000 from the pages screen.
        assertEquals("45000", price(root, "竞品 第2行").getText().toString());
        assertEquals("甲一号", AppDriver.valueBeside(form, "竞品"));
        CommonFormLayout fields = (CommonFormLayout) form.findViewById(R.id.cf_main);
        // The form's own line holds the value again (what a save sends).
        assertEquals("45000", ((Map<?, ?>) fields.getBodyLineList().get(1).getData().get("nprice")).get("value"));
    }
}
