package com.syrivia.printer;

import static com.syrivia.printer.TestSupport.string;
import static com.syrivia.printer.TestSupport.text;
import static com.syrivia.printer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.syrivia.printer.ui.AddPrinterActivity;
import com.syrivia.printer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddPrinterTest {
    private static AddPrinterActivity open(String host, String port) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.action_add_printer).performClick();
        AddPrinterActivity add = Robolectric.buildActivity(AddPrinterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.input_host)).setText(host);
        ((EditText) add.findViewById(R.id.input_port)).setText(port);
        return add;
    }

    @Test
    public void printerThatAnswersTestsReachableAndIsSaved() throws Exception {
        AddPrinterActivity add = open("localhost", "8631");
        add.findViewById(R.id.button_test).performClick();
        waitFor(() -> text(add, R.id.status).equals(string(R.string.printer_reachable)));
        add.findViewById(R.id.button_save).performClick();
        assertTrue(add.isFinishing());
        assertEquals("ipp://localhost:8631/ipp/print",
                PrinterApp.from(add).printers().selected().uri());
        assertEquals("localhost", PrinterApp.from(add).printers().all().get(0).name);
    }

    @Test
    public void portNothingListensOnIsUnreachable() throws Exception {
        AddPrinterActivity add = open("localhost", "1");
        add.findViewById(R.id.button_test).performClick();
        waitFor(() -> text(add, R.id.status).equals(string(R.string.printer_unreachable)));
    }

    @Test
    public void wrongFieldsAreRefused() {
        AddPrinterActivity add = open("", "");
        add.findViewById(R.id.button_save).performClick();
        assertEquals(string(R.string.error_host_required),
                ((EditText) add.findViewById(R.id.input_host)).getError());
        ((EditText) add.findViewById(R.id.input_host)).setText("localhost");
        ((EditText) add.findViewById(R.id.input_port)).setText("65536");
        add.findViewById(R.id.button_save).performClick();
        assertEquals(string(R.string.error_bad_port),
                ((EditText) add.findViewById(R.id.input_port)).getError());
        assertTrue(PrinterApp.from(add).printers().all().isEmpty());
    }
}
