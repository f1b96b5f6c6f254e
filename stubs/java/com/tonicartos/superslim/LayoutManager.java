/* Stand-in for SuperSLIM's LayoutManager: lays the RecyclerView out as a plain vertical list (section headers and
 * items one after another). */
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class LayoutManager extends LinearLayoutManager {

    public LayoutManager(Context context) {
        super(context);
    }
}
