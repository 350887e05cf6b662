/*
 * Keeps a fixed table of twelve Country_Names entries and offers them in a searchable, clickable
 * list. Builder gathers the sort order, style, theme, search flag and listener; the constructor
 * copies the table into countries and sorts it once. initiateUi must run before setCustomStyle,
 * setSearchEditText and setupRecyclerView, because all three use the views it finds.
 * setupRecyclerView builds the adapter over searchResults, a working copy that search refills in
 * place as the user types, and a click passes the country to the listener, dismisses any dialog
 * and clears the styling state. getCountryByName finds an exact name match.
 */
package com.mukesh.countrypicker;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mukesh.countrypicker.listeners.Country_Picker_Listener_Interface;
import com.mukesh.countrypicker.listeners.DialogInteractionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Country_Flag_Picker implements DialogInteractionListener, LifecycleObserver {
    /**
     * The order of entries here is the list order under SORT_BY_NONE, the default.
     */
    private final Country_Names[] COUNTRIES = {

            new Country_Names("DK", "Denmark",     R.drawable.dk),
            new Country_Names("FR", "France",     R.drawable.fr),
            new Country_Names("GB", "United Kingdom",	R.drawable.gb),
            new Country_Names("DE", "Germany",     R.drawable.de),
            new Country_Names("SG", "Singapore", R.drawable.sg),
            new Country_Names("CO", "Colombia",		R.drawable.co),
            new Country_Names("IN", "India",     R.drawable.in),
            new Country_Names("US", "United States",  R.drawable.us),
            new Country_Names("MK", "Optimal Server",   R.drawable.auto_connect),
            new Country_Names("SN", "Senegal",    R.drawable.sinigal),
            new Country_Names("BR", "Brazil",    R.drawable.br),
            new Country_Names("CA", "Canada",    R.drawable.ca)

    };


    private LinearLayout rootView;
    private RecyclerView countriesRecyclerView;
    private EditText searchEditText;
    private List<Country_Names> countries;
    private List<Country_Names> searchResults;
    private Country_Flag_Picker_Adapter adapter;
    private DialogView bottomSheetDialog;
    /**
     * These values are read by sortCountries; any other value, including SORT_BY_NONE, leaves the
     * order as given.
     */
    public static final int SORT_BY_NONE = 0;
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_ISO = 2;
    public static final int SORT_BY_DIAL_CODE = 3;
    public static final int THEME_OLD = 1;
    public static final int THEME_NEW = 2;
    private Dialog dialog;
    private Country_Picker_Listener_Interface countryPickerListenerInterface;
    private int sortBy;
    private boolean canSearch = true;
    private int style;
    private int theme;
    /**
     * Set by setCustomStyle and reset to 0 after a click. textColor is handed to the adapter when
     * setupRecyclerView runs, so styling must happen first for the colour to reach the rows.
     */
    private int textColor;
    private int hintColor;
    private int backgroundColor;
    private int searchIconId;
    private Drawable searchIcon;


    Country_Flag_Picker(Builder builder) {
        this.sortBy = builder.sortBy;
        if (builder.countryPickerListenerInterface != null) {
            this.countryPickerListenerInterface = builder.countryPickerListenerInterface;
        }
        this.style = builder.style;
        this.canSearch = builder.canSearch;
        this.theme = builder.theme;
        // A mutable copy, so sorting and later searches never reorder COUNTRIES.
        countries = new ArrayList<>(Arrays.asList(COUNTRIES));
        sortCountries(countries);
    }

    public static class Builder {
        private Context context;
        /**
         * Defaults are no sorting, search on, style 0 (no custom styling) and THEME_NEW.
         */
        private int sortBy = SORT_BY_NONE;

        private Country_Picker_Listener_Interface countryPickerListenerInterface;
        private boolean canSearch = true;
        private int style;
        private int theme = THEME_NEW;


        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder style(int style) {
            this.style = style;
            return this;
        }

        public Builder sortBy(int sortBy) {
            this.sortBy = sortBy;
            return this;
        }

        public Builder listener(Country_Picker_Listener_Interface countryPickerListenerInterface) {
            this.countryPickerListenerInterface = countryPickerListenerInterface;
            return this;
        }


        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Country_Flag_Picker build() {
            return new Country_Flag_Picker(this);
        }
    }

    /**
     * Sorts in place using trimmed, case-insensitive keys. Collections.sort is stable, so entries
     * with equal keys keep their relative order.
     */
    private void sortCountries(List<Country_Names> list) {
        if (sortBy == SORT_BY_NAME) {
            Collections.sort(list, new Comparator<Country_Names>() {
                @Override
                public int compare(Country_Names country_names, Country_Names t1) {
                    return country_names.getName().trim().compareToIgnoreCase(t1.getName().trim());
                }
            });

        } else if (sortBy == SORT_BY_ISO) {
            Collections.sort(list, new Comparator<Country_Names>() {
                @Override
                public int compare(Country_Names country_names, Country_Names t1) {
                    return country_names.getCode().trim().compareToIgnoreCase(t1.getCode().trim());
                }
            });

        } else if (sortBy == SORT_BY_DIAL_CODE) {
            Collections.sort(list, new Comparator<Country_Names>() {
                @Override
                public int compare(Country_Names country_names, Country_Names t1) {
                    return country_names.getDialCode().trim().compareToIgnoreCase(t1.getDialCode().trim());
                }
            });

        }
    }


    @Override
    public void setupRecyclerView(View view) {

        // searchResults starts as a full copy and is the very list the adapter holds, which is why
        // search clears and refills it rather than replacing it.
        this.searchResults = new ArrayList<>();
        searchResults.addAll(countries);
        adapter = new Country_Flag_Picker_Adapter(view.getContext(), searchResults, new Country_Flag_Picker_Adapter.OnCountryClickListener() {
            @Override
            public void OnCountryClick(Country_Names country) {
                // With no listener registered, a click does nothing and the dialog stays open.
                if (countryPickerListenerInterface != null) {
                    countryPickerListenerInterface.onSelectCountry(country);
                    if (bottomSheetDialog != null) {
                        bottomSheetDialog.dismiss();
                    }
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    dialog = null;
                    bottomSheetDialog = null;


                    // Clearing the styled values means that if setupRecyclerView runs again before
                    // setCustomStyle, the adapter gets 0 as its text colour.
                    textColor = 0;
                    hintColor = 0;
                    backgroundColor = 0;
                    searchIconId = 0;
                    searchIcon = null;

                }
            }
        },textColor);
        countriesRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        countriesRecyclerView.setLayoutManager(linearLayoutManager);
        countriesRecyclerView.setAdapter(adapter);

    }

    @Override
    public void setSearchEditText() {
        // When search is off, the field is hidden and no watcher is added, so the list stays the
        // full copy.
        if (canSearch) {
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Filters on every edit, including deleting back to empty text, which matches
                    // every country.
                    search(editable.toString());
                }
            });


            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Any editor action only hides the keyboard; returning true marks the action
                    // as handled so the default behaviour does not run.
                    InputMethodManager imm = (InputMethodManager)
                            searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    }
                    return true;
                }
            });
        } else {
            searchEditText.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds results from the full list, then applies sortBy again.
     */
    private void search(String text) {
        searchResults.clear();
        for (Country_Names country_names : countries) {
            // Both sides are lowercased with the English locale, giving a case-insensitive
            // substring match. For example, "AN" keeps France, Germany and Canada, in that order
            // under the default SORT_BY_NONE.
            if (country_names.getName().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase(Locale.ENGLISH))) {
                searchResults.add(country_names);
            }
        }
        sortCountries(searchResults);
        // The adapter holds searchResults itself, so a notify is enough to redraw.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void setCustomStyle(View view) {
        // Style 0, the Builder default, skips all styling and leaves the colour fields as they
        // are.
        if (style != 0) {
            // Indexes 0 to 3 below follow the order of this attribute array. Missing attributes
            // fall back to black text, a gray hint, a white background and search_icon.
            final TypedArray typedArray = view.getContext().obtainStyledAttributes(style, new int[]{
                    android.R.attr.textColor,
                    android.R.attr.textColorHint,
                    android.R.attr.background,
                    android.R.attr.drawable
            });

            textColor = typedArray.getColor(0, Color.BLACK);
            hintColor = typedArray.getColor(1, Color.GRAY);
            backgroundColor = typedArray.getColor(2, Color.WHITE);
            searchIconId = typedArray.getResourceId(3, R.drawable.search_icon);

            searchEditText.setTextColor(textColor);
            searchEditText.setHintTextColor(hintColor);

            searchIcon = ContextCompat.getDrawable(searchEditText.getContext(), searchIconId);
            // Only the bundled search_icon is tinted with the hint colour; a custom icon from the
            // style keeps its own colours.
            if (searchIconId == R.drawable.search_icon) {
                searchIcon.setColorFilter(new PorterDuffColorFilter(hintColor, PorterDuff.Mode.SRC_ATOP));
            }
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
            rootView.setBackgroundColor(backgroundColor);
            // Recycling after the last read returns the TypedArray to the system.
            typedArray.recycle();
        }

    }

    @Override
    public void initiateUi(View view) {
        // The other DialogInteractionListener methods use these three views, so this must run
        // first.
        this.searchEditText = view.findViewById(R.id.country_code_picker_search);
        this.countriesRecyclerView = view.findViewById(R.id.countries_recycler_view);
        this.rootView = view.findViewById(R.id.rootView);
    }


    /**
     * Sorts a copy of countries by name so the binary search works; countries keeps its order.
     * The match is exact and ignores case, with no trimming: "india" finds India, "Ind" returns
     * null.
     */
    public Country_Names getCountryByName(String name) {

        List<Country_Names> sorted = new ArrayList<>(this.countries);
        Collections.sort(sorted, new NameComparator());
        // A key holding only the name, which is all NameComparator reads.
        Country_Names key = new Country_Names();
        key.setName(name);

        // binarySearch returns a negative insertion point when nothing matches, hence the check
        // below. If names were duplicated, any one of the matches could be returned.
        int index = Collections.binarySearch(sorted, key, new NameComparator());


        if (index < 0) {
            return null;
        }
        return sorted.get(index);


    }

    public static class NameComparator implements Comparator<Country_Names> {

        @Override
        public int compare(Country_Names country_names, Country_Names t1) {

            // Compares whole names, ignoring case. The names in COUNTRIES have no surrounding
            // spaces, so this agrees with the trimmed SORT_BY_NAME ordering.
            return country_names.getName().compareToIgnoreCase(t1.getName());
        }
    }


}
