package net.briveria.fairytales.entity;

import com.lorrano.httpmodule.entity.BaseResult;

import java.util.List;

/**
 * Response body whose data holds one tab's categories.
 */
public class TitleItemList extends BaseResult{
    List<TitleItem> data;

    public List<TitleItem> getData() {
        return data;
    }
}
