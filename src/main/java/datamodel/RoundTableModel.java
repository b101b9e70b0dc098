/*
 * Carries the text and color for the left and right cells of one table row.
 */
package datamodel;

public class RoundTableModel {
    public String leftText;
    public String rightText;
    public int leftTextColor;
    public int rightTextColor;
    /**
     * Arguments alternate text then color, left side first.
     */
    public RoundTableModel(String leftText, int leftTextColor, String rightText, int rightTextColor) {
        this.leftText = leftText;
        this.leftTextColor = leftTextColor;
        this.rightText = rightText;
        this.rightTextColor = rightTextColor;
    }
}
