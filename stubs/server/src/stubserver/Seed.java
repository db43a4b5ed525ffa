// Stand-in backend for local runs and tests: reads the seed data files.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONException;
import org.json.JSONObject;

public class Seed {

    /** <seed folder>/<path>; the folder is -Dstub.seed, default stubs/server/seed (relative to the working dir). */
    public static File file(String path) {
        return new File(System.getProperty("stub.seed", "stubs/server/seed"), path);
    }

    /** Reads <seed folder>/<name>.json. */
    public static JSONObject load(String name) {
        File f = file(name + ".json");
        try {
            return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub server: cannot read seed " + f.getAbsolutePath(), e);
        }
    }
}
