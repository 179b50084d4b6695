/*
 * Tests, under Robolectric, how the SDK asks for permissions and opens its splash-screen,
 * daily-bonus and help-center pages. Each test calls public sdk methods and then checks what
 * Android recorded: the last permission request on the game activity, the latest alert dialog, or
 * the url extra of the next activity started on the application. The heard list collects the
 * callback names in the order they fire, and the splash test compares the whole list, so that
 * order is part of what is tested.
 */
package com.ixdanix.spilsdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.web.WebActivity;
import com.ixdanix.spilsdk.web.dailybonus.DailyBonusCallbacks;
import com.ixdanix.spilsdk.web.splashscreen.SplashScreenCallbacks;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends SdkTestBase {

    /**
     * The one permission that requestAllDangerousPermissions is expected to ask for; it is also
     * passed back as the permissions in each result.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private final Application application = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    /**
     * Returns the shadow's latest request object, so identity checks (assertSame, assertNotSame)
     * show whether a new request was made in between.
     */
    private ShadowActivity.PermissionsRequest lastAsked() {
        return shadowOf(game.get()).getLastRequestedPermission();
    }

    /**
     * Each call takes one intent off the application's queue of started activities; null means
     * nothing was started since the last take.
     */
    private String nextPage() {
        Intent intent = shadowOf(application).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("url");
    }

    @Test
    public void permissions() throws Exception {
        sdk.onCreate();
        sdk.requestAllDangerousPermissions();
        assertArrayEquals(STORAGE, lastAsked().requestedPermissions);

        // The true flag leads to a dialog that shows the title and message before the system
        // request is made.
        sdk.requestPermission("Storage", "To keep your progress", true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage", shadowOf(dialog).getTitle().toString());
        assertEquals("To keep your progress", shadowOf(dialog).getMessage().toString());
        ShadowActivity.PermissionsRequest before = lastAsked();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the click runs before lastAsked reads the new
        // request.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = lastAsked();
        // A result of -1 is a denial; the test expects the first denial to ask once more, giving
        // askedAgain.
        sdk.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[]{-1});
        ShadowActivity.PermissionsRequest askedAgain = lastAsked();
        // The second denial must not ask again, so lastAsked stays askedAgain.
        sdk.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[]{-1});
        assertNotSame(before, asked);
        assertNotSame(asked, askedAgain);
        assertSame(askedAgain, lastAsked());

        shadowOf(application).grantPermissions(STORAGE);
        sdk.requestAllDangerousPermissions();
        // With the permission granted, asking for all dangerous permissions makes no new request.
        assertSame(askedAgain, lastAsked());
    }

    @Test
    public void splashScreenAndDailyBonus() throws Exception {
        sdk.setSplashScreenCallbacks(new SplashScreenCallbacks() {
            @Override
            public void splashScreenOpen() {
                heard.add("splash open");
            }

            @Override
            public void splashScreenNotAvailable() {
                heard.add("splash not available");
            }

            @Override
            public void splashScreenClosed() {
                heard.add("splash closed");
            }
        });
        sdk.setDailyBonusCallbacks(new DailyBonusCallbacks() {
            @Override
            public void dailyBonusOpen() {
                heard.add("bonus open");
            }

            @Override
            public void dailyBonusNotAvailable() {
                heard.add("bonus not available");
            }

            @Override
            public void dailyBonusClosed() {
                heard.add("bonus closed");
            }
        });
        sdk.requestSplashScreen();
        // The callback is awaited because the page opens only after an answer arrives, and only
        // then is its intent queued.
        waitFor(() -> heard.contains("splash open"));
        Intent page = shadowOf(application).getNextStartedActivity();
        assertEquals("http://localhost:8765/pages/splashscreen.html", page.getStringExtra("url"));
        // Taking the activity through its lifecycle to destroy is what the expected list pairs
        // with "splash closed".
        Robolectric.buildActivity(WebActivity.class, page).create().resume().pause().destroy();

        sdk.requestDailyBonus();
        waitFor(() -> heard.contains("bonus open"));
        Robolectric.buildActivity(WebActivity.class, shadowOf(application).getNextStartedActivity()).create().destroy();
        // A splashscreen answer with no url and a dailyBonus answer with an empty url must each
        // give the not-available callback and start no page.
        sdk.processResponseEvent(ResponseEvent.Build("{\"type\":\"splashscreen\",\"data\":{}}"), null);
        sdk.processResponseEvent(ResponseEvent.Build("{\"type\":\"dailyBonus\",\"data\":{\"url\":\"\"}}"), null);
        assertNull(nextPage());
        // Pins the exact order: both open and close pairs first, then the two not-available
        // callbacks from the answers above.
        assertEquals("[splash open, splash closed, bonus open, bonus closed, splash not available, bonus not available]", heard.toString());
    }

    @Test
    public void helpCenter() {
        sdk.showZendeskWebViewHelpCenter("https://help.example.com/hc/articles/1");
        assertEquals("https://help.example.com/hc/articles/1", nextPage());
        sdk.showZendeskHelpCenter();
        assertEquals("https://help.example.com/hc", nextPage());
        sdk.showContactZendeskCenter();
        assertEquals("https://help.example.com/hc/requests/new", nextPage());

        // A config answer with empty help-center and contact urls must make both show methods
        // start nothing; one null check covers both because either page would be queued.
        sdk.processResponseEvent(ResponseEvent.Build("{\"type\":\"config\",\"data\":{\"zendeskHelpCenterUrl\":\"\",\"zendeskContactUrl\":\"\"}}"), null);
        sdk.showZendeskHelpCenter();
        sdk.showContactZendeskCenter();
        assertNull(nextPage());
    }
}
