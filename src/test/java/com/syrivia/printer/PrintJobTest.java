package com.syrivia.printer;

import static com.syrivia.printer.TestSupport.document;
import static com.syrivia.printer.TestSupport.printer;
import static com.syrivia.printer.TestSupport.string;
import static com.syrivia.printer.TestSupport.text;
import static com.syrivia.printer.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.Spinner;

import com.syrivia.printer.ui.PrintJobActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class PrintJobTest {
    private PrintJobActivity screen;

    private void open(int port, String name, byte[] bytes) throws Exception {
        Robolectric.setupContentProvider(TestSupport.Docs.class, "docs");
        PrinterApp.from(RuntimeEnvironment.getApplication()).printers()
                .select(printer(port));
        screen = Robolectric.buildActivity(PrintJobActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, document(name, bytes))).setup().get();
        waitFor(() -> screen.findViewById(R.id.button_print).isEnabled());
    }

    private Spinner spinner(int id) {
        return screen.findViewById(id);
    }

    /** Prints and waits for the job to end; the document that the printer spooled. */
    private byte[] print(int port) throws Exception {
        screen.findViewById(R.id.button_print).performClick();
        waitFor(() -> text(screen, R.id.status).equals(string(R.string.job_completed)));
        File[] spooled = new File("target/spool/" + port).listFiles();
        return Files.readAllBytes(Arrays.stream(spooled)
                .max(Comparator.comparingLong(File::lastModified)).get().toPath());
    }

    @Test
    public void optionsComeFromThePrinter() throws Exception {
        open(8631, "one.pdf", PdfShadows.pdf(1));
        assertEquals("Test 8631", text(screen, R.id.printer_name));
        assertEquals("na_letter_8.5x11in", spinner(R.id.spinner_media).getItemAtPosition(0));
        assertEquals(3, spinner(R.id.spinner_sides).getCount());
        assertEquals("high", spinner(R.id.spinner_quality).getItemAtPosition(2));
        assertEquals(4, spinner(R.id.spinner_format).getCount());
    }

    @Test
    public void pdfPrintsWithItsOptionsAndIsSpooledAsItIs() throws Exception {
        open(8631, "two.pdf", PdfShadows.pdf(2));
        ((EditText) screen.findViewById(R.id.input_copies)).setText("2");
        spinner(R.id.spinner_sides).setSelection(1);
        assertArrayEquals(PdfShadows.pdf(2), print(8631));
    }

    @Test
    public void runningJobIsCancelled() throws Exception {
        open(8631, "one.pdf", PdfShadows.pdf(1));
        screen.findViewById(R.id.button_print).performClick();
        waitFor(() -> text(screen, R.id.status).equals(string(R.string.job_processing)));
        screen.findViewById(R.id.button_print).performClick();
        waitFor(() -> text(screen, R.id.status).equals(string(R.string.job_canceled)));
        assertEquals(string(R.string.print_now), text(screen, R.id.button_print));
    }

    @Test
    public void pageRangePastTheLastPageIsRefused() throws Exception {
        open(8631, "two.pdf", PdfShadows.pdf(2));
        EditText pages = screen.findViewById(R.id.input_page_range);
        pages.setText("1,3");
        screen.findViewById(R.id.button_print).performClick();
        assertEquals(string(R.string.pages_helper), pages.getError());
        assertEquals(string(R.string.print_now), text(screen, R.id.button_print));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPrintsAsPwgRasterOnAutoAndAsUrf() throws Exception {
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        open(8632, "photo.png", png.toByteArray());
        assertEquals(string(R.string.warning_no_pdf_support), text(screen, R.id.status));
        ByteBuffer pwg = ByteBuffer.wrap(print(8632));
        assertEquals("RaS2", new String(pwg.array(), 0, 4));
        // TotalPageCount, Width and Height of the first page header: letter at 300 dpi.
        assertEquals(1, pwg.getInt(4 + 452));
        assertEquals(2550, pwg.getInt(4 + 372));
        assertEquals(3300, pwg.getInt(4 + 376));
        spinner(R.id.spinner_format).setSelection(2);
        ByteBuffer urf = ByteBuffer.wrap(print(8632));
        assertEquals("UNIRAST\0", new String(urf.array(), 0, 8));
        assertEquals(1, urf.getInt(8));
        assertEquals(5100, urf.getInt(12 + 12));
        assertEquals(6600, urf.getInt(12 + 16));
    }
}
