package nic.ap.epds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import epds.standin.StandInServer;

import nic.ap.epds.frontview.CardListView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's screens under Robolectric against the stand-in server, started afresh for each
 * test class, and walks from screen to screen the way the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("epds.service.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Stores a default preference as an earlier screen would. */
    protected static void putPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(key, value).commit();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Starts the screen that {@code from} started last, checking it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Follows the screen that from starts once its background task is done and it finishes. */
    protected static <T extends Activity> T after(Activity from, Class<T> screen) {
        waitUntil(from::isFinishing);
        return next(from, screen);
    }

    /** The services menu as Dashboard leaves it for card WAP061000000001 and its head's UID, once the card is accepted. */
    protected static CardListView menu() {
        putPref("RCnumber", "WAP061000000001");
        putPref("UID", "234567890123");
        CardListView menu = start(CardListView.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return menu;
    }

    /** Taps the services menu's item at this position and follows the screen it starts. */
    protected static <T extends Activity> T service(int item, Class<T> screen) {
        CardListView menu = menu();
        ListView list = (ListView) menu.findViewById(R.id.rclist);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        return next(menu, screen);
    }

    /** Idles the main looper until the condition holds, while background tasks run. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last dialog: " + dialogMessage());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Keeps the screens' background tasks, which run one after another, waiting until the latch is counted down. */
    protected static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    /** Waits until the background tasks started so far are done and their results handled. */
    protected static void waitForTasks() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitUntil(() -> done.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many dialogs with this message are showing. */
    protected static long showing(String message) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(android.R.id.message) instanceof TextView
                && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())).count();
    }

    /** The message of the dialog showing last, or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits for a dialog with this message. */
    protected static void waitForDialog(String message) {
        waitUntil(() -> message.equals(dialogMessage()));
    }

    /** Waits until the text view shows some text, and returns it. */
    protected static String waitForText(Activity screen, int id) {
        TextView view = (TextView) screen.findViewById(id);
        waitUntil(() -> view.getText().length() > 0);
        return view.getText().toString();
    }

    /** The value a screen holds in a field that no view shows. */
    protected static Object field(Activity screen, String name) {
        try {
            java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the camera request the screen made last with a picture of one colour. */
    protected static void returnPicture(Activity screen, int color) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }
}
