/*
 * Keeps the printers the app shows: hand-entered ones, loaded at construction from a tab-joined
 * SharedPreferences string and written back whole on every add or remove, and ones found by DNS-SD
 * browsing for ipp and ipps services. all() puts the manual printers first, then the found ones.
 * Discovery callbacks post their updates to the main looper and drop results from a search that
 * has since been stopped or restarted. Every change, selection included, ends by running the
 * listener given to setListener.
 */
package com.syrivia.printer.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The printers entered by hand (kept in SharedPreferences), those found on the network by the
 * last search, and the selected one.
 */
public final class PrinterRepository {
  private final SharedPreferences prefs;
  private final NsdManager nsd;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<Printer> manual = new ArrayList<>();
  private final List<Printer> found = new ArrayList<>();
  private final List<Discovery> discoveries = new ArrayList<>();
  private Runnable listener;

  public PrinterRepository(Context context) {
    prefs = context.getSharedPreferences("printers", Context.MODE_PRIVATE);
    nsd = context.getSystemService(NsdManager.class);
    // Each saved printer is its toString(), name and URI on two lines, so printers are joined with
    // tabs; an empty preference splits to one empty string, which the check skips.
    for (String saved : prefs.getString("manual", "").split("\t")) {
      if (!saved.isEmpty()) manual.add(Printer.parse(saved));
    }
  }

  /** Run when the list or the search state changes. */
  public void setListener(Runnable listener) {
    this.listener = listener;
  }

  /**
   * A new list on each call, manual printers first; a caller holding it sees later changes only by
   * calling again.
   */
  public List<Printer> all() {
    List<Printer> all = new ArrayList<>(manual);
    all.addAll(found);
    return all;
  }

  /** Kept whole: a printer found on the network stays selected between searches. */
  public Printer selected() {
    // Parsed back from the stored name and URI, so the result always has discovered false even for
    // a network printer; compare it by uri(), not by identity or fields.
    String saved = prefs.getString("selected", null);
    return saved == null ? null : Printer.parse(saved);
  }

  public void select(Printer printer) {
    prefs.edit().putString("selected", printer.toString()).apply();
    changed();
  }

  public void add(Printer printer) {
    // A printer with the same URI is replaced, so saving an address twice keeps one entry, now at
    // the end under the new name.
    manual.removeIf(p -> p.uri().equals(printer.uri()));
    manual.add(printer);
    save();
  }

  public void remove(Printer printer) {
    manual.removeIf(p -> p.uri().equals(printer.uri()));
    // The selection is cleared only when it matches the removed printer's name and URI exactly, as
    // select() stored them.
    if (printer.toString().equals(prefs.getString("selected", null))) prefs.edit().remove("selected").apply();
    save();
  }

  public boolean isSearching() {
    return !discoveries.isEmpty();
  }

  public void startSearch() {
    // Stopping first unregisters the old listeners, so a restart never runs two searches for one
    // service type.
    stopSearch();
    found.clear();
    for (String type : new String[] {"_ipp._tcp", "_ipps._tcp"}) {
      // One listener per service type; the ipps one marks its printers secure.
      Discovery discovery = new Discovery(type.startsWith("_ipps"));
      discoveries.add(discovery);
      nsd.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, discovery);
    }
    changed();
  }

  public void stopSearch() {
    for (Discovery discovery : discoveries) nsd.stopServiceDiscovery(discovery);
    discoveries.clear();
    changed();
  }

  private void save() {
    // TextUtils.join calls toString() on each printer, the same form parse() reads back.
    prefs.edit().putString("manual", TextUtils.join("\t", manual)).apply();
    changed();
  }

  private void changed() {
    if (listener != null) listener.run();
  }

  /** Resolves each service found to host, port and the path in its TXT key rp. */
  private final class Discovery implements NsdManager.DiscoveryListener {
    private final boolean secure;

    Discovery(boolean secure) {
      this.secure = secure;
    }

    /**
     * Runs on the main looper. A result from a Discovery no longer in discoveries, that is a
     * stopped or replaced search, is dropped. Entries are keyed by service name and security, so a
     * service seen again replaces its entry and a lost service (null printer) only removes it.
     */
    private void update(String name, Printer printer) {
      main.post(() -> {
        if (!discoveries.contains(this)) return;
        found.removeIf(p -> p.secure == secure && p.name.equals(name));
        if (printer != null) found.add(printer);
        changed();
      });
    }

    @Override
    public void onServiceFound(NsdServiceInfo service) {
      nsd.resolveService(service, new NsdManager.ResolveListener() {
        @Override
        public void onServiceResolved(NsdServiceInfo info) {
          byte[] rp = info.getAttributes().get("rp");
          // Without an rp key the path is ipp/print; the Printer constructor strips any leading
          // slash.
          update(info.getServiceName(), new Printer(info.getServiceName(), info.getHost().getHostAddress(),
              info.getPort(), rp == null ? "ipp/print" : new String(rp), secure, true));
        }

        @Override
        public void onResolveFailed(NsdServiceInfo info, int error) {
        }
      });
    }

    @Override
    public void onServiceLost(NsdServiceInfo service) {
      update(service.getServiceName(), null);
    }

    @Override
    public void onStartDiscoveryFailed(String type, int error) {
      main.post(() -> {
        // A search that cannot start takes itself out, so isSearching() turns false once no
        // listener is left.
        discoveries.remove(this);
        changed();
      });
    }

    @Override
    public void onDiscoveryStarted(String type) {
    }

    @Override
    public void onDiscoveryStopped(String type) {
    }

    @Override
    public void onStopDiscoveryFailed(String type, int error) {
    }
  }
}
