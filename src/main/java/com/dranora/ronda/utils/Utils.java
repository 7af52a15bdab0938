/*
 * Card helpers for the game screen. Card numbers are parsed from resource entry names, and a view
 * counts as holding a card exactly when its R.string.ResId tag is non-null, which clearCard
 * resets. Deck searches return an index or -1, and view searches return a view or null. The score
 * methods read a label's text as an integer, add to it and write it back. addBonus shows a
 * blinking bonus image, then hands its points to addFinalScore, whose result reports a winner or
 * NONE.
 */
package com.dranora.ronda.utils;

import android.widget.ImageView;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.dranora.ronda.R;
import com.dranora.ronda.Ronda;
import com.dranora.ronda.animation.BlinkAnimation;
import com.dranora.ronda.composite.CardDeckComposite;
import com.dranora.ronda.enumeration.BonusEnum;
import com.dranora.ronda.enumeration.CenterEnum;
import com.dranora.ronda.enumeration.GamerEnum;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class Utils {

	public static Integer getCardNumber(Object ResId){
		// The entry name is split on any of z, s, d or t, and the second piece is parsed: "d12"
		// splits into "" and "12", giving 12.
		return Integer.parseInt(Ronda.c.getV().getResources().getResourceEntryName((Integer) ResId).split("[zsdt]")[1]);
	}

    /**
     * Returns the first index not in idxToExclude whose card number matches. With deck numbers 5,
     * 3, 5 and index 0 excluded, 5 gives 2. A null number or no match gives -1.
     */
    public static int findCardIdxFromDeck(Integer currentCardNumber, List<CardDeckComposite> deck, List<Integer> idxToExclude) {
        if(currentCardNumber != null) {
            for (int i = 0; i < deck.size(); i++) {
                if (!idxToExclude.contains(i) && currentCardNumber == Utils.getCardNumber(deck.get(i).getResId()))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Takes exactly one value from the iterator per call and applies no exclusions. An exhausted
     * iterator gives -1.
     */
    public static int findCardIdxFromDeck(Iterator<Integer> cards, List<CardDeckComposite> deck) {
        if(cards.hasNext()){
            Integer currentCardNumber = cards.next();
            for(int i=0; i < deck.size(); i++) {
               if(currentCardNumber == Utils.getCardNumber(deck.get(i).getResId())) return i;
            }
        }
        return -1;
    }

    /**
     * Builds a new list of the entries not marked deleted, in their original order, and leaves the
     * input list unchanged.
     */
    public static List<CardDeckComposite> getActiveCardDeck(List<CardDeckComposite> list){
        List<CardDeckComposite> filterdList = Lists.newArrayList();
        FluentIterable.from(list).filter(new Predicate<CardDeckComposite>() {
            @Override
            public boolean apply(CardDeckComposite cardDeckComposite) {
                return !cardDeckComposite.isDeleted();
            }
        }).copyInto(filterdList);
        return filterdList;
    }

    public static boolean isEmptyCardDeck(List<CardDeckComposite> list){
        return getActiveCardDeck(list).isEmpty();
    }

	public static boolean isEmpty(List<ImageView> list){
		boolean isempty=true;
		for (ImageView v : list){
			if (v.getTag(R.string.ResId)!=null) {
				isempty=false;
				break;
			}
		}
		return isempty;
	}
	
	public static boolean isNotEmpty(List<ImageView> list){
		return !isEmpty(list);
	}
	
	/**
	 * ALL takes every view, while EMPTY and NOTEMPTY split the views by their ResId tag. A type
	 * matching none of these gives an empty list.
	 */
	public static List<ImageView> getCenterValues(List<ImageView> list, CenterEnum type){
		List<ImageView> values = new Vector<ImageView>();
        for (ImageView img : list )
        {
            if (type==CenterEnum.ALL)values.add(img);
            if (type==CenterEnum.EMPTY && img.getTag(R.string.ResId)==null)values.add(img);
            if (type==CenterEnum.NOTEMPTY && img.getTag(R.string.ResId)!=null)values.add(img);
        }
		return values;
	}
	
	public static ImageView getCenterValueByTag(List<ImageView> list, int index){
        for (ImageView img : list )
        {
           // A view without an R.string.Index tag makes this unboxing throw NullPointerException.
           if ((Integer) img.getTag(R.string.Index) == index) 
        	   return img;
        }
		return null;
	}
	
	/**
	 * Compares parsed card numbers, so two different resources with the same number match here but
	 * not in isContainsResourceId, which compares raw IDs.
	 */
	public static boolean isContains(List<ImageView> list, int CardNumber){
		boolean iscontains=false;
		for (ImageView iv : list){
			if (iv.getTag(R.string.ResId)!=null && getCardNumber(iv.getTag(R.string.ResId))==CardNumber) {
			    iscontains=true;
				break;
			}
		}
		return iscontains;
	}
	public static boolean isContainsResourceId(List<ImageView> list, Integer resourceId){
		boolean iscontains=false;
		for (ImageView iv : list){
			if (iv.getTag(R.string.ResId)!=null && ((Integer)iv.getTag(R.string.ResId))== resourceId.intValue()) {
				iscontains=true;
				break;
			}
		}
		return iscontains;
	}
	
	public static ImageView getCardByNumber(List<ImageView> list, int CardNumber){
		for (ImageView card : list){
			if (card.getTag(R.string.ResId)!=null && Utils.getCardNumber(card.getTag(R.string.ResId))==CardNumber){
				return card;
			}
		}
		return null;
	}
	
	/**
	 * Score labels are parsed from their text, so they must hold plain integers. Returns NONE
	 * while both totals stay below SCORE_OF_WIN, otherwise the side whose total reached it
	 * (currentGamer when both did): with a limit of 5, a player at 3 gaining 2 returns PLAYER.
	 */
	public static GamerEnum addFinalScore(GamerEnum currentGamer, int score){
		if(currentGamer == GamerEnum.CPU) Ronda.c.getCpu_score_final().setText((Integer.parseInt(Ronda.c.getCpu_score_final().getText().toString()) + score)+"");
		if(currentGamer == GamerEnum.PLAYER) Ronda.c.getPlayer_score_final().setText((Integer.parseInt(Ronda.c.getPlayer_score_final().getText().toString()) + score)+"");
		boolean playerWon = Integer.parseInt(Ronda.c.getPlayer_score_final().getText().toString()) >= Prefs.SCORE_OF_WIN, cpuWon = Integer.parseInt(Ronda.c.getCpu_score_final().getText().toString()) >= Prefs.SCORE_OF_WIN;
		return playerWon && cpuWon ? currentGamer : playerWon ? GamerEnum.PLAYER : cpuWon ? GamerEnum.CPU : GamerEnum.NONE;
	}

    /**
     * Changes the running score labels, not the final ones. A gamer of NONE changes nothing.
     */
    public static void addScore(GamerEnum gamer, int score){
        if(gamer == GamerEnum.CPU) Ronda.c.getCpu_score().setText((Integer.parseInt(Ronda.c.getCpu_score().getText().toString()) + score)+"");
        if(gamer == GamerEnum.PLAYER) Ronda.c.getPlayer_score().setText((Integer.parseInt(Ronda.c.getPlayer_score().getText().toString()) + score)+"");
    }

    public static GamerEnum addBonus(GamerEnum gamer, final BonusEnum bonus){
        if(gamer == GamerEnum.CPU) {
            Ronda.c.getPts_win_cpu().setImageResource(bonus.getDrawable());
            Ronda.c.getPts_win_cpu().startAnimation(new BlinkAnimation(Ronda.c.getPts_win_cpu()));
        }
        if(gamer == GamerEnum.PLAYER) {
            Ronda.c.getPts_win_player().setImageResource(bonus.getDrawable());
            Ronda.c.getPts_win_player().startAnimation(new BlinkAnimation(Ronda.c.getPts_win_player()));
		}
        // For a gamer of NONE, no image is shown and no points are added, yet the win check still
        // runs.
        return addFinalScore(gamer,bonus.getPoints());
	}

    /**
     * Shows the same display as addBonus, but leaves the score untouched and returns the given
     * bonus.
     */
    public static BonusEnum addBonusWithOutPoint(GamerEnum gamer, final BonusEnum bonus){
        if(gamer == GamerEnum.CPU) {
            Ronda.c.getPts_win_cpu().setImageResource(bonus.getDrawable());
            Ronda.c.getPts_win_cpu().startAnimation(new BlinkAnimation(Ronda.c.getPts_win_cpu()));
        }
        if(gamer == GamerEnum.PLAYER) {
            Ronda.c.getPts_win_player().setImageResource(bonus.getDrawable());
            Ronda.c.getPts_win_player().startAnimation(new BlinkAnimation(Ronda.c.getPts_win_player()));
        }
        return bonus;
    }
	
	public static BonusEnum getBonusByHits(int hits){
		BonusEnum be =null;
		// Zero hits, negative hits or more than three hits give NONE.
		switch(hits){
		case 1:  be=BonusEnum.COUP;break;
		case 2:  be=BonusEnum.DBL_COUP;break;
		case 3:  be=BonusEnum.TRL_COUP;break;
		default: be=BonusEnum.NONE;
		}
		return be;
	}
	
	public static void clearCard(ImageView v){
		// Clearing the tag is what makes isEmpty and the EMPTY filter treat this slot as free
		// again.
		v.setImageResource(0);
		v.setTag(R.string.ResId, null);
		v.setOnClickListener(null);		
	}

}
