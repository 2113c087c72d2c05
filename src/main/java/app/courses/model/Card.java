/*
 * Serializable card whose modules array holds its content; hasModules guards the accessors, which
 * pick the body module by array length, and isValid checks that module's options or the card's
 * option ids according to the module type.
 */
package app.courses.model;

import app.study.nav.log.LogUtils;

import java.io.Serializable;
import java.net.URL;

public class Card implements Serializable {
    public int id;
    public String name;
    public String description;
    public URL imageUrl;
    public int scaleType;
    public byte iconType;
    public byte statusCode;
    public boolean isStay;
    public boolean isClipped;
    public int cardType;
    public int limitTime;
    public int allocationMarks;
    public int nextCardId;
    public Section section;
    public int numberInSection;
    public int countInSection;
    public Module[] modules;
    public boolean isCorrect;
    public String question;
    public int commentCardId;
    public double score;
    public int[] optionIds;
    public int textLength;
    public String[] userAnswer;
    public int studyRank;

    /**
     * Returns the only module when there is one, otherwise index 1; a null or empty modules array
     * throws, so check hasModules first.
     */
    public Module getBodyModule() {
        return modules.length == 1 ? modules[0] : modules[1];
    }

    /**
     * Yields modules[0] only when exactly two modules exist; a null array or any other length
     * gives null.
     */
    public Module getSecondModule() {
        return modules != null && modules.length == 2 ? modules[0] : null;
    }

    public String[] getOptions() {
        return getBodyModule().options;
    }

    /**
     * Logs and returns false for a null or empty modules array; true means getBodyModule can be
     * called.
     */
    public boolean hasModules() {
        if (modules == null) {
            String message = "error card @@@@@@@@@@@@ mModules == null card=" + name;
            LogUtils.log("SectionParser", message);
            return false;
        } else if (modules.length == 0) {
            String message = "error card @@@@@@@@@@@@ mModules.length == 0  card=" + name;
            LogUtils.log("SectionParser", message);
            return false;
        }
        return true;
    }

    /**
     * Needs at least one module, and a null body module type makes the string switch throw.
     */
    public boolean isValid() {
        // Types 50-52 need option ids, types 53-55 need at least one non-blank option
        switch (getBodyModule().type) {
            case "50":
            case "51":
            case "52":
                return optionIds != null && optionIds.length != 0;
            case "53":
            case "54":
            case "55":
                String[] options = getOptions();
                if (options == null) {
                    return false;
                } else if (options.length == 0) {
                    return false;
                } else {
                    // Starts blank and clears on the first non-null, non-empty option, so options
                    // {"", null} stay blank and the card is invalid.
                    boolean blank = true;
                    for (String string : options) {
                        if (!com.google.common.base.Strings.isNullOrEmpty(string)) {
                            blank = false;
                            break;
                        }
                    }
                    return !blank;
                }
        }
        // Any other body module type is reported invalid.
        return false;
    }
}
