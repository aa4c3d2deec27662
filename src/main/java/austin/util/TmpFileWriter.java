package austin.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/** A writer of a new temporary file (in the data folder's tmp folder) in a charset; delete it when done. */
public class TmpFileWriter extends PrintWriter {

    private final File file;

    public TmpFileWriter(String charset) throws IOException {
        // The file must exist before super() runs, so a static method makes it; createTempFile
        // gives it a name no other file has.
        this(newFile(), charset);
    }

    private TmpFileWriter(File file, String charset) throws IOException {
        super(new OutputStreamWriter(new FileOutputStream(file), charset));
        this.file = file;
    }

    private static File newFile() throws IOException {
        File dir = new File(Const.TOP, "tmp");
        dir.mkdirs();
        return File.createTempFile("austin", ".tmp", dir);
    }

    public String getPath() {
        // Flushed so that a reader of the path sees all that was written.
        flush();
        return file.getPath();
    }

    public boolean delete() {
        // Closed first: an open stream can keep the file from being deleted.
        close();
        return file.delete();
    }
}
