/*
 * Holds the app-wide base addresses in static fields, filled once by the static initializer when
 * the class is first used. Each switch selects on the constant "release", so the release branch
 * sets apiUrl, s3Url and webUrl. The system property server.url, when present, then overrides all
 * three. No code here reassigns the fields after the initializer, so they stay fixed for the life
 * of the process.
 */
package app.api.loaders;

public class ServerConfig {
    public static String apiUrl;
    public static String s3Url;
    public static String configFileName;
    public static String webUrl;
    static {
        switch ("release") {
            case "release":
                apiUrl = "https://app.example/";
                break;
            case "staging":
                apiUrl = "https://stg-app.example/";
                break;
            case "debug":
                apiUrl = "http://10.0.3.2:8000/";
                break;
            default:
                apiUrl = "pyaa";
                break;
        }

        switch ("release") {
            case "release":
                s3Url = "https://s3-ap-northeast-1.amazonaws.com/app-version/";
                break;
            case "staging":
            case "debug":
                s3Url = "https://s3-ap-northeast-1.amazonaws.com/app-stg-version/";
                break;
            default:
                s3Url = "pyaa";
                break;
        }

        configFileName = "android_bagshiin_tuslah.json";
        switch ("release") {
            case "debug":
            case "release":
                webUrl = "https://app.example/app/";
                break;
            case "staging":
                webUrl = "https://stg-app.example/static/pwa.html#/";
                break;
        }

        // On this machine the system property server.url (e.g. http://127.0.0.1:8000/, the
        // stand-in server in stubs/server) replaces the three base URLs.
        String local = System.getProperty("server.url");
        if (local != null) {
            apiUrl = local;
            s3Url = local + "app-version/";
            webUrl = local + "app/";
        }
    }
}
