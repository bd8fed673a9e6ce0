/*
 * Command-line driver for a two-step PDF signing flow. The hash mode writes a copy of the input
 * PDF with a signature field named Signature1 in a fixed box on page 1, and prints the string
 * ESignHelper.calculateHash returns. The attach mode reads signature bytes produced elsewhere and
 * places them in that field of the prepared PDF.
 */
import com.seldarel.esign.ESignHelper;
import com.seldarel.esign.object.SignatureData;
import com.itextpdf.text.Rectangle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Example {

  public static void main(String[] args) throws Exception {
    // Three to five arguments are accepted, so REASON and LOCATION are optional; any that are
    // missing go in as null.
    if (args.length >= 3 && args.length <= 5 && args[0].equals("hash")) {
      SignatureData signatureData = new SignatureData(new Rectangle(36, 36, 236, 116), 1, "Signature1",
          args.length > 3 ? args[3] : null, args.length > 4 ? args[4] : null);
      System.out.println(ESignHelper.calculateHash(new FileInputStream(args[1]), new FileOutputStream(args[2]), signatureData));
    } else if (args.length == 4 && args[0].equals("attach")) {
      byte[] signedData = Files.readAllBytes(Paths.get(args[2]));
      // This field name has to be the same one that hash mode gave to SignatureData.
      ESignHelper.AttachSignature(new FileInputStream(args[1]), new FileOutputStream(args[3]), signedData, "Signature1");
    } else {
      System.err.println("usage: Example hash IN.pdf OUT.pdf [REASON [LOCATION]] | attach IN.pdf SIGNATURE.p7s OUT.pdf");
      System.exit(2);
    }
  }
}
