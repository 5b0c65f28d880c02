package com.fenlenia.lsplat.bitdog;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.pellarel.player.PlayerClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cloudstub.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric (run: mvn -B test -Dtest=AppStart): starts the cloud web
 * service replacement on this machine and points the app's settings at it, starts the manifest's
 * launcher activity, follows each activity it starts until one stays, prints that screen's texts
 * and saves a screenshot under target/screens/. Tests use the same steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudServer cloud = startCloud();
        Activity screen = follow(launcher());
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts(screen.getWindow().getDecorView()))
            System.out.println("  " + text);
        System.out.println("Screenshot: " + screenshot(screen, "start"));
        cloud.stop();
    }

    /**
     * Starts the manifest's providers and the cloud web service replacement, and points the app's
     * settings at this machine.
     */
    public static CloudServer startCloud() throws Exception {
        startProviders();
        CloudServer cloud = CloudServer.start(0);
        StringCache.getInstance().addCache("cloud_server_url", cloud.baseUrl());
        PlayerClient.reginPlatform = "127.0.0.1";
        return cloud;
    }

    /**
     * Creates the manifest's content providers (Firebase's init among them), as Android does at the
     * app's start, and drops what the libraries kept from an earlier test's app in statics: its
     * screens' EventBus subscriptions, Firebase's app, FileProvider's folders.
     */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        FirebaseApp.clearInstancesForTest();
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers)
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(p.name)).create(p);
    }

    public static Intent launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        return new Intent().setClassName(info.packageName, info.name);
    }

    /** Starts the intent's activity, then each one it starts while it finishes, until one stays. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws Exception {
        while (true) {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(c, intent).setup().get();
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || !activity.isFinishing())
                return activity;
            intent = next;
        }
    }

    /**
     * Lets the app's threads and the main looper run until nothing is left for a moment. The
     * looper's clock moves on with the time waited, so that delayed posts run as on a device.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits up to ten seconds for the condition, running the main looper meanwhile. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    /** The texts of the visible text views, top to bottom. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
