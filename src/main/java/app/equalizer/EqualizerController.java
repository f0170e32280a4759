/*
 * Wraps an Android Equalizer on one audio session: it turns style presets into band levels and
 * reports the resulting bands to a StyleListener. setAudioSessionId must run first, because it
 * creates the effect; until that succeeds, most public methods return early, 0 or null. applyStyle
 * maps each style frequency to a device band with findBandIndex and converts each fraction to
 * millibels through levelFromFraction. getBandInfos reverses that conversion with
 * fractionFromLevel.
 */
package app.equalizer;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.util.Log;

import com.tordenia.AudioEffectUtility.Model.BandInfo;
import com.tordenia.AudioEffectUtility.Model.StyleInfo;

import java.util.ArrayList;

public class EqualizerController {
    private static final String TAG = "d";
    private Equalizer equalizer = null;
    private BassBoost bassBoost = null;
    private StyleListener listener = null;

    private int audioSessionId;

    private Context context;

    /**
     * Scales the argument by 1000 into the milliHertz units of getBandFreqRange and getBand. It
     * returns -1 with no bands or below the lowest band's lower edge, the last band above that
     * band's lower edge, and otherwise the band the Equalizer reports.
     */
    private short findBandIndex(Equalizer equalizer, int frequencyKhz) {
        int frequencyMilliHz = frequencyKhz * 1000;
        if (equalizer.getNumberOfBands() == 0)
            return -1;

        short lowestBand = 0;
        short highestBand = (short) (equalizer.getNumberOfBands() - 1);
        int lowestBandHz = equalizer.getBandFreqRange(lowestBand)[0];
        int highestBandHz = equalizer.getBandFreqRange(highestBand)[0];

        if (frequencyMilliHz < lowestBandHz)
            return -1;
        if (frequencyMilliHz > highestBandHz)
            return highestBand;
        return equalizer.getBand(frequencyMilliHz);
    }

    /**
     * Width of the band level range in dB, from millibels divided by 100; for example, [-1500,
     * 1500] gives 30.
     */
    public int getLevelRange() {
        try {
            if (getControlState() != 0)
                return 0;
            return (equalizer.getBandLevelRange()[1] - equalizer.getBandLevelRange()[0]) / 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Lowest band level in dB, so -1500 millibels gives -15.
     */
    public int getMinLevel() {
        try {
            if (getControlState() != 0)
                return 0;
            return equalizer.getBandLevelRange()[0] / 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 0 when the effect exists and has control, 11 when none was created, 1 without
     * control, and 99 when the check throws.
     */
    public int getControlState() {
        try {
            if (equalizer == null)
                return 11;
            if (!equalizer.hasControl())
                return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 99;
        }
        return 0;
    }

    /**
     * The id is kept so applyStyle can rebuild the effect on the same session.
     */
    public void setAudioSessionId(int sessionid) {
       this.audioSessionId = sessionid;
        initEqualizer(0,sessionid);
    }

    public EqualizerController(Context ctx) {
        this.context = ctx;
    }

    /**
     * Each entry holds the band's center frequency divided by 1000 and its level, truncated to
     * whole dB, as a fraction of the level range.
     */
    public ArrayList<BandInfo> getBandInfos() {
        if (equalizer == null || !equalizer.hasControl()) {
            return null;
        }
        ArrayList<BandInfo> bandInfos = new ArrayList<BandInfo>();
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            short gainLevel = (short) (equalizer.getBandLevel(band) / 100);
            BandInfo bandInfo = new BandInfo();
            bandInfo.mHz = equalizer.getCenterFreq(band) / 1000;
            bandInfo.mdBRatio = fractionFromLevel(gainLevel);
            bandInfos.add(bandInfo);
        }
        return bandInfos;
    }

    private void releaseEqualizer() {
        try {
            if (equalizer == null) {
                return;
            }
            equalizer.setEnabled(false);
            equalizer.release();
            // Nulling the field makes every later null check treat the effect as gone.
            equalizer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setBandGain(short bandIndex, float gainFraction) {
        if (equalizer == null || !equalizer.hasControl()) {
            return;
        }
        int gainRepLevel = levelFromFraction(gainFraction);
        // Whole dB is scaled back to millibels; for example, 0.5 on a -15..15 dB range gives 0.
        equalizer.setBandLevel(bandIndex, (short) (gainRepLevel * 100));
    }

    private boolean initEqualizer(int priority, int audioSessionId) {
        Log.e(TAG, "setupEqualizer");
        try {
            if (equalizer != null) {
                releaseEqualizer();
            }
            equalizer = new Equalizer(
                    priority, // priority
                    audioSessionId                // session id
            );
            equalizer.setEnabled(true);

            //if not has control, release the equalizer.
            if (!equalizer.hasControl()) {
                releaseEqualizer();
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void applyStyle(StyleInfo styleinfo) {
        if (equalizer == null || !equalizer.hasControl()) {
            return;
        }
        if (styleinfo == null) {
            return;
        }
        // Normal 값 설정할때 예외처리.
        if (styleinfo.mID == 999) {
            if (initEqualizer(0,audioSessionId)) // 모든값이 0으로 초기화, disable 시킨다.
                equalizer.setEnabled(false);
            if (listener != null) listener.onStyleApplied(this, styleinfo, getBandInfos());
            return;
        }
        equalizer.setEnabled(true);
        Log.e(TAG, "use Music Style, id: " + styleinfo.mID + ", Name: " + styleinfo.mName);

        if (styleinfo.getBandCount() <= 0) {
            return;
        }
        for (int bandIndex = 0; bandIndex < styleinfo.getBandCount(); bandIndex++) {
            int hz = styleinfo.getBandHz(bandIndex);
            short bandIndexInEqualizer = findBandIndex(equalizer, hz);
            // Frequencies below the lowest band are skipped. Style bands landing on the same
            // device band overwrite each other, and the last one wins.
            if (bandIndexInEqualizer != -1) {
                setBandGain(bandIndexInEqualizer, styleinfo.getBandRatio(bandIndex));
            }
        }
        if (listener != null) listener.onStyleApplied(this, styleinfo, getBandInfos());
    }

    public int levelFromFraction(float fraction) {
        int minLevel = getMinLevel();
        int levelRange = getLevelRange();
        // For example, min -15, range 30 and fraction 0.7 give -15 + 21 = 6 dB; the cast truncates
        // toward zero.
        return (int) (minLevel + levelRange * fraction);
    }

    public float fractionFromLevel(int level) {
        int minLevel = getMinLevel();
        int levelRange = getLevelRange();
        // Inverse of levelFromFraction: 6 dB on a -15..15 range gives 21/30 = 0.7.
        return 1.0f * (level - minLevel) / levelRange;
    }


    public void release() {
        releaseEqualizer();
    }

    public void setListener(StyleListener listener) {
        this.listener = listener;
    }
}
