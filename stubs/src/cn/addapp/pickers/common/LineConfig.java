// Stand-in for android-pickers (cn.addapp.pickers): the look of the lines around a picker's selected row.
package cn.addapp.pickers.common;

public class LineConfig {
    private int color = 0xFF83CDE6;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
