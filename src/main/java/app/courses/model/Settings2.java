package app.courses.model;

import java.io.Serializable;

/**
 * Flags is Serializable. Serializing a Settings2 also needs otherFunctions to be null or
 * Serializable.
 */
public class Settings2 implements Serializable {
    public String iconUrl;
    public String apiToken;
    public int playerId;
    public String loginId;
    public String adminEmail;
    public boolean useNickname;
    public String passwordPolicyDescription;
    public boolean emailSetRequired;
    public byte passwordChangeReason;
    public String userName;
    public OtherFunctions otherFunctions;
    public Flags appSetting;
    public boolean passwordChangeRequired;

    /**
     * The app_setting block: the permission booleans with the colours and logo shown alongside
     * them.
     */
    public static class Flags implements Serializable {
        public boolean isAllowPostTimeline;
        public boolean isAllowViewOthersCard;
        public boolean isAllowStudyCardComment;
        public boolean isAllowRanking;
        public String appColorHeader;
        public String appColorHeaderText;
        public String appColorMain;
        public String appColorBack;
        public String appLogoUrl;
    }
}
