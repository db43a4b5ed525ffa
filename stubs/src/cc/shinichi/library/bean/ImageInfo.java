// Stand-in for BigImageViewPager (cc.shinichi.library): one picture to preview, as a thumbnail url and
// the original's url.
package cc.shinichi.library.bean;

public class ImageInfo {
    private String thumbnailUrl;
    private String originUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }
}
