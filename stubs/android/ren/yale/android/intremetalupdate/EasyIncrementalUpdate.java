// Stand-in for ren.yale EasyIncrementalUpdate: applies a bsdiff patch with io.sigpipe:jbsdiff.
package ren.yale.android.intremetalupdate;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class EasyIncrementalUpdate {

    /** Writes newPath from oldPath and the patch at patchPath; false if any step fails. */
    public static boolean patch(String oldPath, String newPath, String patchPath) {
        try {
            byte[] old = Files.readAllBytes(new File(oldPath).toPath());
            byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
            try (OutputStream out = new FileOutputStream(newPath)) {
                Patch.patch(old, patch, out);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
