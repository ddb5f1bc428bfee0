package com.gallatix.commons.passwd;

import com.gallatix.commons.Constants;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the passwords held in configuration files. An encrypted value is "enc:"
 * followed by the Base64 of a random IV and the AES/CBC cipher text; any other value is clear text.
 */
public class PasswordEncryptor {

	/**
	 * Prefix of encrypted values.
	 */
	public static final String PREFIX = "enc:";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * Source of the key. Changing it makes every existing "enc:" value undecipherable.
	 */
	private static final String KEY_SEED = "com.gallatix.commons.passwd.PasswordEncryptor";

	/**
	 * The AES block size, so also the IV size. It also sets the key length below.
	 */
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec key;

	private final SecureRandom random = new SecureRandom();

	/**
	 * Construct the {@link PasswordEncryptor} with the built-in key.
	 */
	public PasswordEncryptor() {
		try {
			// The key is the first 16 of the 32 digest bytes, so AES-128. It is the same in every
			// instance and every run.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(Constants.UTF8));
			this.key = new SecretKeySpec(digest, 0, IV_LENGTH, "AES");
		} catch (GeneralSecurityException e) {
			// Every Java platform must support SHA-256, so this is not expected to happen.
			throw new IllegalStateException("SHA-256 is not available", e);
		}
	}

	/**
	 * Prints the "enc:" value of each clear password given, for use in configuration files.
	 * 
	 * @param args
	 *            the clear passwords
	 * @throws GeneralSecurityException
	 *             if the cipher fails
	 */
	public static void main(final String[] args) throws GeneralSecurityException {
		PasswordEncryptor encryptor = new PasswordEncryptor();
		for (String clear : args) {
			System.out.println(encryptor.encrypt(clear));
		}
	}

	/**
	 * @param clear
	 *            the clear text
	 * @return "enc:" followed by the cipher text
	 * @throws GeneralSecurityException
	 *             if the cipher fails
	 */
	public String encrypt(final String clear) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV per call makes the same password encrypt differently each time.
		// decrypt reads the IV back from the first 16 bytes.
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] text = cipher.doFinal(clear.getBytes(Constants.UTF8));
		// The layout is the IV, then the cipher text. A 5-byte password pads to one 16-byte block,
		// giving 32 bytes and 44 Base64 characters after "enc:".
		return PREFIX + Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + text.length).put(iv).put(text).array());
	}

	/**
	 * @param value
	 *            an "enc:" value, or clear text
	 * @return the clear text; a value without the prefix is returned unchanged
	 * @throws GeneralSecurityException
	 *             if the cipher text cannot be deciphered
	 */
	public String decrypt(final String value) throws GeneralSecurityException {
		// Null and unprefixed values pass through, so clear passwords keep working.
		if (value == null || !value.startsWith(PREFIX)) {
			return value;
		}
		byte[] data;
		try {
			data = Base64.getDecoder().decode(value.substring(PREFIX.length()));
		} catch (IllegalArgumentException e) {
			// Base64 errors become GeneralSecurityException, so callers handle a single exception
			// type.
			throw new GeneralSecurityException("Invalid cipher text", e);
		}
		// At least one byte must follow the IV. A wrong length or padding fails in doFinal, also
		// as a GeneralSecurityException.
		if (data.length <= IV_LENGTH) {
			throw new GeneralSecurityException("Cipher text too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), Constants.UTF8);
	}
}
