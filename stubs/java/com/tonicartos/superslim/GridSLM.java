/* Stand-in for SuperSLIM's GridSLM: its id and the LayoutParams that carry section manager, column count and the
 * section's first position (the LayoutManager lays rows out by the last two). */
package com.tonicartos.superslim;

import android.support.v7.widget.GridLayoutManager;
import android.view.ViewGroup;

public class GridSLM {

    public static final String ID = "grid";

    public static class LayoutParams extends GridLayoutManager.LayoutParams {
        public String slm;
        public int numColumns;
        public int firstPosition;

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other == null) {
                return new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return other instanceof ViewGroup.MarginLayoutParams ? new LayoutParams((ViewGroup.MarginLayoutParams) other) : new LayoutParams(other);
        }

        public void setSlm(String slm) {
            this.slm = slm;
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }
    }
}
