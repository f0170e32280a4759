package app.equalizer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tordenia.AudioEffectUtility.Model.AllStyleInfo;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The equalizer styles: the bundled asset, their localized names, and the chosen style kept as the default. */
@RunWith(RobolectricTestRunner.class)
public class StyleStoreTest {

    @Test
    public void loadsStylesAndKeepsTheChosenOne() {
        Context context = RuntimeEnvironment.getApplication();
        AllStyleInfo all = StyleStore.loadStyles(context);
        assertEquals(10, all.getStyleCount());
        assertEquals("一般", all.getStyle(0).getLabel());
        assertEquals("爵士", all.getStyle(all.indexOfStyleId(6)).getLabel());

        // first start: MelnolinApplication.onCreate found nothing saved and kept the first style
        assertEquals(all.getStyle(0).mID, StyleStore.loadStyle(context, "equalizer_prefs").mID);
        StyleInfo rock = all.getStyle(all.indexOfStyleId(8));
        StyleStore.saveStyle(context, "equalizer_prefs", rock);
        StyleInfo back = StyleStore.loadStyle(context, "equalizer_prefs");
        assertEquals(8, back.mID);
        assertEquals(rock.getBandCount(), back.getBandCount());
        assertEquals(rock.getBandRatio(2), back.getBandRatio(2), 0f);
        assertEquals(14000, back.getBandHz(4));
    }
}
