// Stand-in for Pdfium's exception: the document needs a password, or another one.
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
}
