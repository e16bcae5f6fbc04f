/*
 * Taps key b014, picks item 4 in dialog 16 and confirms, after which the activity finishes and
 * starts a restart intent. A screen built from that intent has the sin feature on b014 and cos on
 * b024, and it never creates start-up dialog 17.
 */
package my.android.calc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Dialog 16. The placed pair stays for the whole process, so this test has a sandbox of its own
 * (another graphics mode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomizableButtonsTest {

	@Test
	public void chosenPairMovesIntoTheCustomizableSlotsAfterTheRestart() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivityTest.touch(a.findViewById(R.id.b014), MotionEvent.ACTION_DOWN);
		MainActivityTest.touch(a.findViewById(R.id.b014), MotionEvent.ACTION_UP);
		AlertDialog d = (AlertDialog) shadowOf(a).getDialogById(16);
		shadowOf(d).clickOnItem(4);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work so that the confirmation can finish the screen and start the
		// restart.
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		Intent restart = shadowOf(a).getNextStartedActivity();

		// Built from the restart intent instead of a plain one.
		MainActivity b = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertEquals(R.array.feat_sin, ((MyButton) b.findViewById(R.id.b014)).spec.feature);
		assertEquals(R.array.feat_cos, ((MyButton) b.findViewById(R.id.b024)).spec.feature);
		// the restart skips the start-up dialogs
		assertNull(shadowOf(b).getDialogById(17));
	}
}
