package com.pelravo.disciple.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pelravo.disciple.Course;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies in-app purchase signatures on the device.
 */
class Security {
    private static final String TAG = "IABUtil/Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    /**
     * This must match the algorithm the purchase data was signed with, or every check returns
     * false.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Read once, when the class is first initialised, from the course current at that moment. It
     * does not follow later course changes.
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = Course.getCurrent().getBase64();

    /**
     * @param signedData signed data to verify
     * @param signature  signature for signed data
     * @return true if successful
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        // Any empty input fails verification instead of throwing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        try {
            PublicKey key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY);
            return verify(key, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Error generating PublicKey from encoded key: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IOException if the key specification is invalid
     */
    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // A missing RSA implementation is treated as unrecoverable and rethrown unchecked.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String msg = "Invalid key specification: " + e;
            Log.w(TAG, msg);
            // Rethrown as IOException so that verifyPurchase catches it and returns false.
            throw new IOException(msg);
        }
    }

    /**
     * Verifies that the signature matches the computed signature on the data.
     * Returns true if the data is correctly signed.
     *
     * @param publicKey  public key to verify with
     * @param signedData signed data
     * @param signature  Base64-encoded signature
     * @return true if the data and signature match
     */
    private static Boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // A signature that cannot be decoded counts as a failed check.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.w(TAG, "Base64 decoding failed.");
            return false;
        }
        try {
            Signature signature1 = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature1.initVerify(publicKey);
            // getBytes() uses the platform default charset, which is UTF-8 on Android. The bytes
            // must match the bytes that were signed.
            signature1.update(signedData.getBytes());
            if (!signature1.verify(signatureBytes)) {
                Log.w(TAG, "Signature verification failed...");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "Signature exception.");
        }
        // Invalid key and signature errors end here and count as a failed check.
        return false;
    }
}
