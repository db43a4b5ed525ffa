// Stand-in for android-pickers (cn.addapp.pickers): what a SinglePicker reports when confirmed.
package cn.addapp.pickers.listeners;

public interface OnItemPickListener<T> {
    void onItemPicked(int index, T item);
}
