/*
 * Response body whose data field carries the tab list, on top of the shared BaseResult fields.
 */
package net.briveria.fairytales.entity;

import com.lorrano.httpmodule.entity.BaseResult;

import java.util.List;

public class TabItemList extends BaseResult{
    List<TabItem> data;

    public List<TabItem> getData() {
        return data;
    }

    public void setData(List<TabItem> data) {
        this.data = data;
    }
}
