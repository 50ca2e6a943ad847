package systems.dradera.bspassword;

public class ImageConstants {
    /**
     * The app's private "Images" folder; MyApp sets it from getDir("Images") at start.
     */
    public static String IMAGE_PATH = "/data/data/systems.dradera.bspassword/app_Images";
}
