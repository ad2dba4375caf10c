/*
 * Builds IPP requests and reads their replies. A Request writes the message header and operation
 * attributes into a byte buffer as it is built, and callers add further groups and attributes in
 * the order they should appear. send() then closes the buffer with the end tag, streams it and an
 * optional document as one fixed-length HTTP POST to the printer URI with its scheme turned to
 * http or https, and parses the reply's attributes into a map from name to values. Because send()
 * appends to the buffer, each Request is sent once.
 */
package com.syrivia.printer.print;

import com.syrivia.printer.model.Printer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

/** IPP/2.0 in its binary encoding, sent as HTTP POSTs of application/ipp: what this app uses. */
public final class IppClient {
  /**
   * Operation codes go in the request header; the tags below give the value type of each attribute
   * that attr() writes and send() reads.
   */
  public static final int PRINT_JOB = 0x02;
  public static final int VALIDATE_JOB = 0x04;
  public static final int CANCEL_JOB = 0x08;
  public static final int GET_JOB_ATTRIBUTES = 0x09;
  public static final int GET_PRINTER_ATTRIBUTES = 0x0B;
  /**
   * Opens the job-attributes group when passed to group().
   */
  public static final int JOB_GROUP = 0x02;
  public static final int INTEGER = 0x21;
  public static final int ENUM = 0x23;
  public static final int RANGE = 0x33;
  public static final int NAME = 0x42;
  public static final int KEYWORD = 0x44;
  public static final int MIME_TYPE = 0x49;
  /**
   * Only the reply parser needs these two tags.
   */
  private static final int BOOLEAN = 0x22;
  private static final int RESOLUTION = 0x32;

  private IppClient() {
  }

  /** The operation attributes every request carries; attr() adds to the group last begun. */
  public static final class Request {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public Request(int operation, Printer printer) {
      // Header: version 2.0 and the operation, then the request id 1 written as two 16-bit words.
      word(0x0200);
      word(operation);
      word(0);
      word(1);
      // Opens the operation-attributes group that the four attributes below fill.
      group(0x01);
      attr(0x47, "attributes-charset", "utf-8");
      attr(0x48, "attributes-natural-language", "en");
      attr(0x45, "printer-uri", printer.uri());
      attr(NAME, "requesting-user-name", "android");
    }

    public Request group(int tag) {
      out.write(tag);
      return this;
    }

    /** Integers and enums take an Integer, rangeOfInteger an int[2], the rest a String. */
    public Request attr(int tag, String name, Object... values) {
      for (Object value : values) {
        out.write(tag);
        bytes(name.getBytes(StandardCharsets.UTF_8));
        name = "";
        if (value instanceof int[]) {
          bytes(ByteBuffer.allocate(8).putInt(((int[]) value)[0]).putInt(((int[]) value)[1]).array());
        } else if (value instanceof Integer) {
          bytes(ByteBuffer.allocate(4).putInt((Integer) value).array());
        } else {
          bytes(value.toString().getBytes(StandardCharsets.UTF_8));
        }
      }
      return this;
    }

    private void word(int value) {
      // ByteArrayOutputStream.write keeps the low 8 bits, so this writes the high byte, then the
      // low: big-endian 16 bits.
      out.write(value >> 8);
      out.write(value);
    }

    private void bytes(byte[] value) {
      // Length-prefixed: a 16-bit length, then the bytes.
      word(value.length);
      out.write(value, 0, value.length);
    }
  }

  public static final class Response {
    public final int status;
    private final Map<String, List<Object>> attributes = new HashMap<>();

    Response(int status) {
      this.status = status;
    }

    public boolean ok() {
      // IPP success status codes are those below 0x0100.
      return status < 0x0100;
    }

    public List<Object> all(String name) {
      // An empty list for a missing attribute, so callers need no null check.
      return attributes.getOrDefault(name, Collections.emptyList());
    }

    public Object get(String name) {
      return all(name).isEmpty() ? null : all(name).get(0);
    }

    public String message() {
      Object message = get("status-message");
      // Without a status-message the status is shown in hex, e.g. 1024 as 0x0400.
      return message != null ? message.toString() : String.format("0x%04x", status);
    }
  }

  /** Sends the request and the document, if any, reporting its upload in percent. */
  public static Response send(Printer printer, Request request, File document,
      IntConsumer progress) throws IOException {
    // Ends the attributes; the document, if any, follows this tag directly.
    request.group(0x03);
    // The exact body length is needed for fixed-length streaming, which sends without buffering
    // the whole body.
    long total = request.out.size() + (document == null ? 0 : document.length());
    // ipp becomes http and ipps becomes https, keeping host, port and path.
    String url = printer.uri().replaceFirst("^ipp", "http");
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/ipp");
    connection.setFixedLengthStreamingMode(total);
    try (OutputStream out = connection.getOutputStream()) {
      request.out.writeTo(out);
      if (document != null) {
        try (InputStream in = Files.newInputStream(document.toPath())) {
          byte[] buffer = new byte[65536];
          long sent = request.out.size();
          for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            sent += n;
            // Percent of the whole body, request included: a 1000-byte request and a 99000-byte
            // file report 66 after the first 65536-byte chunk, then 100. With no document,
            // progress is never called, so it may be null.
            progress.accept((int) (100 * sent / total));
          }
        }
      }
    }
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
      throw new IOException("HTTP " + connection.getResponseCode());
    }
    try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
      // Skips the version, reads the status code, skips the 4-byte request id.
      in.readShort();
      Response response = new Response(in.readUnsignedShort());
      in.readInt();
      List<Object> values = null;
      // Reads until the end tag. Tags below 0x10 open a group and carry no name or value, so they
      // are skipped and every group lands in one map.
      for (int tag; (tag = in.readUnsignedByte()) != 0x03; ) {
        if (tag < 0x10) continue;
        String name = new String(read(in), StandardCharsets.UTF_8);
        ByteBuffer v = ByteBuffer.wrap(read(in));
        // A nameless value, collection members too, adds to the attribute before it.
        if (!name.isEmpty()) {
          values = response.attributes.computeIfAbsent(name, k -> new ArrayList<>());
        }
        // Integers and enums become Integer, booleans Boolean, resolutions int[]{x, y, units}; any
        // other tag becomes a String of its raw bytes.
        values.add(tag == INTEGER || tag == ENUM ? (Object) v.getInt()
            : tag == BOOLEAN ? (Object) (v.get() != 0)
            : tag == RESOLUTION ? new int[] {v.getInt(), v.getInt(), v.get()}
            : new String(v.array(), StandardCharsets.UTF_8));
      }
      return response;
    }
  }

  private static byte[] read(DataInputStream in) throws IOException {
    // A 16-bit length, then exactly that many bytes; readFully throws EOFException if the stream
    // ends early.
    byte[] bytes = new byte[in.readUnsignedShort()];
    in.readFully(bytes);
    return bytes;
  }
}
