/*
 * Preference key names; callers use each constant's name() as the string key, as Prefs does.
 */
package app.common;

public enum PrefKey {
    is_first_save_done,
    is_allow_post_timeline,
    is_allow_view_others_card,
    is_allow_study_card_comment,
    is_allow_ranking,
	app_color_header,
	app_color_header_text,
	app_color_main,
	app_logo_url,
    app_color_back,
}
