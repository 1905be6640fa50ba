/*
 * Stores strings in Base64-encoded encrypted form in the "preferences" SharedPreferences file and
 * reads them back. On API 18 and above it encrypts with the public half of an RSA key pair held in
 * the Android keystore under a fixed alias, creating the pair on first use, and decrypts with the
 * private half. Below API 18 it uses DES with a key derived from a constant string. Each failure
 * on either path is printed and turned into an empty string, so callers cannot tell a failure from
 * a stored empty value.
 */
package com.belleren.villz.eyesapp.billing;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import com.belleren.villz.eyesapp.app.EyeApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.security.auth.x500.X500Principal;

public class Encryptor {
	private static String KEYSTORE_ALIAS = "EyeAppKey";
	private static String KEY = "YOUR_DES_KEY_PLACEHOLDER";

	public static void secureSave(String key, String data) {
		// secureSave and secureRetrieve must take the same branch, because a value written with
		// one scheme cannot be read back with the other.
		SharedPreferences pref = EyeApp.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		if (android.os.Build.VERSION.SDK_INT >= 18) {
			edit.putString(key, encrypt(data)).apply();
		} else {
			edit.putString(key, encode(data)).apply();
		}
	}

	public static String secureRetrieve(String key) {
		SharedPreferences pref = EyeApp.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
		if (android.os.Build.VERSION.SDK_INT >= 18) {
			// A missing entry is read as an empty string before it is decrypted.
			return decrypt(pref.getString(key, ""));
		} else {
			return decode(pref.getString(key, ""));
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static void createNewKey(KeyStore keyStore, Context context) {
		try {
			// Create new key if needed
			if (!keyStore.containsAlias(KEYSTORE_ALIAS)) {
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				// The self-signed certificate is valid from now for one year.
				end.add(Calendar.YEAR, 1);
				KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
						.setAlias(KEYSTORE_ALIAS)
						.setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
						.setSerialNumber(BigInteger.ONE)
						.setStartDate(start.getTime())
						.setEndDate(end.getTime())
						.build();
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
				generator.initialize(spec);
				generator.generateKeyPair();
			}
		} catch (Exception e) {
			// Failures are swallowed here; the later getEntry may then find no entry, and the
			// caller's catch returns an empty string.
			e.printStackTrace();
		}
	}

	private static String encrypt(String input) {
		try {
			// Get the key pair from keystore
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			createNewKey(keyStore, EyeApp.getAppContext());
			KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(KEYSTORE_ALIAS, null);
			RSAPublicKey publicKey = (RSAPublicKey)privateKeyEntry.getCertificate().getPublicKey();

			// Encrypt the text
			Cipher input_cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
			input_cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, input_cipher);
			cipherOutputStream.write(input.getBytes("UTF-8"));
			// Closing the stream finishes the cipher and flushes the ciphertext into outputStream;
			// reading the buffer before this point would give incomplete output.
			cipherOutputStream.close();

			byte[] bytes = outputStream.toByteArray();
			// Base64.DEFAULT inserts line breaks, and Base64.decode in decrypt accepts them.
			return Base64.encodeToString(bytes, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String decrypt(String str) {
		try {
			// Get our key
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			createNewKey(keyStore, EyeApp.getAppContext());
			KeyStore.PrivateKeyEntry privateKeyEntry;
			privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(KEYSTORE_ALIAS, null);
			// Decryption uses the default provider, while encryption names AndroidOpenSSL
			// explicitly.
			Cipher output_cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			output_cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

			// Decrypt the text
			CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)), output_cipher);
			ArrayList<Byte> values = new ArrayList<>();
			int nextByte;
			// Reads one byte at a time until the stream ends and collects the bytes in a growable
			// list, which is then copied into an array.
			while ((nextByte = cipherInputStream.read()) != -1) {
				values.add((byte)nextByte);
			}
			byte[] bytes = new byte[values.size()];
			for(int i = 0; i < bytes.length; i++) {
				bytes[i] = values.get(i);
			}

			return new String(bytes, 0, bytes.length, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String encode(String input) {
		// Empty input is stored as an empty string without being encrypted.
		if (input.length() == 0)
			return "";

		String encrypted = "";
		try {
			byte[] input_bytes = input.getBytes("UTF8");
			Cipher input_cipher = Cipher.getInstance("DES");
			input_cipher.init(Cipher.ENCRYPT_MODE, getKey());
			byte[] results = input_cipher.doFinal(input_bytes);
			encrypted = Base64.encodeToString(results, Base64.DEFAULT);
		} catch (Exception e) {
			// On failure the empty initial value is returned.
			e.printStackTrace();
		}
		return encrypted;
	}

	private static String decode(String input) {
		// Empty input, such as a missing entry, returns an empty string without decrypting.
		if (input.length() == 0)
			return "";

		try {
			byte[] results = Base64.decode(input, Base64.DEFAULT);
			Cipher output_cipher = Cipher.getInstance("DES");
			output_cipher.init(Cipher.DECRYPT_MODE, getKey());
			byte[] decrypted_bytes = output_cipher.doFinal(results);
			return new String(decrypted_bytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static SecretKey getKey() {
		DESKeySpec key_spec;
		try {
			// DESKeySpec takes the first 8 bytes of the UTF-8 encoding and throws if there are
			// fewer.
			key_spec = new DESKeySpec(KEY.getBytes("UTF8"));
			SecretKeyFactory key_fact = SecretKeyFactory.getInstance("DES");
			return key_fact.generateSecret(key_spec);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null key makes the later Cipher.init throw, and encode and decode catch that and
		// return an empty string.
		return null;
	}
}
