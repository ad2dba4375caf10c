package com.syrivia.printer;

import static com.syrivia.printer.TestSupport.document;
import static com.syrivia.printer.TestSupport.string;
import static com.syrivia.printer.TestSupport.text;
import static com.syrivia.printer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syrivia.printer.ui.MainActivity;
import com.syrivia.printer.ui.PrintJobActivity;
import com.syrivia.printer.util.DocumentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PrintScreenTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TestSupport.Docs.class, "docs");
        main = Robolectric.setupActivity(MainActivity.class);
    }

    private PrintJobActivity next() {
        return Robolectric.buildActivity(PrintJobActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void pickedPdfOpensWithTitlePagesAndPreview() throws Exception {
        main.findViewById(R.id.action_print_document).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", pick.getType());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(document("two.pdf", PdfShadows.pdf(2))));
        PrintJobActivity screen = next();
        waitFor(() -> text(screen, R.id.document_title).equals("two.pdf"));
        assertEquals("2 pages", text(screen, R.id.document_subtitle));
        assertEquals(string(R.string.page_of, 1, 2), text(screen, R.id.preview_page_label));
        assertFalse(screen.findViewById(R.id.preview_previous).isEnabled());
        screen.findViewById(R.id.preview_next).performClick();
        assertEquals(string(R.string.page_of, 2, 2), text(screen, R.id.preview_page_label));
        assertFalse(screen.findViewById(R.id.preview_next).isEnabled());
        waitFor(() -> text(screen, R.id.status).equals(string(R.string.preview_unavailable)));
    }

    @Test
    public void sharedPhotoOpensAsOnePage() throws Exception {
        main.startActivity(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, document("photo.png", new byte[] {1})));
        PrintJobActivity screen = next();
        waitFor(() -> text(screen, R.id.document_title).equals("photo.png"));
        assertEquals("1 page", text(screen, R.id.document_subtitle));
    }

    @Test
    public void unsupportedFileIsRefused() throws Exception {
        main.startActivity(new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, document("notes.txt", new byte[] {1})));
        PrintJobActivity screen = next();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.error_unsupported_file),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        waitFor(screen::isFinishing);
    }

    private static WebView rendered(PrintJobActivity screen, String title) throws Exception {
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.web_render_container)).getChildAt(0);
        // Robolectric's WebView loads nothing: the test tells the client that the load finished.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        waitFor(() -> text(screen, R.id.document_title).equals(title));
        assertEquals("1 page", text(screen, R.id.document_subtitle));
        File[] jobs = DocumentUtils.jobsDir(screen).listFiles();
        assertTrue(jobs[0].getName().endsWith(".pdf") && jobs[0].length() > 0);
        return web;
    }

    @Test
    public void webPageIsAskedForAndRenderedIntoAPdfJob() throws Exception {
        main.findViewById(R.id.action_print_web).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EditText address = (EditText) ((ViewGroup) dialog.findViewById(
                androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(string(R.string.error_empty_url), address.getError());
        assertTrue(dialog.isShowing());
        address.setText("http://localhost:8631/");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Robolectric's WebView gives the address as the page's title.
        rendered(next(), "http://localhost:8631/");
    }

    @Test
    public void sharedTextIsRenderedIntoAPdfJob() throws Exception {
        main.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Hello printer"));
        WebView web = rendered(next(), string(R.string.shared_text));
        assertEquals("Hello printer", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
