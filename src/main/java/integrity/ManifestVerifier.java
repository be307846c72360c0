/*
 * Checks the installed package's jar manifest against a reference manifest read from an encrypted
 * asset, and reports the outcome as a ManifestCheckResult. The result code equals the caller's
 * index on a match and is index XOR a small constant for each kind of mismatch. Both manifests are
 * loaded lazily and cached per instance; a load that fails with IOException leaves the cache null,
 * so the next call tries again. findReceiver checks one named section, findEntry walks every
 * installed section, and the lookup methods return only the code. Class, method and asset names
 * are built at run time by decodeString and decodeLiteral from static tables.
 */
package integrity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import core.DecryptingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Compares the manifest entries of the installed package with a reference manifest
 * stored as an encrypted asset.
 */
public class ManifestVerifier {
    /**
     * Byte table that decodeString reads backwards; when it is null, cipherShorts is read instead.
     */
    private static byte[] cipherBytes;
    /**
     * Key passed to DecryptingInputStream by wrapStream; set by initKeys.
     */
    private static int cipherKeyB;
    private static int cipherKeyC;
    private static short[] cipherShorts;
    /**
     * Added to charKey to form the first character in decodeString.
     */
    private static int charOffset;
    /**
     * Added to decodeString's start to index the cipher table.
     */
    private static int indexOffset;
    /**
     * Running-difference table for decodeLiteral: after the first byte, each byte is the previous
     * one plus an entry here minus 1.
     */
    public static final byte[] encodedData;
    /**
     * Added to decodeString's lengthKey to get the string length; a sum of -1 means the length is
     * read from the table instead.
     */
    private static int lengthOffset;
    public static final int mask;
    private static int postCounter;
    // Control-flow counters updated throughout the class.
    private static int state;
    /**
     * Paired with state; the two are rewritten after one another with sums reduced modulo 128, and
     * starting from non-negative values they stay in 0..127. These counters never affect any
     * returned result.
     */
    private static int stateSeed;
    private static int validationCounter;
    /**
     * Source of both the installed package path and the AssetManager.
     */
    private final Context context;
    /**
     * Sections of the reference manifest keyed by section name; null until readAssetManifest
     * succeeds.
     */
    private Map<String, Attributes> assetEntries;
    /**
     * Sections of the installed manifest; null until loadManifest succeeds.
     */
    private Map<String, Attributes> contextEntries;

    static {
        validationCounter = 1;
        mask = 165;
        encodedData = new byte[]{40, (byte) 62,
                16, (byte) 63, 14, (byte) 247,
                15, (byte) 254, (byte) 251, (byte) 252, (byte) 203, 54,
                13, 0, 7, (byte) 242,
                10, 7, (byte) 187, 69, (byte) 244,
                15, (byte) 188, 20, 51,
                1, (byte) 243, 16, (byte) 218,
                21, 14, (byte) 244, 7,
                (byte) 255, 14, 2, (byte) 246, 10};
        // Sets the cipher keys during class initialization, so they are in place before wrapStream
        // can first run.
        initKeys();
        state = 0;
        stateSeed = 1;
        cipherBytes = new byte[]{-4, 19, -15, 6, -1, 44, 21, -70, 6, 9, -15, 6, -1, 12, 53, -54, -5, -6, -3, 14,
                -10, 13, -12, 19, 17, -21, 1, -11, 44, -34, -2, 6, -10, 8, 2, 17, -36, 15, -2, 0, 0};
        charOffset = 1100858043;
        indexOffset = -1756368268;
        lengthOffset = 112;
    }

    public ManifestVerifier(Context context) {
        this.context = context;
    }

    public int lookupFlags(String sectionName) {
        // (a ^ b) + ((a & b) << 1) equals a + b, so this is (stateSeed + 0x49) % 128; starting
        // from stateSeed 1 it gives 74.
        state = ((stateSeed ^ 0x49) + ((stateSeed & 0x49) << 1)) % 128;

        int result = this.findReceiver(sectionName, 0).getCode();
        stateSeed = ((state ^ 0x7B) + ((state & 0x7B) << 1)) % 128;
        return result;
    }

    /**
     * Same as lookupFlags but with a caller-chosen index, so the code for a match is index and a
     * mismatch yields index XOR the constant for that case.
     */
    public int lookupFlagsAt(String sectionName, int index) {
        state = (stateSeed + 10 - 1) % 128;
        int flags = this.findReceiver(sectionName, index).getCode();
        stateSeed = (state + 96 - 1) % 128;
        return flags;
    }

    /**
     * Compares each attribute of the installed manifest's section named sectionName with the same
     * section of the reference manifest. The code is index when they match, and index XOR a
     * fixed value otherwise: installed entries missing or empty gives 5, reference missing or
     * empty gives 6, reference section missing or empty gives 2, installed section missing or
     * empty gives 1, reference lacks a key gives 4, and a value differs gives 3. For index 0
     * these codes are 5, 6, 2, 1, 4 and 3.
     */
    public ManifestCheckResult findReceiver(String sectionName, int index) {
        Map<String, Attributes> contextMap = this.getContextEntries();
        if (contextMap != null && contextMap.size() != 0) {
            Map<String, Attributes> assetMap = this.getAssetEntries();
            if (assetMap != null) {
                state = ((stateSeed ^ 0x77) + ((stateSeed & 0x77) << 1)) % 128;
                if (assetMap.size() != 0) {
                    Attributes assetAttributes = assetMap.get(sectionName);
                    if (assetAttributes != null) {
                        state = ((stateSeed ^ 0xD) + ((stateSeed & 0xD) << 1)) % 128;
                        if (assetAttributes.size() != 0) {
                            Attributes contextAttributes = contextMap.get(sectionName);
                            if (contextAttributes != null) {
                                state = (stateSeed + 88 - 1) % 128;
                                if (contextAttributes.size() != 0) {
                                    // Only installed attributes are iterated, so a key present in
                                    // the reference but absent from the installed section is not
                                    // reported.
                                    Iterator<Map.Entry<Object, Object>> iterator = contextAttributes.entrySet().iterator();

                                    while (iterator.hasNext()) {
                                        state = ((stateSeed ^ 0x79) + ((stateSeed & 0x79) << 1)) % 128;
                                        Map.Entry<Object, Object> entry = iterator.next();
                                        Object key = entry.getKey();
                                        Object value = entry.getValue();
                                        // Manifest attribute keys are Attributes.Name, so the cast
                                        // holds for entries parsed by Manifest.
                                        String expected = assetAttributes.getValue((Attributes.Name) key);
                                        if (expected == null) {
                                            // ~(i & 4) & (i | 4) equals i ^ 4; index 0 gives 4 and
                                            // index 7 gives 3.
                                            ManifestCheckResult result = new ManifestCheckResult(index, ~(index & 4) & (index | 4), sectionName);
                                            state = ((stateSeed & 0x1F) + (stateSeed | 0x1F)) % 128;
                                            return result;
                                        }

                                        if (!expected.equals(value)) {
                                            // (i & -4) | (~i & 3) keeps the high bits and flips
                                            // the low two, i.e. i ^ 3; index 5 gives 6.
                                            ManifestCheckResult result = new ManifestCheckResult(index, index & -4 | ~index & 3, sectionName);
                                            stateSeed = ((state ^ 0x2B) + ((state & 0x2B) << 1)) % 128;
                                            return result;
                                        }
                                    }

                                    // A full match carries no section name; only mismatches inside
                                    // a section name it.
                                    return new ManifestCheckResult(index, index, null);
                                }
                            }

                            return new ManifestCheckResult(index, index ^ 1, sectionName);
                        }
                    }

                    return new ManifestCheckResult(index, index & ~2 | ~index & 2, sectionName);
                }
            }

            // Equals index ^ 6; it covers a reference map that is either null or empty.
            return new ManifestCheckResult(index, ~(index & 6) & (index | 6), null);
        }

        return new ManifestCheckResult(index, index & ~5 | ~index & 5, null);
    }

    /**
     * Checks all sections with index 0, so the returned code is one of 0, 1, 2, 3, 4, 5 or 6,
     * exactly as findReceiver documents for index 0.
     */
    public int lookupDefaultFlags() {
        state = ((stateSeed ^ 0x41) + ((stateSeed & 0x41) << 1)) % 128;
        int flags = this.findEntry(0).getCode();
        stateSeed = ((state ^ 1) + ((state & 1) << 1)) % 128;
        return flags;
    }

    public int lookupIndexFlags(int index) {
        stateSeed = ((state & 0x51) + (state | 0x51)) % 128;
        int flags = this.findEntry(index).getCode();
        stateSeed = ((state ^ 0x65) + ((state & 0x65) << 1)) % 128;
        return flags;
    }

    /**
     * Walks each installed section and compares its attributes with the reference section of the
     * same name. It returns at the first missing key (index ^ 4) or differing value (index ^ 3),
     * naming that section. Installed sections with no reference counterpart are skipped, and extra
     * reference sections are never looked at. The top-level load failures give the same codes as
     * in findReceiver.
     */
    public ManifestCheckResult findEntry(int index) {
        state = (stateSeed + 21) % 128;
        Map<String, Attributes> contextMap = this.getContextEntries();

        if (contextMap != null && contextMap.size() != 0) {
            Map<String, Attributes> assetMap = this.getAssetEntries();
            if (assetMap != null) {
                stateSeed = ((state ^ 0x45) + ((state & 0x45) << 1)) % 128;
                if (assetMap.size() != 0) {
                    for (Map.Entry<String, Attributes> entry : contextMap.entrySet()) {
                        String name = entry.getKey();
                        Attributes contextAttributes = entry.getValue();
                        // A null here skips the section without failing the check.
                        Attributes assetAttributes = assetMap.get(name);
                        if (assetAttributes != null) {
                            int check = (state ^ 0x45) + ((state & 0x45) << 1);
                            stateSeed = check % 128;
                            Iterator<Map.Entry<Object, Object>> iterator = contextAttributes.entrySet().iterator();
                            if (check % 2 == 0) {
                                ((ManifestVerifier) null).superHashCode();
                            }

                            while (iterator.hasNext()) {
                                state = ((stateSeed & 0xF) + (stateSeed | 0xF)) % 128;
                                Map.Entry<Object, Object> attribute = iterator.next();
                                Object key = attribute.getKey();
                                Object value = attribute.getValue();
                                String expected = assetAttributes.getValue((Attributes.Name) key);
                                if (expected == null) {
                                    return new ManifestCheckResult(index, ~(index & 4) & (index | 4), name);
                                }

                                if (!expected.equals(value)) {
                                    ManifestCheckResult result = new ManifestCheckResult(index, index ^ 3, name);
                                    stateSeed = (state + 19) % 128;
                                    return result;
                                }

                                state = ((stateSeed ^ 0x63) + ((stateSeed & 0x63) << 1)) % 128;
                            }
                        }

                        state = ((stateSeed & 0x11) + (stateSeed | 0x11)) % 128;
                    }

                    // Reached only when every installed section either had no reference
                    // counterpart or matched it key by key.
                    return new ManifestCheckResult(index, index, null);
                }
            }

            // index ^ 6: the reference manifest could not be loaded or has no sections.
            ManifestCheckResult result = new ManifestCheckResult(index, ~(index & 6) & (index | 6), null);
            state = (stateSeed + 105) % 128;
            return result;
        }

        // (p & -6) | (~p & 5) equals p ^ 5.
        ManifestCheckResult result = new ManifestCheckResult(index, index & -6 | ~index & 5, null);
        int check = stateSeed + 7;
        state = check % 128;
        if (check % 2 != 0) {
            ((ManifestVerifier) null).superHashCode();
        }
        return result;
    }

    private Map<String, Attributes> getContextEntries() {
        stateSeed = (state + 26 - 1) % 128;
        // The first call loads and caches; later calls reuse the cached map and do not reread the
        // package.
        if (this.contextEntries == null) {
            stateSeed = (state + 99) % 128;

            try {
                // Only IOException is swallowed; other failures from loadManifest, including
                // checked reflection errors passed through rethrow, reach the caller.
                this.contextEntries = loadManifest(this.context).getEntries();
            } catch (IOException ignored) {
            }
        }

        Map<String, Attributes> entries = this.contextEntries;
        stateSeed = ((state & 0x7B) + (state | 0x7B)) % 128;
        return entries;
    }

    // Reads the manifest of the installed package file.
    private static Manifest loadManifest(Context context) throws IOException {
        // Invokes a no-argument method, chosen reflectively on the context, whose String result is
        // opened as a jar file, then returns that jar's manifest.
        try {
            int counter = stateSeed + 0x17;
            state = counter % 128;
            if (counter % 2 != 0) {
                ((ManifestVerifier) null).superHashCode();
            }

            String apkPath;
            try {
                // The class and method names come from decodeString; when the long-press timeout
                // is below 65536 the shift gives 0, so lengthKey is -89 and the decoded length is
                // -89 + 112 = 23.
                Class<?> contextClass = Class.forName(decodeString(-Color.argb(0, 0, 0, 0) + 0xbe623da6,
                        -(ViewConfiguration.getLongPressTimeout() >> 16) - 89,
                        -(-Color.alpha(0)) + 0x68b00d8c,
                        (short) (AndroidCharacter.getMirror('0') - 48),
                        (byte) TextUtils.indexOf("", "")));
                String methodName = decodeString(-Long.signum(SystemClock.elapsedRealtime()) + 0xbe623dad,
                        Long.signum(ViewConfiguration.getZoomControlsTimeout()) + 0xffffffa1,
                        -(ViewConfiguration.getTouchSlop() >> 8) + 0x68b00da2,
                        (short) Color.blue(0),
                        (byte) Color.alpha(0));
                apkPath = (String) contextClass.getMethod(methodName).invoke(context);
            } catch (Throwable error) {
                // A reflective call wraps the target's own exception; surfacing the cause makes
                // the caller see the underlying failure instead of the wrapper.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }

                throw error;
            }

            JarFile jarFile = new JarFile(apkPath);
            Manifest manifest;
            try {
                // getManifest reads the manifest into memory, so the returned object stays usable
                // after the jar is closed below.
                manifest = jarFile.getManifest();
            } catch (Throwable error) {
                // Closes the jar on a failed read before passing the error on, so the file handle
                // is released on both paths.
                jarFile.close();
                throw error;
            }

            jarFile.close();
            stateSeed = (state + 59) % 128;
            return manifest;
        } catch (Throwable error) {
            // Passes any Throwable on unchanged, checked or not, without wrapping it.
            throw rethrow(error);
        }
    }

    private Map<String, Attributes> getAssetEntries() {
        stateSeed = ((state & 0x53) + (state | 0x53)) % 128;

        if (this.assetEntries == null) {
            try {
                // On success the reference entries are cached; on IOException the field stays null
                // and findReceiver or findEntry return index ^ 6.
                this.assetEntries = readAssetManifest(this.context).getEntries();
                state = ((stateSeed ^ 0x31) + ((stateSeed & 0x31) << 1)) % 128;
            } catch (IOException ignored) {
            }
        }

        Map<String, Attributes> entries = this.assetEntries;
        stateSeed = (state + 39) % 128;
        return entries;
    }

    // Reads the reference manifest from an encrypted asset.
    private static Manifest readAssetManifest(Context context) throws IOException {
        // Opens a named asset through a one-String-argument method found reflectively on a class
        // named by decodeLiteral, skips a five-byte prefix, decrypts the rest and parses it as a
        // manifest.
        try {
            AssetManager assets = context.getAssets();
            String assetName = decodeLiteral(encodedData[35], encodedData[13], encodedData[13]);
            InputStream stream;
            try {
                Class<?> assetClass = Class.forName(decodeLiteral(encodedData[13], (byte) (encodedData[13] | 31), encodedData[25]));
                String methodName = decodeLiteral(encodedData[14], (byte) (encodedData[14] - 4), encodedData[13]);
                stream = (InputStream) assetClass.getMethod(methodName, String.class).invoke(assets, assetName);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }

                throw error;
            }

            // The first five bytes of the asset are not passed to the decrypting stream.
            stream.skip(5L);
            // TextUtils.indexOf returns -1 when the character is not found, which is always the
            // case in an empty string, so shift is 4.
            short shift = (short) (TextUtils.indexOf("", '0', 0) + 5);
            int seed = KeyEvent.keyCodeFromString("") + 1720768063;
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            // Hand-written signum; converting 0 quarter-seconds gives 0.0 degrees, so key is the
            // constant itself.
            int key = (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 998910194;
            InputStream decrypted = wrapStream(stream, shift, seed, key);

            Manifest manifest;
            try {
                manifest = new Manifest(decrypted);
            } finally {
                // The wrapper is closed whether parsing succeeds or throws.
                decrypted.close();
            }

            // These counter updates do not affect the returned manifest.
            postCounter = (validationCounter + 57) % 128;
            int counter = stateSeed + 55;
            state = counter % 128;
            if (counter % 2 != 0) {
                postCounter = (validationCounter + 119) % 128;
            }
            return manifest;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    // Decodes a string from the cipher tables, reading them backwards from the given index.
    private static String decodeString(int charKey, int lengthKey, int start, short deltaKey, byte xorKey) {
        // Builds a string of the given length whose first character is charKey + charOffset and
        // whose later characters each add a term from the cipher table, walking it from the
        // highest index down. A length of zero or less gives an empty string.
        StringBuilder builder = new StringBuilder();
        int length = lengthKey + lengthOffset;
        int lookupLength;
        if (length == -1) {
            lookupLength = 1;
        } else {
            lookupLength = 0;
        }

        if (lookupLength != 0) {
            state = ((stateSeed ^ 0x15) + ((stateSeed & 0x15) << 1)) % 128;
            if (cipherBytes != null) {
                // Length taken from the table entry at start plus the offset; the walk below then
                // begins one entry later to skip it.
                length = (byte) (cipherBytes[indexOffset + start] + lengthOffset);
            } else {
                length = (short) (cipherShorts[indexOffset + start] + lengthOffset);
            }
        }

        if (length > 0) {
            // Points at the last table entry for this string; position counts down once per added
            // character.
            int position = start + length - 2 + indexOffset + (lookupLength != 0 ? 1 : 0);
            char current = (char) (charKey + charOffset);
            builder.append(current);

            for (int count = 1; count < length; count++) {
                short delta;
                if (cipherBytes == null) {
                    delta = (short) (cipherShorts[position] + deltaKey);
                } else {
                    delta = (byte) (cipherBytes[position] + deltaKey);
                }
                position--;

                // Each further character is the previous one plus (xorKey XOR table delta),
                // truncated to 16 bits.
                current += xorKey ^ delta;
                builder.append(current);
            }
        }

        String result = builder.toString();
        state = (stateSeed + 51) % 128;
        return result;
    }

    /**
     * cipherKeyB and cipherKeyC come from initKeys and sit between the caller's values.
     */
    private static InputStream wrapStream(final InputStream stream, final short shift, final int seed, final int key) {
        // The argument order differs from the parameter order: key comes second and seed
        // comes last.
        return new DecryptingInputStream(stream, key, ManifestVerifier.cipherKeyC, shift, ManifestVerifier.cipherKeyB, seed);
    }

    static void initKeys() {
        cipherKeyC = -255663842;
        cipherKeyB = 929939332;
    }

    // Decodes a string whose characters are stored as running differences in encodedData.
    private static String decodeLiteral(short base, byte lastIndex, byte startKey) {
        byte[] data = encodedData;
        int length = lastIndex + 1;
        int value = base * 2 + 97;
        int index = 34 - startKey * 31;
        byte[] result = new byte[length];
        if (data == null) {
            value = length + index - 1;
        }

        int position = 0;
        while (true) {
            result[position] = (byte) value;
            position++;
            index++;
            if (position == length) {
                // The hibyte constructor sets each char to the byte's unsigned value with a zero
                // high byte.
                return new String(result, 0);
            }
            value = value + data[index] - 1;
        }
    }

    /**
     * Generic erasure makes the cast unchecked, so any Throwable, checked or not, leaves
     * unchanged. The declared RuntimeException return type lets callers write throw rethrow(e) to
     * end a path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
