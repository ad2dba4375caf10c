/*
 * Launcher screen listing the repository's printers and the ways to start a print. While the
 * screen is started it listens to the repository and runs a network search; each change reads
 * all() into shown again and redraws the whole list. A picked file or a typed address opens
 * PrintJobActivity. Tapping a printer selects it; long-pressing offers removal of a hand-entered
 * one.
 */
package com.syrivia.printer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrivia.printer.PrinterApp;
import com.syrivia.printer.R;
import com.syrivia.printer.databinding.ActivityMainBinding;
import com.syrivia.printer.databinding.ItemPrinterBinding;
import com.syrivia.printer.model.Printer;
import com.syrivia.printer.model.PrinterRepository;

import java.util.List;

/** The launcher screen: what to print, and the printers to print on. */
public final class MainActivity extends AppCompatActivity {
  private ActivityMainBinding binding;
  private PrinterRepository printers;
  /**
   * The snapshot the adapter reads; only refresh() replaces it.
   */
  private List<Printer> shown;
  /**
   * The type asked of the picker, passed on with the chosen file's URI.
   */
  private String pickedType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityMainBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    setSupportActionBar(binding.toolbar);
    printers = PrinterApp.from(this).printers();
    shown = printers.all();
    binding.printerList.setLayoutManager(new LinearLayoutManager(this));
    binding.printerList.setAdapter(new PrinterAdapter());
    // startSearch() reports a change at once, and refresh() then stops the pull-to-refresh
    // spinner.
    binding.swipeRefresh.setOnRefreshListener(printers::startSearch);
    binding.actionAddPrinter.setOnClickListener(v -> addPrinter());
    binding.actionPrintDocument.setOnClickListener(v -> pick("application/pdf"));
    binding.actionPrintPhoto.setOnClickListener(v -> pick("image/*"));
    binding.actionPrintWeb.setOnClickListener(v -> askForAddress());
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The listener is set before the search starts, so the search's first change already redraws
    // the list.
    printers.setListener(this::refresh);
    printers.startSearch();
  }

  @Override
  protected void onStop() {
    // Stopping while the listener is still set lets the stop's change refresh the screen one last
    // time.
    printers.stopSearch();
    printers.setListener(null);
    super.onStop();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    if (item.getItemId() == R.id.menu_rescan) {
      printers.startSearch();
    } else if (item.getItemId() == R.id.menu_add_printer) {
      addPrinter();
    }
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      startActivity(new Intent(this, PrintJobActivity.class).setDataAndType(data.getData(), pickedType));
    }
  }

  private void refresh() {
    shown = printers.all();
    // The whole list is redrawn, since any change can add, remove or reorder rows.
    binding.printerList.getAdapter().notifyDataSetChanged();
    binding.swipeRefresh.setRefreshing(false);
    binding.emptyState.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    // Tells an empty list apart from one that is still being searched for.
    binding.emptyStateMessage.setText(printers.isSearching() ? R.string.empty_searching : R.string.empty_not_searching);
  }

  private void addPrinter() {
    startActivity(new Intent(this, AddPrinterActivity.class));
  }

  private void pick(String type) {
    pickedType = type;
    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
        .setType(type), 1);
  }

  /** An empty address is refused and the question stays. */
  private void askForAddress() {
    EditText address = new EditText(this);
    address.setHint(R.string.url_hint);
    // The button gets no listener here; one set on it after show() keeps the dialog open on a
    // click, so an empty address can be refused.
    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.print_web_page).setView(address)
        .setPositiveButton(R.string.next, null).show();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
      String url = address.getText().toString().trim();
      if (url.isEmpty()) {
        address.setError(getString(R.string.error_empty_url));
        return;
      }
      dialog.dismiss();
      startActivity(new Intent(this, PrintJobActivity.class).putExtra(PrintJobActivity.EXTRA_URL, url));
    });
  }

  private boolean remove(Printer printer) {
    // Network printers are not in the manual list and reappear with each search, so they cannot be
    // removed.
    if (printer.discovered) {
      Toast.makeText(this, R.string.cannot_remove_discovered, Toast.LENGTH_SHORT).show();
    } else {
      new AlertDialog.Builder(this).setTitle(R.string.remove_printer_title)
          .setMessage(getString(R.string.remove_printer_message, printer.name))
          .setPositiveButton(R.string.remove, (d, w) -> printers.remove(printer)).show();
    }
    // True marks the long press as handled, so no tap follows.
    return true;
  }

  private final class PrinterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
      return new RecyclerView.ViewHolder(ItemPrinterBinding.inflate(LayoutInflater.from(parent.getContext()),
          parent, false).getRoot()) {
      };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      ItemPrinterBinding item = ItemPrinterBinding.bind(holder.itemView);
      Printer printer = shown.get(position);
      // Read again for each row, so a new selection moves the mark once the list is redrawn.
      Printer selected = printers.selected();
      // Matched by URI, because the stored selection comes back with discovered false.
      boolean isSelected = selected != null && selected.uri().equals(printer.uri());
      item.printerIcon.setImageResource(printer.discovered ? R.drawable.ic_printer : R.drawable.ic_printer_manual);
      item.printerName.setText(printer.name);
      item.printerSubtitle.setText(printer.host + ":" + printer.port + "/" + printer.path);
      item.printerSecureMark.setVisibility(printer.secure ? View.VISIBLE : View.GONE);
      item.printerSelectedMark.setVisibility(isSelected ? View.VISIBLE : View.GONE);
      item.getRoot().setOnClickListener(v -> {
        // Selecting triggers the repository listener, which redraws the list and moves the mark.
        printers.select(printer);
        Toast.makeText(MainActivity.this, getString(R.string.printer_selected, printer.name),
            Toast.LENGTH_SHORT).show();
      });
      item.getRoot().setOnLongClickListener(v -> remove(printer));
    }

    @Override
    public int getItemCount() {
      return shown.size();
    }
  }
}
