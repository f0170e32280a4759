package model;

/**
 * One row of the feeling wall download table: a photo to fetch from the server (srcUrl) into an
 * album folder (destDirName), and where it was saved (destUrl, empty until then).
 */
public class FeelingWallDownload {
    private String id;
    private int downloadType;
    private String srcUrl;
    private String destUrl;
    private String destDirName;

    public void setId(String id) {
        this.id = id;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public String getDestUrl() {
        return destUrl;
    }

    public void setDestUrl(String destUrl) {
        this.destUrl = destUrl;
    }

    public String getDestDirName() {
        return destDirName;
    }

    public void setDestDirName(String destDirName) {
        this.destDirName = destDirName;
    }
}
