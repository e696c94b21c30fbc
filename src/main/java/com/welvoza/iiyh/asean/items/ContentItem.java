/*
 * Holds one entry of a content list response as plain fields filled through setters; fields never
 * set stay null, 0 or false.
 */
package com.welvoza.iiyh.asean.items;

public class ContentItem {
    private String id, type, title, shortDesc, iconUrl, imageUrl, targetUrl;
    /**
     * NearMeScreen and ArView label distance in km. lat and lng are what ArView measures the
     * bearing to, so an item filled without them is treated as lying at 0,0.
     */
    private double distance, lat, lng;
    private boolean sponsored;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getShortDesc() { return shortDesc; }
    public void setShortDesc(String shortDesc) { this.shortDesc = shortDesc; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getTargetUrl() { return targetUrl; }
    public void setTargetUrl(String targetUrl) { this.targetUrl = targetUrl; }
    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }
    public void setSponsored(boolean sponsored) { this.sponsored = sponsored; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
}
