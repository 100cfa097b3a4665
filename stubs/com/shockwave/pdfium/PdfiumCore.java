// Stand-in for pdfium-android's PdfiumCore: opens PDFs and renders their pages into Android
// bitmaps, handing the rendering on to PDFBox.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class PdfiumCore {
    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("no PDF data");
        }
        return new PdfDocument(Loader.loadPDF(data));
    }

    /** Returns the page index; the page must exist. */
    public long openPage(PdfDocument doc, int pageIndex) {
        if (pageIndex < 0 || pageIndex >= doc.document.getNumberOfPages()) {
            throw new IndexOutOfBoundsException("no page " + pageIndex);
        }
        // Gives back the page index itself, where pdfium-android returns a pointer to a page it
        // has opened natively; this stub keeps no open pages.
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return (int) box(doc, pageIndex).getWidth();
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return (int) box(doc, pageIndex).getHeight();
    }

    /** Renders the page on white, scaled to drawSizeX x drawSizeY at (startX, startY), clipped to the bitmap. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        BufferedImage image = new BufferedImage(drawSizeX, drawSizeY, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setColor(Color.WHITE);
            graphics.setBackground(Color.WHITE);
            graphics.fillRect(0, 0, drawSizeX, drawSizeY);
            PDRectangle box = box(doc, pageIndex);
            new PDFRenderer(doc.document).renderPageToGraphics(pageIndex, graphics,
                    drawSizeX / box.getWidth(), drawSizeY / box.getHeight());
        } catch (IOException e) {
            throw new IllegalStateException("page " + pageIndex + " could not be rendered", e);
        } finally {
            graphics.dispose();
        }
        int width = Math.min(drawSizeX, bitmap.getWidth() - startX);
        int height = Math.min(drawSizeY, bitmap.getHeight() - startY);
        if (width <= 0 || height <= 0) {
            return;
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, startX, startY, width, height);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PDRectangle box(PdfDocument doc, int pageIndex) {
        return doc.document.getPage(pageIndex).getMediaBox();
    }
}
