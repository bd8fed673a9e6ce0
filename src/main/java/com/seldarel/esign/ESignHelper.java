/*
 * Prepares a PDF for an outside signer in two passes. calculateHash adds a visible signature
 * field, reserves space for its contents and returns the hex SHA-256 of the bytes to sign.
 * AttachSignature then writes the returned signature into that field by name.
 */
package com.seldarel.esign;

import com.seldarel.esign.object.SignatureData;
import com.seldarel.esign.util.CustomSignatureContainer;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignature;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.ExternalBlankSignatureContainer;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import com.itextpdf.text.pdf.security.MakeSignature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ESignHelper {
  
  protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
  
  public static String calculateHash(InputStream is, OutputStream os, SignatureData signatureData) throws GeneralSecurityException, IOException, DocumentException {
    // Signing time is set five minutes and one second ahead of now
    Calendar cal = Calendar.getInstance();
    // The lenient Calendar carries overflow, so 10:58:59 becomes 11:03:59 and then 11:04:00 after
    // the second step.
    cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 5);
    cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) + 1);
    PdfReader reader = new PdfReader(is);
    // Append mode keeps the original bytes and any earlier signatures intact.
    PdfStamper stamper = PdfStamper.createSignature(reader, os, '\0', null, true);
      
    PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
    appearance.setVisibleSignature(signatureData.getRectangle(), signatureData.getPageNumber(), signatureData.getSignatureName());
    
    appearance.setReason(signatureData.getReason());
    appearance.setLocation(signatureData.getLocation());
    appearance.setAcro6Layers(false);

    StringBuilder buf = new StringBuilder();
    // Reason and location lines appear only when set; the shown date matches the one stored in the
    // signature dictionary.
    if(signatureData.getReason() != null) buf.append("Reason: ").append(signatureData.getReason()).append('\n');
    if(signatureData.getLocation() != null) buf.append("Location: ").append(signatureData.getLocation()).append('\n');
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
    buf.append("eSigned using Aadhaar (docsign.example)\n");
    buf.append("Date: ").append(dateFormat.format(cal.getTime()));

    appearance.setLayer2Text(buf.toString());
    appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.DESCRIPTION);
    PdfSignature signature = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
    signature.setDate(new PdfDate(cal));

    ExternalSignatureContainer external = new ExternalBlankSignatureContainer(signature);
    // The blank container writes no signature, only a placeholder sized from 8192, which
    // AttachSignature fills later.
    MakeSignature.signExternalContainer(appearance, external, 8192);
    
    // The range stream covers the whole output except that placeholder, so its hash is what the
    // outside signature must cover.
    InputStream rangeStream = appearance.getRangeStream();
  
    MessageDigest mDigest = MessageDigest.getInstance(DigestAlgorithms.SHA256);
    byte digest[] = DigestAlgorithms.digest(rangeStream, mDigest);
        
    // All three streams are closed here, so callers cannot reuse them.
    stamper.close();
    os.close();
    is.close();
    
    return bytesToHex(digest);
  }


  /**
   * signDeferred finds the field named signatureName in the PDF written by calculateHash and puts
   * signedData into its placeholder; data too large for the reserved space makes it fail.
   */
  public static void AttachSignature(InputStream is, OutputStream os, byte[] signedData, String signatureName) throws IOException, GeneralSecurityException, DocumentException {
    
    PdfReader reader = new PdfReader(is);
    ExternalSignatureContainer external = new CustomSignatureContainer(signedData);
    MakeSignature.signDeferred(reader, signatureName, os, external);
    os.close();
    is.close();
  }

  private static String bytesToHex(byte[] bytes) {
    
    char[] hexChars = new char[bytes.length * 2];
    for ( int j = 0; j < bytes.length; j++ ) {
      // Masking removes sign extension: byte -85 becomes 171, giving 'A' (171 >>> 4 = 10) and 'B'
      // (171 & 0x0F = 11); a 32-byte digest yields 64 characters.
      int v = bytes[j] & 0xFF;
      hexChars[j * 2] = hexArray[v >>> 4];
      hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
  }

}
