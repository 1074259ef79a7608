// Stand-in for pdfium-android's PdfiumCore (its native pdfium library can't load here): it reads a PDF's page
// count, gives every page the A4 size and draws nothing. Replaces the AAR's class of the same name.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Map<PdfDocument, Integer> pages = new HashMap<>();
    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The password is ignored, while the real class passes it to pdfium to open encrypted files.
     */
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("not a PDF document");
        int count = 0;
        for (Matcher m = PAGE.matcher(text); m.find(); ) count++;
        PdfDocument document = new PdfDocument();
        pages.put(document, count);
        return document;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return newDocument(out.toByteArray(), password);
        }
    }

    public int getPageCount(PdfDocument document) {
        Integer count = pages.get(document);
        return count == null ? 0 : count;
    }

    public Size getPageSize(PdfDocument document, int index) {
        return new Size(595 * dpi / 72, 842 * dpi / 72);
    }

    public long openPage(PdfDocument document, int index) {
        document.mNativePagesPtr.put(index, 0L);
        return 0L;
    }

    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int index, int startX, int startY, int drawSizeX,
                                 int drawSizeY, boolean renderAnnot) {
    }

    public void closeDocument(PdfDocument document) {
        pages.remove(document);
    }

    /**
     * An empty Meta; the real class reads title, author and other fields from the file.
     */
    public PdfDocument.Meta getDocumentMeta(PdfDocument document) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument document) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument document, int index) {
        return new ArrayList<>();
    }

    /**
     * Returns coords unmapped, while the real class converts page coordinates to device pixels for
     * the area and rotation.
     */
    public RectF mapRectToDevice(PdfDocument document, int index, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        return new RectF(coords);
    }
}
