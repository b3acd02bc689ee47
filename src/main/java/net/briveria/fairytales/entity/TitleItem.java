/*
 * Plain holder for one category title: its code, display name, navigation image and an isHome
 * value, set through the constructor or the setters.
 */
package net.briveria.fairytales.entity;

/**
 * 标题Item
 */
public class TitleItem {
    String cateCode;
    String cateName;
    String navImg;
    /**
     * Kept as an int, so any value is accepted; no meaning is attached to particular values here.
     */
    int isHome;

    public TitleItem(){

    }
    public TitleItem(String cateCode,String cateName,String navImg,int isHome){
        this.cateCode = cateCode;
        this.cateName = cateName;
        this.navImg = navImg;
        this.isHome = isHome;
    }

    public String getCateCode() {
        return cateCode;
    }

    public void setCateCode(String cateCode) {
        this.cateCode = cateCode;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getNavImg() {
        return navImg;
    }

    public void setNavImg(String navImg) {
        this.navImg = navImg;
    }

    public int getIsHome() {
        return isHome;
    }

    public void setIsHome(int isHome) {
        this.isHome = isHome;
    }
}
