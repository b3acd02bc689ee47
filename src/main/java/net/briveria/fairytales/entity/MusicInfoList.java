package net.briveria.fairytales.entity;

import com.lorrano.httpmodule.entity.BaseResult;

import java.util.List;

/**
 * Response body whose data holds one page of songs.
 */
public class MusicInfoList extends BaseResult{
    List<Music> data;

    public List<Music> getData() {
        return data;
    }
}
