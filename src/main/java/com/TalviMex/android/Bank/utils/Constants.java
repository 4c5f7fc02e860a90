/*
 * Gathers the app's shared literal values in one place, so other classes refer to a field instead
 * of retyping the string. Most values are short names; a few are English messages shown to users,
 * such as MEMORY, which DownloadFileFromInternet puts in its low-space dialog. Two fields,
 * TCY_NOT_WORKING and flagtohandlesubcat, are not final and so act as process-wide shared state
 * rather than constants. Several names share one value, so either name of such a pair matches the
 * same string.
 */
package com.TalviMex.android.Bank.utils;

/**
 * Only static members are declared, so callers write Constants.NAME and never need an instance.
 */
public class Constants {
    /**
     * A field name and its value need not match (FIRST_LOGIN holds login_first_tym), so search for
     * the value, not the field name, when tracing where a string is used.
     */
    public static final String MOB_NUM = "mobile_num";
    public static final String LANGUAGE = "language";
    public static final String LATLANG = "lat_lng";
    public static final String JSON_STRING = "Jsonstring";
    public static final String JSONCOUNT = "jsoncount_for_db";
    public static final String TESTXMLID = "testxmlid";
    public static final String TIME="time";
    public static final String NO_DB_ENTRY="no_entry_in_database";
    public static final String UPDATE_CATEGORY="update_cats_in_db";
    public static final String QUES_ID = "question_id";
    public static final String QUES_TYPE = "ques_type";
    public static final String WELCOME_SCREEN="WELCOME_SCREEN";
    public static final String FIRST_LOGIN="login_first_tym";

    /**
     * MEMORY through TRY_AGAIN_BTN are visible wording, not lookup names, so editing one changes
     * only what the user reads.
     */
    public static final String MEMORY="Not enough memory to store files.";
    public static final String NO_NETWORK="No internet connection!";
    public static final String RETRY="Retry";
    public static final String NO_INTERNET="Oops!";
    public static final String SOME_WRONG="Something went wrong";
    public static final String TRY_AGAIN="Please try again.";
    public static final String IS_MOCK="isMock";
    public static final String TRY_AGAIN_BTN="Try Again";

    /**
     * A static final primitive or String set from a literal is a compile-time constant that Java
     * copies into each class using it, so changing a value here needs those classes recompiled as
     * well.
     */
    public static final int DOMAIN_TYPE =0;
    public static final String TYPE="type";
    public static final String TOTALSCORE="totalscore";
    public static final String TOTALQUESTIONS="totalquestions";
    public static final String TOTALSECTIONS="totalsections";
    public static final String NOT_AVAILABLE="NA";
    public static final String DATATRANSFERFLAG="DTflag";
    public static final String DTIME="stamptime";
    public static final String EMAIL = "email";
    public static final String PROFILE_PIC = "profile_pic";
    public static final String USER_NAME = "name_of_user";
    /**
     * SharedPrefManager.getPrefVal reads the user id under this name; DownloadFileFromInternet
     * sends that id twice, as user_idd and beta_idd, and DownloadFileService uses it as a folder
     * name in its download path.
     */
    public static final String USER_ID = "user_id";
    public static final String USERNAME = "user_name";
    public static final String PASSWORD = "password";
    public static final String PRODUCT_ID = "product_id";
    public static final String CAT_NAME = "cat_name";
    public static final String CAT_ID = "cat_id";
    /**
     * Not final, so any class can assign it, and every reader sees whatever value was stored last
     * in this process.
     */
    public static String TCY_NOT_WORKING = "we are experiencing some network problems, please wait for a few seconds then click on ok to check again";
    public static final String TIME_SEC = "time_sec";
    public static final String CAT_STATUS="cat_status";
    public static final String SECTION_COUNTER = "section_counter";
    public static final String INSECTION_COUNTER = "insection_counter";
    /**
     * Holds the same string as ANSCOUNTER, so the two names are interchangeable.
     */
    public static final String ANS_COUNTER = "ans_counter";
    public static final String TEST_MODE = "test_mode";
    public static final String TEST_ATTEMPTED = "test_attempted";
    public static final String TEST_ID = "test_id";
    public static final String SCORE = "score";
    /**Filter Type**/
    public static final String EALERT_RESTRICTION = "filter_type";
    /**
     * Strings **
     */
    public static final String USER_RECOGNITION = "user_detail";
    public static final String DEVICE_ID = "device_id";
    public static final String GCM_TOKEN = "gcmToken";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String USER_IMG = "user_profile_img";
    public static final String TEMP_USERNAME = "temp_username";
    public static final String BROADCAST_SENDER = "com.TalviMex.android.Bank.image_receiver";
    public static final String TRACK_OTP_VALUE = "TRACK_OTP_VALUE";
    // Shared Preferences
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public static final String SELECTED_FONT = "selected_font";
    public static final String HEADER_TEXT = "header_text";
    public static final String SLIDER_TEXT = "slider_text";
    public static final String DATABASE_NAME = "testanalysis.db";
    public static final int DATABASE_VERSION = 14;
    public static final String CACHE_NAME = "exam_prep_cache";
    public static final String TTAKEN_TABLE = "ttaken_table";
    public static final String ALL_CATS = "All_Cat_table";
    public static final String COMMENT = "comment";
    public static final String ATTEMPTED = "attempted";
    public static final String CORRECT = "correct";
    public static final String INCORRECT = "incorrect";
    public static final String RATING = "rating";
    public static final String TTAKEN_ID = "ttakenId";
    public static final String PASSAGE = "passage";
    public static final String QUESTION = "question";
    public static final String ANSWER = "answer";
    public static final String CATEGORY_ID = "categoryId";
    public static final String OPTIONS = "options";
    public static final String MARKED = "is_marked";
    public static final String APP_IN_BACKGROUND = "app_in_bg";
    /**
     * Same value as ANS_COUNTER.
     */
    public static final String ANSCOUNTER = "ans_counter";
    public static final String REFER_IMAGE = "image";
    public static final String REFER_DESCRIPTION = "description";
    public static final String CAME_FROM_NOTIFICATION = "came_from_notifications";
    public static final String MESSAGE = "message";
    public static final String DATE = "date";
    public static final String TIME_LEFT = "time_left";
    public static final String TITLE = "title";
    public static final String RESUME_TEST = "resume_test";
    public static final String RESUME_QUESTION = "resume_question";
    public static final String RESUME_TIME = "time_to_resume_test";
    public static final String TOTAL_TIME_IN_SEC = "total_time_in_sec";
    public static final String SECTIONAL_TIMING = "sectional_timing";
    public static final String SHOW_SECTIONAL_ANALYSIS = "show_sectional_analysis";
    public static final String SHOW_COMPARATIVE = "show_comparative_analysis";
    public static final String ALLOW_SECTION_SWITCH = "allow_section_switch";
    public static final String USER_ANS = "answer_given";
    public static final String QUESTION_NOT_VISITED = "question_not_visited";
    public static final String PATH = "selected_path";
    public static final String DOMAIN_1 = "domain1";
    public static final String DOMAIN_2 = "domain2";
    public static final String DOMAIN_3 = "domain3";
    public static final String DOMAIN_4 = "domain4";
    public static final String PREF_NAME = "main_cat_name";
    public static final String PREF_ID = "main_cat_id";
    public static final String LINK = "link";
    public static final String APP_FLAG = "";
    public static final String DEV = "1";
    public static final String BOOL = "boolFlag";
    /**
     * Starts false and is shared by the whole process; its value at any moment depends on which
     * code last assigned it.
     */
    public static boolean flagtohandlesubcat = false;
    public static final String ID = "id";
    public static final String RESULT = "result";
    public static final String ACTION = "action";
    public static final String SHOW_REFER = "show_refer";
    /**
     * Sent as the app= query parameter by DownloadFileFromInternet; APP_TYPE holds the same value.
     */
    public static final String APP_NAME = "gk";
    public static final String APP_TYPE = "gk";
    /**
     * Same value as ID.
     */
    public static final String REFERRAL= "id";
    public static final String TEST_NAME="test_name";
    public static final String SECTION_MARKS="section_marks";
    /**
     * DownloadFileFromInternet writes platform=android as its own literal, so changing this field
     * does not change that request.
     */
    public static final String PLATFORM="android";
    public static final String UID= "uId";
    public static final String TOKEN= "token";
    public static final String CAT1_NAME="cat1_name";
    public static final String CAT1_ID="cat1_id";
    public static final String CAT1_SHOW_GK="cat1_show_gk";
    public static final String CAT2_NAME="cat2_name";
    public static final String CAT2_ID="cat2_id";
    public static final String CAT2_SHOW_GK="cat2_show_gk";
    public static final String SOMETHING_WRONG="Something went wrong. Please try later";
    public static final String DATA = "extra_data";
    public static final String TEST_LIST="test_list";

    public static final  String TEST_INFO="test_info";
    public static final String TEST_TYPE="test_type";
    public static final String TEST_DETAILS="test_details";
    public static final String SETTINGS="settings";
    public static final String TEST_STARTED="test_started";
    /**
     * Same value as TIME_SEC.
     */
    public static final String SECTION_TIME="time_sec";
    public static final String TEST_JSON="test_json";
    public static final String SECTION_ID="section_no";
    public static final String SECTIONS="sections";
    public static final String QUESTIONS="questions";

}
