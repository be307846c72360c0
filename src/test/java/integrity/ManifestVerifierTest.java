package integrity;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.text.AndroidCharacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManifestVerifierTest.DeviceCharacter.class)
public class ManifestVerifierTest {
    /** Android gives a character without a mirror back; Robolectric's native stand-in gives 0. */
    @Implements(AndroidCharacter.class)
    public static class DeviceCharacter {
        @Implementation
        protected static char getMirror(char ch) {
            return ch;
        }
    }

    private static ManifestVerifier verifier(String packagePath) {
        return new ManifestVerifier(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageCodePath() {
                return packagePath;
            }
        });
    }

    @Test
    public void reportsMissingPackageAndMissingReference() throws Exception {
        assertEquals(5, verifier("/missing.apk").lookupFlags("classes.dex"));
        File apk = File.createTempFile("app", ".apk");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getEntries().put("classes.dex", new Attributes());
        manifest.getEntries().get("classes.dex").putValue("SHA-256-Digest", "AA==");
        new JarOutputStream(new FileOutputStream(apk), manifest).close();
        ManifestVerifier verifier = verifier(apk.getPath());
        assertEquals(6, verifier.lookupDefaultFlags());
        assertEquals(3 ^ 6, verifier.lookupFlagsAt("classes.dex", 3));
    }
}
