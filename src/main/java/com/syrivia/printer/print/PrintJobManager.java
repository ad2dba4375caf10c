package com.syrivia.printer.print;

import android.os.Handler;
import android.os.Looper;

import com.syrivia.printer.R;
import com.syrivia.printer.model.Printer;
import com.syrivia.printer.util.DocumentUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/** Talks to printers off the main thread and reports back on it. */
public final class PrintJobManager {
  public static final String PWG = "image/pwg-raster";
  public static final String URF = "image/urf";

  /** Told on the main thread how a job goes. */
  public interface Listener {
    void onStatus(int message, Object... args);

    void onProgress(int percent);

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
    /** First and last page of each range, counted from 1; null for all pages. */
    public List<int[]> pages;
    public IppClient.Response printer;
    private volatile boolean cancelled;

    /** Auto sends a PDF to a printer that takes PDF, else raster; PDF sends the file as it is. */
    String documentFormat() {
      List<Object> formats = printer.all("document-format-supported");
      if (!format.isEmpty()) return format.equals(DocumentUtils.PDF) ? mime : format;
      if (mime.equals(DocumentUtils.PDF) && formats.contains(mime)) return mime;
      return formats.contains(PWG) ? PWG : URF;
    }

    IppClient.Request request(int operation, Printer to, String format) {
      IppClient.Request request = new IppClient.Request(operation, to)
          .attr(IppClient.MIME_TYPE, "document-format", format)
          .attr(IppClient.NAME, "document-name", name)
          .group(IppClient.JOB_GROUP)
          .attr(IppClient.INTEGER, "copies", copies)
          .attr(IppClient.ENUM, "orientation-requested", orientation);
      if (quality > 2) request.attr(IppClient.ENUM, "print-quality", quality);
      if (media != null) request.attr(IppClient.KEYWORD, "media", media);
      if (sides != null) request.attr(IppClient.KEYWORD, "sides", sides);
      if (color != null) request.attr(IppClient.KEYWORD, "print-color-mode", color);
      // Raster is rendered from the chosen pages only.
      if (pages != null && format.equals(DocumentUtils.PDF)) {
        request.attr(IppClient.RANGE, "page-ranges", pages.toArray());
      }
      return request;
    }
  }

  private final ExecutorService executor = Executors.newCachedThreadPool();
  private final Handler main = new Handler(Looper.getMainLooper());

  /** Get-Printer-Attributes; done gets the answer, or null when the printer can't be reached. */
  public void attributes(Printer printer, Consumer<IppClient.Response> done) {
    executor.execute(() -> {
      IppClient.Response answer = null;
      try {
        answer = send(printer, new IppClient.Request(IppClient.GET_PRINTER_ATTRIBUTES, printer));
      } catch (IOException e) {
        // Unreachable.
      }
      IppClient.Response response = answer;
      main.post(() -> done.accept(response));
    });
  }

  public void print(Printer printer, Job job, Listener listener) {
    job.cancelled = false;
    executor.execute(() -> {
      try {
        run(printer, job, listener);
      } catch (IOException | RuntimeException e) {
        status(listener, R.string.error_printing, String.valueOf(e.getMessage()));
      }
      main.post(listener::onEnd);
    });
  }

  /** Cancel-Job goes out once the printer has given the job its id. */
  public void cancel(Job job) {
    job.cancelled = true;
  }

  private static IppClient.Response send(Printer printer, IppClient.Request request)
      throws IOException {
    return IppClient.send(printer, request, null, null);
  }

  private void run(Printer printer, Job job, Listener listener) throws IOException {
    String format = job.documentFormat();
    status(listener, R.string.stage_validating);
    IppClient.Response answer = send(printer, job.request(IppClient.VALIDATE_JOB, printer, format));
    if (!answer.ok()) {
      status(listener, R.string.error_job_setup, answer.message());
      return;
    }
    File document = job.file;
    if (format.equals(PWG) || format.equals(URF)) {
      status(listener, R.string.stage_rasterising);
      document = Raster.write(job, format.equals(URF));
    }
    status(listener, R.string.stage_contacting);
    answer = IppClient.send(printer, job.request(IppClient.PRINT_JOB, printer, format), document,
        percent -> main.post(() -> listener.onProgress(percent)));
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
      int index = state == null ? -1 : (Integer) state - 3;
      status(listener, index < 0 || index > 6 ? R.string.job_unknown_state : messages[index]);
      if (index < 0 || index > 3) return;
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  private void status(Listener listener, int message, Object... args) {
    main.post(() -> listener.onStatus(message, args));
  }
}
