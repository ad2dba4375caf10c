/*
 * Runs printer queries and print jobs on a thread pool and posts each result, status and end back
 * to the main looper. A print sends Validate-Job, rasterises to PWG or URF when that format is
 * used, sends Print-Job with the document while reporting upload percent, then polls
 * Get-Job-Attributes every half second until the job leaves the pending, held, processing and
 * stopped states, sending Cancel-Job once if cancel() was called meanwhile. Job carries the print
 * screen's choices plus the printer's attribute reply, which decides the document format and the
 * raster resolution.
 */
package com.syrivia.printer.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.syrivia.printer.R;
import com.syrivia.printer.model.Printer;
import com.syrivia.printer.util.DocumentUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Talks to printers off the main thread and reports back on it; rasterises for printers that ask. */
public final class PrintJobManager {
  public static final String PWG = "image/pwg-raster";
  public static final String URF = "image/urf";

  /** Told on the main thread how a job goes; stage_uploading comes with the percentage. */
  public interface Listener {
    /**
     * message is a string resource id and args its format arguments.
     */
    void onStatus(int message, Object... args);

    void onEnd();
  }

  /** What the print screen chose; format is PDF, PWG, URF or empty for Auto. */
  public static final class Job {
    public File file;
    public String mime;
    public String name;
    public String format;
    public int copies;
    public String media;
    public String sides;
    public String color;
    public int quality;
    public int orientation;
    /** [first, last] of each range, from 1; null for all. */
    public List<int[]> pages;
    /**
     * The Get-Printer-Attributes reply for the chosen printer; documentFormat() and raster() read
     * it, so it must be set before print().
     */
    public IppClient.Response printer;
    /**
     * Volatile because cancel() sets it on the caller's thread while run() reads it on a pool
     * thread.
     */
    private volatile boolean cancelled;

    /** Auto sends a PDF to a printer that takes PDF, else raster; PDF sends the file as it is. */
    String documentFormat() {
      List<Object> formats = printer.all("document-format-supported");
      if (!format.isEmpty()) return format.equals(DocumentUtils.PDF) ? mime : format;
      if (mime.equals(DocumentUtils.PDF) && formats.contains(mime)) return mime;
      return formats.contains(PWG) ? PWG : URF;
    }

    IppClient.Request request(int operation, Printer to, String format) {
      // The format comes in as an argument, so Validate-Job and Print-Job describe the same
      // document.
      IppClient.Request request = new IppClient.Request(operation, to)
          .attr(IppClient.MIME_TYPE, "document-format", format)
          .attr(IppClient.NAME, "document-name", name)
          .group(IppClient.JOB_GROUP)
          .attr(IppClient.INTEGER, "copies", copies)
          .attr(IppClient.ENUM, "orientation-requested", orientation);
      // Values up to 2 are not sent, leaving the printer's default quality.
      if (quality > 2) request.attr(IppClient.ENUM, "print-quality", quality);
      if (media != null) request.attr(IppClient.KEYWORD, "media", media);
      if (sides != null) request.attr(IppClient.KEYWORD, "sides", sides);
      if (color != null) request.attr(IppClient.KEYWORD, "print-color-mode", color);
      // Raster is rendered from the chosen pages only.
      if (pages != null && format.equals(DocumentUtils.PDF)) {
        // toArray() spreads the ranges so each int[] becomes one rangeOfInteger value.
        request.attr(IppClient.RANGE, "page-ranges", pages.toArray());
      }
      return request;
    }
  }

  /**
   * Threads are created as needed, so a long job does not hold up an attributes query.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private final Handler main = new Handler(Looper.getMainLooper());

  /** Get-Printer-Attributes; done gets null when the printer can't be reached. */
  public void attributes(Printer printer, Consumer<IppClient.Response> done) {
    executor.execute(() -> {
      IppClient.Response answer = null;
      try {
        // Any IOException leaves answer null, which done receives.
        answer = send(printer, new IppClient.Request(IppClient.GET_PRINTER_ATTRIBUTES, printer));
      } catch (IOException e) {
        // Unreachable.
      }
      // A final copy for the lambda, since answer is reassigned.
      IppClient.Response response = answer;
      main.post(() -> done.accept(response));
    });
  }

  public void print(Printer printer, Job job, Listener listener) {
    // Reset so a Job used again after a cancel can print.
    job.cancelled = false;
    executor.execute(() -> {
      try {
        run(printer, job, listener);
      } catch (IOException | InterruptedException | RuntimeException e) {
        // Runtime errors such as a malformed reply end as the same error status as I/O failures;
        // getMessage() may be null, hence valueOf.
        status(listener, R.string.error_printing, String.valueOf(e.getMessage()));
      }
      // Posted after every outcome; the main handler runs posts in order, so onEnd comes after all
      // statuses already posted.
      main.post(listener::onEnd);
    });
  }

  /** Cancel-Job goes out once the printer has given the job its id. */
  public void cancel(Job job) {
    // Until then validation, rasterising and upload go on.
    job.cancelled = true;
  }

  private static IppClient.Response send(Printer printer, IppClient.Request request)
      throws IOException {
    return IppClient.send(printer, request, null, null);
  }

  private void run(Printer printer, Job job, Listener listener) throws IOException, InterruptedException {
    String format = job.documentFormat();
    status(listener, R.string.stage_validating);
    // Validating first lets the printer refuse the settings before any rasterising or upload.
    IppClient.Response answer = send(printer, job.request(IppClient.VALIDATE_JOB, printer, format));
    if (!answer.ok()) {
      status(listener, R.string.error_job_setup, answer.message());
      return;
    }
    File document = job.file;
    if (format.equals(PWG) || format.equals(URF)) {
      status(listener, R.string.stage_rasterising);
      // The raster goes to a temporary file that replaces the original as the document sent.
      document = raster(job, format.equals(URF));
    }
    status(listener, R.string.stage_contacting);
    answer = IppClient.send(printer, job.request(IppClient.PRINT_JOB, printer, format), document,
        percent -> status(listener, R.string.stage_uploading, percent));
    if (!answer.ok()) {
      status(listener, R.string.error_printing, answer.message());
      return;
    }
    int id = (Integer) answer.get("job-id");
    status(listener, R.string.job_submitted_with_id, id);
    status(listener, R.string.stage_waiting);
    for (boolean cancelSent = false; ; ) {
      if (job.cancelled && !cancelSent) {
        cancelSent = true;
        status(listener, R.string.stage_cancelling);
        if (!send(printer, new IppClient.Request(IppClient.CANCEL_JOB, printer)
            .attr(IppClient.INTEGER, "job-id", id)).ok()) {
          status(listener, R.string.error_cancelling);
          return;
        }
      }
      Object state = send(printer, new IppClient.Request(IppClient.GET_JOB_ATTRIBUTES, printer)
          .attr(IppClient.INTEGER, "job-id", id)).get("job-state");
      int[] messages = {R.string.job_pending, R.string.job_held, R.string.job_processing,
          R.string.job_stopped, R.string.job_canceled, R.string.job_aborted,
          R.string.job_completed};
      // job-state values start at 3, so 3 maps to index 0 (pending) and 9 to 6 (completed); a
      // missing state gives -1.
      int index = state == null ? -1 : (Integer) state - 3;
      status(listener, index < 0 || index > 6 ? R.string.job_unknown_state : messages[index]);
      // Indexes 0 to 3, pending to stopped, keep polling; later states and unknown values end the
      // job.
      if (index < 0 || index > 3) return;
      Thread.sleep(500);
    }
  }

  private void status(Listener listener, int message, Object... args) {
    // Every listener call is posted, so listeners only ever run on the main thread.
    main.post(() -> listener.onStatus(message, args));
  }

  /** Renders the job's chosen pages and encodes them as PWG Raster or Apple raster (URF). */
  private static File raster(Job job, boolean urf) throws IOException {
    // The lowest resolution the printer lists: for PWG the x of each resolution, for URF the
    // numbers of its RS entry, so RS300-600 gives 300.
    int dpi = Integer.MAX_VALUE;
    for (Object value : job.printer.all(urf ? "urf-supported" : "pwg-raster-document-resolution-supported")) {
      if (!urf) {
        dpi = Math.min(dpi, ((int[]) value)[0]);
      } else if (value.toString().startsWith("RS")) {
        for (String r : value.toString().substring(2).split("-")) dpi = Math.min(dpi, Integer.parseInt(r));
      }
    }
    // The size comes from the media keyword's suffix: iso_a4_210x297mm is 8.27 by 11.69 inches,
    // 2480 by 3508 pixels at 300 dpi.
    Matcher size = Pattern.compile("_([\\d.]+)x([\\d.]+)(mm|in)$").matcher(String.valueOf(job.media));
    // A media without that suffix or a printer listing no resolution stops the job with an error.
    if (dpi == Integer.MAX_VALUE || !size.find()) throw new IOException("No resolution or size: " + job.media);
    double inch = size.group(3).equals("mm") ? 25.4 : 1;
    double widthInches = Double.parseDouble(size.group(1)) / inch;
    double heightInches = Double.parseDouble(size.group(2)) / inch;
    int width = (int) Math.round(widthInches * dpi);
    int height = (int) Math.round(heightInches * dpi);
    // One gray byte per pixel for monochrome, three RGB bytes otherwise.
    int bytes = "monochrome".equals(job.color) ? 1 : 3;
    boolean duplex = job.sides != null && job.sides.startsWith("two-sided");
    boolean tumble = "two-sided-short-edge".equals(job.sides);
    List<Integer> pages = new ArrayList<>();
    if (job.pages == null) {
      // All pages, numbered from 0.
      for (int i = 0; i < DocumentUtils.pageCount(job.file, job.mime); i++) pages.add(i);
    } else {
      for (int[] range : job.pages) {
        // Ranges count from 1, so [2, 3] adds indexes 1 and 2.
        for (int i = range[0]; i <= range[1]; i++) pages.add(i - 1);
      }
    }
    // The page header, the same for each page; PWG's fields at their offsets, sRGB is 19 and sGray 18.
    ByteBuffer header = urf ? ByteBuffer.allocate(32).put(0, (byte) (8 * bytes)).put(1, (byte) (bytes / 3))
        .put(2, (byte) (duplex ? (tumble ? 2 : 3) : 1)).put(3, (byte) job.quality)
        .putInt(12, width).putInt(16, height).putInt(20, dpi)
        : ByteBuffer.allocate(1796).put("PwgRaster".getBytes())
        .putInt(272, duplex ? 1 : 0).putInt(276, dpi).putInt(280, dpi)
        .putInt(352, (int) Math.round(widthInches * 72))
        .putInt(356, (int) Math.round(heightInches * 72))
        .putInt(368, tumble ? 1 : 0).putInt(372, width).putInt(376, height)
        .putInt(384, 8).putInt(388, 8 * bytes).putInt(392, width * bytes)
        .putInt(400, bytes == 3 ? 19 : 18).putInt(420, bytes).putInt(452, pages.size())
        .putInt(456, 1).putInt(460, 1).putInt(484, job.quality);
    // Created beside the source file; the caller sends it as the document.
    File file = File.createTempFile("raster", null, job.file.getParentFile());
    // One bitmap is reused for every page and recycled at the end, even on failure.
    Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
      out.writeBytes(urf ? "UNIRAST\0" : "RaS2");
      // URF gives the page count once after its sync word; PWG keeps it in each page header.
      if (urf) out.writeInt(pages.size());
      for (int index : pages) {
        draw(job, index, page);
        // The same header goes before each page's lines.
        out.write(header.array());
        lines(out, page, bytes);
      }
    } finally {
      page.recycle();
    }
    return file;
  }

  /** The page scaled to fit the media on white, turned a quarter for landscape. */
  private static void draw(Job job, int index, Bitmap page) throws IOException {
    // White first, so the margins left by fitting the page stay blank.
    page.eraseColor(Color.WHITE);
    Canvas canvas = new Canvas(page);
    // orientation-requested 4 is landscape.
    boolean landscape = job.orientation == 4;
    // In landscape the drawing frame is the page turned, so its width is the bitmap's height.
    int width = landscape ? page.getHeight() : page.getWidth();
    int height = landscape ? page.getWidth() : page.getHeight();
    if (landscape) {
      // Translating by the bitmap width and then rotating 90 degrees puts the turned frame's
      // origin at the top right, so the frame fills the bitmap.
      canvas.translate(page.getWidth(), 0);
      canvas.rotate(90);
    }
    Bitmap source = DocumentUtils.renderPage(job.file, job.mime, index, width);
    // Fits the page inside the frame and centres it: a 1000 by 2000 page on 2480 by 3508 scales by
    // 1.754 to 1754 by 3508, leaving 363 pixels each side.
    float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
    float w = source.getWidth() * scale / 2;
    float h = source.getHeight() * scale / 2;
    canvas.drawBitmap(source, null, new RectF(width / 2f - w, height / 2f - h, width / 2f + w, height / 2f + h), null);
    source.recycle();
  }

  /** Each line in gray or RGB bytes, repeated lines counted, as both formats do. */
  private static void lines(DataOutputStream out, Bitmap page, int bytes) throws IOException {
    int width = page.getWidth();
    int[] pixels = new int[width];
    byte[] previous = null;
    int repeat = 0;
    for (int y = 0; y < page.getHeight(); y++) {
      page.getPixels(pixels, 0, width, 0, y, width, 1);
      byte[] line = new byte[width * bytes];
      for (int x = 0; x < width; x++) {
        int c = pixels[x];
        if (bytes == 1) {
          // Gray weights red 30, green 59 and blue 11 percent, so white stays 255.
          line[x] = (byte) ((Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100);
        } else {
          line[3 * x] = (byte) Color.red(c);
          line[3 * x + 1] = (byte) Color.green(c);
          line[3 * x + 2] = (byte) Color.blue(c);
        }
      }
      // The repeat count is one byte, so 256 equal lines fill one record and the next equal line
      // starts another.
      if (previous != null && repeat < 255 && Arrays.equals(line, previous)) {
        repeat++;
        continue;
      }
      // A line is written only once a different line or the cap ends its repeats.
      if (previous != null) encode(out, previous, repeat, bytes);
      previous = line;
      repeat = 0;
    }
    // Writes the last line held, with its repeats.
    encode(out, previous, repeat, bytes);
  }

  /** The line-repeat count, then runs: n up to 127 repeats the next pixel n + 1 times. */
  private static void encode(DataOutputStream out, byte[] line, int repeat, int bytes) throws IOException {
    // repeat counts the extra copies, so 0 means the line appears once.
    out.write(repeat);
    int n = line.length / bytes;
    for (int x = 0, run; x < n; x += run) {
      run = 1;
      while (x + run < n && run < 128 && same(line, x, x + run, bytes)) run++;
      out.write(run - 1);
      out.write(line, x * bytes, bytes);
    }
  }

  private static boolean same(byte[] line, int a, int b, int bytes) {
    // Compares pixels a and b byte by byte across their width of bytes.
    for (int i = 0; i < bytes; i++) {
      if (line[a * bytes + i] != line[b * bytes + i]) return false;
    }
    return true;
  }
}
