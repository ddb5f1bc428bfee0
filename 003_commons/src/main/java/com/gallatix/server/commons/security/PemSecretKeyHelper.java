package com.gallatix.server.commons.security;

import com.gallatix.commons.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.util.DigestFactory;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to interact with a Secret Key stored in an encrypted PEM file.
 */
public final class PemSecretKeyHelper
{
    /**
     * Name of the Bouncy Castle provider. It must be registered with the JCA, or every getInstance
     * call here throws NoSuchProviderException.
     */
    private static final String BC = "BC";
    /**
     * PBKDF2 iteration count used only when writing. Reading takes the count stored in the file,
     * so changing this affects only newly written files.
     */
    private static final int ITERATIONS = 600000;
    private static final AlgorithmIdentifier HMAC_SHA256 =
            new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA256, DERNull.INSTANCE);
    private static final ASN1ObjectIdentifier AES256_CBC = PKCS8Generator.AES_256_CBC;
    private static final Logger LOGGER = LoggerFactory.getLogger(PemSecretKeyHelper.class);
    private static final PemSecretKeyHelper INSTANCE = new PemSecretKeyHelper();
    private final SecureRandom secrand = new SecureRandom();

    /**
     * Static instantiation method.
     * 
     * @return A shared <code>PemSecretKeyHelper</code> instance.
     */
    public static PemSecretKeyHelper getInstance()
    {
        return INSTANCE;
    }

    private PemSecretKeyHelper()
    {
    }

    /**
     * Read a secret key from a file.
     * 
     * @param fileName the key file
     * @param passwd the password to decrypt the key
     * @return the decrypted key
     * @throws IOException if an I/O error occurs
     * @throws GeneralSecurityException if an security error occurs
     */
    public SecretKey readPrivateKeyFromPEM(String fileName, char passwd[])
            throws IOException, GeneralSecurityException
    {
        // A "classpath:" prefix reads a resource. Any other value is taken as a file path.
        if (fileName.startsWith("classpath:"))
        {
            String fname = fileName.substring("classpath:".length());
            // Uses the system class loader, so resources visible only to a context or
            // web-application class loader are not found here.
            InputStream stream = ClassLoader.getSystemClassLoader().getResourceAsStream(fname);
            if (stream == null)
            {
                LOGGER.error("Cannot find {} on classpath", fname);
                throw new FileNotFoundException(fname + " not found on classpath");
            }
            try
            {
                return readSecretKeyFromPEM(stream, passwd);
            }
            finally
            {
                stream.close();
            }
        }
        else
            return readSecretKeyFromPEM(new File(fileName), passwd);
    }

    /**
     * Read a secret key from a file.
     * 
     * @param file the key file
     * @param passwd the password to decrypt the key
     * @return the decrypted key
     * @throws IOException if an I/O error occurs
     * @throws GeneralSecurityException if an security error occurs
     */
    public SecretKey readSecretKeyFromPEM(File file, char passwd[])
            throws IOException, GeneralSecurityException
    {
        SecretKey key = null;
        InputStream inStream = new FileInputStream(file);
        try
        {
            key = readSecretKeyFromPEM(inStream, passwd);
        }
        finally
        {
            inStream.close();
        }
        return key;
    }

    /**
     * Read a secret key from a stream.
     * 
     * @param inStream the stream to read
     * @param passwd the password to decrypt the key
     * @return the decrypted key
     * @throws IOException if an I/O error occurs
     * @throws GeneralSecurityException if an security error occurs
     */
    public SecretKey readSecretKeyFromPEM(InputStream inStream, char passwd[])
            throws GeneralSecurityException, IOException
    {
        try (PemReader reader = new PemReader(new InputStreamReader(inStream, Constants.UTF8)))
        {
            PemObject obj = reader.readPemObject();
            // Expects the PKCS#5 PBES2 layout with PBKDF2 key derivation, as written by
            // writeSecretKeyToPEM. Other schemes fail on these casts.
            EncryptedSecretKeyInfo info =
                    new EncryptedSecretKeyInfo((ASN1Sequence) ASN1Primitive.fromByteArray(obj.getContent()));
            AlgorithmIdentifier algId = info.getEncryptionAlgorithm();
            PBES2Parameters params = PBES2Parameters.getInstance(algId.getParameters());
            KeyDerivationFunc func = params.getKeyDerivationFunc();
            EncryptionScheme scheme = params.getEncryptionScheme();
            PBKDF2Params defParams = (PBKDF2Params) func.getParameters();
            int iterationCount = defParams.getIterationCount().intValue();
            byte[] salt = defParams.getSalt();
            String algorithm = scheme.getAlgorithm().getId();
            // Files written without a PRF take the default, HMAC-SHA1.
            PBEParametersGenerator generator = new PKCS5S2ParametersGenerator(
                    PKCSObjectIdentifiers.id_hmacWithSHA256.equals(defParams.getPrf().getAlgorithm())
                            ? DigestFactory.createSHA256() : DigestFactory.createSHA1());
            generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(passwd),
                    salt, iterationCount);
            // The derived key is always 256 bits, matching the AES-256-CBC key written below. The
            // scheme OID string serves as both the key algorithm and the cipher name.
            SecretKey skey =
                    new SecretKeySpec(((KeyParameter) generator.generateDerivedParameters(256)).getKey(),
                            algorithm);
            Cipher cipher = Cipher.getInstance(algorithm, BC);
            AlgorithmParameters algParams = AlgorithmParameters.getInstance(algorithm, BC);
            // The encryption scheme parameters carry the IV written at encryption time.
            algParams.init(scheme.getParameters().toASN1Primitive().getEncoded());
            cipher.init(Cipher.DECRYPT_MODE, skey, algParams);
            byte[] clear = cipher.doFinal(info.getEncryptedData());
            // The key takes the algorithm name stored alongside the ciphertext, not the wrapping
            // cipher's.
            return new SecretKeySpec(clear, info.getAlgorithmName());
        }
    }

    /**
     * Write a secret key to a file.
     * 
     * @param secretKey the secret key
     * @param fileName where to store the file
     * @param passwd the password to encrypt the key
     * @throws IOException if an I/O error occurs
     * @throws GeneralSecurityException if an security error occurs
     */
    public void writeSecretKeyToPEM(SecretKey secretKey, String fileName, char passwd[])
            throws GeneralSecurityException, IOException
    {
        this.writeSecretKeyToPEM(secretKey, new File(fileName), passwd);
    }

    /**
     * Write a secret key to a file.
     * 
     * @param secretKey the secret key
     * @param file the key file
     * @param passwd the password to encrypt the key
     * @throws IOException if an I/O error occurs
     * @throws GeneralSecurityException if an security error occurs
     */
    public void writeSecretKeyToPEM(SecretKey secretKey, File file, char passwd[])
            throws GeneralSecurityException, IOException
    {
        OutputStream outStream = new FileOutputStream(file);
        try
        {
            this.writeSecretKeyToPEM(secretKey, outStream, passwd);
        }
        finally
        {
            outStream.close();
        }
    }

    /**
     * Write a secret key to a stream.
     * 
     * @param secretKey the secret key
     * @param outStream where to store the key
     * @param passwd the password to encrypt the key
     * @throws IOException if an I/O error occurs
     * @throws GeneralSecurityException if an security error occurs
     */
    public void writeSecretKeyToPEM(SecretKey secretKey, OutputStream outStream, char passwd[])
            throws GeneralSecurityException, IOException
    {
        Cipher cipher = Cipher.getInstance(AES256_CBC.getId(), BC);
        AlgorithmParameterGenerator paramGen =
                AlgorithmParameterGenerator.getInstance(AES256_CBC.getId(), BC);
        byte[] encoded = secretKey.getEncoded();
        // Fresh random 20-byte salt per write, so the same password derives a different wrapping
        // key for each file.
        byte[] salt = new byte[20];
        this.secrand.nextBytes(salt);
        // SHA-256 PRF. It is recorded explicitly in PBKDF2Params below so the reader picks SHA-256
        // rather than the SHA-1 default.
        PBEParametersGenerator generator = new PKCS5S2ParametersGenerator(DigestFactory.createSHA256());
        generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(passwd),
                salt, ITERATIONS);
        SecretKey skey =
                new SecretKeySpec(((KeyParameter) generator.generateDerivedParameters(256)).getKey(),
                        AES256_CBC.getId());
        // Generated parameters include a new random IV for each write.
        AlgorithmParameters params = paramGen.generateParameters();
        cipher.init(Cipher.ENCRYPT_MODE, skey, params);
        // The encoded cipher parameters, including the IV, are stored so the reader can
        // re-initialise the cipher.
        EncryptionScheme scheme =
                new EncryptionScheme(AES256_CBC, ASN1Primitive.fromByteArray(params.getEncoded()));
        KeyDerivationFunc func =
                new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, new PBKDF2Params(salt, ITERATIONS, HMAC_SHA256));
        PBES2Parameters pbeParams = new PBES2Parameters(func, scheme);
        EncryptedSecretKeyInfo info =
                new EncryptedSecretKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, pbeParams),
                        secretKey.getAlgorithm(), cipher.doFinal(encoded));
        // PEM label written as the "-----BEGIN ENCRYPTED SECRET KEY-----" header.
        PemObject pemObject = new PemObject("ENCRYPTED SECRET KEY", info.toASN1Primitive().getEncoded());
        JcaPEMWriter writer = new JcaPEMWriter(new OutputStreamWriter(outStream, Constants.UTF8));
        try
        {
            writer.writeObject(pemObject);
            writer.flush();
        }
        finally
        {
            // Closing the writer also closes outStream. The stream overload therefore leaves the
            // caller's stream closed.
            writer.close();
        }
    }
}
