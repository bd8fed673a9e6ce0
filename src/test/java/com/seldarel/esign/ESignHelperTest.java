/*
 * Tests the hash-then-attach round trip on a two-page PDF built in memory. prepare builds the
 * document, requests a Signature1 field on page 2 through ESignHelper.calculateHash, and keeps the
 * returned string in hash, so every test calls it first. byteRangeHash recomputes a SHA-256 digest
 * over the bytes named by the signature dictionary's ByteRange, and the tests check it against
 * that string.
 */
package com.seldarel.esign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.seldarel.esign.object.SignatureData;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.Test;

public class ESignHelperTest {

  /**
   * Filled in by prepare and null before it runs.
   */
  private String hash;

  private byte[] prepare() throws Exception {
    ByteArrayOutputStream pdf = new ByteArrayOutputStream();
    Document document = new Document();
    PdfWriter.getInstance(document, pdf);
    document.open();
    document.add(new Paragraph("page one"));
    document.newPage();
    document.add(new Paragraph("page two"));
    document.close();
    SignatureData data = new SignatureData(new Rectangle(36, 36, 236, 116), 2, "Signature1", "Approval", null);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    hash = ESignHelper.calculateHash(new ByteArrayInputStream(pdf.toByteArray()), out, data);
    return out.toByteArray();
  }

  /**
   * ByteRange holds offset and length pairs; for example [0, 100, 300, 50] digests bytes 0 to 99,
   * then 300 to 349, leaving out the Contents placeholder in between.
   */
  private static String byteRangeHash(byte[] pdf) throws Exception {
    PdfArray range = new PdfReader(pdf).getAcroFields().getSignatureDictionary("Signature1").getAsArray(PdfName.BYTERANGE);
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    for (int i = 0; i < range.size(); i += 2) {
      digest.update(pdf, range.getAsNumber(i).intValue(), range.getAsNumber(i + 1).intValue());
    }
    // Uppercase hex, the form the assertions compare against hash.
    return HexFormat.of().withUpperCase().formatHex(digest.digest());
  }

  @Test
  public void calculateHashAddsTheFieldAndReturnsTheByteRangeHash() throws Exception {
    byte[] prepared = prepare();

    AcroFields fields = new PdfReader(prepared).getAcroFields();
    assertEquals(Arrays.asList("Signature1"), fields.getSignatureNames());
    // get(0) takes the first widget position recorded for the field.
    assertEquals(2, fields.getFieldPositions("Signature1").get(0).page);
    assertEquals(byteRangeHash(prepared), hash);
  }

  @Test
  public void attachSignaturePutsTheBytesInThePlaceholder() throws Exception {
    byte[] prepared = prepare();
    byte[] signedData = {0x30, (byte) 0x82, 0x01, 0x02, 0x03};
    ByteArrayOutputStream signed = new ByteArrayOutputStream();

    ESignHelper.AttachSignature(new ByteArrayInputStream(prepared), signed, signedData, "Signature1");

    byte[] contents = new PdfReader(signed.toByteArray()).getAcroFields().getSignatureDictionary("Signature1")
        .getAsString(PdfName.CONTENTS).getOriginalBytes();
    // Contents is a placeholder larger than these five bytes, so only its leading bytes are
    // compared.
    assertArrayEquals(signedData, Arrays.copyOf(contents, signedData.length));
    // A matching digest shows that the bytes covered by ByteRange are the same after attaching as
    // when the hash was taken.
    assertEquals(hash, byteRangeHash(signed.toByteArray()));
  }
}
