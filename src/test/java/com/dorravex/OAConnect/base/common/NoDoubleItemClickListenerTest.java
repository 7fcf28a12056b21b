/*
 * Checks that NoDoubleItemClickListener passes an item click on to onNoDoubleItemClick only when
 * enough time has passed since the previous accepted click.
 */
package com.dorravex.OAConnect.base.common;

import android.app.Application;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoDoubleItemClickListenerTest {

    private int clicks;
    private int lastPosition = -1;

    /**
     * The subclass records how many clicks got through and which position came last.
     */
    private final NoDoubleItemClickListener listener = new NoDoubleItemClickListener() {
        @Override
        protected void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
            clicks++;
            lastPosition = position;
        }
    };

    @Test
    public void clickWithinOneSecondIsDropped_laterClickPasses() throws Exception {
        listener.onItemClick(null, null, 3, 3);
        listener.onItemClick(null, null, 4, 4);
        assertEquals(1, clicks);
        assertEquals(3, lastPosition);

        // 1,100 ms is just past the one-second window, so the click on position 5 is accepted.
        Thread.sleep(1100);
        listener.onItemClick(null, null, 5, 5);
        assertEquals(2, clicks);
        assertEquals(5, lastPosition);
    }
}
