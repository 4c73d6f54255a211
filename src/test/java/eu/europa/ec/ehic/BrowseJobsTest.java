package eu.europa.ec.ehic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.europa.ec.ehic.activity.CardViewerActivity;
import eu.europa.ec.ehic.activity.SplashActivity;
import eu.europa.ec.ehic.application.EHICApplication;
import eu.europa.ec.ehic.newflow.common.ButtonTag;
import eu.europa.ec.ehic.newflow.common.MainDrawerActivity;
import eu.europa.ec.ehic.newflow.common.NodeIds;
import eu.europa.ec.ehic.stubs.Device;
import eu.europa.ec.ehic.view.PagerControlView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Browsing the guide from the drawer, countries, card images, language, rate prompt, analytics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseJobsTest {

    private Device device;
    private MainDrawerActivity main;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        device.start(SplashActivity.class);
        main = device.waitFor(MainDrawerActivity.class);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drawer(int position) {
        ListView list = main.findViewById(R.id.left_drawer);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private String title() {
        return main.getSupportActionBar().getTitle().toString();
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    private List<View> contentViews() {
        List<View> views = new ArrayList<>();
        collect(main.findViewById(R.id.vgContentView), views);
        return views;
    }

    private TextView text(String text) {
        for (View view : contentViews()) {
            if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + title());
    }

    private void tapLink(TextView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 300, view.getMeasuredHeight());
        Spanned text = (Spanned) view.getText();
        int offset = text.getSpanStart(text.getSpans(0, text.length(), URLSpan.class)[0]) + 1;
        float x = view.getLayout().getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = view.getLayout().getLineTop(view.getLayout().getLineForOffset(offset)) + view.getTotalPaddingTop() + 2;
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private AlertDialog ratePrompt() {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(NodeIds.NODE_RATE_APP_SECTION);
        Dialog dialog = fragment == null ? null : fragment.getDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private String analytics() {
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains("Would have sent hit")) {
                hits.append(item.msg).append('\n');
            }
        }
        return hits.toString();
    }

    @Test
    public void guideShowsNodesWithHeadingsListsAndLinksAndPushesAndPopsSubSections() {
        assertEquals("About the card", title());
        text("Who can get it");
        int padding = main.getResources().getDimensionPixelSize(R.dimen.padding_default);
        View outer = (View) text("People insured in a member state").getParent();
        View inner = (View) text("and their family members").getParent();
        assertEquals(padding, ((LinearLayout.LayoutParams) outer.getLayoutParams()).leftMargin);
        assertEquals(2 * padding, ((LinearLayout.LayoutParams) inner.getLayoutParams()).leftMargin);

        tapLink(text("Read more on the Commission's page."));
        Intent link = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("https://ec.europa.eu/social/main.jsp?catId=559", link.getDataString());

        text("What the card covers").performClick();
        idle();
        assertEquals("What the card covers", title());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        idle();
        assertEquals("About the card", title());
        text("What the card does not cover").performClick();
        idle();
        main.onArrowClick();
        idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        drawer(1);
        assertEquals("How to use the card", title());
        drawer(2);
        assertEquals("Lost card", title());
        drawer(4);
        assertEquals("Legal notice", title());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    private List<String> rows(int textId, int count) {
        ListView list = main.findViewById(R.id.listViewCountries);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < Math.min(count, list.getAdapter().getCount()); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private void chooseRow(int position) {
        ListView list = main.findViewById(R.id.listViewCountries);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void subNodesAndPickersGoOnTheBackStackAndRootsDoNot() {
        main.pushFragmentForNode(new ButtonTag(NodeIds.NODE_CARD_LOST));
        idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        main.pushFragmentForNode(new ButtonTag("1,0,"));
        main.pushCountrySelection("1,0,");
        main.showLanguageSelectionScreen();
        idle();
        assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());
        main.pushFragmentForNode(new ButtonTag(NodeIds.NODE_REMINDERS_SECTION));
        idle();
        assertEquals(3, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void countryPickerListsCountriesAndShowsTheChosenCountrysTextAndCards() {
        drawer(1);
        text("In the country you visit").performClick();
        idle();
        TextView picker = main.findViewById(R.id.countryPicker);
        assertEquals(main.getString(R.string.title_pick_country), picker.getText().toString());
        picker.performClick();
        idle();
        assertEquals(List.of("Austria", "Åland", "Belgium", "Estonia", "Ireland"), rows(R.id.textViewCountry, 5));
        ListView list = main.findViewById(R.id.listViewCountries);
        assertTrue(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewFlag)).getDrawable() != null);

        chooseRow(3);
        assertEquals(main.getString(R.string.dialog_content_error_content_unavailable_for_country), latestDialogMessage());
        assertNull(EHICApplication.getInstance().getCountry("1,0,"));

        ((TextView) main.findViewById(R.id.countryPicker)).performClick();
        idle();
        chooseRow(0);
        assertEquals("AT", EHICApplication.getInstance().getCountry("1,0,"));
        assertEquals("Austria", ((TextView) main.findViewById(R.id.countryPicker)).getText().toString());
        text("In Austria, show the card to a doctor who works with the public health insurance.");
        assertEquals(2, contentViews().stream().filter(v -> v.getId() == R.id.imageViewCard).count());
        ((TextView) main.findViewById(R.id.countryPicker)).performClick();
        idle();
        list = main.findViewById(R.id.listViewCountries);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewCheckmark).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.imageViewCheckmark).getVisibility());
    }

    @Test
    public void thumbnailOpensTheCardViewerWhoseBulletsFollowThePage() {
        EHICApplication.getInstance().setCountry("AT", "1,0,");
        drawer(1);
        text("In the country you visit").performClick();
        idle();
        contentViews().stream().filter(v -> v.getId() == R.id.imageViewCard).findFirst().get().performClick();

        CardViewerActivity viewer = device.waitFor(CardViewerActivity.class);
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.viewPager);
        PagerControlView bullets = viewer.findViewById(R.id.pagerControlView);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, bullets.getItemCount());
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, bullets.getSelectedItem());

        ImageViewTouch page = viewer.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1")
                .getView().findViewById(R.id.imageViewCard);
        long now = SystemClock.uptimeMillis();
        for (long tap : new long[] { now, now + 100 }) {
            page.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 160, 200, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.getScale() > 1);
        assertTrue(page.getBitmapRect().centerX() > 0 && page.getBitmapRect().centerX() < page.getWidth());

        Intent noImages = new Intent(main, CardViewerActivity.class).putExtra(CardViewerActivity.EXTRA_NODE_ID, "0,");
        viewer = Robolectric.buildActivity(CardViewerActivity.class, noImages).setup().get();
        assertEquals(0, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void aSubSectionMissingInTheNewDeviceLanguageShowsWithoutText() {
        text("What the card does not cover").performClick();
        idle();
        Locale.setDefault(Locale.FRENCH);
        main.recreate();
        idle();
        main = (MainDrawerActivity) device.current();
        assertEquals("", title());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void languageListRelaunchesTheAppInTheChosenLanguage() {
        drawer(5);
        List<String> names = rows(R.id.textViewLanguage, 24);
        assertEquals(24, names.size());
        assertTrue(names.contains("French"));
        ListView list = main.findViewById(R.id.listViewCountries);
        chooseRow(names.indexOf("German"));
        assertEquals(main.getString(R.string.dialog_content_error_content_unavailable_for_language), latestDialogMessage());
        assertEquals("en", EHICApplication.getInstance().getLanguage());

        drawer(5);
        chooseRow(names.indexOf("French"));
        MainDrawerActivity english = main;
        device.waitUntil(() -> device.current() != english && device.current() instanceof MainDrawerActivity);
        main = (MainDrawerActivity) device.current();
        assertEquals("À propos de la carte", title());

        drawer(5);
        List<String> french = rows(R.id.textViewLanguage, 24);
        int german = french.indexOf("Allemand");
        list = main.findViewById(R.id.listViewCountries);
        TextView device = list.getAdapter().getView(german, null, list).findViewById(R.id.tvLanguageDevice);
        assertEquals("German", device.getText().toString());
        assertEquals(View.VISIBLE, device.getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(french.indexOf("Français"), null, list)
                .findViewById(R.id.imageViewCheckmark).getVisibility());
    }

    private MainDrawerActivity relaunch() {
        MainDrawerActivity previous = (MainDrawerActivity) device.current();
        device.start(SplashActivity.class);
        device.waitUntil(() -> device.current() != previous && device.current() instanceof MainDrawerActivity);
        return main = (MainDrawerActivity) device.current();
    }

    private void backAtRoot() {
        main.onBackPressed();
        idle();
    }

    @Test
    public void ratePromptShowsFromTheSecondLaunchUntilRatedOrRefused() {
        backAtRoot();
        assertNull(ratePrompt());
        assertTrue(main.isFinishing());

        relaunch();
        backAtRoot();
        ratePrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());

        relaunch();
        backAtRoot();
        ratePrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        relaunch();
        backAtRoot();
        assertNull(ratePrompt());

        main.pushFragmentForNode(new ButtonTag(NodeIds.NODE_RESET_RATE_APP_SECTION));
        relaunch();
        relaunch();
        backAtRoot();
        ratePrompt().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent store = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=eu.europa.ec.ehic", store.getDataString());
        relaunch();
        backAtRoot();
        assertNull(ratePrompt());
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-port")
    public void ratePromptShowsAllThreeButtonsOnAWiderScreen() {
        relaunch();
        backAtRoot();
        AlertDialog prompt = ratePrompt();
        for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
            View view = prompt.getButton(button);
            View bar = (View) view.getParent();
            assertTrue(view.isShown() && view.getRight() <= bar.getWidth() && view.getBottom() <= bar.getHeight());
        }
    }

    @Test
    public void analyticsSendsTheTrackedEventsToTheTracker() {
        tapLink(text("Read more on the Commission's page."));
        drawer(5);
        chooseRow(rows(R.id.textViewLanguage, 24).indexOf("French"));
        MainDrawerActivity english = main;
        device.waitUntil(() -> device.current() != english && device.current() instanceof MainDrawerActivity);
        main = (MainDrawerActivity) device.current();
        backAtRoot();
        ratePrompt().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        device.waitUntil(() -> analytics().contains("ev=1"));
        String hits = analytics();
        for (String hit : new String[] { "cd1=English", "ec=ehic_current_section, el=About the card",
                "cd2=https://ec.europa.eu/social/main.jsp?catId=559", "cm1=1", "ea=rate_popup_displayed",
                "ea=app_rated, ec=ehic_app_rate, el=Android, ev=1" }) {
            assertTrue(hit, hits.contains(hit));
        }
    }
}
