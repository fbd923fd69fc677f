/*
 * Loads images by name, first as a separate "/name.png" resource and, if that throws IOException,
 * from the packed resource "res.pak". The pack is read once, on the first miss, into parallel
 * arrays. Its layout is a count, then for each entry a 20-byte name (trimmed), an offset and a
 * length, then the image data. loadImageFromPak then searches the names in order. Failures return
 * null, and the pack lookup logs them to MenuScreen.debug.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

final class ReadPackage
{
    private static int count;
    private static String[] names;
    private static Image[] images;

    static Image getImage(String s) {
        try {
            try {
                // Any exception other than IOException is swallowed here and null is returned.
                return Image.createImage("/" + s + ".png");
            } catch (IOException e) {
                // not a separate resource, look it up in the package file
                return loadImageFromPak(s);
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static void loadPak() {
        try {
            InputStream is = GameMidlet.instance.getClass().getResourceAsStream("res.pak");

            DataInputStream stream = new DataInputStream(is);

            count = stream.readInt();          // read number of contents
            byte namebytes[] = new byte[20];           // read contents table
            names = new String[count];
            int offsets[] = new int[count];
            int lengths[] = new int[count];
            images = new Image[count];

            for (int i = 0; i < count; i++) {
                stream.readFully(namebytes);
                // Names are padded to 20 bytes, and trim strips the padding so lookups compare
                // plain names.
                names[i] =  new String(namebytes).trim();

                offsets[i] = stream.readInt();
                lengths[i] = stream.readInt();
            }

            SplashScreen.progress();

            // Image data is read back to back using only the lengths, so the blobs must follow the
            // table in the same order.
            for (int i = 0; i < count; i++) {
                byte[] b = new byte[lengths[i]];           // load single content
                stream.readFully(b);
                images[i] = Image.createImage(b, 0, b.length);
            }

            stream.close();

            namebytes = null;
            is = null;

        } catch (Exception e) {
        }
    }

    private static Image loadImageFromPak(String filename) {
        try {
            // names stays null until the pack is read, so it is loaded lazily on the first lookup
            // that misses.
            if (names == null) {
                loadPak();
            }

            // The extension is appended so "ship" matches a table entry stored as "ship.png".
            if (!filename.endsWith(".png")) {
                filename += ".png";
            }

            for (int i = 0; i < count; i++) {
                if (filename.equals(names[i])) {
                    if (images[i] == null) {
                        MenuScreen.debug += "filename found, but image is null: " + filename + "\n";
                    }
                    return images[i];
                }
            }
            MenuScreen.debug += "No such file found in PAK: " + filename + "\n";
        } catch (Exception e) {
            MenuScreen.debug += "Exception in ReadbyteArray: " + e.toString() + "\n";
        }

        return null;
    }

}
