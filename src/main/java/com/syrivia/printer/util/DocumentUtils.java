/*
 * Keeps print-job files in a jobs folder under the app cache. Documents are copied there from a
 * content URI, then counted and drawn page by page for the preview, and clearJobs empties the
 * folder. PDFs go through PdfRenderer, opened read-only and closed at the end of each call; any
 * other type is treated as a single decodable image.
 */
package com.syrivia.printer.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The job folder, where each document is copied to be previewed and printed, and its pages. */
public final class DocumentUtils {
  public static final String PDF = "application/pdf";

  private DocumentUtils() {
  }

  public static File jobsDir(Context context) {
    File dir = new File(context.getCacheDir(), "jobs");
    // Creates the folder if it is missing.
    dir.mkdirs();
    return dir;
  }

  /** Empties the job folder, so that a job killed with the app leaves nothing behind. */
  public static void clearJobs(Context context) {
    for (File file : jobsDir(context).listFiles()) file.delete();
  }

  public static File copyToJobs(Context context, Uri uri) throws IOException {
    // createTempFile already makes an empty file with a unique name, so the copy has to replace
    // it.
    File job = File.createTempFile("job", null, jobsDir(context));
    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
      Files.copy(in, job.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    return job;
  }

  public static String displayName(Context context, Uri uri) {
    try (Cursor cursor = context.getContentResolver().query(uri,
        new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
      // Null when the provider gives no cursor or no row.
      return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
    }
  }

  private static PdfRenderer open(File file) throws IOException {
    return new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
  }

  public static int pageCount(File file, String mime) throws IOException {
    // Anything that is not a PDF counts as one page.
    if (!PDF.equals(mime)) return 1;
    try (PdfRenderer renderer = open(file)) {
      return renderer.getPageCount();
    }
  }

  /** Draws a page, counted from 0, on white and width pixels wide. */
  public static Bitmap renderPage(File file, String mime, int page, int width) throws IOException {
    if (PDF.equals(mime)) {
      try (PdfRenderer renderer = open(file); PdfRenderer.Page pdfPage = renderer.openPage(page)) {
        // Keeps the page's aspect ratio: a 595 by 842 page at width 1080 gives 1080 * 842 / 595 =
        // 1528 rows.
        Bitmap bitmap = Bitmap.createBitmap(width, width * pdfPage.getHeight() / pdfPage.getWidth(),
            Bitmap.Config.ARGB_8888);
        // Rendering draws onto the bitmap's existing pixels, so it starts white rather than
        // transparent.
        bitmap.eraseColor(Color.WHITE);
        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
        return bitmap;
      }
    }
    Bitmap photo = BitmapFactory.decodeFile(file.getPath());
    // An undecodable image becomes an IOException, which the preview reports as unavailable.
    if (photo == null) throw new IOException("Cannot decode " + file);
    return Bitmap.createScaledBitmap(photo, width, width * photo.getHeight() / photo.getWidth(), true);
  }
}
