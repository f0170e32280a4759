/*
 * Callback fired after EqualizerController applies a style, carrying its getBandInfos result,
 * which can be null.
 */
package app.equalizer;

import com.tordenia.AudioEffectUtility.Model.BandInfo;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;

import java.util.ArrayList;

public interface StyleListener {

    void onStyleApplied(EqualizerController controller, StyleInfo styleInfo, ArrayList<BandInfo> bandInfos);
}
