// Stand-in for pdfium-android's PdfDocument: an open PDF, held as a PDFBox document.
package com.shockwave.pdfium;

public class PdfDocument {
    final org.apache.pdfbox.pdmodel.PDDocument document;

    PdfDocument(org.apache.pdfbox.pdmodel.PDDocument document) {
        this.document = document;
    }
}
