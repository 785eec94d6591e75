/*
 * Callback that hands over a trip's expenses and persons together with the trip's details.
 */
package com.ellarex.tripexpmanager.listener;

import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.Person;
import com.ellarex.tripexpmanager.model.TripDetail;

import java.util.ArrayList;

public interface ImportListener {
    void doAfterImport(ArrayList<ExpDetail> arrayExps, ArrayList<Person> arrayPerson, TripDetail tripDetail);
}
