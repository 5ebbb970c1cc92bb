package io.github.talronor.opencmr2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    static List<Button> buttons(View view, List<Button> found) {
        if (view instanceof Button) {
            found.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                buttons(((ViewGroup) view).getChildAt(index), found);
            }
        }
        return found;
    }

    @Test
    public void showsItsActions() {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        List<Button> found = buttons(activity.getWindow().getDecorView(), new ArrayList<>());
        List<String> labels = new ArrayList<>();
        for (Button button : found) {
            labels.add(button.getText().toString());
        }
        assertEquals(List.of("Import game files", "Play", "Controllers", "User files"), labels);
        // Nothing is imported yet, so the game can't start.
        assertFalse(found.get(1).isEnabled());
    }
}
