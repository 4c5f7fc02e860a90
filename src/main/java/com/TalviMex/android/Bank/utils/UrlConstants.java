/*
 * Holds server address pieces as String constants: a host, path prefixes to PHP scripts, one full
 * absolute address and many short endpoint names. Most values are fragments rather than usable
 * URLs; only COMMON_URL carries a scheme and host.
 */
package com.TalviMex.android.Bank.utils;

public class UrlConstants {
    /**
     * Host only, with no scheme or path.
     */
    public static final String APP_URL = "app.examprep.example";
    /**
     * Identical to BASE_URL2 apart from the trailing slash, so a segment such as LOGIN can follow
     * it directly.
     */
    public static final String BASE_URL = "/app/exam_prep_app_upgraded/exam_prep.php/";
    public static final String BASE_URL2 = "/app/exam_prep_app_upgraded/exam_prep.php";
    public static final String PTE_RECORDINGS = "/app/exam_prep_app_upgraded/pte_recordings.php";
    /**
     * The only complete URL here: it fixes the http scheme and a www host, so it doesn't follow
     * APP_URL.
     */
    public static final String COMMON_URL = "http://www.examprep.example/app/common_services/module_common_services.php/common_url";
    public static final String MODULE_USER_DETAILS = "/app/common_services/module_userdetails_services.php/";
    public static final String MODULE_RATING_SERVICES = "/app/common_services/module_rating_services.php/";
    /**
     * From here on, most values are single path segments with no slashes, like login or test_list,
     * as opposed to the prefixes that start with a slash.
     */
    public static final String LOGIN = "login";
    public static final String SIGNUP = "signup";
    public static final String TEST_LIST = "test_list";
    public static final String TEST_JSON = "test_json";
    public static final String GRE_GMAT_SCORECARD = "score_card_gmat";
    public static final String SECTIONAL_ANALYSIS = "section_wise_analysis";
    public static final String TIME_ANALYSIS = "time_wise_analysis";
    public static final String SECTION_PERCENTAGE = "section_percentage";
    public static final String PRODUCT_LIST = "exam_level_products";
    public static final String TEST_RATING = "test_rating";
    public static final String EXAM_LEVELS = "exam_levels";
    public static final String TEST_HISTORY = "test_history";
    public static final String SEARCH_TEST = "search_test";
    public static final String SCORE_CARD = "score_card";
    public static final String CATEGORIES = "categories";
    public static final String FORGOT_CHANGE_PASSWORD_URL = "change_password";
    public static final String FEEDBACK_OPTIONS = "feedback_options";
    public static final String SUBMIT_FEEDBACK = "submit_feedback";
    public static final String SOCIAL_LOGIN = "social_login";
    public static final String USERNAME_CHECK = "username_check";
    public static final String FEEDBACK = "mobile_feedback";
    public static final String CHANGE_PASSWORD = "change_pass";
    public static final String LOGOUT = "logout";
    public static final String USER_EXAM_ALERT_NOTIFICATION = "user_exam_alert_notification";
    public static final String USER_CATEGORIES = "user_categories";
    /**
     * A second prefix with a trailing slash, pointing at a separate script from
     * MODULE_USER_DETAILS.
     */
    public static final String FORGOT_PASSWORD_BASE_URL = "/app/common_services/module_forgot_password.php/";
    public static final String FORGOT_PASSWORD = "forgot_password";
    public static final String COMMON_SERVICE_BASE_URL = "/app/common_services/mode_test_questions.php/";
    public static final String BROWSE_IMAGE = "browse_image";
    public static final String ZIP_IMAGES = "zip_images";
    public static final String ERROR_REPORT = "crash_report";
    /**
     * Values are kept exactly as written: checkgcmlogin and the mixed-case markUrCorrect differ
     * from the snake_case names around them.
     */
    public static final String GCM = "checkgcmlogin";
    public static final String MARK_AS_CORRECT = "markUrCorrect";
    public static final String NOTIFICATION_MGT = "exam_alert_notification";
    public static final String LIST_NOTIFICATIONS = "list_notification";
    public static final String ADD_CATS = "addcats";
    public static final String MOB_APP_URL = "/app/utils/mobapp_search.php";
    /**
     * Has no .php script name, unlike the other slash-prefixed paths.
     */
    public static final String PLAN_PRICING = "/plans-pricing";
    public static final String MOBILE_VERIFY_FCM = "mobile_verify_fcm";
    public static final String SUBCATS = "sub_cats";
    public static final String GK_UPDATE_URL = "/app/utils/gk-updates.php";

    public static final String TEST_PLATFORM_HTML = "/app/test_platform/html.php";

    public static final String GET_USER_ANSWERS = "get_user_answers";

    /**
     * These two are CamelCase, unlike the lower-case segments elsewhere.
     */
    public static final String PROCESS_GENERATE = "ProcessGenerate";
    public static final String SUBMIT_TEST_JSON = "SubmitTestJson";
    /**
     * Starts at /CreaTest rather than /app, the only path outside that root besides PLAN_PRICING.
     */
    public static final String GENSET_SIMILAR_SW = "/CreaTest/gensetSimilarSoftware.php";
    public static final String VERIFY_CODE = "verify_resend_code";
    public static final String SEND_CODE = "send_code";
}
