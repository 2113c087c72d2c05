/*
 * Turns one card JSON object into a Card, reading each field with a fallback so missing keys give
 * defaults rather than exceptions; the image URL string is parsed into a URL and each modules
 * entry is handed to ModelParser.parseModule.
 */
package app.parser;

import android.util.Log;

import app.courses.model.Card;
import app.courses.model.Module;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardParser {

    /**
     * Returns null for null input; otherwise a Card whose absent id-like numbers are -1, absent
     * strings null and absent booleans false.
     */
    public static Card parseCard(JSONObject data) {
        Card card = null;
        if (data != null) {
            card = new Card();
            card.id = data.optInt("id", -1);
            card.name = data.optString("name", null);
            card.description = data.optString("description", null);
            String imageUrl = data.optString("primary_image_url", null);
            // An empty or absent URL string skips parsing and leaves imageUrl null; a malformed
            // one is logged and also leaves it null.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                try {
                    card.imageUrl = new URL(imageUrl);
                } catch (MalformedURLException e) {
                    Log.i(CardParser.class.getName(), card.name + " : imageUrl threw the " + e.getClass().getName());
                }
            }
            // An absent scale type falls back to 3 rather than -1.
            card.scaleType = data.optInt("primary_image_scale_type", 3);
            // Byte casts keep only the low 8 bits: -1 stays -1, but 300 would become 44.
            card.iconType = (byte) data.optInt("icon_type", -1);
            data.optString("icon_name", null);
            card.statusCode = (byte) data.optInt("status", -1);
            data.optString("status_name", null);
            card.isStay = data.optBoolean("is_stay", false);
            card.isClipped = data.optBoolean("is_clipped", false);
            // cardType is an int field yet passes through a byte cast, so 200 becomes -56 after
            // sign extension.
            card.cardType = (byte) data.optInt("card_type", -1);
            data.optString("card_type_name", null);
            card.limitTime = data.optInt("limit_time", -1);
            card.allocationMarks = data.optInt("allocation_marks", -1);
            card.nextCardId = data.optInt("next_card_id", -1);
            data.optInt("previous_card_id", -1);
            data.optBoolean("has_comment", false);

            JSONObject sectionObject = data.optJSONObject("section");
            if (sectionObject != null) {
                ArrayList<Card> cards = new ArrayList<>();
                int sectionId = sectionObject.optInt("id", -1);
                String sectionName = sectionObject.optString("name", null);
                boolean isTestSet = sectionObject.optBoolean("is_test_set", false);
            }
            card.numberInSection = data.optInt("number_in_section", -1);
            card.countInSection = data.optInt("count_in_section", -1);

            // modules
            JSONArray modulesArray = data.optJSONArray("modules");
            // A missing modules key leaves card.modules null, which Card.hasModules reports as
            // false.
            if (modulesArray != null && modulesArray.length() >= 0) {
                int len = modulesArray.length();
                card.modules = new Module[len];
                for (int i = 0; i < len; i++) {
                    try {
                        // getJSONObject throws when an entry is not an object; the break then
                        // leaves that slot and all later ones null, e.g. three entries with a
                        // string second give {module, null, null}.
                        JSONObject module = modulesArray.getJSONObject(i);
                        card.modules[i] = ModelParser.parseModule(module);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            card.isCorrect = data.optBoolean("is_correct", false);
            card.question = data.optString("question", null);
            card.commentCardId = data.optInt("comment_card_id", -1);
        }
        return card;
    }
}
