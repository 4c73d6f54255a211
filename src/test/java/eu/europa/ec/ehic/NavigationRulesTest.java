/*
 * Checks two pieces of app logic under Robolectric: how H2Handler, fed by a TagSoup parse of an
 * HTML fragment, turns markup into a flat list of typed, indented content items, and when
 * RateAppHelper reports the rate prompt as due while launches are counted, refused and reset.
 */
package eu.europa.ec.ehic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import eu.europa.ec.ehic.newflow.rateapp.RateAppHelper;
import eu.europa.ec.ehic.util.H2Handler;

import java.io.StringReader;
import java.util.List;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

/** The rules that browsing and the rate prompt rest on. */
@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {

    /**
     * Renders an item as type:indent:content, with a plus after the indent when the item asks for
     * bottom spacing, so the whole list can be compared as strings; a nested item B at depth 2
     * with spacing gives 2:2+:B.
     */
    private static String describe(H2Handler.ContentItem item) {
        return item.type + ":" + item.indent + (item.addBottomSpacing ? "+" : "") + ":" + item.content;
    }

    @Test
    public void h2HandlerSplitsHeadingsTextAndNestedListItems() throws Exception {
        Parser parser = new Parser();
        H2Handler handler = new H2Handler();
        parser.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", new HTMLSchema());
        parser.setContentHandler(handler);
        parser.parse(new InputSource(new StringReader(
                "<p>Intro</p><h2>Title</h2><ul><li>A<ul><li>B</li></ul></li><li>C <b>bold</b></li></ul>After")));

        List<H2Handler.ContentItem> items = handler.getItems();
        // Loose text is type 0 and keeps its tags, as in the p element, while the heading is type
        // 1 with its tags stripped. List items are type 2, with their nesting depth as the indent.
        // B and C, the last items of their lists, carry bottom spacing. The inline b tag stays
        // inside C, and the trailing text becomes a plain type 0 item.
        assertEquals(List.of("0:0:<p>Intro</p>", "1:0:Title", "2:1:A", "2:2+:B", "2:1+:C <b>bold</b>", "0:0:After"),
                items.stream().map(NavigationRulesTest::describe).toList());
    }

    @Test
    public void ratePromptIsDueFromTheSecondLaunchUntilRefusedOrReset() {
        Context context = RuntimeEnvironment.getApplication();
        // Each call counts one launch; after the first the prompt is not due yet, and after the
        // second it is.
        RateAppHelper.setAppLaunchCount(context);
        assertFalse(RateAppHelper.shouldPopRateApp(context));
        RateAppHelper.setAppLaunchCount(context);
        assertTrue(RateAppHelper.shouldPopRateApp(context));

        // A refusal outweighs the count, so one more launch still gives false.
        RateAppHelper.setNeverPopAgain(context);
        RateAppHelper.setAppLaunchCount(context);
        assertFalse(RateAppHelper.shouldPopRateApp(context));

        // A reset lifts the refusal as well and starts the count over, so again the second launch
        // after it is the first one where the prompt is due.
        RateAppHelper.resetAppLaunchCount(context);
        RateAppHelper.setAppLaunchCount(context);
        assertFalse(RateAppHelper.shouldPopRateApp(context));
        RateAppHelper.setAppLaunchCount(context);
        assertTrue(RateAppHelper.shouldPopRateApp(context));
    }
}
