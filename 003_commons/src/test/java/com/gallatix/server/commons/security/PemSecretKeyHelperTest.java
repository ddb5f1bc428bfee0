/*
 * Generates 256-bit keys for AES, Blowfish, Twofish and RC4, writes each to one PEM file under a
 * fixed password through PemSecretKeyHelper, and reads it back. A separate test parses a written
 * file's ASN.1 to check its PBES2 key derivation settings, then reads a checked-in file made with
 * older settings. Every test reuses the PEM_FILE path, and before() deletes that file first, so no
 * file left by one test feeds the next.
 */
package com.gallatix.server.commons.security;

import java.io.File;
import java.io.FileReader;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.util.io.pem.PemReader;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Round-trip tests for PemSecretKeyHelper: each writes a freshly generated key to one shared PEM
 * file under a password, reads it back and expects format, encoded bytes and algorithm to match;
 * and a check of how the key is derived from the password.
 */
public class PemSecretKeyHelperTest
{
    /** Password to use to encrypt stored data. */
    private static final char[] PASSWD = "test-password".toCharArray();
    /** File to save to/read from. */
    private static final String PEM_FILE = "target/secret.pem";

    /** Secret key to test with. */
    private SecretKey key;
    /** Helper to test. */
    private PemSecretKeyHelper helper;

    /**
     * Runs before every test, so a read can only succeed on what the current test has just
     * written.
     */
    @Before
    public void before() throws Exception
    {
        File f = new File(PEM_FILE);
        if (f.exists())
        {
            f.delete();
        }
        // A reference is fetched anew for each test, and both the write and the read calls below
        // go through it.
        helper = PemSecretKeyHelper.getInstance();
    }

    @Test
    public void checkWriteReadFileAES() throws Exception
    {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");  
        // Asks for a 256-bit key. The round trip then compares format, encoded bytes and algorithm
        // name, so any change in how the helper stores the algorithm name fails here.
        keyGen.init(256);
        key = keyGen.generateKey();
        helper.writeSecretKeyToPEM(key, PEM_FILE, PASSWD);
        SecretKey readKey = helper.readPrivateKeyFromPEM(PEM_FILE, PASSWD);
        Assert.assertNotNull(readKey);
        Assert.assertEquals(key.getFormat(), readKey.getFormat());
        Assert.assertArrayEquals(key.getEncoded(), readKey.getEncoded());
        Assert.assertEquals(key.getAlgorithm(), readKey.getAlgorithm());
    }
    
    @Test
    public void checkKeyDerivation() throws Exception
    {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(256);
        helper.writeSecretKeyToPEM(keyGen.generateKey(), PEM_FILE, PASSWD);
        // Reads the written file directly, without the helper, to inspect the stored structure
        // rather than only whether decryption works.
        try (PemReader reader = new PemReader(new FileReader(PEM_FILE)))
        {
            // The PEM body is DER. It is parsed as a sequence and wrapped so that the encryption
            // algorithm identifier can be reached.
            EncryptedSecretKeyInfo info = new EncryptedSecretKeyInfo(
                    (ASN1Sequence) ASN1Primitive.fromByteArray(reader.readPemObject().getContent()));
            // Its parameters are read as PBES2, whose key derivation function parameters must be
            // PBKDF2, or the cast throws ClassCastException.
            PBKDF2Params kdf = (PBKDF2Params) PBES2Parameters.getInstance(info.getEncryptionAlgorithm().getParameters())
                    .getKeyDerivationFunc().getParameters();
            Assert.assertEquals(PKCSObjectIdentifiers.id_hmacWithSHA256, kdf.getPrf().getAlgorithm());
            // Newly written files must use HMAC-SHA256 with 600000 iterations, so lowering either
            // one in the helper breaks these assertions.
            Assert.assertEquals(600000, kdf.getIterationCount().intValue());
        }
        // A file written with the default PRF, HMAC-SHA1, and 2048 iterations still reads
        SecretKey readKey = helper.readPrivateKeyFromPEM("src/test/resources/sha1-secret.pem", PASSWD);
        // The stored key is 16 ASCII bytes, so comparing it as a string checks the decrypted bytes
        // exactly.
        Assert.assertEquals("0123456789abcdef", new String(readKey.getEncoded(), "US-ASCII"));
    }

    @Test
    public void checkWriteReadFileBlowfish() throws Exception
    {
        KeyGenerator keyGen = KeyGenerator.getInstance("Blowfish");
        keyGen.init(256);
        key = keyGen.generateKey();
        helper.writeSecretKeyToPEM(key, PEM_FILE, PASSWD);
        SecretKey readKey = helper.readPrivateKeyFromPEM(PEM_FILE, PASSWD);
        Assert.assertNotNull(readKey);
        Assert.assertEquals(key.getFormat(), readKey.getFormat());
        Assert.assertArrayEquals(key.getEncoded(), readKey.getEncoded());
        Assert.assertEquals(key.getAlgorithm(), readKey.getAlgorithm());
    }

    @Test
    public void checkWriteReadFileTwofish() throws Exception
    {
        // Twofish is not a standard JDK algorithm. getInstance throws NoSuchAlgorithmException
        // unless a provider that offers it is registered.
        KeyGenerator keyGen = KeyGenerator.getInstance("Twofish");
        keyGen.init(256);
        key = keyGen.generateKey();
        helper.writeSecretKeyToPEM(key, PEM_FILE, PASSWD);
        SecretKey readKey = helper.readPrivateKeyFromPEM(PEM_FILE, PASSWD);
        Assert.assertNotNull(readKey);
        Assert.assertEquals(key.getFormat(), readKey.getFormat());
        Assert.assertArrayEquals(key.getEncoded(), readKey.getEncoded());
        Assert.assertEquals(key.getAlgorithm(), readKey.getAlgorithm());
    }

    @Test
    public void checkWriteReadFileRC4() throws Exception
    {
        KeyGenerator keyGen = KeyGenerator.getInstance("RC4");
        keyGen.init(256);
        key = keyGen.generateKey();
        helper.writeSecretKeyToPEM(key, PEM_FILE, PASSWD);
        SecretKey readKey = helper.readPrivateKeyFromPEM(PEM_FILE, PASSWD);
        Assert.assertNotNull(readKey);
        Assert.assertEquals(key.getFormat(), readKey.getFormat());
        Assert.assertArrayEquals(key.getEncoded(), readKey.getEncoded());
        Assert.assertEquals(key.getAlgorithm(), readKey.getAlgorithm());
    }
    
}
