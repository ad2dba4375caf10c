/*
 * Runs the app under Robolectric, drives its screens through their views and checks what they
 * show. Each test starts from a fresh MainActivity; next builds whatever activity main last asked
 * to start, so flows that leave main are followed one screen at a time through screen. Work done
 * on other threads and posted back is awaited with waitFor, which idles the main looper while
 * polling. Printer and printing tests talk to IPP servers on localhost ports 8631 and 8632, and
 * print reads what they spooled under target/spool.
 */
package com.syrivia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syrivia.printer.databinding.ActivityMainBinding;
import com.syrivia.printer.model.Printer;
import com.syrivia.printer.model.PrinterRepository;
import com.syrivia.printer.ui.AddPrinterActivity;
import com.syrivia.printer.ui.CrashActivity;
import com.syrivia.printer.ui.MainActivity;
import com.syrivia.printer.ui.PrintJobActivity;
import com.syrivia.printer.util.DocumentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  /**
   * JUnit makes a new instance for each test, so each test gets its own main activity.
   */
  private final MainActivity main = Robolectric.setupActivity(MainActivity.class);
  private final PrinterRepository printers = PrinterApp.from(main).printers();
  /**
   * The activity under test, replaced by each next call.
   */
  private Activity screen;

  private void waitFor(BooleanSupplier done) throws InterruptedException {
    // Polls every 50 ms for up to 90 seconds; idling the looper runs the runOnUiThread callbacks
    // the app posts from its worker threads.
    for (long end = System.currentTimeMillis() + 90000; !done.getAsBoolean(); Thread.sleep(50)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private void waitForText(int id, int string) throws InterruptedException {
    waitFor(() -> text(screen, id).equals(main.getString(string)));
  }

  private static String text(Object view, int id) {
    // Works on an activity's window or on any view, such as a list row.
    View parent = view instanceof Activity ? ((Activity) view).getWindow().getDecorView() : (View) view;
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  private View click(int id) {
    View view = screen.findViewById(id);
    view.performClick();
    return view;
  }

  private void next(Class<? extends Activity> type) {
    // Needs a preceding startActivity from main; the started intent is handed to the new activity.
    screen = Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
  }

  private View item() {
    // Idling lets the list bind its rows; with no rows getChildAt returns null, which tests use to
    // check for an empty list.
    shadowOf(Looper.getMainLooper()).idle();
    return ((RecyclerView) main.findViewById(R.id.printer_list)).getChildAt(0);
  }

  private Uri document(byte[] bytes) {
    // One fixed URI serves every document a test registers.
    Uri uri = Uri.parse("content://docs/1");
    shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
    return uri;
  }

  /** Android's start: PrinterApp, then the launcher activity. Leaves target/main-screen.png. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void startsThroughPrinterAppOnTheMainScreen() throws Exception {
    main.startActivity(main.getPackageManager().getLaunchIntentForPackage(main.getPackageName()));
    next(MainActivity.class);
    View window = ActivityMainBinding.bind(screen.findViewById(R.id.root)).getRoot().getRootView();
    Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(shot));
    shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/main-screen.png"));
  }

  @Test
  public void uncaughtExceptionOpensTheCrashScreenWithItsTrace() {
    // Calls the default handler installed at startup, with no thread, as an uncaught exception
    // would.
    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(null, new IllegalStateException("boom"));
    next(CrashActivity.class);
    ViewGroup content = screen.findViewById(android.R.id.content);
    // The trace view is the first child of the first child of the content view.
    TextView trace = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    assertTrue(trace.getText().toString().contains("boom"));
  }

  @Test
  public void handEnteredPrinterIsListedSelectedKeptAndRemoved() {
    printers.add(new Printer("Office", "office.example", 631, "/ipp/print", true, false));
    assertEquals("office.example:631/ipp/print", text(item(), R.id.printer_subtitle));
    item().performClick();
    assertEquals(View.VISIBLE, item().findViewById(R.id.printer_selected_mark).getVisibility());
    // A fresh repository still returns the selection, so it outlives the repository instance.
    assertEquals("ipps://office.example:631/ipp/print", new PrinterRepository(main).selected().uri());
    // A long click asks to remove; confirming with the positive button deletes the printer and
    // clears the selection.
    item().performLongClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertNull(item());
    assertNull(printers.selected());
  }

  @Test
  public void printersOnTheNetworkAreFoundAndLost() throws Exception {
    NsdManager nsd = main.getSystemService(NsdManager.class);
    NsdServiceInfo service = new NsdServiceInfo();
    service.setServiceName("Lobby");
    service.setServiceType("_ipp._tcp");
    NsdManager.DiscoveryListener discovery = shadowOf(nsd).getDiscoveryListeners("_ipp._tcp").get(0);
    // The service is found without an address, then given host, port and an rp attribute before
    // the resolve callback.
    discovery.onServiceFound(service);
    service.setHost(InetAddress.getByName("localhost"));
    service.setPort(8631);
    service.setAttribute("rp", "ipp/lobby");
    shadowOf(nsd).getResolveListeners(service).get(0).onServiceResolved(service);
    // The subtitle is built from the resolved address, the port and the rp path.
    assertEquals("127.0.0.1:8631/ipp/lobby", text(item(), R.id.printer_subtitle));
    item().performLongClick();
    // Discovered printers cannot be removed by hand; a toast says so.
    assertEquals(main.getString(R.string.cannot_remove_discovered), ShadowToast.getTextOfLatestToast());
    discovery.onServiceLost(service);
    assertNull(item());
  }

  @Test
  public void printerEnteredByHandIsCheckedTestedAndSaved() throws Exception {
    main.findViewById(R.id.action_add_printer).performClick();
    next(AddPrinterActivity.class);
    EditText host = screen.findViewById(R.id.input_host);
    EditText port = screen.findViewById(R.id.input_port);
    click(R.id.button_test);
    assertEquals(main.getString(R.string.error_host_required), host.getError());
    host.setText("localhost");
    port.setText("1");
    click(R.id.button_test);
    // Port 1 is expected to fail and port 8631 to answer.
    waitForText(R.id.status, R.string.printer_unreachable);
    port.setText("8631");
    click(R.id.button_test);
    waitForText(R.id.status, R.string.printer_reachable);
    click(R.id.button_save);
    assertTrue(screen.isFinishing());
    // The saved printer becomes the selection, shown as its name over its ipp address.
    assertEquals("localhost\nipp://localhost:8631/ipp/print", printers.selected().toString());
  }

  @Test
  public void pickedPdfOpensWithItsPagesAndPreview() throws Exception {
    main.findViewById(R.id.action_print_document).performClick();
    // Answers the document picker as if the user had chosen a two-page PDF.
    shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document(PdfShadows.pdf(2))));
    next(PrintJobActivity.class);
    waitFor(() -> text(screen, R.id.document_subtitle).equals("2 pages"));
    // On the last of two pages, next is disabled.
    assertFalse(click(R.id.preview_next).isEnabled());
    assertEquals(main.getString(R.string.page_of, 2, 2), text(screen, R.id.preview_page_label));
    // Pages are not drawn here, so the preview ends in preview_unavailable.
    waitForText(R.id.status, R.string.preview_unavailable);
  }

  /** Robolectric's WebView loads nothing: the test tells it that the load finished. */
  private void rendered(String title) throws Exception {
    next(PrintJobActivity.class);
    WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.web_render_container)).getChildAt(0);
    shadowOf(web).getWebViewClient().onPageFinished(web, null);
    // Waits for ready to set the title once the PDF is written.
    waitFor(() -> text(screen, R.id.document_title).equals(title));
    assertEquals("1 page", text(screen, R.id.document_subtitle));
    // Checks that the job file is the PDF that writePdf created.
    assertTrue(DocumentUtils.jobsDir(main).listFiles()[0].getName().endsWith(".pdf"));
  }

  @Test
  public void webPageAndSharedTextAreRenderedIntoPdfJobs() throws Exception {
    main.findViewById(R.id.action_print_web).performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Confirming with an empty field must show the empty-address error.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    EditText address = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    assertEquals(main.getString(R.string.error_empty_url), address.getError());
    address.setText("http://localhost:8631/");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Robolectric's WebView gives the address as the page's title.
    rendered("http://localhost:8631/");
    // Text shared without a stream takes the same web path and is titled shared_text.
    main.startActivity(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Hello"));
    rendered(main.getString(R.string.shared_text));
  }

  /** Ports of the stand-ins in .ci/printers: 8631 takes PDF and raster, 8632 raster only. */
  private void share(String type, byte[] bytes, int port) throws Exception {
    // Selecting first makes the print screen ask this printer for its capabilities.
    printers.select(new Printer("Test", "localhost", port, "ipp/print", false, false));
    main.startActivity(new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, document(bytes)));
    next(PrintJobActivity.class);
    // The button enables only once the document is ready and the capabilities are accepted.
    waitFor(() -> screen.findViewById(R.id.button_print).isEnabled());
  }

  private ByteBuffer print(int port) throws Exception {
    click(R.id.button_print);
    // The button returns to print_now when the job ends.
    waitForText(R.id.button_print, R.string.print_now);
    assertEquals(main.getString(R.string.job_completed), text(screen, R.id.status));
    // The newest file in the server's spool folder is taken as this job's output.
    File spooled = Arrays.stream(new File("target/spool/" + port).listFiles())
        .max(Comparator.comparingLong(File::lastModified)).get();
    return ByteBuffer.wrap(Files.readAllBytes(spooled.toPath()));
  }

  @Test
  public void pdfPrintsWithThePrintersOptionsAndIsSpooledAsItIs() throws Exception {
    share("application/pdf", PdfShadows.pdf(2), 8631);
    // The printer's default media is moved to the top, so it is the initial choice.
    assertEquals("na_letter_8.5x11in", ((Spinner) screen.findViewById(R.id.spinner_media)).getSelectedItem());
    ((EditText) screen.findViewById(R.id.input_copies)).setText("2");
    ((Spinner) screen.findViewById(R.id.spinner_sides)).setSelection(1);
    // A PDF printer gets exactly the bytes that were shared.
    assertArrayEquals(PdfShadows.pdf(2), print(8631).array());
  }

  @Test
  public void pageRangePastTheEndIsRefusedAndARunningJobCancelled() throws Exception {
    share("application/pdf", PdfShadows.pdf(1), 8631);
    EditText pages = screen.findViewById(R.id.input_page_range);
    // Page 2 of a one-page document is out of range.
    pages.setText("2");
    click(R.id.button_print);
    assertEquals(main.getString(R.string.pages_helper), pages.getError());
    pages.setText("1");
    click(R.id.button_print);
    waitForText(R.id.status, R.string.job_processing);
    // While the job runs, the same button cancels it.
    click(R.id.button_print);
    waitForText(R.id.status, R.string.job_canceled);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void photoPrintsAsRasterOnAuto() throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    // Port 8632 takes no PDF, so Auto sends the image as raster and the screen warns about it.
    share("image/png", png.toByteArray(), 8632);
    assertEquals(main.getString(R.string.warning_no_pdf_support), text(screen, R.id.status));
    ByteBuffer pwg = print(8632);
    // The PWG page header's TotalPageCount, Width and Height: letter at 300 dpi.
    assertEquals(Arrays.asList(0x52615332, 1, 2550, 3300),
        Arrays.asList(pwg.getInt(0), pwg.getInt(456), pwg.getInt(376), pwg.getInt(380)));
  }
}
