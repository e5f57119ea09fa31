package com.talnoro.security.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * Makes self-signed X.509 certificates for key pairs, signed with SHA-256 (RSA or EC keys). The
 * certificate is built with Bouncy Castle's ASN.1 classes, signed through the JDK's
 * {@link Signature} and read back through the JDK's {@link CertificateFactory}.
 */
public class X509CertificateGenerator {

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private final SecureRandom m_random = new SecureRandom();

    /**
     * @param keyPair the key pair; the certificate holds its public key and is signed with its
     *            private key
     * @param distinguishedName the subject, which is also the issuer, e.g. "CN=test, O=Example"
     * @param validityDays the days from now that the certificate is valid for
     * @return the certificate
     * @throws GeneralSecurityException when the key's algorithm is neither RSA nor EC, or signing
     *             fails
     */
    public X509Certificate generateSelfSignedCertificate(KeyPair keyPair, String distinguishedName, int validityDays) throws GeneralSecurityException {
        String keyAlgorithm = keyPair.getPublic().getAlgorithm();
        String signatureName;
        AlgorithmIdentifier signatureAlgorithm;
        if ("RSA".equals(keyAlgorithm)) { //$NON-NLS-1$
            signatureName = "SHA256withRSA"; //$NON-NLS-1$
            signatureAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        } else if ("EC".equals(keyAlgorithm)) { //$NON-NLS-1$
            signatureName = "SHA256withECDSA"; //$NON-NLS-1$
            signatureAlgorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        } else {
            throw new NoSuchAlgorithmException("No signature algorithm for " + keyAlgorithm + " keys"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        X500Name subject = new X500Name(distinguishedName);
        long now = System.currentTimeMillis();

        V3TBSCertificateGenerator tbsGenerator = new V3TBSCertificateGenerator();
        tbsGenerator.setSerialNumber(new ASN1Integer(new BigInteger(63, m_random).add(BigInteger.ONE)));
        tbsGenerator.setIssuer(subject);
        tbsGenerator.setSubject(subject);
        tbsGenerator.setStartDate(new Time(new Date(now)));
        tbsGenerator.setEndDate(new Time(new Date(now + validityDays * MILLIS_PER_DAY)));
        tbsGenerator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        tbsGenerator.setSignature(signatureAlgorithm);
        TBSCertificate tbs = tbsGenerator.generateTBSCertificate();

        try {
            Signature signer = Signature.getInstance(signatureName);
            signer.initSign(keyPair.getPrivate(), m_random);
            signer.update(tbs.getEncoded(ASN1Encoding.DER));

            ASN1EncodableVector certificate = new ASN1EncodableVector();
            certificate.add(tbs);
            certificate.add(signatureAlgorithm);
            certificate.add(new DERBitString(signer.sign()));
            byte[] encoded = new DERSequence(certificate).getEncoded(ASN1Encoding.DER);

            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded)); //$NON-NLS-1$
        } catch (IOException e) {
            throw new GeneralSecurityException("Unable to encode the certificate for " + distinguishedName, e); //$NON-NLS-1$
        }
    }
}
