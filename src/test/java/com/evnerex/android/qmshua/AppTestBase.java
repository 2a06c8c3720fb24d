package com.evnerex.android.qmshua;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.standin.server.BusinessServer;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the business server stand-in. Robolectric keeps one class
 * loader for many tests, so the app's singletons are set back after each test; the next test's
 * Application then starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final String[] SINGLETON_CLASSES = {
            "com.valrera.android.xsbusi.ServiceManager",
            "com.valrera.android.xsbusi.XSAdSdk",
            "com.valrera.android.xsbusi.utils.TaskManager",
            "com.valrera.android.xsbusi.utils.Utils",
            "com.valrera.android.xsbusi.service.WithdrawServiceV5",
            "com.valrera.android.xsbusi.service.WithdrawServiceV6",
            "com.valrera.android.sdk.mediation.MediationManger",
            "com.valrera.android.sdk.mediation.AdVideoHelper",
            "com.valrera.android.sdk.mediation.msdk.GMADRewardManager",
            "com.valrera.android.sdk.mediation.msdk.GMADRewardManager2",
            "com.valrera.android.sdk.mediation.msdk.GMADFullManager",
            "com.valrera.android.sdk.mediation.msdk.GMADInterstitialManager",
            "com.valrera.android.sdk.mediation.topon.ATADRewardManager",
            "com.valrera.android.sdk.mediation.topon.ATADRewardManager2",
            "com.valrera.android.sdk.mediation.topon.ATADFullManager",
            "com.valrera.android.sdk.mediation.topon.ATADInterstitialManager",
            "com.valrera.android.sdk.utils.ChannelTools",
            "com.evnerex.android.qmshua.dputils.DPManager",
            "com.evnerex.android.qmshua.busi.DramaCircleHelper",
            "com.evnerex.android.qmshua.utils.MediaHelper",
            "com.bytedance.msdk.api.v2.GMMediationAdSdk",
            "cn.tongdun.android.shell.FMAgent",
    };

    @BeforeClass
    public static void startServer() {
        BusinessServer.start();
    }

    /**
     * Collections are emptied, and every other static field that is not final gets the value it
     * starts with: null, 0 or false, except the flags that start true or -1.
     */
    @After
    public void resetSingletons() throws Exception {
        for (String name : SINGLETON_CLASSES) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (!Modifier.isFinal(field.getModifiers())) {
                    field.set(null, initialValue(field));
                }
            }
        }
    }

    private static Object initialValue(Field field) {
        Class<?> type = field.getType();
        if (type == boolean.class) {
            return field.getName().equals("isExpired");
        } else if (type == int.class) {
            return field.getName().equals("MEDIA_SUPPORT") ? -1 : 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == String.class && field.getName().equals("blackbox")) {
            return "";
        }
        return null;
    }

    /**
     * Runs the main looper and lets the request threads answer until the condition holds.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets a field of this device's user on the server stand-in, as if days had passed.
     */
    protected static void setServerUser(String field, Object value) throws Exception {
        Field users = BusinessServer.class.getDeclaredField("USERS");
        users.setAccessible(true);
        Object user = ((Map<?, ?>) users.get(null)).get(UnityNative.getPhoneID());
        Field f = user.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(user, value);
    }

    /**
     * Starts the launcher as the app does, once the start-up settings have the mediation that the
     * system property mediation asks the server stand-in for, waits for the splash to end and
     * opens the screen it starts, once the red-packet config has arrived.
     */
    protected ShuaMiMainActivity startApp() {
        waitFor("start-up settings", () -> ServiceManager.getService(InitConfigService.class).getMediation()
                == Integer.getInteger("mediation", 1));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("red-packet config", () -> ServiceManager.getService(RedPacketServiceV3.class).isConfigReady());
        Intent[] next = new Intent[1];
        waitFor("the splash to open the main screen", () -> {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        });
        ShuaMiMainActivity main = Robolectric.buildActivity(ShuaMiMainActivity.class, next[0]).setup().get();
        waitFor("main screen", () -> true);
        return main;
    }
}
