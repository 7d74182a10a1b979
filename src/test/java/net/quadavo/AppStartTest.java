/*
 * Robolectric checks that a launch lands on the login screen with its fields, English chosen and
 * one service started. A second test checks that the dashboard shows its nine image buttons.
 */
package net.quadavo;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theAppStartsOnTheLoginScreenWithItsFields() {
        Activity login = Host.launch();
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.editlogin) instanceof EditText);
        assertTrue(login.findViewById(R.id.editpasscode) instanceof EditText);
        assertTrue(login.findViewById(R.id.loginbtn) instanceof Button);
        assertTrue(login.findViewById(R.id.checkBox) instanceof CheckBox);
        assertTrue(((RadioButton) login.findViewById(R.id.radioEnglish)).isChecked());
        // Host.launch collects every service that the app starts during launch, and exactly one is
        // expected.
        assertEquals(1, Host.services.size());
    }

    @Test
    public void theDashboardOpensWithItsNineButtons() {
        // The dashboard is built directly rather than through login, so only its own layout is
        // checked.
        Activity dashboard = Robolectric.buildActivity(QuadaVoActivity.class).setup().get();
        int[] buttons = {R.id.btnlinelisting, R.id.btnanemia, R.id.btnposhan, R.id.btnproduct, R.id.btnreports,
                R.id.btnbpdm, R.id.btnwellness, R.id.btnsync, R.id.btnclients};
        for (int id : buttons) {
            assertTrue(dashboard.findViewById(id) instanceof ImageButton);
            // isShown is true only when the button and every parent above it are visible.
            assertTrue(dashboard.findViewById(id).isShown());
        }
    }
}
