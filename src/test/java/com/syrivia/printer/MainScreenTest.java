package com.syrivia.printer;

import static com.syrivia.printer.TestSupport.string;
import static com.syrivia.printer.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syrivia.printer.model.Printer;
import com.syrivia.printer.model.PrinterRepository;
import com.syrivia.printer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static View item(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) main.findViewById(R.id.printer_list)).getChildAt(0);
    }

    private static String subtitle(View item) {
        return ((TextView) item.findViewById(R.id.printer_subtitle)).getText().toString();
    }

    @Test
    public void handEnteredPrinterIsListedSelectedKeptAndRemoved() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(string(R.string.empty_searching), text(main, R.id.empty_state_message));
        PrinterRepository printers = PrinterApp.from(main).printers();
        printers.add(new Printer("Office", "office.example", 631, "/ipp/print", true, false));
        assertEquals("office.example:631/ipp/print", subtitle(item(main)));
        assertEquals(View.GONE, main.findViewById(R.id.empty_state).getVisibility());
        item(main).performClick();
        assertEquals(View.VISIBLE, item(main).findViewById(R.id.printer_selected_mark).getVisibility());
        PrinterRepository restarted = new PrinterRepository(main);
        assertEquals("ipps://office.example:631/ipp/print", restarted.selected().uri());
        assertEquals(1, restarted.all().size());
        item(main).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, printers.all().size());
        assertNull(printers.selected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_state).getVisibility());
    }

    @Test
    public void printersOnTheNetworkAreFoundAndLost() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        NsdManager nsd = main.getSystemService(NsdManager.class);
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName("Lobby");
        service.setServiceType("_ipp._tcp");
        NsdManager.DiscoveryListener discovery = shadowOf(nsd).getDiscoveryListeners("_ipp._tcp").get(0);
        discovery.onServiceFound(service);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("Lobby");
        resolved.setHost(InetAddress.getByName("localhost"));
        resolved.setPort(8631);
        resolved.setAttribute("rp", "ipp/lobby");
        shadowOf(nsd).getResolveListeners(service).get(0).onServiceResolved(resolved);
        assertEquals("127.0.0.1:8631/ipp/lobby", subtitle(item(main)));
        item(main).performLongClick();
        assertEquals(string(R.string.cannot_remove_discovered), ShadowToast.getTextOfLatestToast());
        discovery.onServiceLost(service);
        assertNull(item(main));
    }
}
