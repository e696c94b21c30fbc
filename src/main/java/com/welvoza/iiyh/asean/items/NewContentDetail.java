/*
 * Holds the reply for one content detail, filled through the setters. It carries the status code
 * and message, the entry's identity and titles, its HTML body, an image address and coordinates.
 */
package com.welvoza.iiyh.asean.items;

public class NewContentDetail {
    private int responseCode;
    private String responseMessage, id, type, title, subTitle, html_content, imageUrl;
    /**
     * Here lat pairs with a field named longitude, unlike the lat and lng of ContentItem.
     */
    private double lat, longitude;

    public int getResponseCode() { return responseCode; }
    public void setResponseCode(int responseCode) { this.responseCode = responseCode; }
    public String getResponseMessage() { return responseMessage; }
    public void setResponseMessage(String responseMessage) { this.responseMessage = responseMessage; }
    public void setId(String id) { this.id = id; }
    public void setType(String type) { this.type = type; }
    public void setTitle(String title) { this.title = title; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getHtml_content() { return html_content; }
    public void setHtml_content(String html_content) { this.html_content = html_content; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setLat(double lat) { this.lat = lat; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
