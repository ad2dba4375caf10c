package com.syrivia.printer;

import static com.syrivia.printer.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrivia.printer.databinding.ActivityMainBinding;
import com.syrivia.printer.ui.CrashActivity;
import com.syrivia.printer.ui.MainActivity;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** Starts as Android would, then leaves a picture of the screen in target/main-screen.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startsThroughPrinterAppOnTheMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppCompatActivity main = Robolectric.buildActivity(Class.forName(launch.getComponent()
                .getClassName()).asSubclass(AppCompatActivity.class), launch).setup().get();
        assertNotNull(PrinterApp.from(main).printers());
        assertNotNull(PrinterApp.from(main).jobs());
        ActivityMainBinding binding = ActivityMainBinding.bind(main.findViewById(R.id.root));
        assertEquals(string(R.string.app_name), main.getSupportActionBar().getTitle());
        View screen = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void uncaughtExceptionOpensTheCrashScreenWithItsTrace() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertTrue(intent.getStringExtra(CrashActivity.EXTRA_TRACE)
                .contains("IllegalStateException: boom"));
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
        assertEquals(string(R.string.error_title), crash.getTitle());
        ViewGroup content = crash.findViewById(android.R.id.content);
        TextView trace = (TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        assertTrue(trace.getText().toString().contains("boom"));
    }
}
