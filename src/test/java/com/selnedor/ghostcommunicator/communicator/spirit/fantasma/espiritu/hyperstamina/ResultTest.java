/*
 * Checks the result screen: it plays one sound, shows an answer in ten word views about two
 * seconds after opening, and only later enables a back text that leads back to the main screen.
 * Each reading type draws its answer from its own string array. Shown words and each array entry
 * are compared as sorted word lists, so the order the words appear on screen does not matter.
 */
package com.selnedor.ghostcommunicator.communicator.spirit.fantasma.espiritu.hyperstamina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ResultTest extends AppTest {

    private static final int[] WORD_VIEWS = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5,
            R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9, R.id.tv10};

    /** The words on screen, sorted, one a view. */
    private static List<String> words(Result result) {
        List<String> words = new ArrayList<>();
        for (int id : WORD_VIEWS) {
            String word = ((TextView) result.findViewById(id)).getText().toString();
            // Answers of fewer than ten words leave some views empty; those are skipped.
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        Collections.sort(words);
        return words;
    }

    /** Whether the words are those of one answer of the array, in any order. */
    private boolean isAnswerOf(List<String> words, int array) {
        for (String answer : app.getResources().getStringArray(array)) {
            // Each entry is split on single spaces, so "no se" becomes [no, se] before sorting and
            // comparing.
            List<String> expected = new ArrayList<>(Arrays.asList(answer.split(" ")));
            Collections.sort(expected);
            if (expected.equals(words)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void answerAppearsWordByWordThenRegresarLeadsBackToMain() {
        Result result = launchResult("no");
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        TextView back = result.findViewById(R.id.txtVolver);

        // No word has shown by 1900 ms, and the whole answer is up by 2100 ms.
        idle(1900);
        assertTrue(words(result).isEmpty());
        idle(200);
        assertTrue(isAnswerOf(words(result), R.array.sino));
        assertFalse(back.isEnabled());

        // The back text is enabled only at 6600 ms in all, after the answer has shown.
        idle(4500);
        assertTrue(back.isEnabled());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(result.getString(R.string.regresar), back.getText().toString());
        back.performClick();
        Intent main = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void eachReadingDrawsFromItsOwnAnswers() {
        // "si" and "no" both draw from the same sino array.
        Object[][] readings = {{"si", R.array.sino}, {"no", R.array.sino}, {"pregunta", R.array.pregunta},
                {"futuro", R.array.futuro}, {"secreto", R.array.secreto}, {"pasado", R.array.pasado},
                {"interrumpir", R.array.interrumpir}, {"presente", R.array.presente}};
        for (Object[] reading : readings) {
            Result result = launchResult((String) reading[0]);
            // 2100 ms is just past the moment shown above when the answer appears.
            idle(2100);
            assertTrue((String) reading[0], isAnswerOf(words(result), (Integer) reading[1]));
        }
    }
}
