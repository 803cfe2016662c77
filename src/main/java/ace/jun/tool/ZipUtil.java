/*
 * Reads a zip archive entry by entry and writes each file entry out, using Utils.copy for the
 * bytes. The archive and each entry's streams are closed in finally blocks, so an exception
 * partway leaves no open handles but may leave earlier files written.
 */
package ace.jun.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks the backup archive made by Utils.zipFolder.
 */
public class ZipUtil {

    /**
     * Extracts every file entry of the archive at zipPath into destDir, replacing files of the same
     * name. With keepFolders false each entry goes straight into destDir under its file name alone;
     * with true the entry's folders are made under destDir.
     */
    public static void unzip(String zipPath, String destDir, boolean keepFolders) throws IOException {
        File dest = new File(destDir);
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                // For an entry a/b.db, keepFolders false writes destDir/b.db and true writes
                // destDir/a/b.db; in flat mode two entries with the same file name overwrite each
                // other, the later one winning.
                File target = keepFolders ? new File(dest, entry.getName()) : new File(dest, new File(entry.getName()).getName());
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                try {
                    OutputStream out = new FileOutputStream(target);
                    try {
                        Utils.copy(in, out);
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
