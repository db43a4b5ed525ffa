// Stand-in backend for local runs and tests: the alumni associations (校友会) list, each logo stored and served as a file.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

class XyhApi {

    private final JSONArray list = new JSONArray();

    XyhApi(StubServer s) {
        try {
            JSONArray seed = Seed.load("xyh").getJSONArray("associations");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject a = new JSONObject(seed.getJSONObject(i).toString());
                Store.StoredFile logo = s.store().addFile("xyh" + a.getString("id") + ".png", "image/png",
                        logo(Color.decode((String) a.remove("logoColor"))));
                list.put(a.put("xyhPicId", String.valueOf(logo.id)).put("xyhPicDiskName", logo.url));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stub server: bad xyh seed", e);
        }
        // no token needed: the app asks without one
        s.route("GET", "/v1/xyh/list", r -> Resp.status(0, "成功", list));
    }

    /** A plain square of the association's colour. */
    private static byte[] logo(Color color) throws Exception {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
