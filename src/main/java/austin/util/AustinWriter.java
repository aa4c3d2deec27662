package austin.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

/** A writer of a text file in the application's charset; the file's folder is made if missing. */
public class AustinWriter extends PrintWriter {

    public AustinWriter(String path) throws FileNotFoundException {
        // Writes in the configured charset, not the platform default; an existing file is
        // truncated.
        super(new OutputStreamWriter(open(path), Charset.forName(Const.CHARSET_VALUE)));
    }

    private static FileOutputStream open(String path) throws FileNotFoundException {
        File f = new File(path);
        // A bare file name has no parent folder, so nothing is made.
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        // If the folder could not be made, opening throws FileNotFoundException.
        return new FileOutputStream(f);
    }
}
