package austin.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/** Reads the lines of a stream in the pages' character set. */
public class AustinReader extends BufferedReader {

    public AustinReader(InputStream in) {
        // The charset name comes from the settings; a name the platform does not know throws when
        // the reader is made.
        super(new InputStreamReader(in, Charset.forName(Const.CHARSET_VALUE)));
    }
}
