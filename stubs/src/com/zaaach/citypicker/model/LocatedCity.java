// Stand-in for CityPicker 2.0.x (com.zaaach.citypicker): the current city, shown first in the picker.
package com.zaaach.citypicker.model;

public class LocatedCity extends City {
    public LocatedCity(String name, String province, String code) {
        super(name, province, code);
    }
}
