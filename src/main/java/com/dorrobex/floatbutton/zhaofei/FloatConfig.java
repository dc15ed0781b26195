/*
 * Holds one button's settings as plain fields with no checks and no defaults of their own. Zero
 * sizes, a null colour or a null picture pass through unchanged to whatever reads them, so any
 * range or parsing rule has to live in the code that fills or reads this object.
 */
package com.dorrobex.floatbutton.zhaofei;

import java.io.File;

/**
 * The settings openButton sets and FloatService reads. Position and size are in dp.
 */
public class FloatConfig {

    private int viewX;
    private int viewY;
    private int viewW;
    private int viewH;
    /**
     * Kept as the page's text, such as #FF0000, not as a colour int.
     */
    private String lineColor;
    private boolean inImmerseState;
    private File btnPic;

    public int getViewX() {
        return viewX;
    }

    public void setViewX(int viewX) {
        this.viewX = viewX;
    }

    public int getViewY() {
        return viewY;
    }

    public void setViewY(int viewY) {
        this.viewY = viewY;
    }

    public int getViewW() {
        return viewW;
    }

    public void setViewW(int viewW) {
        this.viewW = viewW;
    }

    public int getViewH() {
        return viewH;
    }

    public void setViewH(int viewH) {
        this.viewH = viewH;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public boolean isInImmerseState() {
        return inImmerseState;
    }

    public void setInImmerseState(boolean inImmerseState) {
        this.inImmerseState = inImmerseState;
    }

    public File getBtnPic() {
        return btnPic;
    }

    public void setBtnPic(File btnPic) {
        this.btnPic = btnPic;
    }
}
