package com.syrivia.printer;

import static com.syrivia.printer.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrivia.printer.databinding.ActivityMainBinding;
import com.syrivia.printer.ui.CrashActivity;
import com.syrivia.printer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startsThroughPrinterAppOnTheMainScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        PrinterApp app = PrinterApp.from(main);
        assertNotNull(app.printers());
        assertNotNull(app.jobs());
        ActivityMainBinding binding = ActivityMainBinding.bind(main.findViewById(R.id.root));
        assertEquals(binding.toolbar, main.findViewById(R.id.toolbar));
        assertEquals(string(R.string.app_name), main.getSupportActionBar().getTitle());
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
