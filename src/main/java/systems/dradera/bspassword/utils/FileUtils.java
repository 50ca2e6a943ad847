package systems.dradera.bspassword.utils;

import java.io.File;

public class FileUtils {

    public static boolean fileExists(String dir, String fileName) {
        File f = new File(dir, fileName);
        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static String setFileName(String websiteURL){
        String fileNameStripped = websiteURL.replaceAll("((http:|https:)//)","");
        fileNameStripped = fileNameStripped.replaceAll("[\\/]+","").replaceAll("[\\s]","");
        return fileNameStripped + ".png";
    }

    /**
     * Same stripping as setFileName but without the extension; keep the two in step.
     */
    public static String setWebsite(String websiteURL){
        String fileNameStripped = websiteURL.replaceAll("((http:|https:)//)","");
        fileNameStripped = fileNameStripped.replaceAll("[\\/]+","").replaceAll("[\\s]","");
        return fileNameStripped;
    }
}
