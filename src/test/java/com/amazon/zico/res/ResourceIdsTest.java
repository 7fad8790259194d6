/*
 * Checks the hand-written R classes against the one the build generates, and checks that two
 * library layouts inflate with the views the code expects. The first test walks every nested type
 * of the two hand-written R classes, looks up the generated nested class with the same simple
 * name, and compares each public field's value, comparing arrays element by element. The second
 * test inflates the docs screen and its list row under the app's theme and checks each looked-up
 * view's class.
 */
package com.amazon.zico.res;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import amazon.widget.BadgeContainer;
import amazon.widget.HeaderActionBar;
import amazon.widget.SidePanelLayout;

import com.amazon.zico.view.DocumentsView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /** Every name the hand-written R classes hold has, in aapt's R, the number they give it. */
    @Test
    public void handWrittenRClassesAgreeWithTheGeneratedOne() throws Exception {
        int compared = 0;
        for (Class<?> r : new Class<?>[] {com.amazon.zico.lib.R.class, com.amazon.zico.legacy.R.class}) {
            for (Class<?> type : r.getClasses()) {
                // Class.forName throws if the generated R has no nested type of that name, which
                // fails the test instead of skipping it.
                Class<?> generated = Class.forName("com.amazon.zico.R$" + type.getSimpleName());
                for (Field field : type.getFields()) {
                    Field same;
                    try {
                        same = generated.getField(field.getName());
                    } catch (NoSuchFieldException e) {
                        continue; // a resource no built code uses is not written
                    }
                    // Styleable entries are int[] and are compared element by element; every other
                    // field is read as an int.
                    if (field.getType() == int[].class) {
                        assertArrayEquals(field.getName(), (int[]) field.get(null), (int[]) same.get(null));
                    } else {
                        // The message names type.field, so a mismatch says which resource differs.
                        assertEquals(type.getSimpleName() + "." + field.getName(), field.getInt(null), same.getInt(null));
                    }
                    compared++;
                }
            }
        }
        // Guards against a walk that compares almost nothing, for example when nearly every field
        // is skipped as absent from the generated R.
        assertTrue(compared > 300);
    }

    /** The library screen's layouts hold the views the code looks up, of the types it casts them to. */
    @Test
    public void libraryLayoutsInflateWithTheirViews() {
        Application app = RuntimeEnvironment.getApplication();
        // The theme is set before inflating, since themed attributes in the layouts resolve
        // against it.
        app.setTheme(com.amazon.zico.R.style.Zico_Theme);
        LayoutInflater inflater = LayoutInflater.from(app);
        // Inflated with no parent, because only the classes of the found views matter here.
        View docs = inflater.inflate(com.amazon.zico.legacy.R.layout.activity_docs, null);
        assertTrue(docs.findViewById(com.amazon.zico.R.id.docs_view) instanceof DocumentsView);
        assertTrue(docs.findViewById(com.amazon.zico.R.id.action_bar) instanceof HeaderActionBar);
        assertTrue(docs.findViewById(com.amazon.zico.R.id.side_panel_layout) instanceof SidePanelLayout);

        View row = inflater.inflate(com.amazon.zico.legacy.R.layout.documents_list_row, null);
        assertTrue(row.findViewById(com.amazon.zico.R.id.list_view_row_lvi) instanceof BadgeContainer);
        assertTrue(row.findViewById(com.amazon.zico.R.id.lvi_checkbox) instanceof CheckBox);
        assertTrue(row.findViewById(com.amazon.zico.R.id.bcp_item_view_main_text) instanceof TextView);
        assertTrue(row.findViewById(com.amazon.zico.R.id.bcp_type_indicator) instanceof ImageView);
    }
}
