/*
 * Robolectric tests of Country_Flag_Picker covering name lookups, the country dialog's list,
 * search filtering, the sort options and a text style. Each test builds a picker through Builder
 * with a sort option and a style, shows a DialogView over a fresh Activity and reads the names
 * back from the dialog's RecyclerView. The listener stores the tapped country in picked.
 */
package com.mukesh.countrypicker;

import static com.mukesh.countrypicker.Country_Flag_Picker.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {
    /**
     * The list in the order the picker gives with SORT_BY_NONE; SORT_BY_DIAL_CODE is expected to
     * leave it unchanged.
     */
    static final String GIVEN = "Denmark,France,United Kingdom,Germany,Singapore,Colombia,India,United States,Optimal Server,Senegal,Brazil,Canada";
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Country_Names picked;

    private DialogView show(Country_Flag_Picker picker) {
        DialogView dialog = new DialogView(activity, picker);
        dialog.show();
        // Idling the main looper lets the dialog lay out its list before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private Country_Flag_Picker picker(int sortBy, int style) {
        return new Country_Flag_Picker.Builder().with(activity).sortBy(sortBy).style(style).listener(c -> picked = c).build();
    }

    private static RecyclerView list(DialogView dialog) {
        return dialog.findViewById(R.id.countries_recycler_view);
    }

    private static String names(DialogView dialog) {
        RecyclerView.Adapter adapter = list(dialog).getAdapter();
        String names = "";
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A holder is created and bound for every position, so all items are read, not only
            // the rows laid out on screen.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list(dialog), 0);
            adapter.bindViewHolder(row, i);
            names += (i > 0 ? "," : "") + ((TextView) row.itemView.findViewById(R.id.country_picker_name)).getText();
        }
        return names;
    }

    private static void type(DialogView dialog, String text) {
        ((EditText) dialog.findViewById(R.id.country_code_picker_search)).setText(text);
        // Idles so that work posted by the text change runs before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lookupListSearchAndPick() {
        Country_Flag_Picker picker = picker(SORT_BY_NONE, 0);
        // Lookup ignores case ("india" finds India) but needs the whole name: "Ind" gives null.
        assertEquals(R.drawable.in, picker.getCountryByName("india").getFlag());
        assertEquals("GB", picker.getCountryByName("United Kingdom").getCode());
        assertNull(picker.getCountryByName("Ind"));
        DialogView dialog = show(picker);
        assertEquals(GIVEN, names(dialog));
        type(dialog, "an");
        // Search matches anywhere in the name: "an" keeps France, Germany and Canada, and "AN" in
        // the next test gives the same set, so case is ignored.
        assertEquals("France,Germany,Canada", names(dialog));
        // The third laid-out row of the filtered list is Canada, so the listener receives code CA.
        list(dialog).getChildAt(2).performClick();
        assertEquals("CA", picked.getCode());
    }

    @Test
    public void sortOrdersHoldWhileSearching() {
        DialogView byName = show(picker(SORT_BY_NAME, 0));
        assertEquals("Brazil,Canada,Colombia,Denmark,France,Germany,India,Optimal Server,Senegal,Singapore,United Kingdom,United States", names(byName));
        type(byName, "AN");
        // Filtering keeps the name order of the sorted list.
        assertEquals("Canada,France,Germany", names(byName));
        // ISO order sorts by code, e.g. Germany (DE) before Denmark (DK) and United Kingdom (GB)
        // before India (IN).
        assertEquals("Brazil,Canada,Colombia,Germany,Denmark,France,United Kingdom,India,Optimal Server,Singapore,Senegal,United States",
                names(show(picker(SORT_BY_ISO, 0))));
        assertEquals(GIVEN, names(show(picker(SORT_BY_DIAL_CODE, 0))));
    }

    @Test
    public void styleColoursSearchRowsAndBackground() {
        DialogView dialog = show(picker(SORT_BY_NONE, android.R.style.TextAppearance_StatusBar_EventContent));
        // The given text appearance sets the colour of both the search box and the rows; the root
        // background is expected to be white.
        assertEquals(0xff999999, ((EditText) dialog.findViewById(R.id.country_code_picker_search)).getCurrentTextColor());
        assertEquals(0xff999999, ((TextView) list(dialog).getChildAt(0).findViewById(R.id.country_picker_name)).getCurrentTextColor());
        assertEquals(0xffffffff, ((ColorDrawable) dialog.findViewById(R.id.rootView).getBackground()).getColor());
    }
}
