/*
 * Robolectric tests that reach the practice screen through the menu as a user would. For each of
 * the seven kinds they check the first question's shape, that its value is whole and not negative,
 * and how a right tap and a wrong tap change the marks and the counter. A further test plays a
 * full round of ten and checks the score dialog and the two record files it writes. The shared
 * helpers work as a chain: answer evaluates the shown question, rightChoice finds the choice
 * showing that value, playRound taps the first choice ten times, and press taps a dialog button
 * and then runs queued main-thread work.
 */
package com.quaretec.susuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Lianxi3ActivityTest {

    /**
     * Choice views in screen order; playRound always taps the first one, tv_1.
     */
    static final int[] CHOICES = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4};

    /** Opens a practice of the kind from the menu, as a user does. */
    static Lianxi3Activity open(int kind) throws Exception {
        // Launches the menu, taps the kind's item and starts the intent that tap fired; the cast
        // holds because MainActivityTest checks that every kind's intent names Lianxi3Activity.
        return (Lianxi3Activity) MainActivityTest.start(MainActivityTest.tap(MainActivityTest.launch(), kind));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The value of a question such as 12+3-4×5 or 6×4÷8; each division must come out whole. */
    static int answer(String question) {
        int sum = 0;
        // Splits into signed terms, each running up to the next + or -: 12+3-4×5 gives 12, +3 and
        // -4×5, so × and ÷ bind tighter than + and -.
        Matcher term = Pattern.compile("([+-]?)([^+-]+)").matcher(question);
        while (term.find()) {
            // The lookahead keeps each operator at the head of its piece, so 4×5 splits into 4 and
            // ×5.
            String[] factors = term.group(2).split("(?=[×÷])");
            int value = Integer.parseInt(factors[0]);
            for (int i = 1; i < factors.length; i++) {
                int n = Integer.parseInt(factors[i].substring(1));
                if (factors[i].charAt(0) == '×') {
                    value *= n;
                } else {
                    // A remainder fails the test with the question as the message; 6×4÷8 gives 24,
                    // and 24%8 is 0, so the value is 3.
                    assertEquals(question, 0, value % n);
                    value /= n;
                }
            }
            // Only a leading minus negates a term: 12+3-4×5 sums 12+3-20 to -5.
            sum += "-".equals(term.group(1)) ? -value : value;
        }
        return sum;
    }

    /** The choice that holds the right answer of the question shown. */
    static int rightChoice(Activity activity) {
        // The comparison is on text, so a choice must show the number exactly as String.valueOf
        // writes it.
        String right = String.valueOf(answer(text(activity, R.id.tvtimu2)));
        for (int id : CHOICES) {
            if (right.equals(text(activity, id))) {
                return id;
            }
        }
        throw new AssertionError(text(activity, R.id.tvtimu2) + " has no right choice");
    }

    /** Answers ten questions, always with the first choice; returns how many were right. */
    static int playRound(Activity activity, List<String> questions) {
        int right = 0;
        for (int i = 0; i < 10; i++) {
            // The question is read before the tap, because the tap moves on to the next question,
            // or ends the round on the tenth.
            questions.add(text(activity, R.id.tvtimu2));
            if (rightChoice(activity) == R.id.tv_1) {
                right++;
            }
            // After the tenth tap the round is over and the score dialog shows.
            activity.findViewById(R.id.tv_1).performClick();
        }
        return right;
    }

    static void press(int button) {
        // Acts on the newest dialog; idling the main looper lets the click's queued work finish
        // before the caller's next check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void practiceEachKind() throws Exception {
        // Patterns are in the same order as KINDS; the last one allows any of the four operators
        // in its third place.
        String[] shapes = {"\\d+\\+\\d+", "\\d+-\\d+", "\\d+×\\d+", "\\d+÷\\d+", "\\d+\\+\\d+-\\d+", "\\d+×\\d+÷\\d+",
                "\\d+\\+\\d+-\\d+[-+×÷]\\d+"};
        TimeZone zone = TimeZone.getDefault();
        // The clock text is checked under UTC; the finally block restores the earlier zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            for (int k = 0; k < MainActivityTest.KINDS.length; k++) {
                Lianxi3Activity activity = open(MainActivityTest.KINDS[k]);
                assertEquals("1/10", text(activity, R.id.tvtishu2));
                assertEquals("00:00:01", text(activity, R.id.tvshijian2));
                String question = text(activity, R.id.tvtimu2);
                assertTrue(question, question.matches(shapes[k]));
                // answer also fails the test if a division leaves a remainder.
                assertTrue(question, answer(question) >= 0);

                activity.findViewById(rightChoice(activity)).performClick();
                assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_true2).getVisibility());
                assertEquals(View.GONE, activity.findViewById(R.id.iv_false2).getVisibility());
                assertEquals("2/10", text(activity, R.id.tvtishu2));

                int right = rightChoice(activity);
                // Taps a choice that is sure to be wrong: tv_2 when tv_1 is right, otherwise tv_1.
                activity.findViewById(right == R.id.tv_1 ? R.id.tv_2 : R.id.tv_1).performClick();
                assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_false2).getVisibility());
                assertEquals(View.GONE, activity.findViewById(R.id.iv_true2).getVisibility());
                assertEquals("3/10", text(activity, R.id.tvtishu2));
            }

            // left with back before the round ends: the clock stops with the screen
            ActivityController<Lianxi3Activity> controller = Robolectric.buildActivity(Lianxi3Activity.class,
                    MainActivityTest.tap(MainActivityTest.launch(), R.id.tvjia)).setup();
            controller.get().onBackPressed();
            controller.pause().stop().destroy();
            // Three seconds of looper time pass after destroy; the clock text staying at one
            // second shows no tick ran.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("00:00:01", text(controller.get(), R.id.tvshijian2));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void roundEnd() throws Exception {
        Lianxi3Activity activity = open(R.id.tvcheng);
        List<String> questions = new ArrayList<>();
        int right = playRound(activity, questions);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Ten points per right answer: 7 right gives "70分".
        assertEquals(right * 10 + "分", ((TextView) dialog.findViewById(R.id.tv_defeng)).getText().toString());
        for (int id : CHOICES) {
            // While the dialog shows, no choice takes taps.
            assertFalse(activity.findViewById(id).isClickable());
        }
        File dir = activity.getDir("myfile", Activity.MODE_PRIVATE);
        List<String> jilu = Files.readAllLines(new File(dir, "jilu.txt").toPath());
        // One line, for the single round played in this test.
        assertEquals(1, jilu.size());
        JSONObject round = new JSONObject(jilu.get(0));
        assertEquals("乘法", round.getString("bigsort"));
        assertEquals(right, round.getInt("dds"));
        assertEquals(right * 10 + "分", round.getString("ext2"));
        List<String> xiangqing = Files.readAllLines(new File(dir, "xiangqing.txt").toPath());
        // The details file's first line maps the round's ext1 to its ten answered questions, in
        // the order played.
        JSONArray answers = new JSONObject(xiangqing.get(0)).getJSONArray(round.getString("ext1"));
        assertEquals(10, answers.length());
        assertEquals(questions.get(9), answers.getJSONObject(9).getString("timu"));

        // The positive button starts a new round: the counter is back at 1/10 and the choices take
        // taps again.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1/10", text(activity, R.id.tvtishu2));
        assertTrue(activity.findViewById(R.id.tv_1).isClickable());
        playRound(activity, new ArrayList<>());
        // The negative button closes the practice screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
