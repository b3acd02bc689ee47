/*
 * Holds fixed string values; the comments mark ALLCATEGORY as all stories and SONGTAB and SONG as
 * children's songs.
 */
package net.briveria.fairytales.tools;

public interface HttpConst {
    String TOP = "top";
    String CATEGORYDATA = "categorydata";
    String ALLCATEGORY = "allcategory";//全部故事
    String SONGTAB = "songtab";//儿歌
    String SONG = "song";//儿歌
}
