/*
 * Mutable record of one material file, used as a ProductBean's icon and load. Every field has a
 * getter and a setter, so parsing can fill the served details and other code can add cachedPath to
 * the same object afterwards.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * One material file of a product: where it is served, its type and SHA-256, and where it is cached.
 */
public class MaterialBean {
    private String url;
    private String fileType;
    private String hash;
    private String materialKey;
    private int modeType;
    /**
     * Null until setCachedPath is called, as with any unset object field.
     */
    private String cachedPath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getMaterialKey() {
        return materialKey;
    }

    public void setMaterialKey(String materialKey) {
        this.materialKey = materialKey;
    }

    public int getModeType() {
        return modeType;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public String getCachedPath() {
        return cachedPath;
    }

    public void setCachedPath(String cachedPath) {
        this.cachedPath = cachedPath;
    }

    /**
     * Quotes the five strings but not modeType, so an unset path prints as cachedPath='null'.
     */
    @Override
    public String toString() {
        return "MaterialBean{" +
                "url='" + url + '\'' +
                ", fileType='" + fileType + '\'' +
                ", hash='" + hash + '\'' +
                ", materialKey='" + materialKey + '\'' +
                ", modeType=" + modeType +
                ", cachedPath='" + cachedPath + '\'' +
                '}';
    }
}
