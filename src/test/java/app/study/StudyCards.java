package app.study;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.courses.model.Book;
import app.courses.model.Card;
import app.courses.model.Chapter;
import app.courses.model.Section;
import app.parser.CardParser;
import app.testing.AppTestSupport;

import com.google.gson.JsonObject;

import obrirex.castalia.com.obrirex.G3Application;
import obrirex.castalia.com.obrirex.PrepareStudyCard;

import org.json.JSONObject;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Study-card test support: opens a section's card the way the course screen does
 * (ChapterCardBinder.openStudyCard: the course as the app parses it, the hand-off state in
 * G3Application, then PrepareStudyCard), and reads the server's state of a card.
 */
public class StudyCards {
    public final AppTestSupport support = new AppTestSupport();
    public String token;

    /**
     * A fresh server and saraa's saved login. The server has no media files (their URLs answer
     * 404), so the device's media player never gets them prepared.
     */
    public void start() throws Exception {
        support.startServer();
        login();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, -1));
    }

    public void login() throws Exception {
        token = support.saveLogin("saraa", "saraa-pass1").get("token").getAsString();
    }

    /** The course as the course screen parses it (CourseLoader's reply through ModelParser.parseBook). */
    public Book course(int courseId) throws Exception {
        String json = support.request("GET", "api/v1/players/1/courses/" + courseId + "/", null, token).toString();
        return app.parser.ModelParser.parseBook(new JSONObject(json));
    }

    /** Taps a card in the course screen: PrepareStudyCard, then the screen it opens. */
    public Activity open(int courseId, int cardId) throws Exception {
        prepare(courseId, cardId);
        return AppTestSupport.nextActivity();
    }

    /** The hand-off of ChapterCardBinder.openStudyCard, and PrepareStudyCard started with it. */
    public PrepareStudyCard prepare(int courseId, int cardId) throws Exception {
        handOff(courseId, cardId);
        return (PrepareStudyCard) AppTestSupport.start(new Intent(AppTestSupport.app(), PrepareStudyCard.class));
    }

    /** The state ChapterCardBinder.openStudyCard leaves in G3Application for PrepareStudyCard. */
    public void handOff(int courseId, int cardId) throws Exception {
        for (Chapter chapter : course(courseId).chapters) {
            for (Section section : chapter.sections) {
                for (Card card : section.cards) {
                    if (card.id != cardId) continue;
                    Bundle state = new Bundle();
                    state.putInt("course_id", courseId);
                    state.putSerializable("sections", chapter.sections);
                    state.putSerializable("section", section);
                    state.putSerializable("studycard", card);
                    state.putBoolean("is_from_course_summary", true);
                    ((G3Application) AppTestSupport.app()).setSavedState(state);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no card " + cardId);
    }

    /**
     * The hand-off of HomeFragment.openStudyCardActivity, when a card's comment is tapped on the
     * timeline: course and section ids and the card as the timeline parses it, no section.
     */
    public void handOffFromTimeline(int courseId, int sectionId, int cardId) throws Exception {
        Bundle state = new Bundle();
        state.putInt("course_id", courseId);
        state.putInt("section_id", sectionId);
        state.putSerializable("studycard", CardParser.parseCard(new JSONObject(card(sectionId, cardId).toString())));
        state.putBoolean("is_from_timeline_on_click_card_comment", true);
        ((G3Application) AppTestSupport.app()).setSavedState(state);
    }

    /** The card as the server now sends it to saraa. */
    public JsonObject card(int sectionId, int cardId) throws Exception {
        return support.request("GET", "api/v2/players/1/sections/" + sectionId + "/cards/" + cardId + "/", null, token);
    }

    /** The server's maintenance switch (seed "maintenance"): every api call answers 503. */
    public void maintenance(boolean on) {
        support.server.setMaintenance(on);
    }

    /** An unknown token, as after the account was closed: every call answers 401. */
    public void loseToken() {
        AppTestSupport.prefs().edit().putString("api_token", "no-longer-valid").commit();
    }

    /** The screen the activity asked for last (not started), or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A user's tap: on a view that shows. */
    public static void tap(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (!v.isShown()) throw new AssertionError("a user can't see " + v);
        if (!v.performClick()) throw new AssertionError("nothing handled the tap on " + v);
    }

    /**
     * Runs the device clock while the job runs: the main looper's idling keeps it still, and an
     * animation that reposts itself until its time is up (the pull-back scroller) would never end.
     */
    public static void withClockRunning(Runnable job) {
        AtomicBoolean on = new AtomicBoolean(true);
        Thread clock = new Thread(() -> {
            while (on.get()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.setDaemon(true);
        clock.start();
        try {
            job.run();
        } finally {
            on.set(false);
        }
    }

    /**
     * The window as a device leaves it once the user taps: in touch mode (Robolectric's stays out
     * of it), and getCurrentFocus() telling the focused view (Robolectric's activity answers it
     * from a field of its own, kept here on the window's focus).
     */
    public static void followFocus(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.getViewRootImpl().touchModeChanged(true);
        AppTestSupport.settle(100);
        shadowOf(activity).setCurrentFocus(decor.findFocus());
        decor.getViewTreeObserver().addOnGlobalFocusChangeListener((from, to) -> shadowOf(activity).setCurrentFocus(to));
    }

    /** Lets the screen's requests finish. */
    public static void settle() {
        AppTestSupport.settle(800);
    }
}
