// Stand-in for CityPicker 2.0.x (com.zaaach.citypicker): collects the picker's settings and shows
// CityPickerDialogFragment with them.
package com.zaaach.citypicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.LocatedCity;

public class CityPicker {
    private static final String TAG = "CityPicker";

    private FragmentManager fragmentManager;
    private boolean enableAnim;
    private LocatedCity locatedCity;
    private OnPickListener onPickListener;

    public static CityPicker getInstance() {
        return new CityPicker();
    }

    public CityPicker setFragmentManager(FragmentManager fm) {
        fragmentManager = fm;
        return this;
    }

    public CityPicker enableAnimation(boolean enable) {
        enableAnim = enable;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity location) {
        locatedCity = location;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        onPickListener = listener;
        return this;
    }

    public void show() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment previous = fragmentManager.findFragmentByTag(TAG);
        if (previous != null) {
            ft.remove(previous);
        }
        CityPickerDialogFragment dialog = new CityPickerDialogFragment();
        dialog.enableAnim = enableAnim;
        dialog.locatedCity = locatedCity;
        dialog.onPickListener = onPickListener;
        dialog.show(ft, TAG);
    }
}
