package mn.bagshiintuslah800.bagshiin_tuslah;

/** The build's settings that the code reads. APP_LIST names the app flavour (see _000_Login). */
public final class BuildConfig {
    public static final String APP_LIST = "bagshiinTuslah";
}
