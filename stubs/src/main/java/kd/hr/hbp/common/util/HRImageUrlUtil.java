/*
 * Stand-in for the HR platform's image url helper: a relative image path is put under the image
 * server's base url (system property "kd.image.baseurl", default "http://localhost/images").
 */
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    /** Null stays null, a full http(s) url is kept, a relative path gets the base url. */
    public static String getImageFullUrl(String path) {
        if (path == null || path.startsWith("http")) {
            return path;
        }
        String base = System.getProperty("kd.image.baseurl", "http://localhost/images");
        return path.startsWith("/") ? base + path : base + "/" + path;
    }
}
