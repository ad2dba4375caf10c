/*
 * Prepares one document for printing and sends it as a job. onCreate either renders a web address
 * or shared text into a PDF through an off-screen WebView, or copies a shared or picked PDF or
 * image into the job folder on a worker thread. Both paths end in ready, which fills the shared
 * job and previews page 0. Meanwhile showPrinter asks the chosen printer for its attributes, and
 * showCapabilities turns them into spinner choices. Printing is allowed only once both the
 * document file and accepted capabilities exist; printOrCancel then fills the job from the inputs
 * and hands it to the job manager, whose onStatus and onEnd callbacks drive the status text and
 * the button.
 */
package com.syrivia.printer.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.syrivia.printer.PrinterApp;
import com.syrivia.printer.R;
import com.syrivia.printer.databinding.ActivityPrintJobBinding;
import com.syrivia.printer.model.Printer;
import com.syrivia.printer.print.IppClient;
import com.syrivia.printer.print.PrintJobManager;
import com.syrivia.printer.util.DocumentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The document and its preview, the printer and its options, and the job once it is sent. */
public final class PrintJobActivity extends AppCompatActivity implements PrintJobManager.Listener {
  public static final String EXTRA_URL = "url";
  /** A4 in points: web pages are laid out and drawn at this size. */
  private static final int PAGE_WIDTH = 595;
  private static final int PAGE_HEIGHT = 842;
  /**
   * Formats the user can pick, parallel to FORMAT_LABELS; the empty first entry is Auto and is
   * always offered, the others only when the printer lists them.
   */
  private static final String[] FORMATS = {"", DocumentUtils.PDF, PrintJobManager.PWG, PrintJobManager.URF};
  private static final int[] FORMAT_LABELS = {R.string.format_auto, R.string.format_pdf, R.string.format_pwg,
      R.string.format_urf};
  /**
   * IPP print-quality values start at 3, so list index plus 3 is the value sent: draft 3, normal
   * 4, high 5.
   */
  private static final List<String> QUALITIES = Arrays.asList("draft", "normal", "high");

  private ActivityPrintJobBinding binding;
  private PrintJobManager jobs;
  private Printer printer;
  private IppClient.Response capabilities;
  /**
   * Formats offered for the current printer, in the same order as the format spinner's labels, so
   * a spinner position indexes it directly.
   */
  private final List<String> formats = new ArrayList<>();
  /**
   * The one job this screen builds: ready sets its file, mime and name, printOrCancel sets the
   * rest, and the manager gets this same object both to print and to cancel.
   */
  private final PrintJobManager.Job job = new PrintJobManager.Job();
  private int pageCount;
  /**
   * Index of the page being previewed, counted from 0; a finished preview render also checks it to
   * see whether it is still wanted.
   */
  private int page;
  /**
   * True from sending a job until onEnd; while true the print button cancels instead of printing.
   */
  private boolean running;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityPrintJobBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    binding.toolbar.setTitle(R.string.print_title);
    binding.toolbar.setNavigationIcon(R.drawable.ic_back);
    binding.toolbar.setNavigationOnClickListener(v -> finish());
    jobs = PrinterApp.from(this).jobs();
    binding.previewPrevious.setOnClickListener(v -> showPage(page - 1));
    binding.previewNext.setOnClickListener(v -> showPage(page + 1));
    binding.buttonChangePrinter.setOnClickListener(v -> choosePrinter());
    binding.buttonPrint.setOnClickListener(v -> printOrCancel());
    fill(binding.spinnerOrientation, Arrays.asList(getString(R.string.orientation_portrait),
        getString(R.string.orientation_landscape)));
    binding.status.setText(R.string.preparing_document);
    showPrinter(PrinterApp.from(this).printers().selected());
    Intent intent = getIntent();
    Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
    String url = intent.getStringExtra(EXTRA_URL);
    // && binds before ||, so the web path runs for any address, or for text shared without a
    // stream; everything else is treated as a file.
    if (url != null || stream == null && intent.hasExtra(Intent.EXTRA_TEXT)) {
      renderWeb(url == null || url.contains("://") ? url : "https://" + url, intent.getStringExtra(Intent.EXTRA_TEXT));
    } else {
      open(stream != null ? stream : intent.getData(), intent.getType());
    }
  }

  private void open(Uri uri, String type) {
    String resolved = uri == null ? null : getContentResolver().getType(uri);
    // The content resolver's type wins over the intent's; String.valueOf turns a missing type into
    // "null", which then fails the check below instead of throwing.
    String mime = resolved != null ? resolved : String.valueOf(type);
    if (!mime.equals(DocumentUtils.PDF) && !mime.startsWith("image/")) {
      fail(R.string.error_unsupported_file);
      return;
    }
    // Copying and counting pages touch storage and the PDF renderer, so they run off the UI thread
    // and post the result or the error back to it.
    new Thread(() -> {
      try {
        File copy = DocumentUtils.copyToJobs(this, uri);
        int count = DocumentUtils.pageCount(copy, mime);
        String name = DocumentUtils.displayName(this, uri);
        runOnUiThread(() -> ready(copy, mime, name, count));
      } catch (IOException | RuntimeException e) {
        runOnUiThread(() -> fail(R.string.error_preparing));
      }
    }).start();
  }

  /** Loads the page, or else the text, in an off-screen WebView the size of a page. */
  private void renderWeb(String url, String text) {
    // Lets draw capture the whole laid-out document rather than only a visible part; it has to be
    // called before the WebView is created.
    WebView.enableSlowWholeDocumentDraw();
    WebView web = new WebView(this);
    // The container holds the view at A4 point size, so the page is laid out at the width the PDF
    // uses.
    binding.webRenderContainer.addView(web, new FrameLayout.LayoutParams(PAGE_WIDTH, PAGE_HEIGHT));
    web.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String loaded) {
        // Shared text has no title of its own, so it is named with shared_text.
        writePdf(view, url == null ? getString(R.string.shared_text) : view.getTitle());
      }
    });
    if (url != null) web.loadUrl(url);
    else web.loadDataWithBaseURL(null, text, "text/plain", "utf-8", null);
  }

  /** Draws the loaded page, a page height at a time, into a PDF job file. */
  private void writePdf(WebView view, String name) {
    // Content height is in CSS pixels; multiplying by density gives view pixels, which the page
    // slicing below works in.
    int height = (int) (view.getContentHeight() * getResources().getDisplayMetrics().density);
    // Ceiling division with at least one page: 2000 pixels gives (2000 + 841) / 842 = 3 pages, and
    // an empty page still gives 1.
    int count = Math.max(1, (height + PAGE_HEIGHT - 1) / PAGE_HEIGHT);
    // Lays the view out over all pages at once so each draw below has content beyond the first
    // page.
    view.layout(0, 0, PAGE_WIDTH, count * PAGE_HEIGHT);
    PdfDocument pdf = new PdfDocument();
    try {
      File file = File.createTempFile("web", ".pdf", DocumentUtils.jobsDir(this));
      for (int i = 0; i < count; i++) {
        PdfDocument.Page pdfPage = pdf.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, i).create());
        // Shifting the canvas up by i page heights puts slice i at the top of page i; page 2 shows
        // content from 1684 to 2526.
        pdfPage.getCanvas().translate(0, -i * PAGE_HEIGHT);
        view.draw(pdfPage.getCanvas());
        pdf.finishPage(pdfPage);
      }
      try (FileOutputStream out = new FileOutputStream(file)) {
        pdf.writeTo(out);
      }
      // Called directly because onPageFinished already runs on the UI thread; an empty title
      // becomes null, which ready replaces with the untitled name.
      ready(file, DocumentUtils.PDF, name == null || name.isEmpty() ? null : name, count);
    } catch (IOException | RuntimeException e) {
      fail(R.string.error_preparing);
    } finally {
      // Closes the document on every path, including failures while writing.
      pdf.close();
    }
  }

  private void ready(File file, String mime, String name, int count) {
    job.file = file;
    job.mime = mime;
    job.name = name != null ? name : getString(R.string.untitled_document);
    pageCount = count;
    binding.documentTitle.setText(job.name);
    binding.documentSubtitle.setText(getResources().getQuantityString(R.plurals.page_count, count, count));
    // Clears only the preparing message, so a warning set meanwhile, such as missing PDF support,
    // stays visible.
    if (binding.status.getText().toString().equals(getString(R.string.preparing_document))) binding.status.setText(null);
    showPage(0);
    // The document may be ready after the capabilities arrive, so printing is re-checked here as
    // well as in showCapabilities.
    enablePrint();
  }

  private void fail(int message) {
    // Dismissing the error closes the screen, since there is no document to work on.
    new AlertDialog.Builder(this).setTitle(R.string.error_title).setMessage(message)
        .setOnDismissListener(d -> finish()).show();
  }

  private void showPage(int index) {
    page = index;
    // With pageCount 2, page 0 enables only next and page 1 only previous.
    binding.previewPrevious.setEnabled(index > 0);
    binding.previewNext.setEnabled(index < pageCount - 1);
    binding.previewPageLabel.setText(getString(R.string.page_of, index + 1, pageCount));
    binding.previewProgress.setVisibility(View.VISIBLE);
    // Width is read on the UI thread and passed in, so the worker renders at screen width.
    int width = getResources().getDisplayMetrics().widthPixels;
    new Thread(() -> {
      Bitmap bitmap = null;
      try {
        bitmap = DocumentUtils.renderPage(job.file, job.mime, index, width);
      } catch (IOException | RuntimeException e) {
        // Shown as preview_unavailable.
      }
      Bitmap shown = bitmap;
      runOnUiThread(() -> {
        // A newer showPage call has changed page, so this older bitmap is dropped rather than
        // shown over the current page.
        if (page != index) return;
        binding.previewProgress.setVisibility(View.GONE);
        binding.previewImage.setImageBitmap(shown);
        if (shown == null) binding.status.setText(R.string.preview_unavailable);
      });
    }).start();
  }

  private void choosePrinter() {
    List<Printer> all = PrinterApp.from(this).printers().all();
    String[] names = new String[all.size()];
    for (int i = 0; i < names.length; i++) names[i] = all.get(i).name;
    new AlertDialog.Builder(this).setItems(names, (d, which) -> {
      // The choice is stored in the repository as well as shown here.
      PrinterApp.from(this).printers().select(all.get(which));
      showPrinter(all.get(which));
    }).show();
  }

  private void showPrinter(Printer chosen) {
    printer = chosen;
    // Old capabilities are dropped at once, so the print button stays off until the new printer
    // answers.
    capabilities = null;
    enablePrint();
    if (chosen == null) {
      binding.printerState.setText(R.string.select_a_printer_first);
      return;
    }
    binding.printerName.setText(chosen.name);
    binding.printerState.setText(R.string.checking_printer);
    jobs.attributes(chosen, answer -> {
      // Answers for a printer that is no longer chosen are ignored; the comparison is by identity.
      if (printer != chosen) return;
      if (answer == null) {
        binding.printerState.setText(R.string.printer_unreachable_short);
      } else if (!answer.ok() || answer.all("document-format-supported").isEmpty()) {
        // A reply without formats cannot fill the format list, so it counts as a failure just like
        // a non-ok reply.
        binding.printerState.setText(R.string.capabilities_failed);
      } else {
        showCapabilities(answer);
      }
    });
  }

  private void showCapabilities(IppClient.Response answer) {
    Object state = answer.get("printer-state-message");
    // Prefers the readable state message and falls back to the state reasons; String.valueOf shows
    // "null" when neither is present.
    binding.printerState.setText(String.valueOf(state != null ? state : answer.get("printer-state-reasons")));
    List<Object> media = new ArrayList<>(answer.all("media-supported"));
    // remove is true only when the default is in the list; moving it to the front makes it the
    // spinner's initial choice.
    if (media.remove(answer.get("media-default"))) media.add(0, answer.get("media-default"));
    fill(binding.spinnerMedia, media);
    fill(binding.spinnerColor, answer.all("print-color-mode-supported"));
    fill(binding.spinnerSides, answer.all("sides-supported"));
    List<String> qualities = new ArrayList<>();
    // Turns the printer's IPP quality numbers into names: 4 becomes index 1, normal.
    for (Object q : answer.all("print-quality-supported")) qualities.add(QUALITIES.get((Integer) q - 3));
    fill(binding.spinnerQuality, qualities);
    List<Object> supported = answer.all("document-format-supported");
    List<String> labels = new ArrayList<>();
    formats.clear();
    for (int i = 0; i < FORMATS.length; i++) {
      // Index 0, Auto, is kept for every printer; the others need the printer's support.
      if (i > 0 && !supported.contains(FORMATS[i])) continue;
      formats.add(FORMATS[i]);
      labels.add(getString(FORMAT_LABELS[i]));
    }
    fill(binding.spinnerFormat, labels);
    // Only Auto left means the printer takes none of the app's formats; capabilities stay null, so
    // printing stays off.
    if (formats.size() == 1) {
      new AlertDialog.Builder(this).setTitle(R.string.unsupported_printer_title)
          .setMessage(R.string.unsupported_printer_message).show();
      return;
    }
    if (!supported.contains(DocumentUtils.PDF)) binding.status.setText(R.string.warning_no_pdf_support);
    capabilities = answer;
    enablePrint();
  }

  private void fill(Spinner spinner, List<?> items) {
    ArrayAdapter<?> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);
  }

  private void enablePrint() {
    // While running, the button stays on as a cancel button; otherwise it needs both a document
    // file and accepted capabilities.
    binding.buttonPrint.setEnabled(running || capabilities != null && job.file != null);
  }

  private void printOrCancel() {
    if (running) {
      jobs.cancel(job);
      return;
    }
    String copies = binding.inputCopies.getText().toString().trim();
    // Empty means 1, one to six digits are parsed, anything else gives 0: "3" is 3, while "0",
    // "-2" and "1234567" all fail the check below. Six digits keep parseInt within int range.
    job.copies = copies.isEmpty() ? 1 : copies.matches("[0-9]{1,6}") ? Integer.parseInt(copies) : 0;
    if (job.copies < 1) {
      binding.inputCopies.setError(getString(R.string.label_copies));
      return;
    }
    try {
      // A null result, from a blank field, means all pages.
      job.pages = pageRanges(binding.inputPageRange.getText().toString(), pageCount);
    } catch (NumberFormatException e) {
      binding.inputPageRange.setError(getString(R.string.pages_helper));
      return;
    }
    // The job carries the printer's attribute reply; the Printer itself is passed separately
    // below.
    job.printer = capabilities;
    job.format = formats.get(binding.spinnerFormat.getSelectedItemPosition());
    job.media = (String) binding.spinnerMedia.getSelectedItem();
    job.color = (String) binding.spinnerColor.getSelectedItem();
    job.sides = (String) binding.spinnerSides.getSelectedItem();
    // Maps the chosen quality name back to IPP's 3 to 5.
    job.quality = QUALITIES.indexOf(binding.spinnerQuality.getSelectedItem()) + 3;
    // Orientation position 0, portrait, gives 3 and 1, landscape, gives 4, the IPP
    // orientation-requested values.
    job.orientation = binding.spinnerOrientation.getSelectedItemPosition() + 3;
    running = true;
    // The button stays enabled while running, because enablePrint checks running first, and now
    // reads as cancel.
    binding.buttonPrint.setText(R.string.cancel_job);
    jobs.print(printer, job, this);
  }

  /** Pages such as 1-3,5 as [first, last] ranges, null for all; else NumberFormatException. */
  static List<int[]> pageRanges(String text, int count) {
    if (text.trim().isEmpty()) return null;
    List<int[]> ranges = new ArrayList<>();
    for (String part : text.split(",")) {
      // The -1 limit keeps empty pieces, so "3-" gives an empty end that parseInt rejects.
      String[] ends = part.split("-", -1);
      int first = Integer.parseInt(ends[0].trim());
      // A single number is both ends: "5" gives [5, 5], and "1-3" gives [1, 3].
      int last = Integer.parseInt(ends[ends.length - 1].trim());
      // With count 4, "5", "3-2", "0" and "1-2-3" are all refused here.
      if (ends.length > 2 || first < 1 || last < first || last > count) throw new NumberFormatException(part);
      ranges.add(new int[] {first, last});
    }
    return ranges;
  }

  @Override
  public void onStatus(int message, Object... args) {
    boolean uploading = message == R.string.stage_uploading;
    binding.uploadProgress.setVisibility(uploading ? View.VISIBLE : View.GONE);
    // During upload the first argument is the percentage, shown on the bar and also formatted into
    // the message.
    if (uploading) binding.uploadProgress.setProgress((Integer) args[0]);
    binding.status.setText(getString(message, args));
  }

  @Override
  public void onEnd() {
    running = false;
    binding.buttonPrint.setText(R.string.print_now);
    enablePrint();
  }
}
