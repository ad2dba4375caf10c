/*
 * Installs a process-wide handler that, on any uncaught exception, opens the crash screen in a
 * fresh cleared task with the stack trace as text, then ends the current process; isCrashProcess
 * checks whether the running process name ends with :crash.
 */
package com.syrivia.printer.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.syrivia.printer.ui.CrashActivity;

/** Shows an uncaught exception on the crash screen, in the app's :crash process. */
public final class CrashReporter {
  private CrashReporter() {
  }

  public static void install(Application app) {
    Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
      app.startActivity(new Intent(app, CrashActivity.class)
          .putExtra(CrashActivity.EXTRA_TRACE, Log.getStackTraceString(error))
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
      Process.killProcess(Process.myPid());
    });
  }

  public static boolean isCrashProcess(Context context) {
    return Application.getProcessName().endsWith(":crash");
  }
}
