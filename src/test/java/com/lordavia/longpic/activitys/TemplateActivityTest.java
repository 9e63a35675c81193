/*
 * Follows the "more templates" button from MainActivity into TemplateActivity, using the intent
 * MainActivity recorded. It checks that the pager holds twelve templates, jumps to the last one
 * and taps the page actually on screen. It then verifies that the editor intent carries template
 * and item layouts numbered 12 and that the editor built from it shows that template's text. Back
 * then finishes the template screen.
 */
package com.lordavia.longpic.activitys;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lordavia.longpic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateActivityTest {

    @Test
    public void moreTemplatesListsAllTwelveAndOpensTheTappedOneInTheEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.more_template).performClick();
        TemplateActivity templates = Robolectric.buildActivity(TemplateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) templates.findViewById(R.id.pager);
        // Twelve pages, numbered 0 to 11 in the pager; page 11 therefore maps to the layouts
        // suffixed _12 below.
        assertEquals(12, pager.getAdapter().getCount());

        // With smoothScroll false the pager jumps straight to the page, and idling the looper then
        // lets the pending layout pass place it.
        pager.setCurrentItem(11, false);
        ShadowLooper.idleMainLooper();
        shownPage(pager).performClick();
        Intent make = shadowOf(templates).getNextStartedActivity();
        assertEquals(MakerActivity.class.getName(), make.getComponent().getClassName());
        assertEquals(R.layout.layout_template_12, make.getIntExtra("template_layout_id", 0));
        assertEquals(R.layout.layout_item_12, make.getIntExtra("child_layout_id", 0));
        // The editor is built from the recorded intent, and MainActivityTest.shows is used to look
        // for the template's text in its window.
        MakerActivity maker = Robolectric.buildActivity(MakerActivity.class, make).setup().get();
        assertTrue(MainActivityTest.shows(maker.getWindow().getDecorView(), "Night Kitchen"));

        templates.findViewById(R.id.iv_back).performClick();
        assertTrue(templates.isFinishing());
    }

    /**
     * ViewPager keeps neighbouring pages as children too, so the tapped view must be the one
     * aligned with the viewport. A page is shown when its left edge, less the pager's scroll,
     * equals the left padding. For example, with no padding and 400 px pages, page 11 sits at left
     * 4400 while scrollX is 4400.
     */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == pager.getPaddingLeft()) {
                return page;
            }
        }
        // No aligned child means the pager had not settled on a page.
        throw new AssertionError("no page shown");
    }
}
