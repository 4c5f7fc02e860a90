/*
 * Builds fixed lists of feedback options for test ratings of three, four and five, with a separate
 * list for mock tests and for the rest at each rating. Every public method creates a new ArrayList
 * and fills it through addHandler, so each call returns fresh unchecked items that a screen may
 * tick without affecting any other call. Ids run from 8 to 29 with no repeats across the six
 * lists.
 */
package com.TalviMex.android.Bank.utils;

import com.TalviMex.android.Bank.handlers.RateTestHandler;

import java.util.ArrayList;
import java.util.List;

public class RateTestConstantList {

    /**
     * Mock tests rated three: ids 8 to 11, each with is_mock set to 1.
     */
    public static List<RateTestHandler> getMockRatingThree() {
        List<RateTestHandler> rateTestHandlerList = new ArrayList<>();
        rateTestHandlerList.add(addHandler(8,"Irrelevant Test Pattern/Question Type",3,1));
        rateTestHandlerList.add(addHandler(9,"User Interface does not match official",3,1));
        rateTestHandlerList.add(addHandler(10,"Errors in Questions",3,1));
        rateTestHandlerList.add(addHandler(11,"Technical Issues",3,1));

        return rateTestHandlerList;
    }

    /**
     * Same four topics as the mock three-star list, but ids 12 to 15, is_mock 0 and softer
     * interface wording.
     */
    public static List<RateTestHandler> getRatingThree() {
        List<RateTestHandler> rateTestHandlerList = new ArrayList<>();

        rateTestHandlerList.add(addHandler(12, "Irrelevant Test Pattern/Question Type", 3,0));
        rateTestHandlerList.add(addHandler(13, "User Interface Not Friendly", 3,0));
        rateTestHandlerList.add(addHandler(14, "Errors in Questions", 3,0));
        rateTestHandlerList.add(addHandler(15, "Technical Issues", 3, 0));

        return rateTestHandlerList;
    }


    /**
     * Mock tests rated four: ids 16 to 19.
     */
    public static List<RateTestHandler> getMockRatingFour() {
        List<RateTestHandler> rateTestHandlerList = new ArrayList<>();

        rateTestHandlerList.add((addHandler(16,"Test Pattern/Question Types need updating",4,1)));
        rateTestHandlerList.add((addHandler(17,"User Interface does not exactly match official",4,1)));
        rateTestHandlerList.add((addHandler(18,"Question Quality needs Improvement",4,1)));
        rateTestHandlerList.add((addHandler(19,"Technical Glitches need to be taken care of",4,1)));
        return rateTestHandlerList;
    }

    public static List<RateTestHandler> getRatingFour() {
        List<RateTestHandler> rateTestHandlerList = new ArrayList<>();
        rateTestHandlerList.add(addHandler(20, "Test Pattern/Question Types need updating", 4,0));
        rateTestHandlerList.add(addHandler(21, "User Interface needs to be more friendly", 4,0));
        rateTestHandlerList.add(addHandler(22, "Question Quality needs improvement", 4,0));
        rateTestHandlerList.add(addHandler(23, "Technical Glitches need to be taken care of", 4, 0));
        return rateTestHandlerList;
    }

    /**
     * Five-star lists hold three options instead of four; this mock one uses ids 24 to 26.
     */
    public static List<RateTestHandler> getMockRatingFive() {
        List<RateTestHandler> rateTestHandlerList = new ArrayList<>();
        rateTestHandlerList.add(addHandler(24,"Great Questions",5,1));
        rateTestHandlerList.add(addHandler(25,"User Interface exactly matches official",5,1));
        rateTestHandlerList.add(addHandler(26,"Test Relevant for Exam",5,1));
        return rateTestHandlerList;
    }

    /**
     * Non-mock five stars: ids 27 to 29, is_mock 0.
     */
    public static List<RateTestHandler> getRatingFive() {
        List<RateTestHandler> rateTestHandlerList = new ArrayList<>();
        rateTestHandlerList.add(addHandler(27,"Great Questions",5,0));
        rateTestHandlerList.add(addHandler(28,"Great Interface",5,0));
        rateTestHandlerList.add(addHandler(29,"Test Relevant for Exam",5,0));
        return rateTestHandlerList;
    }

    /**
     * Copies the four values into a new handler and clears its checked flag, so every option
     * starts unselected; addHandler(20, text, 4, 0) gives an unchecked non-mock four-star option
     * with id 20.
     */
    private static RateTestHandler addHandler(int id, String feedback_txt, int rating,int is_mock) {
        RateTestHandler rateTestHandler = new RateTestHandler();
        rateTestHandler.setId(id);
        rateTestHandler.setFeedback_txt(feedback_txt);
        rateTestHandler.setRating(rating);
        rateTestHandler.setIs_mock(is_mock);
        rateTestHandler.setChecked(false);
        return rateTestHandler;
    }

}
