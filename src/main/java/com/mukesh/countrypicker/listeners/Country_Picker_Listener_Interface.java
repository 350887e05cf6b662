/*
 * Callback interface that receives one selected country as a Country_Names.
 */
package com.mukesh.countrypicker.listeners;

import com.mukesh.countrypicker.Country_Names;

public interface Country_Picker_Listener_Interface {
    void onSelectCountry(Country_Names country);
}
