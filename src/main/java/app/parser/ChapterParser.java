/*
 * Builds a Chapter from JSON, parsing its image URL and handing each entry of the sections array
 * to AppUtils.parseSection.
 */
package app.parser;

import android.util.Log;

import app.courses.model.Chapter;
import app.courses.model.Section;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterParser {

    /**
     * Unlike CardParser there is no null check: a null data argument throws NullPointerException
     * at the first optInt.
     */
    public static Chapter parseChapter(JSONObject data) {
        Chapter chapter = new Chapter();

        chapter.id = data.optInt("id", -1);
        chapter.name = data.optString("name", null);
        chapter.description = data.optString("description", null);
        String imageUrl = data.optString("image_url", null);
        // An empty or malformed image URL leaves imageUrl null; a malformed one is also logged.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            try {
                chapter.imageUrl = new URL(imageUrl);
            } catch (MalformedURLException e) {
                Log.i(ChapterParser.class.getName(), chapter.name + " : imageUrl threw the " + e.getClass().getName());
            }
        }
        chapter.status = (byte) data.optInt("status", -1);
        data.optString("status_name", null);

        JSONArray sectionArray = data.optJSONArray("sections");
        if (sectionArray != null) {
            int size = sectionArray.length();
            // An absent or empty sections array leaves chapter.sections null instead of an empty
            // array.
            if (size > 0) {
                JSONObject object;
                chapter.sections = new Section[size];
                Section section;
                for (int i = 0; i < size; i++) {
                    // optJSONObject yields null for a non-object entry, and that null is passed to
                    // AppUtils.parseSection as is.
                    object = sectionArray.optJSONObject(i);
                    section = AppUtils.parseSection(object);
                    chapter.sections[i] = section;
                }
            }
        }
        return chapter;
    }


}
