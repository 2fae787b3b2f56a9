/*
 * Holds process-wide state and static helpers for the app. onCreate stores the application context
 * in appContext, which getSectionColor needs to look up colors. The edition field is a shared
 * mutable status; the drawer code in this document reads it to choose titles, row layouts and
 * index offsets. The other helpers are stateless: an HMAC-SHA256 of a string, a pass-through
 * refresh of the main activity, and parsing an edition year out of a product ID.
 */
package org.solnorix.protocapp;

import android.app.Application;
import android.content.Context;

import app.articles.common.EditionStatus;
import app.articles.common.ByteEncoder;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SOLNORIXApplication extends Application {

    /**
     * Mutable static, so every reader sees the latest assignment. It starts as
     * ActivatedLastEdition until other code changes it.
     */
    public static EditionStatus edition = EditionStatus.ActivatedLastEdition;
    public static Context appContext = null;
    private static final String HASH_KEY = "HMAC_KEY_PLACEHOLDER";

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept statically so the static helpers can reach resources without taking a Context
        // argument.
        appContext = getApplicationContext();
    }

    public static int getCurrentEdition() {
        // Fixed year; the drawer formats it into the upgrade title.
        return 2019;
    }

    public static Integer getSectionColor(int edition, int theme) {

        // Default for any theme number not listed in the branch that runs.
        Integer color = appContext.getResources().getColor(R.color.gray_light);

        // Each edition numbers its themes differently. For example, edition 2016 with theme 20
        // gives obste, while theme 21 under 2016 keeps gray_light.
        if (edition == 2019) {
            if (theme == 1)
                color = appContext.getResources().getColor(R.color.fichUrg);
            else if (theme == 7)
                color = appContext.getResources().getColor(R.color.anesth);
            else if (theme == 14)
                color = appContext.getResources().getColor(R.color.alr);
            else if (theme == 21)
                color = appContext.getResources().getColor(R.color.obste);
            else if (theme == 25)
                color = appContext.getResources().getColor(R.color.reaUrg);
            else if (theme == 34)
                color = appContext.getResources().getColor(R.color.dlr);
            else if (theme == 36)
                color = appContext.getResources().getColor(R.color.ped);
        } else if (edition == 2016) {
            if (theme == 1)
                color = appContext.getResources().getColor(R.color.fichUrg);
            else if (theme == 6)
                color = appContext.getResources().getColor(R.color.anesth);
            else if (theme == 13)
                color = appContext.getResources().getColor(R.color.alr);
            else if (theme == 20)
                color = appContext.getResources().getColor(R.color.obste);
            else if (theme == 25)
                color = appContext.getResources().getColor(R.color.reaUrg);
            else if (theme == 34)
                color = appContext.getResources().getColor(R.color.dlr);
            else if (theme == 38)
                color = appContext.getResources().getColor(R.color.ped);
        } else {
            // Any edition other than 2019 or 2016 lands here, including 2013 and 0.
            if (theme == 1)
                color = appContext.getResources().getColor(R.color.anesth);
            else if (theme == 8)
                color = appContext.getResources().getColor(R.color.alr);
            else if (theme == 14)
                color = appContext.getResources().getColor(R.color.obste);
            else if (theme == 19)
                color = appContext.getResources().getColor(R.color.reaUrg);
            else if (theme == 28)
                color = appContext.getResources().getColor(R.color.dlr);
            else if (theme == 32)
                color = appContext.getResources().getColor(R.color.ped);
        }

        return color;
    }

    public static String hmacSha256(String str) {
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            // The key bytes are the UTF-8 encoding of HASH_KEY. The Mac must be initialised with
            // them before doFinal.
            SecretKeySpec secret_key = new SecretKeySpec(HASH_KEY.getBytes("UTF-8"), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            // ByteEncoder turns the 32-byte digest into text.
            return ByteEncoder.encode(sha256_HMAC.doFinal(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Reached only after one of the three exceptions was caught and printed.
        return "";
    }

    public static void refreshMainActivity(MainActivity activity) {
        activity.refresh();
    }

    /**
     * Extracts the edition year from a product ID.
     *
     * @param productId
     * @return the edition year, or 0 if the product ID does not match an edition
     */
    public static int getEditionYear(String productId) {
        // A null or empty ID returns 0 without compiling the pattern.
        if (productId != null && productId.length() > 0) {
            // Only editions 2013, 2016 and 2019 match, and group 1 is the year:
            // "org.solnorix.protoc.android.edition2016.full" gives 2016.
            Matcher m = Pattern.compile("^org.solnorix.protoc.android.edition(20(13|16|19)).[a-z]+$").matcher(productId);
            // matches() needs the whole ID to fit the pattern, not just a prefix.
            if (m.matches()) {
                return Integer.parseInt(m.group(1));
            }
        }
        return 0;
    }
}
