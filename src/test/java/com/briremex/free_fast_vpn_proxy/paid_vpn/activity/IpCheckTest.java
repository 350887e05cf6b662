package com.briremex.free_fast_vpn_proxy.paid_vpn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briremex.free_fast_vpn_proxy.paid_vpn.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import ipservice.IpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IpCheckTest {

    private IpCheck ipCheck;

    private String text(int id) {
        return ((TextView) ipCheck.findViewById(id)).getText().toString();
    }

    private static boolean until(BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return cond.getAsBoolean();
    }

    @Test
    public void showsTheCallersAddressAndItsLocation() throws Exception {
        // Starts the service with its default location table; the overload with a path serves a
        // given file instead.
        IpService.start();
        ipCheck = Robolectric.buildActivity(IpCheck.class).setup().get();

        // Waits on the ISP field, and only then checks every field.
        assertTrue(until(() -> !text(R.id.txtIsp).isEmpty()));
        assertEquals("127.0.0.1", text(R.id.txtIp));
        assertEquals("Frankfurt am Main", text(R.id.txtCity));
        assertEquals("Germany", text(R.id.txtCountry));
        assertEquals("Hesse", text(R.id.txtRegion));
        assertEquals("50.1109", text(R.id.txtLatitude));
        assertEquals("8.6821", text(R.id.txtLongitude));
        assertEquals("Loopback Networks", text(R.id.txtIsp));
        assertEquals(View.INVISIBLE, ipCheck.findViewById(R.id.pbar).getVisibility());
    }

    @Test
    public void unknownAddressLeavesLocationEmptyAndSpinnerShowing() throws Exception {
        // A table of "{}" holds no entries, so the caller's address has no location. The file is
        // removed when the JVM exits.
        File table = File.createTempFile("locations", ".json");
        table.deleteOnExit();
        Files.write(table.toPath(), "{}".getBytes());
        IpService.start(table.getPath());
        ipCheck = Robolectric.buildActivity(IpCheck.class).setup().get();

        // showLocation logs this when the answer lacks the location fields
        assertTrue(until(() -> !ShadowLog.getLogsForTag("SimpleWeather").isEmpty()));
        // The address is still shown, but the location fields stay empty and the progress bar
        // stays visible.
        assertEquals("127.0.0.1", text(R.id.txtIp));
        assertEquals("", text(R.id.txtCity));
        assertEquals("", text(R.id.txtIsp));
        assertEquals(View.VISIBLE, ipCheck.findViewById(R.id.pbar).getVisibility());
    }
}
