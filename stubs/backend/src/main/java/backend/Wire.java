/*
 * Stand-in for the app's backend (README: "Replacement backend"): the wire format as the server
 * side speaks it. The q= parameter and the answers are AES-encrypted as the app's AesCipher
 * reads them, under the key of the one setting cipher.key in
 * com/tordenia/utility/AesCipher.properties, which both sides load from the class path. The
 * legacy generation's MelnolinEncryptor format (AES/ECB under its own fixed key) is read and
 * answered too. Xml is the generic writer every answer goes through.
 */
package backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Wire {
    static final int RAND_LENGTH = 8;
    /** The legacy encryptor's key, read from the app's own class so that both sides agree. */
    private static final String LEGACY_KEY = com.melnolin.gPhone.widget.MelnolinEncryptor.KEY;
    private static String secret;

    /** A decrypted request: its text, and how the answer must be encrypted. */
    static final class Sealed {
        final String text;
        final String rand;   // null for the legacy format
        final boolean ecb;

        Sealed(String text, String rand, boolean ecb) {
            this.text = text;
            this.rand = rand;
            this.ecb = ecb;
        }

        /** Encrypts an answer so that the sender's decrypt call reads it. */
        String seal(String answer) {
            try {
                if (rand == null) {
                    byte[] key = legacyKey();
                    return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", key, null, padSpaces(answer)))
                            .replace('+', '-').replace('/', '_').replace('=', ',');
                }
                byte[] digest = digest(rand);
                // The report calls decrypt with AES/ECB/NoPadding: the answer is padded with spaces.
                byte[] bytes = ecb ? aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", digest, null, padSpaces(answer))
                        : aes(Cipher.ENCRYPT_MODE, "AES/CBC/PKCS5Padding", digest, digest, answer.getBytes(StandardCharsets.UTF_8));
                return Base64.getUrlEncoder().encodeToString(bytes) + rand;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Reads a q= value in any of the formats the app sends. */
    static Sealed open(String q, boolean ecbFirst) {
        q = q.trim();
        if (q.length() > RAND_LENGTH) {
            String rand = q.substring(q.length() - RAND_LENGTH);
            byte[] body;
            try {
                body = Base64.getUrlDecoder().decode(q.substring(0, q.length() - RAND_LENGTH));
            } catch (IllegalArgumentException e) {
                body = null;
            }
            if (body != null) {
                byte[] digest = digest(rand);
                // The key tells the mode (ReportApi's keys use ECB); the other mode is tried next.
                for (boolean ecb : new boolean[]{ecbFirst, !ecbFirst}) {
                    try {
                        String text = utf8(ecb ? aes(Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", digest, null, body)
                                : aes(Cipher.DECRYPT_MODE, "AES/CBC/PKCS5Padding", digest, digest, body));
                        return new Sealed(text, rand, ecb);
                    } catch (Exception wrongMode) {
                        // try the other mode, then the legacy format below
                    }
                }
            }
        }
        try {
            byte[] body = Base64.getDecoder().decode(q.replace('-', '+').replace('_', '/').replace(',', '='));
            return new Sealed(utf8(aes(Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", legacyKey(), null, body)), null, true);
        } catch (Exception e) {
            throw new IllegalArgumentException("q is not encrypted in a format of the app");
        }
    }

    private static byte[] aes(int mode, String transformation, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec spec = new SecretKeySpec(key, 0, 16, "AES");
        if (iv != null) {
            cipher.init(mode, spec, new IvParameterSpec(iv, 16, 16));
        } else {
            cipher.init(mode, spec);
        }
        return cipher.doFinal(data);
    }

    private static byte[] digest(String rand) {
        try {
            return MessageDigest.getInstance("SHA-256").digest((secret() + rand).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] legacyKey() {
        byte[] key = new byte[16];
        byte[] given = LEGACY_KEY.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(given, 0, key, 0, Math.min(given.length, 16));
        return key;
    }

    private static byte[] padSpaces(String text) {
        StringBuilder builder = new StringBuilder(text);
        while (builder.toString().getBytes(StandardCharsets.UTF_8).length % 16 != 0) {
            builder.append(' ');
        }
        return builder.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static synchronized String secret() {
        if (secret == null) {
            try (InputStream in = Wire.class.getResourceAsStream("/com/tordenia/utility/AesCipher.properties")) {
                Properties properties = new Properties();
                properties.load(in);
                secret = properties.getProperty("cipher.key");
            } catch (Exception e) {
                throw new IllegalStateException("the setting cipher.key cannot be read", e);
            }
        }
        return secret;
    }

    /** A generic XML writer: elements, text leaves and escaping. */
    static final class Xml {
        private final StringBuilder out = new StringBuilder();
        private final java.util.ArrayDeque<String> open = new java.util.ArrayDeque<>();

        Xml open(String name) {
            return open(name, "");
        }

        /** An element with attributes, given as written: name="value" ... */
        Xml open(String name, String attributes) {
            out.append('<').append(name).append(attributes.isEmpty() ? "" : " " + attributes).append('>');
            open.push(name);
            return this;
        }

        Xml empty(String name, String attributes) {
            out.append('<').append(name).append(' ').append(attributes).append("/>");
            return this;
        }

        Xml close() {
            out.append("</").append(open.pop()).append('>');
            return this;
        }

        Xml leaf(String name, Object value) {
            out.append('<').append(name).append('>').append(escape(value == null ? "" : value.toString()))
                    .append("</").append(name).append('>');
            return this;
        }

        /** One element holding a leaf for every entry of the map. */
        Xml item(String name, java.util.Map<String, String> fields) {
            open(name);
            for (java.util.Map.Entry<String, String> e : fields.entrySet()) {
                leaf(e.getKey(), e.getValue());
            }
            return close();
        }

        @Override
        public String toString() {
            while (!open.isEmpty()) {
                close();
            }
            return out.toString();
        }

        static String escape(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }

    private Wire() {
    }
}
