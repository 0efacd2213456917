package com.bribenex.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.bribenex.stub.CameraStandIn;
import com.bribenex.tools.activity.CaptureShareControlActivity;
import com.bribenex.tools.activity.SelectNumberActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CameraTest extends AppTest {

    private SelectNumberActivity details;
    /**
     * Kept so that the capture screen's result can later be delivered as the reply to this same
     * request.
     */
    private Intent request;
    private CaptureShareControlActivity scanner;

    @Before
    public void openTheScanner() throws Exception {
        CameraStandIn.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        signIn(PHONE);
        details = start(SelectNumberActivity.class);
        details.findViewById(R.id.right).performClick();
        request = nextStarted(details);
        assertStarted(request, CaptureShareControlActivity.class);
        scanner = Robolectric.buildActivity(CaptureShareControlActivity.class, request).setup().get();
    }

    @Test
    public void scannedCodeReachesTheCallingScreen() throws Exception {
        CameraStandIn.show(scanner, ProductionTest.BOUND);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Robolectric does not pass an activity result between activities by itself, so
        // receiveResult hands the capture screen's result intent to the details screen as the
        // reply to the original request.
        shadowOf(details).receiveResult(request, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        awaitReply(58355);
        assertEquals("1A2B3C4D5E", text(details, R.id.devid));
    }

    @Test
    public void frameWithoutACodeReturnsNothing() throws Exception {
        // A null frame has no code in it: the screen stays open, and only its back button ends it,
        // with a cancelled result.
        CameraStandIn.show(scanner, null);
        assertFalse(scanner.isFinishing());
        scanner.findViewById(R.id.left_title).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }
}
