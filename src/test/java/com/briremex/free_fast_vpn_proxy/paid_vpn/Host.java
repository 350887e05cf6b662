/*
 * Test helper whose static state is shared by every test, so install must run first in each. pump
 * idles the main looper, then drains Robolectric's queues of stopped services, started services
 * and started activities, and finally settles the back stack. until repeats pump while polling a
 * condition. launch pushes onto the back stack, which top reads, while launched keeps every
 * activity for last and started.
 */
package com.briremex.free_fast_vpn_proxy.paid_vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briremex.free_fast_vpn_proxy.paid_vpn.ikev2_connect.VpnProfileControlActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.VpnStateService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does Android's part that Robolectric leaves out: runs started services, hands the binder of the
 * bound VpnStateService, launches the activities the app starts and keeps their back stack (the
 * top one resumed, finished ones destroyed).
 */
public final class Host {
    /**
     * One controller per service class, so a second start of a live service reuses its instance,
     * as Android does.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Bottom first: the last element is the resumed activity.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Every activity ever launched, in order, kept after it finishes.
     */
    private static final List<Activity> launched = new ArrayList<>();
    /** Started intents that name no class of the app (a web address, a system screen). */
    public static final List<Intent> outside = new ArrayList<>();
    /**
     * Never reset, so every startCommand gets a higher id than the one before.
     */
    private static int startId;

    public static void install() {
        try {
            // LocalBroadcastManager keeps its singleton in mInstance. Clearing it makes the next
            // getInstance build a new one with no receivers from earlier tests.
            Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
            local.setAccessible(true);
            local.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        services.clear();
        stack.clear();
        launched.clear();
        outside.clear();
        // A fresh process (no receivers left from an earlier run) on a device where the user has already allowed the VPN.
        VpnProfileControlActivity.mService = null;
        ShadowVpnService.setPrepareResult(null);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, VpnStateService.class);
        // The VpnStateService is created and its binder registered, so the app's bindService gets
        // it at once. Storing it lets service() return it.
        ServiceController<VpnStateService> state = Robolectric.buildService(VpnStateService.class, bind).create();
        services.put(VpnStateService.class, state);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class), state.get().onBind(bind));
    }

    public static void pump() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Idling first lets posted work queue its service and activity starts before the queues
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Stops are handled before starts, so a service stopped and started again in one pump gets
        // a new instance.
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = services.remove(type(intent));
            if (running != null) running.destroy();
        }
        while ((intent = app.getNextStartedService()) != null) {
            Class<?> type = type(intent);
            ServiceController<? extends Service> running = services.get(type);
            // A new instance is built when none exists or the old one stopped itself; otherwise
            // the new intent goes to the running instance.
            if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
                running = Robolectric.buildService(type.asSubclass(Service.class), intent).create();
                services.put(type, running);
            }
            running.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = app.getNextStartedActivity()) != null) {
            // Intents with no component cannot be built as activities, so they are only recorded.
            if (intent.getComponent() == null) outside.add(intent);
            else launch(intent);
        }
        settle();
    }

    /** Destroys finished activities and brings the one below back to the front. */
    private static void settle() {
        boolean topGone = false;
        // Walks from the top down. The top check runs before removal, and only the top is paused,
        // because lower activities were already paused and stopped by launch. After removal, i ==
        // stack.size() means the removed one was the top.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                if (i == stack.size() - 1) c.pause();
                c.stop().destroy();
                stack.remove(i);
                topGone |= i == stack.size();
            }
        }
        // Example: stack [A, B] with B finishing; B is removed and A is restarted and resumed, as
        // on returning to a stopped activity.
        if (topGone && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
    }

    public static boolean until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The 20 ms sleep gives other threads, such as network calls, time to finish between
        // pumps.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One last pump and check, so a condition met at the deadline still counts. A timeout
        // returns false rather than throwing.
        pump();
        return condition.getAsBoolean();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return type.cast(launch(new Intent(RuntimeEnvironment.getApplication(), type)));
    }

    public static Activity launch(Intent intent) {
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // A finishing top is left for settle to pause and destroy; any other top is paused and
            // stopped, as when a new activity covers it.
            if (!top.get().isFinishing()) top.pause().stop();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type(intent).asSubclass(Activity.class), intent);
        stack.add(c);
        launched.add(c.get());
        // setup drives the new activity through create, start and resume and makes it visible.
        c.setup();
        return c.get();
    }

    public static boolean started(Class<?> type) {
        return last(type) != null;
    }

    /** The latest activity of that type launched, finished or not. */
    public static <T> T last(Class<T> type) {
        // Searches from the newest, so the latest match wins.
        for (int i = launched.size() - 1; i >= 0; i--) {
            if (type.isInstance(launched.get(i))) return type.cast(launched.get(i));
        }
        return null;
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public static <T> T service(Class<T> type) {
        ServiceController<? extends Service> running = services.get(type);
        return running == null ? null : type.cast(running.get());
    }

    private static Class<?> type(Intent intent) {
        try {
            // Needs an explicit component naming a loadable class; pump keeps component-less
            // intents away from here.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
