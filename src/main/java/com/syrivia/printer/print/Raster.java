package com.syrivia.printer.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.syrivia.printer.util.DocumentUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Renders a job's chosen pages and encodes them as PWG Raster or Apple raster (URF). */
final class Raster {
  private Raster() {
  }

  static File write(PrintJobManager.Job job, boolean urf) throws IOException {
    int dpi = Integer.MAX_VALUE;
    for (Object value : job.printer.all(urf ? "urf-supported" : "pwg-raster-document-resolution-supported")) {
      if (!urf) {
        dpi = Math.min(dpi, ((int[]) value)[0]);
      } else if (value.toString().startsWith("RS")) {
        for (String r : value.toString().substring(2).split("-")) dpi = Math.min(dpi, Integer.parseInt(r));
      }
    }
    Matcher size = Pattern.compile("_([\\d.]+)x([\\d.]+)(mm|in)$").matcher(String.valueOf(job.media));
    if (dpi == Integer.MAX_VALUE || !size.find()) throw new IOException("No resolution or size: " + job.media);
    double inch = size.group(3).equals("mm") ? 25.4 : 1;
    double widthInches = Double.parseDouble(size.group(1)) / inch;
    double heightInches = Double.parseDouble(size.group(2)) / inch;
    int width = (int) Math.round(widthInches * dpi);
    int height = (int) Math.round(heightInches * dpi);
    int bytes = "monochrome".equals(job.color) ? 1 : 3;
    boolean duplex = job.sides != null && job.sides.startsWith("two-sided");
    boolean tumble = "two-sided-short-edge".equals(job.sides);
    List<Integer> pages = new ArrayList<>();
    if (job.pages == null) {
      for (int i = 0; i < DocumentUtils.pageCount(job.file, job.mime); i++) pages.add(i);
    } else {
      for (int[] range : job.pages) {
        for (int i = range[0]; i <= range[1]; i++) pages.add(i - 1);
      }
    }
    File file = File.createTempFile("raster", null, job.file.getParentFile());
    Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
      out.writeBytes(urf ? "UNIRAST\0" : "RaS2");
      if (urf) out.writeInt(pages.size());
      for (int index : pages) {
        draw(job, index, page);
        ByteBuffer header;
        if (urf) {
          header = ByteBuffer.allocate(32).put(0, (byte) (8 * bytes)).put(1, (byte) (bytes / 3))
              .put(2, (byte) (duplex ? (tumble ? 2 : 3) : 1)).put(3, (byte) job.quality)
              .putInt(12, width).putInt(16, height).putInt(20, dpi);
        } else {
          // The page header's fields at their offsets; sRGB is 19, sGray 18.
          header = ByteBuffer.allocate(1796).put("PwgRaster".getBytes())
              .putInt(272, duplex ? 1 : 0).putInt(276, dpi).putInt(280, dpi)
              .putInt(352, (int) Math.round(widthInches * 72))
              .putInt(356, (int) Math.round(heightInches * 72))
              .putInt(368, tumble ? 1 : 0).putInt(372, width).putInt(376, height)
              .putInt(384, 8).putInt(388, 8 * bytes).putInt(392, width * bytes)
              .putInt(400, bytes == 3 ? 19 : 18).putInt(420, bytes).putInt(452, pages.size())
              .putInt(456, 1).putInt(460, 1).putInt(484, job.quality);
          header.position(1732);
          header.put(job.media.getBytes());
        }
        out.write(header.array());
        lines(out, page, bytes);
      }
    } finally {
      page.recycle();
    }
    return file;
  }

  /** The page scaled to fit the media on white, turned a quarter for landscape. */
  private static void draw(PrintJobManager.Job job, int index, Bitmap page) throws IOException {
    page.eraseColor(Color.WHITE);
    Canvas canvas = new Canvas(page);
    boolean landscape = job.orientation == 4;
    int width = landscape ? page.getHeight() : page.getWidth();
    int height = landscape ? page.getWidth() : page.getHeight();
    if (landscape) {
      canvas.translate(page.getWidth(), 0);
      canvas.rotate(90);
    }
    Bitmap source = DocumentUtils.renderPage(job.file, job.mime, index, width);
    float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
    float w = source.getWidth() * scale / 2;
    float h = source.getHeight() * scale / 2;
    canvas.drawBitmap(source, null, new RectF(width / 2f - w, height / 2f - h, width / 2f + w, height / 2f + h), null);
    source.recycle();
  }

  /** Each line in gray or RGB bytes, repeated lines counted, as both formats do. */
  private static void lines(DataOutputStream out, Bitmap page, int bytes) throws IOException {
    int width = page.getWidth();
    int[] pixels = new int[width];
    byte[] previous = null;
    int repeat = 0;
    for (int y = 0; y < page.getHeight(); y++) {
      page.getPixels(pixels, 0, width, 0, y, width, 1);
      byte[] line = new byte[width * bytes];
      for (int x = 0; x < width; x++) {
        int c = pixels[x];
        if (bytes == 1) {
          line[x] = (byte) ((Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100);
        } else {
          line[3 * x] = (byte) Color.red(c);
          line[3 * x + 1] = (byte) Color.green(c);
          line[3 * x + 2] = (byte) Color.blue(c);
        }
      }
      if (previous != null && repeat < 255 && Arrays.equals(line, previous)) {
        repeat++;
        continue;
      }
      if (previous != null) encode(out, previous, repeat, bytes);
      previous = line;
      repeat = 0;
    }
    encode(out, previous, repeat, bytes);
  }

  /** The line-repeat count, then runs: n up to 127 repeats the next pixel n + 1 times. */
  private static void encode(DataOutputStream out, byte[] line, int repeat, int bytes) throws IOException {
    out.write(repeat);
    int n = line.length / bytes;
    for (int x = 0, run; x < n; x += run) {
      run = 1;
      while (x + run < n && run < 128 && same(line, x, x + run, bytes)) run++;
      out.write(run - 1);
      out.write(line, x * bytes, bytes);
    }
  }

  private static boolean same(byte[] line, int a, int b, int bytes) {
    for (int i = 0; i < bytes; i++) {
      if (line[a * bytes + i] != line[b * bytes + i]) return false;
    }
    return true;
  }
}
