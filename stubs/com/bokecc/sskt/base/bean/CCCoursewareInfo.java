/*
 * Stand-in for the classroom SDK's com.bokecc.sskt.base.bean.CCCoursewareInfo (outside code that
 * no registry serves): one shape of a courseware page, read from the shape's JSON object. Sizes
 * and centres are in the units of the canvas the shape was recorded on (addCanvasW, canvasW).
 */
package com.bokecc.sskt.base.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCCoursewareInfo {

    private String id;
    private String type;
    private float addCanvasW;
    private float addCenterX;
    private float addCenterY;
    private float canvasW;
    private float canvasH;
    private float centerX;
    private float centerY;
    private float left;
    private float top;
    private float width;
    private float height;
    private float strokeWidth;
    private double scaleX;
    private double scaleY;
    private int angle;
    private String fill;
    private String stroke;
    private String strokeLineJoin;
    private String strokeLineCap;
    private int radius;
    private JSONArray path;
    private String src;
    private String textContent;
    private float textSize;

    /**
     * Missing sizes of the recording canvas fall back to each other; a missing scale is 1 (no
     * user scaling).
     */
    public CCCoursewareInfo(JSONObject json) {
        id = json.optString("id", null);
        type = json.optString("type", null);
        canvasW = (float) json.optDouble("canvasW", 0);
        canvasH = (float) json.optDouble("canvasH", 0);
        addCanvasW = (float) json.optDouble("addCanvasW", canvasW);
        centerX = (float) json.optDouble("centerX", 0);
        centerY = (float) json.optDouble("centerY", 0);
        addCenterX = (float) json.optDouble("addCenterX", centerX);
        addCenterY = (float) json.optDouble("addCenterY", centerY);
        left = (float) json.optDouble("left", 0);
        top = (float) json.optDouble("top", 0);
        width = (float) json.optDouble("width", 0);
        height = (float) json.optDouble("height", 0);
        strokeWidth = (float) json.optDouble("strokeWidth", 0);
        scaleX = json.optDouble("scaleX", 1);
        scaleY = json.optDouble("scaleY", 1);
        angle = json.optInt("angle", 0);
        fill = json.optString("fill", null);
        stroke = json.optString("stroke", null);
        strokeLineJoin = json.optString("strokeLineJoin", null);
        strokeLineCap = json.optString("strokeLineCap", null);
        radius = json.optInt("radius", 0);
        path = json.optJSONArray("path");
        src = json.optString("src", null);
        textContent = json.optString("textContent", null);
        textSize = (float) json.optDouble("textSize", 0);
    }

    /** The shape's JSON, as the constructor reads it. */
    public JSONObject toJson() {
        try {
            return new JSONObject().put("id", id).put("type", type).put("addCanvasW", addCanvasW)
                    .put("canvasW", canvasW).put("canvasH", canvasH).put("centerX", centerX).put("centerY", centerY)
                    .put("addCenterX", addCenterX).put("addCenterY", addCenterY).put("left", left).put("top", top)
                    .put("width", width).put("height", height).put("strokeWidth", strokeWidth)
                    .put("scaleX", scaleX).put("scaleY", scaleY).put("angle", angle).put("fill", fill)
                    .put("stroke", stroke).put("strokeLineJoin", strokeLineJoin).put("strokeLineCap", strokeLineCap)
                    .put("radius", radius).put("path", path).put("src", src).put("textContent", textContent)
                    .put("textSize", textSize);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getId() { return id; }

    /** "circle", "path", "image" or "text". */
    public String getType() { return type; }

    public float getAddCanvasW() { return addCanvasW; }

    public float getAddCenterX() { return addCenterX; }

    public float getAddCenterY() { return addCenterY; }

    public float getCanvasW() { return canvasW; }

    public void setCanvasW(float canvasW) { this.canvasW = canvasW; }

    public void setCanvasH(float canvasH) { this.canvasH = canvasH; }

    public float getCenterX() { return centerX; }

    public void setCenterX(float centerX) { this.centerX = centerX; }

    public float getCenterY() { return centerY; }

    public void setCenterY(float centerY) { this.centerY = centerY; }

    public void setLeft(float left) { this.left = left; }

    public void setTop(float top) { this.top = top; }

    public float getWidth() { return width; }

    public void setWidth(float width) { this.width = width; }

    public float getHeight() { return height; }

    public void setHeight(float height) { this.height = height; }

    public float getStrokeWidth() { return strokeWidth; }

    public double getScaleX() { return scaleX; }

    public void setScaleX(double scaleX) { this.scaleX = scaleX; }

    public double getScaleY() { return scaleY; }

    public void setScaleY(double scaleY) { this.scaleY = scaleY; }

    public int getAngle() { return angle; }

    public void setAngle(int angle) { this.angle = angle; }

    public String getFill() { return fill; }

    public String getStroke() { return stroke; }

    public String getStrokeLineJoin() { return strokeLineJoin; }

    public String getStrokeLineCap() { return strokeLineCap; }

    public int getRadius() { return radius; }

    public JSONArray getPath() { return path; }

    public String getSrc() { return src; }

    public String getTextContent() { return textContent; }

    public void setTextContent(String textContent) { this.textContent = textContent; }

    public float getTextSize() { return textSize; }
}
