/*
 * Screen for entering a printer by hand. printer() reads and checks the fields and builds a
 * Printer, which both buttons use: Test sends Get-Printer-Attributes through the app's
 * PrintJobManager and shows whether the printer answers and accepts jobs, while Save adds it to
 * the repository, selects it and closes the screen.
 */
package com.syrivia.printer.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syrivia.printer.PrinterApp;
import com.syrivia.printer.R;
import com.syrivia.printer.databinding.ActivityAddPrinterBinding;
import com.syrivia.printer.model.Printer;

/** A printer entered by hand: checked, tested over IPP, saved. */
public final class AddPrinterActivity extends AppCompatActivity {
  private ActivityAddPrinterBinding binding;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityAddPrinterBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    binding.toolbar.setTitle(R.string.add_printer_manually);
    binding.toolbar.setNavigationIcon(R.drawable.ic_back);
    binding.toolbar.setNavigationOnClickListener(v -> finish());
    binding.buttonTest.setOnClickListener(v -> test());
    binding.buttonSave.setOnClickListener(v -> {
      Printer printer = printer();
      if (printer == null) return;
      // Added before being selected, so the saved selection names a printer in the manual list.
      PrinterApp.from(this).printers().add(printer);
      PrinterApp.from(this).printers().select(printer);
      finish();
    });
  }

  /** The printer the fields give, or null with an error on the first wrong one. */
  private Printer printer() {
    String host = binding.inputHost.getText().toString().trim();
    String port = binding.inputPort.getText().toString().trim();
    String path = binding.inputPath.getText().toString().trim();
    String name = binding.inputName.getText().toString().trim();
    // An empty port means 631; anything that is not 1 to 5 digits becomes 0, so it fails the range
    // check below, as do 0 and 99999.
    int number = port.isEmpty() ? 631 : port.matches("[0-9]{1,5}") ? Integer.parseInt(port) : 0;
    // Only the first wrong field gets an error message.
    if (host.isEmpty()) {
      binding.inputHost.setError(getString(R.string.error_host_required));
    } else if (number < 1 || number > 65535) {
      binding.inputPort.setError(getString(R.string.error_bad_port));
    } else {
      // The name falls back to the host, the path to a default resource path.
      return new Printer(name.isEmpty() ? host : name, host, number,
          path.isEmpty() ? getString(R.string.default_resource_path) : path,
          binding.checkboxSecure.isChecked(), false);
    }
    return null;
  }

  private void test() {
    Printer printer = printer();
    if (printer == null) return;
    binding.progress.setVisibility(View.VISIBLE);
    binding.status.setText(R.string.testing_connection);
    // The callback runs on the main thread, so it may touch the views directly.
    PrinterApp.from(this).jobs().attributes(printer, answer -> {
      binding.progress.setVisibility(View.GONE);
      // No reply or an IPP error status shows unreachable; only an explicit
      // printer-is-accepting-jobs false shows not accepting, so a reply without that attribute
      // counts as reachable.
      binding.status.setText(answer == null || !answer.ok() ? R.string.printer_unreachable
          : Boolean.FALSE.equals(answer.get("printer-is-accepting-jobs"))
          ? R.string.printer_not_accepting_jobs : R.string.printer_reachable);
    });
  }
}
