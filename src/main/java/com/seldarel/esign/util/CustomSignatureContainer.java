/*
 * Supplies a signature made elsewhere to deferred signing, leaving the signature dictionary
 * unchanged.
 */
package com.seldarel.esign.util;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;

import java.io.InputStream;
import java.security.GeneralSecurityException;

public class CustomSignatureContainer implements ExternalSignatureContainer {
    protected byte[] sig;

    public CustomSignatureContainer(byte[] sig) {
        this.sig = sig;
    }

    @Override
    public void modifySigningDictionary(PdfDictionary signDic) {
    }

    @Override
    public byte[] sign(InputStream data) throws GeneralSecurityException {
        // The incoming data is ignored; the stored bytes are returned as given.
        return sig;
    }
}
