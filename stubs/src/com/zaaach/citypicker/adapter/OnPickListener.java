// Stand-in for CityPicker 2.0.x (com.zaaach.citypicker): what the city picker reports back.
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

public interface OnPickListener {
    /** A city was picked; position is its row in the picker, 0 being the located city. */
    void onPick(int position, City data);

    /** The user asked to locate the current city. */
    void onLocate();
}
