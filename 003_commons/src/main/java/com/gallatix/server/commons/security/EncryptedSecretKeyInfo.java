package com.gallatix.server.commons.security;

import com.gallatix.commons.Constants;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Encapsulates the encrypted data and its algorithm information as a Bouncy Castle ASN.1 sequence.
 * 
 */
public class EncryptedSecretKeyInfo implements ASN1Encodable {
    private final AlgorithmIdentifier algId;
    private final ASN1OctetString algorithm;
    private final ASN1OctetString data;

    /**
     * Constructor from ASN1.
     * 
     * @param seq the sequence of tokens encpasulating the encoded data.
     */
    public EncryptedSecretKeyInfo(ASN1Sequence seq) {
        // Expects at least three elements in this order: algorithm identifier, algorithm name,
        // encrypted data. Fewer throws NoSuchElementException, and extra elements are ignored.
        Enumeration e = seq.getObjects();
        algId = AlgorithmIdentifier.getInstance(e.nextElement());
        algorithm = (ASN1OctetString) e.nextElement();
        data = (ASN1OctetString) e.nextElement();
    }

    /**
     * Constructor.
     * 
     * @param algId the encryption algorithm's identifier.
     * @param algorithm the name of the algorithm, stored as UTF-8 octets.
     * @param data the encrypted data.
     */
    public EncryptedSecretKeyInfo(AlgorithmIdentifier algId, String algorithm, byte[] data) {
        this.algId = algId;
        // The name is stored as UTF-8 octets, and getAlgorithmName decodes it with the same
        // charset.
        this.algorithm = new DEROctetString(algorithm.getBytes(Constants.UTF8));
        this.data = new DEROctetString(data);
    }

    public AlgorithmIdentifier getEncryptionAlgorithm() {
        return algId;
    }

    public byte[] getEncryptedData() {
        return data.getOctets();
    }

    public String getAlgorithmName() {
        return new String(algorithm.getOctets(), Constants.UTF8);
    }

    /**
     * @see org.bouncycastle.asn1.ASN1Encodable#toASN1Primitive()
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        // The element order must match the order read by the sequence constructor, or encoded
        // values will not decode back.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(algId);
        v.add(algorithm);
        v.add(data);
        return new DERSequence(v);
    }

}
