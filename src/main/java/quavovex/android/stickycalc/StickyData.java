/*
 * Carries one sticky's state as plain mutable fields. Each field has a getter and a setter that
 * assigns without checks, and the stored rows are read back as these objects.
 */
package quavovex.android.stickycalc;

/**
 * One sticky on the board: its key, position, number text, font size and update time, and the
 * speed it moves at while the board sums it into the display.
 */
public class StickyData {
    private String stickyKey;
    /**
     * Left and top are board coordinates of the sticky's corner; a point a few pixels right of and
     * below them lies on the sticky, which is where the copy test taps.
     */
    private float stickyLeft;
    private float stickyTop;
    /**
     * The number as text, as typed on the keys, for example "42" or "9".
     */
    private String stickyNum;
    private float stickyFont;
    private double stickyUpdate;
    private float speedX;
    private float speedY;

    public String getStickyKey() {
        return stickyKey;
    }

    public void setStickyKey(String stickyKey) {
        this.stickyKey = stickyKey;
    }

    public float getStickyLeft() {
        return stickyLeft;
    }

    public void setStickyLeft(float stickyLeft) {
        this.stickyLeft = stickyLeft;
    }

    public float getStickyTop() {
        return stickyTop;
    }

    public void setStickyTop(float stickyTop) {
        this.stickyTop = stickyTop;
    }

    public String getStickyNum() {
        return stickyNum;
    }

    public void setStickyNum(String stickyNum) {
        this.stickyNum = stickyNum;
    }

    public float getStickyFont() {
        return stickyFont;
    }

    public void setStickyFont(float stickyFont) {
        this.stickyFont = stickyFont;
    }

    public double getStickyUpdate() {
        return stickyUpdate;
    }

    public void setStickyUpdate(double stickyUpdate) {
        this.stickyUpdate = stickyUpdate;
    }

    public float getSpeedX() {
        return speedX;
    }

    public void setSpeedX(float speedX) {
        this.speedX = speedX;
    }

    public float getSpeedY() {
        return speedY;
    }

    public void setSpeedY(float speedY) {
        this.speedY = speedY;
    }
}
