/*
 * Deals cards when the deal control is clicked in the single-player game. If the active deck still
 * holds all NB_CARDS_IN_DECK cards, cards are first laid on random empty center slots, and both
 * hands are dealt only when the last center animation ends. Otherwise both hands are dealt at
 * once, and the deck image is blanked once the deck is empty. Every dealt card is marked deleted
 * in the shared deck, so each later draw from the active deck skips it. When the CPU's last card
 * finishes animating, either the CPU plays first or player clicks are enabled.
 */
package com.dranora.ronda.listener;

import static com.dranora.ronda.Ronda.c;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dranora.ronda.R;
import com.dranora.ronda.Ronda;
import com.dranora.ronda.RondaSingle;
import com.dranora.ronda.animation.DistributeAnimation;
import com.dranora.ronda.composite.CardDeckComposite;
import com.dranora.ronda.enumeration.CenterEnum;
import com.dranora.ronda.enumeration.DirectionEnum;
import com.dranora.ronda.enumeration.GamerEnum;
import com.dranora.ronda.sound.SoundManager;
import com.dranora.ronda.utils.Prefs;
import com.dranora.ronda.utils.Utils;

import java.util.List;
import java.util.Random;

public class DistributionSingleListener implements View.OnClickListener {

	private final Ronda rnd;
	/**
	 * One generator serves every random pick, of a card and of a center slot.
	 */
	private final Random r = new Random();
	
	public DistributionSingleListener(Ronda r) {
		this.rnd = r;
	} 
	
	public void onClick(View v) {
		
		// The constructor accepts any Ronda, but this cast throws ClassCastException unless a
		// RondaSingle was given.
		final RondaSingle rnd = (RondaSingle)this.rnd;
		
		// When the partner plays first, the deal control is hidden at once; otherwise it is hidden
		// after the CPU cards land.
		if(Ronda.PARTNER_PLAY_FIRST)
			c.getDistrib().setVisibility(View.INVISIBLE);
		
		if(Utils.getActiveCardDeck(c.getCarddeck()).size() == Prefs.NB_CARDS_IN_DECK){
			
			// The bound is inclusive, so CTR_CRD_TO_DISTRIB + 1 center cards are laid, e.g. four
			// for a value of 3.
			for(int i=0;i<=Prefs.CTR_CRD_TO_DISTRIB;i++){
				// play sound
				c.getSoundmanager().playSound(SoundManager.SOUND_DIST);
				// random pick card number
				List<CardDeckComposite> lcdc = Utils.getActiveCardDeck(c.getCarddeck());
				CardDeckComposite tempCardDeck;
				// Redraws while the picked card's number already shows among the centers, so no
				// two center cards share a number.
				do{
					int idxCardFromDeck = r.nextInt(lcdc.size());
					tempCardDeck = lcdc.get(idxCardFromDeck);
				}while(Utils.isContains(c.getCenters(),Utils.getCardNumber(tempCardDeck.getResId())));
				// pick up co-respondent center
				List<ImageView> lci = Utils.getCenterValues(c.getCenters(), CenterEnum.EMPTY);
				// nextInt needs a positive bound, so at least one center slot must still be empty
				// here.
				int idxEmptyFromCenter = r.nextInt(lci.size());
				ImageView insertedCard = lci.get(idxEmptyFromCenter);
				// insert this card to the center card
					int resId = tempCardDeck.getResId();
					insertedCard.setImageResource(resId);
					insertedCard.setTag(R.string.ResId, resId);
				// delete card from deck
					c.getCarddeck().get(c.getCarddeck().indexOf(tempCardDeck)).setDeleted(true);
				
				DistributeAnimation currentAnimation = new DistributeAnimation(insertedCard, c.getBackcard_small_dist(),
						DirectionEnum.FROM, true, false, i);
				
				// animation check during last animation
				if(i==Prefs.CTR_CRD_TO_DISTRIB){
					// Only the last center animation gets a listener, so the hands are dealt once
					// it ends.
					currentAnimation.setAnimationListener(new Animation.AnimationListener(){
						public void onAnimationEnd(Animation arg0) {
							if(distribute(GamerEnum.PLAYER))
								if(distribute(GamerEnum.CPU))
									rnd.checkBonus(GamerEnum.PLAYER,GamerEnum.CPU);
						}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationStart(Animation animation) {}
					});
				}
				insertedCard.startAnimation(currentAnimation);
			}
			
		}else{
			// distribute returns true in every case, so both hands are dealt and checkBonus always
			// follows.
			if(distribute(GamerEnum.PLAYER)){
				if(distribute(GamerEnum.CPU)){
					rnd.checkBonus(GamerEnum.PLAYER,GamerEnum.CPU);
				}
			}	
			/*	hide carddeck if empty */
			if(Utils.isEmptyCardDeck(c.getCarddeck()))
				c.getBackcard_small_dist().setImageResource(0);
		}	
	}
	
	
	/**
	 * 
	 * @param cg whom to distribute to
	 * @return always true
	 */
	private boolean distribute(GamerEnum cg){
		
		// Each case draws GMR_CRD_TO_DISTRIB + 1 cards through an inclusive loop and uses i as the
		// index into that side's view list, so the count must not exceed the three views Init puts
		// in each list.
		switch (cg) {
		case PLAYER:
			for( int i=0;i<=Prefs.GMR_CRD_TO_DISTRIB;i++ ){
				// play sound
				c.getSoundmanager().playSound(SoundManager.SOUND_DIST);
				// random pick card number
				List<CardDeckComposite> lcdc = Utils.getActiveCardDeck(c.getCarddeck());
				// The active deck is fetched again on each pass because the previous card was just
				// marked deleted.
				int idxCardFromDeck = r.nextInt(lcdc.size());
				CardDeckComposite tempCardDeck = lcdc.get(idxCardFromDeck);
				// insert card value into it's corresponding players
					int resId = tempCardDeck.getResId();
					c.getPlayers().get(i).setImageResource(resId);
					c.getPlayers().get(i).setTag(R.string.ResId, resId);
					// PlayerListener acts only when both the ResId and Index tags are set; the
					// Index tag comes from Init.
					c.getPlayers().get(i).setOnClickListener(new PlayerListener(rnd));
				// delete the card from deck
					c.getCarddeck().get(c.getCarddeck().indexOf(tempCardDeck)).setDeleted(true);

				DistributeAnimation currentAnimation = new DistributeAnimation(c.getPlayers().get(i), c.getBackcard_small_dist(),
						DirectionEnum.FROM, true, false, i);
					c.getPlayers().get(i).startAnimation(currentAnimation);
			}
			break;
			
		case CPU:
			for(int i=0;i<=Prefs.GMR_CRD_TO_DISTRIB;i++){
				// play sound
				c.getSoundmanager().playSound(SoundManager.SOUND_DIST);
				// random pick card number
				List<CardDeckComposite> lcdc = Utils.getActiveCardDeck(c.getCarddeck());
				int idxCardFromDeck = r.nextInt(lcdc.size());
				CardDeckComposite tempCardDeck = lcdc.get(idxCardFromDeck);
				// insert card value into it's corresponding cpu cards, face down
					int resId = tempCardDeck.getResId();
					// CPU cards show the back image, while the real resource id is kept in the
					// ResId tag.
					c.getCpus().get(i).setImageResource(R.drawable.backcard);
					c.getCpus().get(i).setTag(R.string.ResId, resId);
					c.getCpus().get(i).setTag(R.string.Index, i);
				// delete the card from deck
					c.getCarddeck().get(c.getCarddeck().indexOf(tempCardDeck)).setDeleted(true);
					
				DistributeAnimation currentAnimation = new DistributeAnimation(c.getCpus().get(i), c.getBackcard_small_dist(),
						DirectionEnum.FROM, true, false, i);
					currentAnimation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationStart(Animation animation) {}
						public void onAnimationEnd(Animation arg0) {
							// Every CPU card gets this listener, but only the card whose Index tag
							// equals GMR_CRD_TO_DISTRIB, the last one dealt, triggers the next
							// step.
							if(((Integer) ((DistributeAnimation)arg0).getAnimatedView().getTag(R.string.Index))==Prefs.GMR_CRD_TO_DISTRIB){
								// if Partner plays first
								final RondaSingle rnd = (RondaSingle)DistributionSingleListener.this.rnd;
								if(Ronda.PARTNER_PLAY_FIRST){ 
									int idx = rnd.getCpuPlay().process();
									// A result of -1 skips the partner play; any other value is
									// passed to doPartnerPlay as a card index.
									if(idx!=-1){
										DistributionSingleListener.this.rnd.doPartnerPlay(idx);
									}
								}else{
									// assure the distribution button is hidden,
									c.getDistrib().setVisibility(View.INVISIBLE);
									// show clickable players
									DistributionSingleListener.this.rnd.activatePlayerClick(true);
								}
							}
						}
						
					});
					c.getCpus().get(i).startAnimation(currentAnimation);
			}
			break;
			default:
				break;
		}
		return true;
	}
}
