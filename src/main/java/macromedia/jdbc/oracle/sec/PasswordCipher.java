package macromedia.jdbc.oracle.sec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import macromedia.jdbc.base.BaseExceptions;

/**
 * The password cipher of the logon. keyMaterial derives key material from the user and the
 * password, logonKey combines it with the session key the server sends, and encrypt encrypts the
 * password, zero-padded to whole 8-byte blocks, into as many bytes as it has.
 */
public class PasswordCipher
{
	private static String footprint = "$Revision:   3.0.0.0  $";

	/** Builds the errors of the logon, message 7003 for a cipher that fails. */
	private final BaseExceptions exceptions;

	public PasswordCipher(BaseExceptions exceptions)
	{
		this.exceptions = exceptions;
	}

	/**
	 * Key material: the first 16 bytes of the SHA-256 digest of the upper-case user, a zero
	 * character and the password, upper-cased too unless caseSensitive.
	 */
	public byte[] keyMaterial(String user, String password, boolean caseSensitive)
		throws SQLException
	{
		// Locale.ROOT keeps the upper-casing the same on every default locale; under a Turkish one
		// "i" would become a dotted capital and change the key. The zero character keeps user "AB"
		// with password "C" apart from user "A" with password "BC".
		String text = user.toUpperCase(Locale.ROOT) + "\0"
			+ (caseSensitive ? password : password.toUpperCase(Locale.ROOT));
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// SHA-256 gives 32 bytes; only the first 16 are kept.
			return Arrays.copyOf(digest.digest(text.getBytes(StandardCharsets.UTF_8)), 16);
		}
		catch (GeneralSecurityException e) {
			// Every cipher failure becomes message 7003 with SQLState 08001, and the cause is not
			// passed on.
			throw exceptions.getException(7003, "08001");
		}
	}

	/**
	 * The key of this logon: the first 16 bytes of the HMAC-SHA256 of the server's session key,
	 * keyed with the key material.
	 */
	public byte[] logonKey(byte[] material, byte[] serverKey)
		throws SQLException
	{
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(material, "HmacSHA256"));
			// The 32-byte HMAC is cut to 16 bytes, a 128-bit Blowfish key.
			return Arrays.copyOf(mac.doFinal(serverKey), 16);
		}
		catch (GeneralSecurityException e) {
			throw exceptions.getException(7003, "08001");
		}
	}

	/**
	 * Encrypts data, a multiple of 8 bytes long, with Blowfish in CBC mode from a zero vector;
	 * the result is as long as the data.
	 */
	public byte[] encrypt(byte[] key, byte[] data)
		throws SQLException
	{
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
			// With NoPadding, data that is not a multiple of 8 bytes makes doFinal fail, which
			// surfaces as message 7003.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(new byte[8]));
			return cipher.doFinal(data);
		}
		catch (GeneralSecurityException e) {
			throw exceptions.getException(7003, "08001");
		}
	}
}
