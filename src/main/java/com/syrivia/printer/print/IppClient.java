package com.syrivia.printer.print;

import com.syrivia.printer.model.Printer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntConsumer;

/** IPP/2.0 in its binary encoding, sent as HTTP POSTs of application/ipp: what this app uses. */
public final class IppClient {
    public static final int PRINT_JOB = 0x02;
    public static final int VALIDATE_JOB = 0x04;
    public static final int CANCEL_JOB = 0x08;
    public static final int GET_JOB_ATTRIBUTES = 0x09;
    public static final int GET_PRINTER_ATTRIBUTES = 0x0B;

    public static final int JOB_GROUP = 0x02;
    public static final int INTEGER = 0x21;
    public static final int ENUM = 0x23;
    public static final int RANGE = 0x33;
    public static final int NAME = 0x42;
    public static final int KEYWORD = 0x44;
    public static final int MIME_TYPE = 0x49;
    private static final int BOOLEAN = 0x22;
    private static final int RESOLUTION = 0x32;
    private static final AtomicInteger requestIds = new AtomicInteger();

    private IppClient() {
    }

    /** A request: its operation attributes come first, then any group that attr() follows. */
    public static final class Request {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        public Request(int operation, Printer printer) {
            try {
                out.writeShort(0x0200);
                out.writeShort(operation);
                out.writeInt(requestIds.incrementAndGet());
                out.writeByte(0x01);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            attr(0x47, "attributes-charset", "utf-8");
            attr(0x48, "attributes-natural-language", "en");
            attr(0x45, "printer-uri", printer.uri());
            attr(NAME, "requesting-user-name", "android");
        }

        /** Starts another attribute group, such as JOB_GROUP. */
        public Request group(int tag) {
            bytes.write(tag);
            return this;
        }

        /** Integers and enums take an Integer, rangeOfInteger an int[2], the rest a String. */
        public Request attr(int tag, String name, Object... values) {
            try {
                for (int i = 0; i < values.length; i++) {
                    out.writeByte(tag);
                    byte[] n = i == 0 ? name.getBytes(StandardCharsets.UTF_8) : new byte[0];
                    out.writeShort(n.length);
                    out.write(n);
                    if (values[i] instanceof Integer) {
                        out.writeShort(4);
                        out.writeInt((Integer) values[i]);
                    } else if (values[i] instanceof int[]) {
                        out.writeShort(8);
                        out.writeInt(((int[]) values[i])[0]);
                        out.writeInt(((int[]) values[i])[1]);
                    } else {
                        byte[] v = values[i].toString().getBytes(StandardCharsets.UTF_8);
                        out.writeShort(v.length);
                        out.write(v);
                    }
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return this;
        }
    }

    /** The status code and the attributes of all groups, by name. */
    public static final class Response {
        public final int status;
        private final Map<String, List<Object>> attributes;

        Response(int status, Map<String, List<Object>> attributes) {
            this.status = status;
            this.attributes = attributes;
        }

        public boolean ok() {
            return status < 0x0100;
        }

        public List<Object> all(String name) {
            List<Object> values = attributes.get(name);
            return values == null ? Collections.emptyList() : values;
        }

        public Object get(String name) {
            List<Object> values = all(name);
            return values.isEmpty() ? null : values.get(0);
        }

        /** The printer's status-message, or the status code where it gives none. */
        public String message() {
            Object message = get("status-message");
            return message != null ? message.toString() : String.format("0x%04x", status);
        }
    }

    /** Sends the request, followed by the document if there is one, reporting its upload in percent. */
    public static Response send(Printer printer, Request request, File document,
            IntConsumer progress) throws IOException {
        request.bytes.write(0x03);
        byte[] head = request.bytes.toByteArray();
        long total = head.length + (document == null ? 0 : document.length());
        HttpURLConnection connection = (HttpURLConnection) new URL(printer.httpUrl())
                .openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/ipp");
        connection.setFixedLengthStreamingMode(total);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(head);
            if (document != null) {
                try (InputStream in = new FileInputStream(document)) {
                    byte[] buffer = new byte[65536];
                    long sent = head.length;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        sent += n;
                        progress.accept((int) (100 * sent / total));
                    }
                }
            }
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(connection.getInputStream()))) {
            in.readShort();
            int status = in.readUnsignedShort();
            in.readInt();
            Map<String, List<Object>> attributes = new LinkedHashMap<>();
            List<Object> values = null;
            for (int tag; (tag = in.readUnsignedByte()) != 0x03; ) {
                if (tag < 0x10) continue;
                String name = new String(read(in), StandardCharsets.UTF_8);
                byte[] v = read(in);
                ByteBuffer b = ByteBuffer.wrap(v);
                Object value = tag == INTEGER || tag == ENUM ? (Object) b.getInt()
                        : tag == BOOLEAN ? (Object) (v[0] != 0)
                        : tag == RESOLUTION ? new int[] {b.getInt(), b.getInt(), b.get()}
                        : tag == RANGE ? new int[] {b.getInt(), b.getInt()}
                        : new String(v, StandardCharsets.UTF_8);
                // A nameless value, collection members among them, adds to the attribute before it.
                if (!name.isEmpty()) values = attributes.computeIfAbsent(name, k -> new ArrayList<>());
                if (values != null) values.add(value);
            }
            return new Response(status, attributes);
        }
    }

    private static byte[] read(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readUnsignedShort()];
        in.readFully(bytes);
        return bytes;
    }
}
