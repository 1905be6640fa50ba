// Stand-in for the Android device keystore, which Robolectric lacks: the "AndroidKeyStore"
// provider (KeyStore, and an RSA KeyPairGenerator taking android.security.KeyPairGeneratorSpec)
// and the "AndroidOpenSSL" provider (Cipher RSA/ECB/PKCS1Padding). Keys are 2048-bit RSA pairs
// from the JDK, held in memory per alias (not persisted, not hardware-backed); each key's
// certificate only carries its public key (unsigned). The cipher delegates to the JDK's.
// Installed for the host run by test set-up code (install()), not by app code.
package devicekeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public final class AndroidKeyStoreProvider extends java.security.Provider {
    private static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    private AndroidKeyStoreProvider(String name) {
        super(name, "1.0", "In-memory stand-in for the Android " + name + " provider");
        if (name.equals("AndroidKeyStore")) {
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyPairGenerator.RSA", Generator.class.getName());
        } else {
            put("Cipher.RSA/ECB/PKCS1Padding", RsaCipher.class.getName());
        }
    }

    /** Adds the "AndroidKeyStore" and "AndroidOpenSSL" providers (last in order) unless present. */
    public static synchronized void install() {
        for (String name : new String[] {"AndroidKeyStore", "AndroidOpenSSL"})
            if (Security.getProvider(name) == null) Security.addProvider(new AndroidKeyStoreProvider(name));
    }

    /** The first installed provider of the service that is not one of these stand-ins. */
    private static java.security.Provider host(String service) throws NoSuchAlgorithmException {
        java.security.Provider[] all = Security.getProviders(service);
        if (all != null)
            for (java.security.Provider p : all)
                if (!p.getClass().getName().equals(AndroidKeyStoreProvider.class.getName())) return p;
        throw new NoSuchAlgorithmException("No host provider for " + service);
    }

    /**
     * Certificates from the Android keystore are X.509 certificates, but this one is not. Code
     * that casts getCertificate's result to X509Certificate fails here.
     */
    static final class PublicKeyCertificate extends Certificate {
        private final PublicKey key;

        PublicKeyCertificate(PublicKey key) {
            super("AndroidKeyStore");
            this.key = key;
        }

        @Override public byte[] getEncoded() { return key.getEncoded(); }
        /**
         * Always throws here. Certificates from the Android keystore are self-signed, so verifying
         * one with its key's own public key succeeds.
         */
        @Override public void verify(PublicKey key) throws SignatureException { throw new SignatureException("Certificate is not signed"); }
        @Override public void verify(PublicKey key, String sigProvider) throws SignatureException { verify(key); }
        @Override public String toString() { return "Certificate for " + key; }
        @Override public PublicKey getPublicKey() { return key; }
    }

    public static final class Store extends java.security.KeyStoreSpi {
        private static Certificate[] chain(KeyPair pair) {
            return pair == null ? null : new Certificate[] {new PublicKeyCertificate(pair.getPublic())};
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : new KeyStore.PrivateKeyEntry(pair.getPrivate(), chain(pair));
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override public Certificate[] engineGetCertificateChain(String alias) { return chain(KEYS.get(alias)); }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null ? null : chain[0];
        }

        /**
         * Always null here, while the Android keystore gives the date each entry was created.
         */
        @Override public Date engineGetCreationDate(String alias) { return null; }

        /**
         * The Android keystore also imports a private key with its certificate chain through
         * setKeyEntry and setEntry, and stores trusted certificates. This stub rejects every such
         * call, because the byte-array form and setCertificateEntry both route here.
         */
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Keys are only created with the AndroidKeyStore KeyPairGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            engineSetKeyEntry(alias, null, null, chain);
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            engineSetKeyEntry(alias, null, null, null);
        }

        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            if (cert != null)
                for (Map.Entry<String, KeyPair> e : KEYS.entrySet())
                    if (e.getValue().getPublic().equals(cert.getPublicKey())) return e.getKey();
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The AndroidKeyStore cannot be exported");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) throw new IllegalArgumentException("The AndroidKeyStore is loaded with load(null)");
        }
    }

    public static final class Generator extends java.security.KeyPairGeneratorSpi {
        private String alias;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new InvalidParameterException("Initialize with an android.security.KeyPairGeneratorSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            try { // by reflection: the spec class may come from another (Robolectric) class loader
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (ReflectiveOperationException | NullPointerException e) {
                throw new InvalidAlgorithmParameterException("Expected an android.security.KeyPairGeneratorSpec", e);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) throw new IllegalStateException("Not initialized with a KeyPairGeneratorSpec");
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", host("KeyPairGenerator.RSA"));
                // Always 2048 bits. The Android keystore takes the key size, subject, serial
                // number and validity dates from the KeyPairGeneratorSpec, but only the alias is
                // read here.
                rsa.initialize(2048);
                KeyPair pair = rsa.generateKeyPair();
                KEYS.put(alias, pair);
                return pair;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class RsaCipher extends CipherSpi {
        private final Cipher cipher;

        public RsaCipher() throws GeneralSecurityException { // Cipher passes null input to doFinal(out, off)
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", host("Cipher.RSA"));
        }

        @Override
        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            if (!mode.equalsIgnoreCase("ECB")) throw new NoSuchAlgorithmException("Unsupported mode " + mode);
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            if (!padding.equalsIgnoreCase("PKCS1Padding")) throw new NoSuchPaddingException("Unsupported padding " + padding);
        }

        @Override protected int engineGetBlockSize() { return cipher.getBlockSize(); }
        @Override protected int engineGetOutputSize(int inputLen) { return cipher.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return cipher.getIV(); }
        @Override protected AlgorithmParameters engineGetParameters() { return cipher.getParameters(); }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            cipher.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override protected byte[] engineUpdate(byte[] input, int offset, int len) { return cipher.update(input, offset, len); }

        @Override
        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset) throws ShortBufferException {
            return cipher.update(input, offset, len, output, outOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input == null ? new byte[0] : input, offset, len);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input == null ? new byte[0] : input, offset, len, output, outOffset);
        }
    }
}
