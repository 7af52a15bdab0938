/*
 * Debug helpers over the game's current card state. One finds a card number's position in the
 * deck. The other writes each view list and the deck to the log, first by toString and then as
 * card numbers.
 */
package com.dranora.ronda.utils;

import android.util.Log;
import android.widget.ImageView;

import com.dranora.ronda.R;
import com.dranora.ronda.Ronda;
import com.dranora.ronda.composite.CardDeckComposite;

import java.util.List;

public class UtilsDebug {

    /**
     * Returns the first deck index holding cardNumber, or -1 when none does.
     */
    public static Integer getCardIdxForTest(int cardNumber){
        Integer idx = -1;
        List<CardDeckComposite> carddeck = Ronda.c.getCarddeck();
        for (int i=0; i< carddeck.size(); i++) {
            if (Utils.getCardNumber(carddeck.get(i).getResId()) == cardNumber) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    public static void debugValues(){
		Log.d("Ronda", "players (ImageView List) : " + Ronda.c.getPlayers());
		String playervalues = "";
		// Empty slots print as null. Every value, the last one included, is followed by a comma.
		for (ImageView v : Ronda.c.getPlayers())playervalues += (v.getTag(R.string.ResId)!=null?Utils.getCardNumber(v.getTag(R.string.ResId)):"null")+",";
		Log.d("Ronda", "players (Values) : " + playervalues);
		
		Log.d("Ronda", "cpus (ImageView List) : " + Ronda.c.getCpus());
		String cpuvalues = "";
		for (ImageView v : Ronda.c.getCpus())cpuvalues += (v.getTag(R.string.ResId)!=null?Utils.getCardNumber(v.getTag(R.string.ResId)):"null")+",";
		Log.d("Ronda", "cpu (Values) : " + cpuvalues);
		
		Log.d("Ronda", "centers (ImageView List) : " + Ronda.c.getCenters());
		String centersvalues = "";
		for (ImageView v : Ronda.c.getCenters())centersvalues += (v.getTag(R.string.ResId)!=null?Utils.getCardNumber(v.getTag(R.string.ResId)):"null")+",";
		Log.d("Ronda", "centers (Values) : " + centersvalues);
		
		Log.d("Ronda", "indx (Integer List) : " + Ronda.c.getIndx());
		Log.d("Ronda", "carddeck (Integer List) : " + Ronda.c.getCarddeck());
        String carddeckvalues = "";
        // Deck entries are not views, so they are parsed from getResId directly rather than from a
        // tag.
        for (CardDeckComposite v : Ronda.c.getCarddeck())carddeckvalues += Utils.getCardNumber(v.getResId())+",";
        Log.d("Ronda", "carddeck (Values) : " + carddeckvalues);
    }

}
