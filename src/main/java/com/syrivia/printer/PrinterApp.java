/*
 * Builds one printer repository and one print job manager when the process starts and hands them
 * out through printers() and jobs(), which any Context reaches via from().
 */
package com.syrivia.printer;

import android.app.Application;
import android.content.Context;

import com.syrivia.printer.model.PrinterRepository;
import com.syrivia.printer.print.PrintJobManager;
import com.syrivia.printer.util.CrashReporter;
import com.syrivia.printer.util.DocumentUtils;

/** Manual application-level composition root. */
public final class PrinterApp extends Application {
    private PrinterRepository printerRepository;
    private PrintJobManager printJobManager;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReporter.install(this);
        // In the process that CrashReporter reports as its crash process, startup stops here, so
        // printers() and jobs() return null there.
        if (CrashReporter.isCrashProcess(this)) return;
        printerRepository = new PrinterRepository(this);
        printJobManager = new PrintJobManager();
        DocumentUtils.clearJobs(this);
    }

    public PrinterRepository printers() {
        return printerRepository;
    }

    public PrintJobManager jobs() {
        return printJobManager;
    }

    public static PrinterApp from(Context context) {
        return (PrinterApp) context.getApplicationContext();
    }
}
