package systems.dradera.bspassword;

public class ImageConstants {
    /**
     * Absolute path tied to this package name.
     */
    public static String IMAGE_PATH = "/data/data/systems.dradera.bspassword/app_Images";
}
