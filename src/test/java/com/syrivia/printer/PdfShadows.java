// Stand-in for the host's PdfRenderer and PdfDocument, which Robolectric does not run: pages are counted
// and written blank, never drawn.
package com.syrivia.printer;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class PdfShadows {
  /**
   * Builds a minimal PDF whose page objects each contain /Type/Page/; the page tree's /Type/Pages/
   * does not match that, so Renderer counts only pages.
   */
  static byte[] pdf(int pages) {
    String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Count " + pages + ">>endobj\n";
    for (int i = 3; i < pages + 3; i++) pdf += i + " 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n";
    return (pdf + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes();
  }

  @Implements(PdfDocument.class)
  public static class Document {
    private int pages;

    @Implementation
    protected long nativeCreateDocument() {
      return 1;
    }

    @Implementation
    protected static long nativeStartPage(long doc, int w, int h, int l, int t, int r, int b) {
      // Gives startPage the native handle of a fresh Canvas, so drawing lands on a real canvas and
      // is discarded.
      return ReflectionHelpers.<Long>callInstanceMethod(new Canvas(), "getNativeCanvasWrapper");
    }

    @Implementation
    protected void nativeFinishPage(long document) {
      // Counts finished pages so the written file has the same number.
      pages++;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
      // Writes a generated PDF with one page per finished page.
      out.write(pdf(pages));
    }
  }

  @Implements(PdfRenderer.class)
  public static class Renderer {
    private int pages;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor in) throws IOException {
      // Counts pages by splitting the file on /Type/Page/: pdf(2) has two matches and so three
      // pieces, giving 2.
      pages = new String(new FileInputStream(in.getFileDescriptor()).readAllBytes()).split("/Type/Page/").length - 1;
    }

    @Implementation
    protected int getPageCount() {
      return pages;
    }

    /**
     * Nothing to release; this lets try-with-resources close the renderer without error.
     */
    @Implementation
    protected void close() {
    }
  }
}
