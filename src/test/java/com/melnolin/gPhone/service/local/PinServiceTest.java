package com.melnolin.gPhone.service.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.melnolin.account.AccountManager2;
import com.melnolin.gPhone.model.PinItem;
import com.melnolin.gPhone.provider.MelnolinContentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older music wall's pinned shortcuts, kept in the user's database. */
@RunWith(RobolectricTestRunner.class)
public class PinServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Before
    public void openTheUsersDatabase() {
        AccountManager2.getInstance().loadAccount(context);
    }

    private static PinItem find(HotListService service, String kindId) {
        for (PinItem item : service.getList()) {
            if (item.getId().equals(kindId)) {
                return item;
            }
        }
        throw new AssertionError("no chart " + kindId);
    }

    @Test
    public void aChartIsPinnedToTheWallUntilItHoldsTen() {
        // a new wall starts with its default pins, in their order
        Cursor pins = MelnolinContentManager.listPins(resolver);
        assertEquals(4, pins.getCount());
        pins.moveToFirst();
        assertEquals("新歌搶聽", new PinItem(pins).getSubTitle());
        pins.close();

        HotListService hotList = HotListService.getInstance(context);
        PinItem chart = find(hotList, "2");
        assertFalse(chart.isSelected());
        assertTrue(hotList.addPinItem(chart));

        // the charts listed again show this one pinned, and the wall holds it
        assertTrue(find(HotListService.getInstance(context), "2").isSelected());
        assertTrue(MelnolinContentManager.isPinExist(resolver, 2, "2"));

        // the wall takes ten pins; the eleventh is refused
        for (String kind : new String[] {"1", "3", "4"}) {
            assertTrue(hotList.addPinItem(find(hotList, kind)));
        }
        assertTrue(hotList.addPinItem(AbstractPinService.getSingerPinItem(context, "S1", "Lin")));
        assertTrue(hotList.addPinItem(AbstractPinService.getSingerPinItem(context, "S2", "Mei")));
        assertEquals(10, MelnolinContentManager.getPinCount(resolver));
        assertFalse(hotList.addPinItem(AbstractPinService.getSingerPinItem(context, "S3", "Kai")));

        // taking a pin off frees its place
        assertTrue(hotList.deletePinItem(chart));
        assertFalse(find(HotListService.getInstance(context), "2").isSelected());
        assertEquals(9, MelnolinContentManager.getPinCount(resolver));
    }
}
