/*
 * Checks three database handlers directly, with no screens involved. The backup table keeps one
 * time per trip and says whether a backup is due. The conversion table keeps one rate and currency
 * per expense id. The expense table's updateAll rewrites "all" shares for one trip only.
 */
package com.ellarex.tripexpmanager.db;

import com.ellarex.tripexpmanager.RoboBase;
import com.ellarex.tripexpmanager.model.ExpDetail;
import com.ellarex.tripexpmanager.model.TripDetail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TableHandlersTest extends RoboBase {

    @Test
    public void backupTimeIsOneRowPerTripAndABackupIsDueAfterADay() {
        BackupTableHandler backups = new BackupTableHandler(context);
        // A trip with no stored backup time always needs a backup.
        assertTrue(backups.isBackupRequired("TD1"));

        // A backup two days old is past the one-day limit, so a backup is still due.
        backups.insert("TD1", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        assertTrue(backups.isBackupRequired("TD1"));
        // A second insert for the same trip updates its row.
        assertEquals(1, backups.insert("TD1", System.currentTimeMillis()));
        assertFalse(backups.isBackupRequired("TD1"));

        // Deleting the row returns the trip to the no-row case, so a backup is due again.
        backups.delete("TD1");
        assertTrue(backups.isBackupRequired("TD1"));
    }

    @Test
    public void conversionRatesAreInsertedOrUpdatedAndOnlyPositiveOnesImported() {
        ConversionTableHandler rates = new ConversionTableHandler(context);
        rates.insert("E1", 80f, 0);
        // The second insert for E1 replaces both the rate and the currency instead of adding a
        // row.
        rates.insert("E1", 82.5f, 1);
        assertEquals(82.5f, rates.getRate("E1").value, 0f);
        assertEquals(1, rates.getRate("E1").curr);

        ExpDetail other = new ExpDetail();
        other.setId("E2");
        other.value = 0.5f;
        other.curr = 2;
        ExpDetail own = new ExpDetail();
        own.setId("E3");
        // E2 carries a rate of 0.5 and is stored; E3 never has a value set, and no row is stored
        // for it.
        rates.insertAll(new ArrayList<>(Arrays.asList(other, own)));
        assertEquals(0.5f, rates.getRate("E2").value, 0f);
        assertNull(rates.getRate("E3"));
    }

    @Test
    public void aNewPersonTurnsOnlyThisTripsAllSharesIntoNames() {
        TripDetail trip = trip("TD1", "Goa", 3, "Ann:0", "Bob:0");
        TripDetail other = trip("TD2", "Pune", 3, "Ann:0");
        expense(trip, "E1", "Hotel", 300, "Ann", "Stay", "all");
        expense(trip, "E2", "Dinner", 90, "Bob", "Food", "Bob");
        expense(other, "E3", "Bus", 10, "Ann", "Travel", "all");

        // Only TD1's "all" expense is rewritten to the given names; Bob's named share and TD2's
        // "all" stay as they were.
        new TripExpTableHandler(context).updateAll("Ann,Bob", "TD1");

        ArrayList<ExpDetail> exps = new TripExpTableHandler(context).getAllRecord(trip);
        assertEquals("Ann,Bob", exps.get(0).getShareBy());
        assertEquals("Bob", exps.get(1).getShareBy());
        assertEquals("all", new TripExpTableHandler(context).getAllRecord(other).get(0).getShareBy());
    }
}
