/*
 * Holds settings and game constants in static fields that are read across the app. SoundManager
 * checks SOUND_ENABLED before each play or stop.
 */
package com.dranora.ronda.utils;

import com.dranora.ronda.enumeration.DifficultyEnum;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Prefs {
    public static boolean SOUND_ENABLED;
    public static int SCORE_OF_WIN;
    public static String PLAYER_NAME;
    public static int DURATION;
    public static DifficultyEnum DIFFICULTY;
    public static final int NB_CARDS_IN_DECK=40;
    public static final int GMR_CRD_TO_DISTRIB=2;
    public static final int CTR_CRD_TO_DISTRIB=3;
    public static final List<Integer> pctd = Arrays.asList(1,1,2);
    public static final List<Integer> cctd = Arrays.asList(1,1,2);
    public static final List<Integer> ctrctd = Arrays.asList(3,4,5,6);
    /**
     * Each iterator is made once, when the class loads, so its position carries over between uses,
     * and after the last value hasNext stays false.
     */
    public static Iterator<Integer> playerCardsToDist = Prefs.pctd.iterator();
    public static Iterator<Integer> cpuCardsToDist = Prefs.cctd.iterator();
    public static Iterator<Integer> centerCardsToDist = Prefs.ctrctd.iterator();
    public static final boolean DEBUG_MODE=false;
}
