/*
 * Holds one song as a serializable bean that is either fetched from the network or stored on the
 * device, with type telling which and isLocalMusic reading it. Equality never looks at id, type or
 * filePath. A song therefore still matches itself after its type and path are changed in place, so
 * lookups such as indexOf on a list keep finding it.
 */
package net.briveria.fairytales.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class Music implements Serializable {

    private static final long serialVersionUID = 536871008;

    /**
     * A boxed Long, so it can stay null, unlike the primitive fields, which default to zero.
     */
    private Long id;
    /**
     * Meant to hold one of the Type constants, but nothing here rejects another int.
     */
    private int type;
    private String filePath;
    private String songCode;
    private String name;
    private String category;
    /**
     * Compared by exact float equality in equals, so 120.5 and 120.50001 make two songs with the
     * same name and category unequal.
     */
    private float duration;
    private String downUrl;
    /**
     * DownloadMusic compares this with File.length, which counts bytes, so a finished download is
     * only recognised when this holds the byte size.
     */
    private long fileSize;
    private int playCount;
    private String pTime;
    private String imgUrl;

    public Music() {}

    public Music(Long id, int type, String filePath, String songCode, String name, String category, float duration, String downUrl, long fileSize, int playCount, String pTime, String imgUrl) {
        this.id = id;
        this.type = type;
        this.filePath = filePath;
        this.songCode = songCode;
        this.name = name;
        this.category = category;
        this.duration = duration;
        this.downUrl = downUrl;
        this.fileSize = fileSize;
        this.playCount = playCount;
        this.pTime = pTime;
        this.imgUrl = imgUrl;
    }

    /**
     * Same as the longer constructor except that imgUrl is left null.
     */
    public Music(Long id, int type, String filePath, String songCode, String name, String category, float duration, String downUrl, long fileSize, int playCount, String pTime) {
        this.id = id;
        this.type = type;
        this.filePath = filePath;
        this.songCode = songCode;
        this.name = name;
        this.category = category;
        this.duration = duration;
        this.downUrl = downUrl;
        this.fileSize = fileSize;
        this.playCount = playCount;
        this.pTime = pTime;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSongCode() {
        return this.songCode;
    }

    public void setSongCode(String songCode) {
        this.songCode = songCode;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public float getDuration() {
        return this.duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getDownUrl() {
        return this.downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getPlayCount() {
        return this.playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getpTime() {
        return this.pTime;
    }

    public void setpTime(String pTime) {
        this.pTime = pTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Example: two songs with codes "A" and "B", the same name and category, and duration
        // 180.0 on both are equal through the second branch. The check is symmetric, because a
        // null code on either side fails the first branch both ways.
        boolean result = false;
        if (o instanceof Music) {
            Music music = (Music) o;
            // A song without a songCode matches on name, category and exact duration only, as
            // does one whose code differs.
            if (music.songCode != null && music.songCode.equals(songCode)) {
                result = true;
            } else if (TextUtils.equals(music.name, name)
                    && TextUtils.equals(music.category, category)
                    && music.duration == duration) {
                result = true;
            }
        }
        return result;
    }

    // online music is 0
    // local music is 1
    public interface Type {
        int ONLINE = 0;
        int LOCAL = 1;
    }

    /**
     * True only for LOCAL (1); ONLINE or any unknown value counts as not local.
     */
    public boolean isLocalMusic() {
        return type == Type.LOCAL;
    }


}
