/*
 * Robolectric tests for the platform's screens: the protocol, login and exit dialogs, and the
 * floating icon with its control center. setUp builds a fresh RecordingDispatcher, a
 * WeltaNiaPlatform and a started Activity, which the platform must use as the dialogs' base
 * context. The helpers idle the main looper after each show, click or touch, so work the platform
 * posts has run before anything is checked. Outcomes are read from dispatcher.events, the
 * dispatcher's last user, the toast, and the "protocol_accepted" flag in the "weltania_shared"
 * preferences.
 */
package com.weltania.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.ui.BRUIFloating;
import com.weltania.android.ui.ControlCenterPanel;
import com.weltania.android.ui.ControlCenterView;
import com.weltania.android.utils.BRUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlatformScreensTest {

    private Application app;
    private RecordingDispatcher dispatcher;
    private WeltaNiaPlatform platform;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dispatcher = new RecordingDispatcher();
        AppContextHolder.init(app, dispatcher);
        platform = new WeltaNiaPlatform();
        // setup() takes the activity through create, start and resume, so it is the visible
        // activity when the dialogs open.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static AlertDialog latestDialog() {
        // Idling first lets a dialog shown from a posted task exist before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the button's posted work, such as dispatching an event,
        // finish before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean accepted() {
        // Mode 0 is private mode; false is returned when the flag was never stored.
        return app.getSharedPreferences("weltania_shared", 0).getBoolean("protocol_accepted", false);
    }

    @Test
    public void protocolAgreeStoresTheAcceptanceAndRefuseKeepsAnEarlierOne() {
        // Agreeing stores the flag. Refusing later must not clear it, so accepted() stays true
        // after both clicks, while each click still reports its own event.
        platform.onProtocol();
        AlertDialog dialog = latestDialog();
        assertEquals(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(accepted());
        platform.onProtocol();
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(accepted());
        assertEquals("[protocol:success, protocol:failure]", dispatcher.events.toString());

        // commit writes the cleared flag synchronously. onProtocolEnd with a failure must leave
        // the flag false, and with a success must store it; both still report to the dispatcher.
        app.getSharedPreferences("weltania_shared", 0).edit().clear().commit();
        platform.onProtocolEnd(WeltaNiaState.ofFailure(""));
        assertFalse(accepted());
        platform.onProtocolEnd(WeltaNiaState.ofSuccess(""));
        assertTrue(accepted());
        assertEquals("[protocol:success, protocol:failure, protocol:failure, protocol:success]",
                dispatcher.events.toString());
    }

    @Test
    public void loginDialogLogsInTheAccountRefusesAnEmptyFieldAndReportsClosingAsCancel() {
        // Confirming with an empty field shows the toast, keeps the dialog open and reports
        // nothing.
        platform.onLogin(true);
        AlertDialog dialog = latestDialog();
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(dispatcher.events.isEmpty());

        ((EditText) dialog.findViewById(android.R.id.custom).getRootView().findFocus()).setText(" hero ");
        // The account field is the focused view in the dialog. " hero " is trimmed, so the user id
        // is "hero" and the dialog closes.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals("hero", dispatcher.user.getUserId());

        platform.onLogin(false);
        // Closing with the negative button reports cancel and replaces the stored user with null.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[login:success, login:cancel]", dispatcher.events.toString());
        assertNull(dispatcher.user);
    }

    @Test
    public void exitDialogConfirmReportsSuccessAndCancelReportsCancel() {
        // Confirm reports exit success and cancel reports exit cancel, in that order.
        platform.onExit();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        platform.onExit();
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[exit:success, exit:cancel]", dispatcher.events.toString());
    }

    private static void touch(BRUIFloating icon, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (x, y); after dispatch it is recycled, and a second of
        // main-looper time passes so settle animations finish.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        icon.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void floatingIconDragsSettlesTucksOpensTheControlCenterAndComesBackWhereItWas() throws Exception {
        // The icon starts attached at x 0, on the left edge, tilted 45 degrees.
        platform.onFloating(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BRUIFloating icon = BRUIFloating.getInstance();
        assertTrue(icon.isAttachedToWindow());
        ImageView image = (ImageView) icon.getChildAt(0);
        assertEquals(R.drawable.weltania_floating, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The icon's width is reused as its size in the settle checks below.
        int size = icon.getWidth();
        assertTrue(size > 0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(0, params.x);
        assertEquals(45f, image.getRotation(), 0f);

        // Drag to the right half: it settles at the right edge, tilted and half tucked.
        int width = BRUtils.getScreenWidth();
        // Down at x 10, then a move to width - 40, ends in the right half. While dragging the icon
        // stays fully opaque.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 100);
        touch(icon, MotionEvent.ACTION_MOVE, width - 40, 160);
        assertEquals(1f, image.getAlpha(), 0f);
        // On release it settles with x = width - size, tilted -45 degrees, alpha 0.6, and the
        // image shifted by half its size, so with size 100 it moves 50 px past the right edge.
        touch(icon, MotionEvent.ACTION_UP, width - 40, 160);
        params = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(width - size, params.x);
        assertEquals(-45f, image.getRotation(), 0f);
        assertEquals(0.6f, image.getAlpha(), 0.001f);
        assertEquals(size / 2, image.getTranslationX(), 0.5f);
        assertFalse(icon.isOnLeftSide());
        // Kept to check that the icon returns to this height after being hidden.
        int y = params.y;

        // A tap opens the control center; the icon hides while it shows.
        touch(icon, MotionEvent.ACTION_DOWN, width - 20, y + 10);
        // Down and up at the same point with no move count as a tap. The tap opens a
        // ControlCenterPanel, sets ControlCenterView.instance and detaches the icon.
        touch(icon, MotionEvent.ACTION_UP, width - 20, y + 10);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof ControlCenterPanel);
        assertTrue(panel.isShowing());
        assertNotNull(ControlCenterView.instance);
        assertFalse(icon.isAttachedToWindow());
        // Showing the icon again while the panel is open must keep it hidden; dismissing the panel
        // brings it back.
        platform.onFloating(true);
        assertFalse(icon.isAttachedToWindow());
        panel.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(icon.isAttachedToWindow());

        // Hidden and shown again, it comes back where it was, also when a failed layout update
        // has left its params saved while it is on screen.
        Field saved = BRUIFloating.class.getDeclaredField("savedParams");
        saved.setAccessible(true);
        saved.set(icon, icon.getLayoutParams());
        platform.onFloating(false);
        assertFalse(icon.isAttachedToWindow());
        platform.onFloating(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        params = (WindowManager.LayoutParams) icon.getLayoutParams();
        // After hiding and showing, the icon must keep both its settled x and its earlier y.
        assertEquals(width - size, params.x);
        assertEquals(y, params.y);
    }
}
