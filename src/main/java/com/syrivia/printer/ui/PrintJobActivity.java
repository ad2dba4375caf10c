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
import com.syrivia.printer.model.PrinterRepository;
import com.syrivia.printer.print.IppClient;
import com.syrivia.printer.print.PrintJobManager;
import com.syrivia.printer.util.DocumentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The document, its preview, the printer and its options, and the job once it is sent. */
public final class PrintJobActivity extends AppCompatActivity implements PrintJobManager.Listener {
    public static final String EXTRA_URL = "url";
    /** A PDF page in points: A4, at which web pages are laid out and drawn. */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final List<String> FORMATS = Arrays.asList(
            "", DocumentUtils.PDF, PrintJobManager.PWG, PrintJobManager.URF);
    private static final int[] FORMAT_LABELS = {
            R.string.format_auto, R.string.format_pdf, R.string.format_pwg, R.string.format_urf};
    private static final List<String> QUALITIES = Arrays.asList("draft", "normal", "high");

    private ActivityPrintJobBinding binding;
    private PrinterRepository printers;
    private PrintJobManager jobs;
    private Printer printer;
    private IppClient.Response capabilities;
    private final List<String> formats = new ArrayList<>();
    private File file;
    private String mime;
    private String title;
    private int pageCount;
    private int page;
    private PrintJobManager.Job running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPrintJobBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.toolbar.setTitle(R.string.print_title);
        binding.toolbar.setNavigationIcon(R.drawable.ic_back);
        binding.toolbar.setNavigationOnClickListener(v -> finish());
        printers = PrinterApp.from(this).printers();
        jobs = PrinterApp.from(this).jobs();
        binding.previewPrevious.setOnClickListener(v -> showPage(page - 1));
        binding.previewNext.setOnClickListener(v -> showPage(page + 1));
        binding.buttonChangePrinter.setOnClickListener(v -> choosePrinter());
        binding.buttonPrint.setOnClickListener(v -> printOrCancel());
        fill(binding.spinnerOrientation, Arrays.asList(getString(R.string.orientation_portrait),
                getString(R.string.orientation_landscape)));
        binding.status.setText(R.string.preparing_document);
        showPrinter(printers.selected());
        Intent intent = getIntent();
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (intent.hasExtra(EXTRA_URL)) {
            String url = intent.getStringExtra(EXTRA_URL);
            renderWeb(url.contains("://") ? url : "https://" + url, null);
        } else if (stream == null && text != null) {
            renderWeb(null, text);
        } else {
            open(stream != null ? stream : intent.getData(), intent.getType());
        }
    }

    /** Copies the document into the job folder, off the main thread. */
    private void open(Uri uri, String type) {
        String resolved = uri == null ? null : getContentResolver().getType(uri);
        String documentType = resolved != null ? resolved : String.valueOf(type);
        if (!documentType.equals(DocumentUtils.PDF) && !documentType.startsWith("image/")) {
            fail(R.string.error_unsupported_file);
            return;
        }
        new Thread(() -> {
            try {
                File copy = DocumentUtils.copyToJobs(this, uri);
                int count = DocumentUtils.pageCount(copy, documentType);
                String name = DocumentUtils.displayName(this, uri);
                runOnUiThread(() -> ready(copy, documentType, name, count));
            } catch (IOException | RuntimeException e) {
                runOnUiThread(() -> fail(R.string.error_preparing));
            }
        }).start();
    }

    /** Loads the page or the text in an off-screen WebView at the size of a page. */
    private void renderWeb(String url, String text) {
        WebView.enableSlowWholeDocumentDraw();
        WebView web = new WebView(this);
        binding.webRenderContainer.addView(web, new FrameLayout.LayoutParams(PAGE_WIDTH, PAGE_HEIGHT));
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                writePdf(view, url == null ? getString(R.string.shared_text) : view.getTitle());
            }
        });
        if (url != null) {
            web.loadUrl(url);
        } else {
            web.loadDataWithBaseURL(null, text, "text/plain", "utf-8", null);
        }
    }

    /** Draws the loaded page, a page height at a time, into a PDF job file. */
    private void writePdf(WebView view, String name) {
        int height = (int) (view.getContentHeight() * getResources().getDisplayMetrics().density);
        int count = Math.max(1, (height + PAGE_HEIGHT - 1) / PAGE_HEIGHT);
        view.layout(0, 0, PAGE_WIDTH, Math.max(height, PAGE_HEIGHT));
        PdfDocument pdf = new PdfDocument();
        try {
            File pdfFile = File.createTempFile("web", ".pdf", DocumentUtils.jobsDir(this));
            for (int i = 0; i < count; i++) {
                PdfDocument.Page pdfPage = pdf.startPage(
                        new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, i + 1).create());
                pdfPage.getCanvas().translate(0, -i * PAGE_HEIGHT);
                view.draw(pdfPage.getCanvas());
                pdf.finishPage(pdfPage);
            }
            try (OutputStream out = new FileOutputStream(pdfFile)) {
                pdf.writeTo(out);
            }
            ready(pdfFile, DocumentUtils.PDF, name == null || name.isEmpty() ? null : name, count);
        } catch (IOException | RuntimeException e) {
            fail(R.string.error_preparing);
        } finally {
            pdf.close();
        }
    }

    private void ready(File document, String type, String name, int count) {
        file = document;
        mime = type;
        pageCount = count;
        title = name != null ? name : getString(R.string.untitled_document);
        binding.documentTitle.setText(title);
        binding.documentSubtitle.setText(
                getResources().getQuantityString(R.plurals.page_count, count, count));
        if (binding.status.getText().toString().equals(getString(R.string.preparing_document))) {
            binding.status.setText(null);
        }
        showPage(0);
        enablePrint();
    }

    private void fail(int message) {
        new AlertDialog.Builder(this).setTitle(R.string.error_title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(d -> finish()).show();
    }

    private void showPage(int index) {
        page = index;
        binding.previewPrevious.setEnabled(index > 0);
        binding.previewNext.setEnabled(index < pageCount - 1);
        binding.previewPageLabel.setText(getString(R.string.page_of, index + 1, pageCount));
        binding.previewProgress.setVisibility(View.VISIBLE);
        int width = getResources().getDisplayMetrics().widthPixels;
        new Thread(() -> {
            Bitmap bitmap;
            try {
                bitmap = DocumentUtils.renderPage(file, mime, index, width);
            } catch (IOException | RuntimeException e) {
                bitmap = null;
            }
            Bitmap shown = bitmap;
            runOnUiThread(() -> {
                if (page != index) return;
                binding.previewProgress.setVisibility(View.GONE);
                binding.previewImage.setImageBitmap(shown);
                if (shown == null) binding.status.setText(R.string.preview_unavailable);
            });
        }).start();
    }

    private void choosePrinter() {
        List<Printer> all = printers.all();
        String[] names = new String[all.size()];
        for (int i = 0; i < names.length; i++) names[i] = all.get(i).name;
        new AlertDialog.Builder(this).setTitle(R.string.selected_printer)
                .setItems(names, (d, which) -> {
                    printers.select(all.get(which));
                    showPrinter(all.get(which));
                }).show();
    }

    /** Shows the printer and loads its options from its attributes. */
    private void showPrinter(Printer chosen) {
        printer = chosen;
        capabilities = null;
        enablePrint();
        if (chosen == null) {
            binding.printerState.setText(R.string.select_a_printer_first);
            return;
        }
        binding.printerName.setText(chosen.name);
        binding.printerState.setText(R.string.checking_printer);
        jobs.attributes(chosen, answer -> {
            if (printer != chosen) return;
            List<Object> supported = answer == null ? null : answer.all("document-format-supported");
            if (answer == null) {
                binding.printerState.setText(R.string.printer_unreachable_short);
            } else if (!answer.ok() || supported.isEmpty()) {
                binding.printerState.setText(R.string.capabilities_failed);
            } else {
                showCapabilities(answer, supported);
            }
        });
    }

    private void showCapabilities(IppClient.Response answer, List<Object> supported) {
        Object state = answer.get("printer-state-message");
        binding.printerState.setText(state != null && !state.toString().isEmpty()
                ? state.toString() : String.valueOf(answer.all("printer-state-reasons")));
        List<Object> media = new ArrayList<>(answer.all("media-supported"));
        Object mediaDefault = answer.get("media-default");
        if (media.remove(mediaDefault)) media.add(0, mediaDefault);
        fill(binding.spinnerMedia, media);
        fill(binding.spinnerColor, answer.all("print-color-mode-supported"));
        fill(binding.spinnerSides, answer.all("sides-supported"));
        List<Object> qualities = new ArrayList<>();
        for (Object q : answer.all("print-quality-supported")) {
            qualities.add(QUALITIES.get((Integer) q - 3));
        }
        fill(binding.spinnerQuality, qualities);
        formats.clear();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < FORMATS.size(); i++) {
            if (i == 0 || supported.contains(FORMATS.get(i))) {
                formats.add(FORMATS.get(i));
                labels.add(getString(FORMAT_LABELS[i]));
            }
        }
        fill(binding.spinnerFormat, labels);
        if (formats.size() == 1) {
            new AlertDialog.Builder(this).setTitle(R.string.unsupported_printer_title)
                    .setMessage(R.string.unsupported_printer_message)
                    .setPositiveButton(android.R.string.ok, null).show();
            return;
        }
        if (!supported.contains(DocumentUtils.PDF)) {
            binding.status.setText(R.string.warning_no_pdf_support);
        }
        capabilities = answer;
        enablePrint();
    }

    private void fill(Spinner spinner, List<?> items) {
        ArrayAdapter<?> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void enablePrint() {
        binding.buttonPrint.setEnabled(running != null || capabilities != null && file != null);
    }

    private void printOrCancel() {
        if (running != null) {
            jobs.cancel(running);
            return;
        }
        PrintJobManager.Job job = new PrintJobManager.Job();
        try {
            job.copies = Integer.parseInt(binding.inputCopies.getText().toString().trim());
        } catch (NumberFormatException e) {
            job.copies = binding.inputCopies.getText().toString().trim().isEmpty() ? 1 : 0;
        }
        if (job.copies < 1) {
            binding.inputCopies.setError(getString(R.string.label_copies));
            return;
        }
        try {
            job.pages = pageRanges(binding.inputPageRange.getText().toString(), pageCount);
        } catch (NumberFormatException e) {
            binding.inputPageRange.setError(getString(R.string.pages_helper));
            return;
        }
        job.file = file;
        job.mime = mime;
        job.name = title;
        job.printer = capabilities;
        job.format = formats.get(binding.spinnerFormat.getSelectedItemPosition());
        job.media = (String) binding.spinnerMedia.getSelectedItem();
        job.color = (String) binding.spinnerColor.getSelectedItem();
        job.sides = (String) binding.spinnerSides.getSelectedItem();
        Object quality = binding.spinnerQuality.getSelectedItem();
        job.quality = quality == null ? 0 : QUALITIES.indexOf(quality) + 3;
        job.orientation = binding.spinnerOrientation.getSelectedItemPosition() == 1 ? 4 : 3;
        running = job;
        binding.buttonPrint.setText(R.string.cancel_job);
        jobs.print(printer, job, this);
    }

    /**
     * Pages such as 1-3,5 as first and last page of each range; null for all pages when empty.
     * Throws NumberFormatException when malformed or past the last page.
     */
    static List<int[]> pageRanges(String text, int count) {
        if (text.trim().isEmpty()) return null;
        List<int[]> ranges = new ArrayList<>();
        for (String part : text.split(",")) {
            String[] ends = part.split("-", -1);
            int first = Integer.parseInt(ends[0].trim());
            int last = Integer.parseInt(ends[ends.length - 1].trim());
            if (ends.length > 2 || first < 1 || last < first || last > count) {
                throw new NumberFormatException(part);
            }
            ranges.add(new int[] {first, last});
        }
        return ranges;
    }

    @Override
    public void onStatus(int message, Object... args) {
        binding.status.setText(getString(message, args));
    }

    @Override
    public void onProgress(int percent) {
        binding.status.setText(R.string.stage_uploading);
        binding.uploadProgress.setVisibility(View.VISIBLE);
        binding.uploadProgress.setProgress(percent);
    }

    @Override
    public void onEnd() {
        running = null;
        binding.uploadProgress.setVisibility(View.GONE);
        binding.buttonPrint.setText(R.string.print_now);
        enablePrint();
    }
}
