/*
 * A category tab read from a response: its display name and its category code.
 */
package net.briveria.fairytales.entity;

/**
 * 分类 tab
 */
public class TabItem {
    String name;
    String cateCode;

    public String getName() {
        return name;
    }

    public String getCateCode() {
        return cateCode;
    }
}
