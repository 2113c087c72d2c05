package app.parser;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.courses.model.Author;
import app.courses.model.BadgeNeo;
import app.courses.model.Book;
import app.courses.model.Bundle2;
import app.courses.model.Card;
import app.courses.model.Chapter;
import app.courses.model.Config;
import app.courses.model.Lesson;
import app.courses.model.Module;
import app.courses.model.Option;
import app.courses.model.OtherFunctions;
import app.courses.model.Profile;
import app.courses.model.Reward;
import app.courses.model.Roster;
import app.courses.model.Schedule;
import app.courses.model.Score;
import app.courses.model.Settings2;
import app.courses.model.Slot;
import app.module.lazy.ReorderQuizLayout;
import app.module.lazy.ReportEditView;

import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mn.bagshiintuslah800.bagshiin_tuslah.R;
import obrirex.castalia.com.obrirex.customparts.ScChoiceGroup;
import obrirex.castalia.com.obrirex.customparts.ScInputFillBlankLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own static JSON parsers and quiz-view factories. A missing key gives -1 for ids, 0 or
 * false for counts and flags, and null for strings and objects; a JSON null counts as missing.
 */
public class ModelParser {

    /**
     * A timeline item, a posted action or the "action" of a completed section: id, status, type
     * (as title), course_id, section_id (as rank), section {name} (as label), chapter {name},
     * badge, quiz {title, points, index, answers [{reason, point}]}, card and footer. A status-3
     * item is a card comment, kept as schedule. review_count goes to the static
     * Config.totalCount. The post summary is parsed apart, by parseChallenge.
     */
    public static Lesson parseLesson(JSONObject json) {
        Lesson lesson = new Lesson();
        lesson.id = json.optInt("id", -1);
        lesson.title = string(json, "type");
        lesson.status = json.optInt("status", -1);
        lesson.courseId = json.optInt("course_id", -1);
        lesson.rank = json.optInt("section_id", -1);
        JSONObject section = json.optJSONObject("section");
        if (section != null) lesson.label = string(section, "name");
        JSONObject chapter = json.optJSONObject("chapter");
        if (chapter != null) lesson.chapter = string(chapter, "name");
        JSONObject badge = json.optJSONObject("badge");
        if (badge != null) lesson.details = parseBadge(badge);
        JSONObject quiz = json.optJSONObject("quiz");
        if (quiz != null) {
            lesson.quiz = new Lesson.Quiz();
            lesson.quiz.title = string(quiz, "title");
            lesson.quiz.points = quiz.optInt("points", 0);
            lesson.quiz.index = quiz.optInt("index", -1);
            JSONArray answers = quiz.optJSONArray("answers");
            int size = answers != null ? answers.length() : 0;
            lesson.quiz.answers = new Lesson.Quiz.Answer[size];
            for (int i = 0; i < size; i++) {
                JSONObject item = answers.optJSONObject(i);
                Lesson.Quiz.Answer answer = new Lesson.Quiz.Answer();
                answer.reason = string(item, "reason");
                answer.point = item.optInt("point", 0);
                lesson.quiz.answers[i] = answer;
            }
        }
        if (lesson.status == 3) lesson.schedule = parseSchedule(json);
        lesson.card = CardParser.parseCard(json.optJSONObject("card"));
        lesson.footer = string(json, "footer");
        if (json.has("review_count")) Config.totalCount = json.optInt("review_count", 0);
        return lesson;
    }

    /**
     * Clip items [{id, course_id, section_id, card}]. A missing array gives an empty list; an entry
     * that is not an object stays null in the list.
     */
    public static ArrayList<Reward> parseRewards(JSONArray json) {
        ArrayList<Reward> rewards = new ArrayList<>();
        int size = json != null ? json.length() : 0;
        for (int i = 0; i < size; i++) {
            JSONObject item = json.optJSONObject(i);
            Reward reward = null;
            if (item != null) {
                reward = new Reward();
                reward.id = item.optInt("id", -1);
                reward.courseId = item.optInt("course_id", -1);
                reward.sectionId = item.optInt("section_id", -1);
                reward.card = CardParser.parseCard(item.optJSONObject("card"));
            }
            rewards.add(reward);
        }
        return rewards;
    }

    /**
     * The answer (or next) button, added at the end of the card body with LinearLayout params.
     */
    public static TextView addAnswerButton(Activity activity, LinearLayout parent) {
        Resources resources = activity.getResources();
        int margin = resources.getDimensionPixelSize(R.dimen.scBodyDefaultSizeMargin);
        TextView button = new TextView(activity);
        button.setGravity(Gravity.CENTER);
        button.setPadding(margin, margin, margin, margin);
        button.setText(R.string.ios_ok);
        parent.addView(button, bodyParams(resources));
        return button;
    }

    /**
     * Adds the report view at the end of the card body with LinearLayout params.
     */
    public static void addReportView(LinearLayout parent, ReportEditView view, Resources resources) {
        parent.addView(view, bodyParams(resources));
    }

    /**
     * Puts one test card's answer into the test-set body, under the card id:
     * {"is_correct", "seconds", "module", "options": [option ids]} for a choice card, or "words"
     * with the player's answers for the others. A card with neither answer sends only the first
     * three.
     */
    public static void putCardAnswer(JSONObject postData, Card card, double score) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("is_correct", card.isCorrect);
        answer.put("seconds", score);
        Module module = card.getBodyModule();
        answer.put("module", module.id);
        if (card.optionIds != null) {
            JSONArray options = new JSONArray();
            for (int id : card.optionIds) options.put(id);
            answer.put("options", options);
        } else if (module.options != null) {
            answer.put("words", new JSONArray(Arrays.asList(module.options)));
        }
        postData.put(String.valueOf(card.id), answer);
    }

    /**
     * A timeline page: results parsed by parseLesson, each with its summary from parseChallenge.
     * The next page's URL ("next") goes to the static Lesson.baseUrl.
     */
    public static Lesson[] parseLessonPage(JSONObject json) {
        Lesson.baseUrl = json.optString("next", null);
        JSONArray results = json.optJSONArray("results");
        int size = results != null ? results.length() : 0;
        Lesson[] lessons = new Lesson[size];
        for (int i = 0; i < size; i++) {
            JSONObject item = results.optJSONObject(i);
            lessons[i] = parseLesson(item);
            lessons[i].summary = parseChallenge(item);
        }
        return lessons;
    }

    /**
     * The fill-in-the-blank quiz, added at the end of the card body.
     */
    public static ScInputFillBlankLayout addFillBlankLayout(Activity activity, LinearLayout parent) {
        ScInputFillBlankLayout layout = new ScInputFillBlankLayout(activity);
        parent.addView(layout, bodyParams(activity.getResources()));
        return layout;
    }

    /**
     * A badge, read by Gson through BadgeNeo's serialized names.
     */
    public static BadgeNeo parseBadge(JSONObject json) {
        return new Gson().fromJson(json.toString(), BadgeNeo.class);
    }

    /**
     * Cleared-card counts [{date, count, status}]. A missing array gives null.
     */
    public static ArrayList<Roster.Member> parseMembers(JSONArray json) {
        if (json == null) return null;
        ArrayList<Roster.Member> members = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            Roster.Member member = new Roster.Member();
            member.date = string(item, "date");
            member.count = item.optInt("count", 0);
            member.status = item.optInt("status", -1);
            members.add(member);
        }
        return members;
    }

    /**
     * The choice group, added at the end of the card body.
     */
    public static ScChoiceGroup addChoiceGroup(Activity activity, LinearLayout parent) {
        ScChoiceGroup group = new ScChoiceGroup(activity);
        parent.addView(group, bodyParams(activity.getResources()));
        return group;
    }

    /**
     * A comment or reply: id, user {id, name, icon_url}, date_text, text, course {name}, liked,
     * like_count and reply_count.
     */
    public static Schedule parseSchedule(JSONObject json) {
        Schedule schedule = new Schedule();
        schedule.id = json.optInt("id", -1);
        schedule.user = user(json.optJSONObject("user"));
        schedule.dateText = string(json, "date_text");
        schedule.text = string(json, "text");
        JSONObject course = json.optJSONObject("course");
        if (course != null) schedule.course = string(course, "name");
        schedule.liked = json.optBoolean("liked", false);
        schedule.likeCount = json.optInt("like_count", 0);
        schedule.replyCount = json.optInt("reply_count", 0);
        return schedule;
    }

    /**
     * The objects of an array, in order.
     */
    public static List<JSONObject> toObjectList(JSONArray json) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            list.add(json.optJSONObject(i));
        }
        return list;
    }

    /**
     * The reorder quiz, added at the end of the card body.
     */
    public static ReorderQuizLayout addReorderQuiz(Activity activity, LinearLayout parent) {
        ReorderQuizLayout layout = new ReorderQuizLayout(activity);
        parent.addView(layout, bodyParams(activity.getResources()));
        return layout;
    }

    /**
     * A card's comment summary (first_comment, sub_comments, latest_comment, omitted_count) or a
     * page of its comments (comments, omission_count). Both lists land in comments and both counts
     * in omissionCount.
     */
    public static Slot parseSlot(JSONObject json) {
        Slot slot = new Slot();
        JSONObject first = json.optJSONObject("first_comment");
        if (first != null) slot.firstComment = parseSchedule(first);
        JSONObject latest = json.optJSONObject("latest_comment");
        if (latest != null) slot.latestComment = parseSchedule(latest);
        slot.omissionCount = json.has("omission_count")
                ? json.optInt("omission_count", 0) : json.optInt("omitted_count", 0);
        JSONArray comments = json.optJSONArray("comments");
        if (comments == null) comments = json.optJSONArray("sub_comments");
        if (comments != null) slot.comments = schedules(comments);
        return slot;
    }

    /**
     * A course: id, title, description, image_url, status, progress and chapters (through
     * ChapterParser). A null argument gives null; without chapters they stay null.
     */
    public static Book parseBook(JSONObject json) {
        if (json == null) return null;
        Book book = new Book();
        book.id = json.optInt("id", -1);
        book.title = string(json, "title");
        book.description = string(json, "description");
        book.imageUrl = string(json, "image_url");
        book.status = json.optInt("status", -1);
        book.progress = json.optLong("progress", 0);
        JSONArray chapters = json.optJSONArray("chapters");
        if (chapters != null) {
            book.chapters = new Chapter[chapters.length()];
            for (int i = 0; i < chapters.length(); i++) {
                book.chapters[i] = ChapterParser.parseChapter(chapters.optJSONObject(i));
            }
        }
        return book;
    }

    /**
     * The "links" object of my page, each name with its URL. A null argument gives null; a value
     * that is not a URL is left out.
     */
    public static HashMap<String, URL> parseLinks(JSONObject json) {
        if (json == null) return null;
        HashMap<String, URL> links = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = string(json, key);
            if (value == null) continue;
            try {
                links.put(key, new URL(value));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return links;
    }

    /**
     * The player of a login, set_password or set_email/verify response: token, player_id,
     * login_id, icon_url, name, is_use_nickname, admin_email, is_email_set_required,
     * password_change_required, password_change_reason, password_policy_description and
     * app_setting (left null when absent).
     */
    public static Settings2 parseSettings(JSONObject json) {
        Settings2 settings = new Settings2();
        settings.apiToken = string(json, "token");
        settings.playerId = json.optInt("player_id", -1);
        settings.loginId = string(json, "login_id");
        settings.iconUrl = string(json, "icon_url");
        settings.userName = string(json, "name");
        settings.useNickname = json.optBoolean("is_use_nickname", false);
        settings.adminEmail = string(json, "admin_email");
        settings.emailSetRequired = json.optBoolean("is_email_set_required", false);
        settings.passwordChangeRequired = json.optBoolean("password_change_required", false);
        settings.passwordChangeReason = (byte) json.optInt("password_change_reason", 0);
        settings.passwordPolicyDescription = string(json, "password_policy_description");
        JSONObject appSetting = json.optJSONObject("app_setting");
        if (appSetting != null) {
            Settings2.Flags flags = new Settings2.Flags();
            flags.isAllowPostTimeline = appSetting.optBoolean("is_allow_post_timeline", false);
            flags.isAllowViewOthersCard = appSetting.optBoolean("is_allow_view_others_card", false);
            flags.isAllowStudyCardComment =
                    appSetting.optBoolean("is_allow_study_card_comment", false);
            flags.isAllowRanking = appSetting.optBoolean("is_allow_ranking", false);
            flags.appColorHeader = string(appSetting, "app_color_header");
            flags.appColorHeaderText = string(appSetting, "app_color_header_text");
            flags.appColorMain = string(appSetting, "app_color_main");
            flags.appColorBack = string(appSetting, "app_color_back");
            flags.appLogoUrl = string(appSetting, "app_logo_url");
            settings.appSetting = flags;
        }
        return settings;
    }

    /**
     * A card module: id, type, choice_type (as kind), url, text_type, text, html, blank_text,
     * answers (the correct words), options (choice objects {id, text, is_correct} as items, or
     * words as mWordsOption), has_limit, limit, past_answer, points, is_corrected, is_verified
     * and corrector_comment.
     */
    public static Module parseModule(JSONObject json) {
        Module module = new Module();
        module.id = json.optInt("id", -1);
        module.type = string(json, "type");
        module.kind = json.optInt("choice_type", 0);
        module.url = string(json, "url");
        module.bodyType = (byte) json.optInt("text_type", 0);
        module.bodyPlain = string(json, "text");
        module.bodyHtml = string(json, "html");
        module.blankText = string(json, "blank_text");
        module.mWordsCorrect = strings(json.optJSONArray("answers"));
        JSONArray options = json.optJSONArray("options");
        if (options != null) {
            if (options.optJSONObject(0) != null) {
                module.items = new Option[options.length()];
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.optJSONObject(i);
                    module.items[i] = Option.Companion.fromJson(option.toString());
                }
            } else {
                module.mWordsOption = strings(options);
            }
        }
        module.hasLimit = json.optBoolean("has_limit", false);
        module.limit = json.optInt("limit", 0);
        module.pastAnswer = string(json, "past_answer");
        module.points = json.optInt("points", 0);
        module.isCorrected = json.optBoolean("is_corrected", false);
        module.isVerified = json.optBoolean("is_verified", false);
        module.correctorComment = string(json, "corrector_comment");
        return module;
    }

    /**
     * What to study next: type ("next_card", "testset_explain", "chapter_list" or "no_next") and
     * contents {card_id, course_id, chapter_id, section_id, target_section_id} as points, null
     * when absent.
     */
    public static Score parseScore(JSONObject json) {
        Score score = new Score();
        score.type = string(json, "type");
        JSONObject contents = json.optJSONObject("contents");
        if (contents != null) {
            score.points = new Score.Points();
            score.points.cardId = contents.optInt("card_id", -1);
            score.points.courseId = contents.optInt("course_id", -1);
            score.points.chapterId = contents.optInt("chapter_id", -1);
            score.points.sectionId = contents.optInt("section_id", -1);
            score.points.targetSectionId = contents.optInt("target_section_id", -1);
        }
        return score;
    }

    /**
     * A page of notices: results [{id, type, text, is_important, user, action_id, course_id}].
     * action_id and course_id form the badge, left null when the notice has neither. The next
     * page's URL ("next") goes to the static Profile.nextCursor.
     */
    public static Profile[] parseProfilePage(JSONObject json) {
        Profile.nextCursor = json.optString("next", null);
        JSONArray results = json.optJSONArray("results");
        int size = results != null ? results.length() : 0;
        Profile[] notices = new Profile[size];
        for (int i = 0; i < size; i++) {
            JSONObject item = results.optJSONObject(i);
            Profile notice = new Profile();
            notice.id = item.optInt("id", -1);
            notice.type = (byte) item.optInt("type", -1);
            notice.text = string(item, "text");
            notice.isImportant = item.optBoolean("is_important", false);
            notice.user = user(item.optJSONObject("user"));
            if (!item.isNull("action_id") || !item.isNull("course_id")) {
                notice.badge = new Profile.Badge();
                notice.badge.actionId = item.optInt("action_id", -1);
                notice.badge.courseId = item.optInt("course_id", -1);
            }
            notices[i] = notice;
        }
        return notices;
    }

    /**
     * The player-detail response: the fields of parseSettings and other_functions. A null
     * argument gives null.
     */
    public static Settings2 parsePlayerDetail(JSONObject json) {
        if (json == null) return null;
        Settings2 settings = parseSettings(json);
        JSONObject otherFunctions = json.optJSONObject("other_functions");
        if (otherFunctions != null) {
            settings.otherFunctions = OtherFunctions.Companion.fromJson(otherFunctions.toString());
        }
        return settings;
    }

    /**
     * A post, or the like count of a toggled like: id (as actionId), user, date_text, text, liked,
     * like_count, and its comments as bundle (comments as results, comment_count as
     * remainingCount). The bundle is never null.
     */
    public static Lesson.Challenge parseChallenge(JSONObject json) {
        Lesson.Challenge post = new Lesson.Challenge();
        post.actionId = json.optInt("id", -1);
        post.user = user(json.optJSONObject("user"));
        post.dateText = string(json, "date_text");
        post.text = string(json, "text");
        post.liked = json.optBoolean("liked", false);
        post.likeCount = json.optInt("like_count", 0);
        post.bundle = new Bundle2();
        JSONArray comments = json.optJSONArray("comments");
        post.bundle.results = schedules(comments != null ? comments : new JSONArray());
        post.bundle.remainingCount = json.optInt("comment_count", 0);
        return post;
    }

    /** A user {id, name, icon_url}; null gives null. */
    private static Author user(JSONObject json) {
        if (json == null) return null;
        Author user = new Author();
        user.id = json.optInt("id", -1);
        user.name = string(json, "name");
        user.imageUrl = string(json, "icon_url");
        return user;
    }

    private static Schedule[] schedules(JSONArray json) {
        Schedule[] schedules = new Schedule[json.length()];
        for (int i = 0; i < schedules.length; i++) {
            schedules[i] = parseSchedule(json.optJSONObject(i));
        }
        return schedules;
    }

    /** The strings of an array; null gives null. */
    private static String[] strings(JSONArray json) {
        if (json == null) return null;
        String[] strings = new String[json.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = json.isNull(i) ? null : json.optString(i);
        }
        return strings;
    }

    /** The string at key; a missing key or a JSON null gives null. */
    private static String string(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    /** Full width, margins of scBodyDefaultSizeMargin at the sides and below. */
    private static LinearLayout.LayoutParams bodyParams(Resources resources) {
        int margin = resources.getDimensionPixelSize(R.dimen.scBodyDefaultSizeMargin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, margin);
        return params;
    }
}
