// Stand-in for Pdfium's document handle: it holds the iText reader of the open file.
package com.shockwave.pdfium;

import com.itextpdf.text.pdf.PdfReader;

public class PdfDocument {
    final PdfReader reader;

    PdfDocument(PdfReader reader) {
        this.reader = reader;
    }
}
