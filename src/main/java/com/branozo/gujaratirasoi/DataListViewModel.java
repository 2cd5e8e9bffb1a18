/*
 * Keeps a list of arbitrary items in a ViewModel so it survives configuration changes; setItems
 * swaps the list reference.
 */
package com.branozo.gujaratirasoi;

import android.arch.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

public class DataListViewModel extends ViewModel {

    private List<Object> items = new ArrayList<>();

    void setItems(List<Object> items) {
        this.items = items;
    }

    List<Object> getItems() {
        return items;
    }
}
