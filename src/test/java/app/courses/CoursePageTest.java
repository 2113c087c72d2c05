/*
 * Drives a course's page (summary and ranking tabs) against a freshly set up server. The main test
 * opens and closes chapters, switches tabs, and follows a tapped card through PrepareStudyCard to
 * its study screen. At each hop it checks the course, section and card that the page left in
 * G3Application's saved state through handOff. The second test covers a page built without
 * ranking, and the maintenance and expired-login paths. coursePage returns only once the summary
 * fragment has chapter holders.
 */
package app.courses;

import static app.courses.CourseScreens.chapter;
import static app.courses.CourseScreens.follow;
import static app.courses.CourseScreens.handOff;
import static app.courses.CourseScreens.nextIntent;
import static app.courses.CourseScreens.rowWith;
import static app.courses.CourseScreens.snackbar;
import static app.courses.CourseScreens.tap;
import static app.courses.CourseScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.courses.model.Card;
import app.courses.model.Section;
import app.home.CourseSummaryFragment.ChapterCardHolder;
import app.home.ResourceIds;
import app.testing.AppTestSupport;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.G3HomeActivity;
import obrirex.castalia.com.obrirex.PrepareStudyCard;
import obrirex.castalia.com.obrirex._015_InCourse;
import obrirex.castalia.com.obrirex._028_ScChoiceNeo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A course's page (_015_InCourse with course_id, as the course list opens it). */
@RunWith(RobolectricTestRunner.class)
public class CoursePageTest {
    private final CourseScreens s = new CourseScreens();

    @Before
    public void setUp() throws Exception {
        s.start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * The summary shows the course and its chapters; a chapter opens and closes to show its
     * sections and cards with their state; the ranking tab ranks the course's players; a tapped
     * card opens its section's study screen at that card.
     */
    @Test
    public void chaptersRankingAndOpeningASection() throws Exception {
        // a question looked at and left unanswered: in progress
        s.request("POST", "api/v1/players/1/sections/111/cards/1104/stay", "{}");
        // The card is opened with stay and then closed with end, without an answer, for player 1
        // in section 111, before the page loads.
        s.request("POST", "api/v1/players/1/sections/111/cards/1104/end", "{}");
        _015_InCourse page = s.coursePage(1);
        assertTrue(texts(page).containsAll(List.of("Summary", "Ranking", "Mongolian script basics",
                "Letters, words and first sentences.", "Letters", "Practice")));
        // Chapters start collapsed, so their section and card names are not among the visible
        // texts.
        assertFalse(texts(page).contains("The alphabet"));

        ChapterCardHolder letters = chapter(page, "Letters");
        // Tapping a chapter's title toggles it: the first tap expands it and the tap further down
        // collapses it again.
        tap(page, letters.titleLayout);
        assertTrue(texts(page).containsAll(List.of("The alphabet", "35 letters", "Letters quiz", "First words", "The ger")));
        // The two cards' status icons differ. INVISIBLE hides the icon but keeps its space, so
        // this compares visibility rather than presence.
        assertEquals(View.VISIBLE, rowWith(letters.cardLayout, "35 letters").findViewById(ResourceIds.studyCardStatusImage).getVisibility());
        assertEquals(View.INVISIBLE, rowWith(letters.cardLayout, "Fill in the capital").findViewById(ResourceIds.studyCardStatusImage).getVisibility());
        tap(page, letters.titleLayout);
        assertFalse(texts(page).contains("The alphabet"));

        // Tab 1 is the ranking; the tab tap must also move the view pager, which the next line
        // checks.
        tap(page, page.tabActionBar.tabLayout.getTabAt(1).view);
        assertEquals(1, page.viewPager.getCurrentItem());
        assertTrue(AppTestSupport.texts(page.rankingFragment.getView()).containsAll(List.of("Boldoo", "You", "Tuya Gan")));
        tap(page, page.tabActionBar.tabLayout.getTabAt(0).view);
        assertEquals(0, page.viewPager.getCurrentItem());

        // The chapter was collapsed just above, so its card rows have to be shown again before one
        // can be tapped.
        tap(page, letters.titleLayout);
        tap(page, rowWith(letters.cardLayout, "Letters quiz"));
        // The hand-off travels through G3Application's saved state, not through Intent extras.
        Bundle toPrepare = handOff();
        assertEquals(1, toPrepare.getInt("course_id"));
        assertEquals(111, ((Section) toPrepare.getSerializable("section")).id);
        assertEquals(1103, ((Card) toPrepare.getSerializable("studycard")).id);
        assertTrue(toPrepare.getBoolean("is_from_course_summary"));
        // follow checks that the next Intent is for PrepareStudyCard and starts it. That screen
        // then asks for the study screen matching the card's type, a choice screen for card 1103.
        follow(PrepareStudyCard.class);
        Intent study = nextIntent();
        assertEquals(_028_ScChoiceNeo.class.getName(), study.getComponent().getClassName());
        // The same four values (course 1, section 111, card 1103, from the summary) arrive
        // unchanged at the study screen's hand-off.
        Bundle toStudy = handOff();
        assertEquals(1, toStudy.getInt("course_id"));
        assertEquals(111, ((Section) toStudy.getSerializable("section")).id);
        assertEquals(1103, ((Card) toStudy.getSerializable("studycard")).id);
        assertTrue(toStudy.getBoolean("is_from_course_summary"));
    }

    /** Without ranking only the summary tab shows; maintenance and an expired login as elsewhere. */
    @Test
    public void withoutRankingAndOnErrors() {
        // The preference is set before the page is built, so the page creates a single tab and
        // never makes a ranking fragment.
        AppTestSupport.prefs().edit().putBoolean("is_allow_ranking", false).commit();
        _015_InCourse page = s.coursePage(1);
        assertEquals(1, page.tabActionBar.tabLayout.getTabCount());
        assertNull(page.rankingFragment);
        assertTrue(texts(page).contains("Practice"));

        s.server().setMaintenance(true);
        // The page is launched directly rather than through coursePage, which would fail its wait
        // because no chapters load under maintenance.
        _015_InCourse closed = (_015_InCourse) CourseScreens.launch(
                new Intent(AppTestSupport.app(), _015_InCourse.class).putExtra("course_id", 1));
        assertEquals("The server is under maintenance. Please try again later.", snackbar(closed, closed.getWindow().getDecorView()));

        s.server().setMaintenance(false);
        AppTestSupport.prefs().edit().putString("api_token", "expired").commit();
        _015_InCourse expired = (_015_InCourse) CourseScreens.launch(
                new Intent(AppTestSupport.app(), _015_InCourse.class).putExtra("course_id", 1));
        Intent home = nextIntent();
        assertEquals(G3HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("This account is currently not available.", ((G3Application) AppTestSupport.app()).getPendingUrl());
        // An expired token sends this page home as well, with the same pending message and finish
        // as on the course list.
        assertTrue(expired.isFinishing());
    }
}
