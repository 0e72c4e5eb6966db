/*
 * Launches the app's entry activity the way a device launcher would and records what it shows. The
 * start method picks the form factor from a system property, and launch resolves the activity
 * through the package manager and builds it with Robolectric. After the looper has run, printTexts
 * walks the decor view's tree and the same view is drawn into a bitmap that is written as a PNG.
 * Nothing is asserted: the output is the printed texts and the image file.
 */
package de.dravilix.all4hue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as a device would: Robolectric creates the manifest's application and launches the
 * activity of the LAUNCHER intent (-Dstart=tv: LEANBACK_LAUNCHER), prints the texts that the screen
 * shows and writes a PNG of it to target/start-&lt;kind&gt;.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Any value other than exactly "tv" keeps the phone qualifiers from the class's @Config
        // and the plain LAUNCHER category.
        String kind = System.getProperty("start", "phone");
        if (kind.equals("tv")) RuntimeEnvironment.setQualifiers("w960dp-h540dp-television-xhdpi");
        Activity activity = launch(kind.equals("tv") ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER);
        // Twenty steps of 100 ms advance the main looper by two simulated seconds, so posted and
        // delayed work runs before the screen is read.
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " ==");
        printTexts(root);
        // The decor view can still measure 0×0, and createBitmap rejects a zero size, so each side
        // is clamped to at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The result of mkdirs is ignored; if the folder still does not exist, opening the stream
        // below throws and the test fails.
        new java.io.File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-" + kind + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-" + kind + ".png");
    }

    /** The activity that the given launcher category starts, created with that intent. */
    static Activity launch(String category) throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(context.getPackageName());
        // The first matching activity is used; if none declares the category, get(0) throws
        // IndexOutOfBoundsException.
        String name = context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        // The explicit component is added to the same intent, so the activity still receives the
        // MAIN action, the category and the package, as a real launch would.
        intent.setClassName(context, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() drives create, start, postCreate, resume and visible, so the window is attached
        // before it is read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Walks depth-first in child order. A view that is not VISIBLE ends the walk for its whole
     * subtree, so nothing inside a hidden container is printed, and TextViews with empty text are
     * skipped.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
