// Stand-ins for the host's PDF code, which Robolectric does not run (PdfRenderer and PdfDocument
// have no shadows and their natives are missing): pages are counted and written, never drawn.
package com.syrivia.printer;

import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PdfShadows {
    /** A PDF of blank pages, as the stand-in for PdfDocument writes it. */
    static byte[] pdf(int pages) {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                + "2 0 obj<</Type/Pages/Count " + pages + "/Kids[");
        for (int i = 0; i < pages; i++) pdf.append(3 + i).append(" 0 R ");
        pdf.append("]>>endobj\n");
        for (int i = 0; i < pages; i++) {
            pdf.append(3 + i).append(" 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n");
        }
        return pdf.append("trailer<</Root 1 0 R>>\n%%EOF\n").toString().getBytes(StandardCharsets.US_ASCII);
    }

    @Implements(PdfDocument.class)
    public static class Document {
        private int pages;

        @Implementation
        protected long nativeCreateDocument() {
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left,
                int top, int right, int bottom) {
            return 1;
        }

        @Implementation
        protected void nativeFinishPage(long document) {
            pages++;
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk)
                throws IOException {
            out.write(pdf(pages));
        }

        @Implementation
        protected void nativeClose(long document) {
        }
    }

    @Implements(PdfRenderer.class)
    public static class Renderer {
        private int pages;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(),
                    StandardCharsets.ISO_8859_1);
            for (Matcher m = Pattern.compile("/Type\\s*/Page[^s]").matcher(text); m.find(); ) pages++;
            if (pages == 0) throw new IOException("Not a PDF");
        }

        @Implementation
        protected int getPageCount() {
            return pages;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            throw new IllegalStateException("Robolectric draws no PDF page");
        }

        @Implementation
        protected void close() {
        }
    }
}
