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
        public String format = "";
        public int copies = 1;
        public String media;
        public String sides;
        public String color;
        public int quality;
        public int orientation = 3;
        /** First and last page of each range, counted from 1; null for all pages. */
        public List<int[]> pages;
        public IppClient.Response printer;
        private volatile boolean cancelled;

        /**
         * The format sent: Auto takes PDF for a PDF the printer takes, else a raster format; PDF
         * sends the document as it is.
         */
        String documentFormat() {
            List<Object> formats = printer.all("document-format-supported");
            if (format.isEmpty()) {
                return mime.equals(DocumentUtils.PDF) && formats.contains(DocumentUtils.PDF)
                        ? DocumentUtils.PDF : formats.contains(PWG) ? PWG : URF;
            }
            return format.equals(DocumentUtils.PDF) ? mime : format;
        }

        IppClient.Request request(int operation, Printer to, String format) {
            IppClient.Request request = new IppClient.Request(operation, to)
                    .attr(IppClient.MIME_TYPE, "document-format", format)
                    .attr(IppClient.NAME, "document-name", name)
                    .group(IppClient.JOB_GROUP)
                    .attr(IppClient.INTEGER, "copies", copies)
                    .attr(IppClient.ENUM, "orientation-requested", orientation);
            if (media != null) request.attr(IppClient.KEYWORD, "media", media);
            if (sides != null) request.attr(IppClient.KEYWORD, "sides", sides);
            if (color != null) request.attr(IppClient.KEYWORD, "print-color-mode", color);
            if (quality != 0) request.attr(IppClient.ENUM, "print-quality", quality);
            // Raster pages are rendered from the chosen pages only.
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
            IppClient.Response response;
            try {
                response = IppClient.send(printer,
                        new IppClient.Request(IppClient.GET_PRINTER_ATTRIBUTES, printer), null, null);
            } catch (IOException e) {
                response = null;
            }
            IppClient.Response answer = response;
            main.post(() -> done.accept(answer));
        });
    }

    public void print(Printer printer, Job job, Listener listener) {
        executor.execute(() -> {
            try {
                run(printer, job, listener);
            } catch (IOException | RuntimeException e) {
                status(listener, R.string.error_printing, String.valueOf(e.getMessage()));
            }
            main.post(listener::onEnd);
        });
    }

    /** Cancel-Job is sent as soon as the printer has given the job its id. */
    public void cancel(Job job) {
        job.cancelled = true;
    }

    private void run(Printer printer, Job job, Listener listener) throws IOException {
        String format = job.documentFormat();
        status(listener, R.string.stage_validating);
        IppClient.Response answer = IppClient.send(printer,
                job.request(IppClient.VALIDATE_JOB, printer, format), null, null);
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
                answer = IppClient.send(printer, new IppClient.Request(IppClient.CANCEL_JOB, printer)
                        .attr(IppClient.INTEGER, "job-id", id), null, null);
                if (!answer.ok()) {
                    status(listener, R.string.error_cancelling);
                    return;
                }
            }
            answer = IppClient.send(printer, new IppClient.Request(IppClient.GET_JOB_ATTRIBUTES,
                    printer).attr(IppClient.INTEGER, "job-id", id)
                    .attr(IppClient.KEYWORD, "requested-attributes", "job-state"), null, null);
            Object state = answer.get("job-state");
            int message = state == null ? R.string.job_unknown_state : jobState((Integer) state);
            status(listener, message);
            if (state == null || (Integer) state >= 7) return;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static int jobState(int state) {
        switch (state) {
            case 3: return R.string.job_pending;
            case 4: return R.string.job_held;
            case 5: return R.string.job_processing;
            case 6: return R.string.job_stopped;
            case 7: return R.string.job_canceled;
            case 8: return R.string.job_aborted;
            case 9: return R.string.job_completed;
            default: return R.string.job_unknown_state;
        }
    }

    private void status(Listener listener, int message, Object... args) {
        main.post(() -> listener.onStatus(message, args));
    }
}
