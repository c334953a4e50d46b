package com.melledex.Update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.ellatro.indown.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.HostRedirect;
import stubs.update.UpdateServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new UpdateServerStandIn();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the service as the system would and lets its worker thread handle the intent. */
    private Intent check(String codeName, int currentVersion) {
        Intent intent = new Intent(app, UpdateService.class).putExtra("APP_CODE_NAME", codeName).putExtra("CURRENT_VERSION_CODE", currentVersion);
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
        service.httpClient = service.httpClient.newBuilder().addInterceptor(new HostRedirect("www.store.example", server.port())).build();
        service.onStartCommand(intent, 0, 1);
        TestHost.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newerVersionOpensTheUpdateDialog() {
        // Version code 8 against the current 7, with the last argument true; that case hides the
        // later button and ignores back.
        server.setVersion("indown", 8, "2.0", "نگارش تازه", "https://example.com/app.apk", true);
        Intent started = check("indown", 7);
        assertEquals(ActivityUpdate.class.getName(), started.getComponent().getClassName());
        assertEquals("2.0", started.getStringExtra("INTENT_NEW_VERSION_NAME"));
        assertEquals("https://example.com/app.apk", started.getStringExtra("INTENT_UPDATE_DL_LINK"));
        // Started from a service rather than an activity, the screen needs FLAG_ACTIVITY_NEW_TASK,
        // as Android requires.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityUpdate update = Robolectric.buildActivity(ActivityUpdate.class, started).setup().get();
        assertEquals("نگارش تازه", update.descriptionView.getText().toString());
        assertEquals(View.GONE, update.negativeButton.getVisibility());
        update.onBackPressed();
        assertFalse(update.isFinishing());
        // Accepting switches to the second child, with the download message in place of the
        // description.
        update.positiveButton.performClick();
        assertEquals(1, update.switcher.getDisplayedChild());
        assertEquals("در حال دریافت واپسین نگارش ، شکیبا باشید !", update.descriptionView.getText().toString());
    }

    @Test
    public void laterClosesAnUnforcedUpdate() {
        // The same newer version with the last argument false shows the later button, which closes
        // the screen.
        server.setVersion("indown", 8, "2.0", "نگارش تازه", "https://example.com/app.apk", false);
        ActivityUpdate update = Robolectric.buildActivity(ActivityUpdate.class, check("indown", 7)).setup().get();
        assertEquals(View.VISIBLE, update.negativeButton.getVisibility());
        update.negativeButton.performClick();
        assertTrue(update.isFinishing());
    }

    @Test
    public void sameVersionOrAnUnknownAppStartsNothing() {
        server.setVersion("indown", 7, "1.0", "", "", true);
        assertNull(check("indown", 7));

        // No version known for the app: an empty 404 answer.
        ShadowLog.clear();
        assertNull(check("other", 1));
        // The failed lookup is logged at error level under the update_service tag.
        assertTrue(ShadowLog.getLogsForTag("update_service").stream().anyMatch(l -> l.type == Log.ERROR));
    }
}
