package app.courses.model;

import java.io.Serializable;

/**
 * Flags is Serializable. Serializing a Settings2 also needs functions to be null or Serializable.
 */
public class Settings2 implements Serializable {
    public String region;
    public String token;
    public int version;
    public String host;
    public String locale;
    public boolean enabled;
    public String key;
    public boolean verbose;
    public byte mode;
    public String name;
    public OtherFunctions functions;
    public Flags flags;
    public boolean debug;

    /**
     * Groups the visibility booleans with the text shown alongside them.
     */
    public static class Flags implements Serializable {
        public boolean isLocked;
        public boolean isHidden;
        public boolean isEnabled;
        public boolean isVisible;
        public String note;
        public String footnote;
        public String caption;
        public String label;
        public String hint;
    }
}
