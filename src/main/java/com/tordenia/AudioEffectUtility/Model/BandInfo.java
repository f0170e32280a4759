/*
 * Holder for one band's mHz value and mdBRatio, read by StyleInfo.
 */
package com.tordenia.AudioEffectUtility.Model;

public class BandInfo {
    public int mHz;
    public float mdBRatio;

    public BandInfo() {
    }
}
