package com.dranora.ronda.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.samsung.chord.IChordChannel;
import com.dranora.ronda.R;
import com.dranora.ronda.Ronda;
import com.dranora.ronda.animation.DistributeAnimation;
import com.dranora.ronda.composite.CardDeckComposite;
import com.dranora.ronda.composite.ChordComposite;
import com.dranora.ronda.composite.DistributionData;
import com.dranora.ronda.enumeration.CenterEnum;
import com.dranora.ronda.enumeration.DirectionEnum;
import com.dranora.ronda.enumeration.GamerEnum;
import com.dranora.ronda.enumeration.chord.ChordPayloadEnum;
import com.dranora.ronda.sound.SoundManager;
import com.dranora.ronda.utils.ChordPayload;
import com.dranora.ronda.utils.ChordUtils;
import com.dranora.ronda.utils.Prefs;
import com.dranora.ronda.utils.Utils;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Distribution listener for multiplayer mode
 * It is played by player or his partner
 */
public class DistributionMultiListener implements View.OnClickListener {
	
	/**
	 * Shared by all instances: slot to full-deck index for the current deal. The dealing side
	 * (PARTNER_PLAY_FIRST) fills and sends them. Otherwise they must already hold the indexes to
	 * replay.
	 */
	public static Map<Integer, Integer> listCpu    = Maps.newHashMap();
	public static Map<Integer, Integer> listPlayer = Maps.newHashMap();
	public static Map<Integer, Integer> listCenter = Maps.newHashMap();

	private final Random r = new Random();
	
    private final Ronda rnd;

	private ChordComposite chordComposite;

	/**
	 * Constructor
	 */
    public DistributionMultiListener(Ronda rnd, ChordComposite chordComposite) {

        this.rnd = rnd;
        this.chordComposite = chordComposite;
    }

	/**
	 * Method launched when clicking on the distribution deck
	 * <ul>
	 * <li>if partner plays first, cards are drawn at random and their indexes recorded,
	 * otherwise the indexes received from the partner are used</li>
	 * <li>first, put 4 cards on the dropping sandbox in random center emplacements,
	 * then distribute 3 cards to player and 3 cards to cpu</li>
	 * <li>sound is played to spice up the game</li>
	 * <li>empty card deck backcard if empty (not on first distribution)</li>
	 * <li>check bonuses</li>
	 * </ul> 
	 */
	@Override
	public void onClick(View v) {
		
		// The dealing side clears the maps so that indexes from the previous deal are not sent
		// again.
		if(Ronda.PARTNER_PLAY_FIRST){

            Ronda.c.getDistrib().setVisibility(View.INVISIBLE);
            listCenter.clear();
            listPlayer.clear();
            listCpu.clear();
        }

		// first distrib ?
		if(Utils.getActiveCardDeck(Ronda.c.getCarddeck()).size() == Prefs.NB_CARDS_IN_DECK){
			
			// A full 40-card active deck means the first deal. That deal also lays 4 center cards
			// before any hands are dealt.
			List<CardDeckComposite> activeCardDeckList = Utils.getActiveCardDeck(Ronda.c.getCarddeck());

			// middle card deposit
			List<Integer> temp = Lists.newArrayList();

			for(int i=0; i<=Prefs.CTR_CRD_TO_DISTRIB; i++){

				Ronda.c.getSoundmanager().playSound(SoundManager.SOUND_DIST);
					
				CardDeckComposite tempCardDeck;
				int idxCardFromDeck;
				ImageView emptyCenterImageView;
				
				if(Ronda.PARTNER_PLAY_FIRST) {
					// Redraw while a center already shows this card number. Then convert to the
					// full-deck index, because that index is what gets recorded and sent.
					do {
						idxCardFromDeck = r.nextInt(activeCardDeckList.size());
						List<ImageView> centers = Ronda.c.getCenters();
						tempCardDeck = activeCardDeckList.get(idxCardFromDeck);
						if (Utils.isContains(centers, Utils.getCardNumber(tempCardDeck.getResId()))) {
							continue;
						} else {
							idxCardFromDeck = Ronda.c.getCarddeck().indexOf(tempCardDeck);
							break;
						}
					} while (true);

					// find a free emplacement on the desk and record the card index for it
					emptyCenterImageView = freeRandomCenterEmplacement();
					// Key on the emplacement's Index tag so the receiver fills the same spot.
					listCenter.put((Integer) emptyCenterImageView.getTag(R.string.Index), idxCardFromDeck);

				} else {

                    // Replay takes the i-th key in listCenter's iteration order, so listCenter
                    // must hold at least 4 entries.
                    Integer emptyCenterIndex = (Lists.newArrayList(listCenter.keySet())).get(i);
                    idxCardFromDeck = listCenter.get(emptyCenterIndex);
                    emptyCenterImageView = Utils.getCenterValueByTag(Utils.getCenterValues(Ronda.c.getCenters(), CenterEnum.ALL), emptyCenterIndex);
                }

				Integer resId = Ronda.c.getCarddeck().get(idxCardFromDeck).getResId();
				emptyCenterImageView.setImageResource(resId);
				emptyCenterImageView.setTag(R.string.ResId, resId);
				
				temp.add(idxCardFromDeck);
					
				DistributeAnimation currentAnimation = new DistributeAnimation(emptyCenterImageView, Ronda.c.getBackcard_small_dist(), DirectionEnum.FROM, true, false, i);
				
				// at last card distributed, removed from carddeck, launches distribution and checkBonus
				if(i == Prefs.CTR_CRD_TO_DISTRIB){
					// Flag the center cards only after all four are placed. The hands are dealt
					// when the last center animation ends, so they draw from the reduced deck.
					for(Integer integer : temp){
						
						Ronda.c.getCarddeck().get(integer).setDeleted(true);
					}
					
					currentAnimation.setAnimationListener(new Animation.AnimationListener(){

						// distribute() always returns true, so the && only forces player before
						// cpu. The cpu pass sends the payload, so listPlayer must be filled before
						// it runs.
						@Override
						public void onAnimationEnd(Animation animation) {
							
							// Distribution to players
							// distribute to player first
							// and then distribute to cpu
							if(distribute(GamerEnum.PLAYER) && distribute(GamerEnum.CPU)){
								// Check bonus
								rnd.checkBonus(GamerEnum.PLAYER, GamerEnum.CPU);
								}
							}

						@Override
						public void onAnimationRepeat(Animation animation) {
							// NONE						
						}					

						@Override
						public void onAnimationStart(Animation animation) {
							// NONE						
						}
					});
				}
				
				emptyCenterImageView.startAnimation(currentAnimation);
			}
		} else {
			
			// Distribution to players
			// distribute to player first
			// and then distribute to cpu 
			if(distribute(GamerEnum.PLAYER) && distribute(GamerEnum.CPU)){
				// Check bonus
				rnd.checkBonus(GamerEnum.PLAYER, GamerEnum.CPU);
				}

			// empty the backcard
			if(Utils.isEmptyCardDeck(Ronda.c.getCarddeck())){
				// The deck is used up, so clear the deal pile image.
				Ronda.c.getBackcard_small_dist().setImageResource(0);
			}
		}
	}
	
	/**
	 * Method that picks a random empty center card emplacement
	 * @return a random empty center emplacement
	 */
	private ImageView freeRandomCenterEmplacement() {
		
		// Needs at least one empty center; with none, nextInt(0) throws IllegalArgumentException.
		List<ImageView> emptyCenterList = Utils.getCenterValues(Ronda.c.getCenters(), CenterEnum.EMPTY);
		
		ImageView emptyCenterImageView = emptyCenterList.get(r.nextInt(emptyCenterList.size()));
		
		return emptyCenterImageView;
	}

	/**
	 * Method launched to distribute cards to players who deserve it
	 * 
	 * @param currentGamer
	 * @return always true
	 */
	private boolean distribute(GamerEnum currentGamer){

		// Snapshot of the active cards. Cards drawn in this call are flagged deleted only after
		// the loop, so the snapshot still contains them.
		List<CardDeckComposite> activeCardDeckList = Utils.getActiveCardDeck(Ronda.c.getCarddeck());

		List<Integer> temp = Lists.newArrayList();
		
		switch(currentGamer){
			
			case CPU:		
				
				// 3 loops, one by card, which are then removed at the end
				for(int i=0; i<=Prefs.GMR_CRD_TO_DISTRIB; i++){
					
					Ronda.c.getSoundmanager().playSound(SoundManager.SOUND_DIST);

					CardDeckComposite tempCardDeck;
					int idxCardFromDeck;				
					
					if(Ronda.PARTNER_PLAY_FIRST){

						do {
							// Redraw while a cpu slot already carries this resource id, because
							// cards drawn earlier in this loop are not deleted yet.
							idxCardFromDeck = r.nextInt(activeCardDeckList.size());
							List<ImageView> cpus = Ronda.c.getCpus();
							tempCardDeck = activeCardDeckList.get(idxCardFromDeck);
							if (Utils.isContainsResourceId(cpus, tempCardDeck.getResId())) {
								continue;
							} else {
								idxCardFromDeck = Ronda.c.getCarddeck().indexOf(tempCardDeck);
								listCpu.put(i, idxCardFromDeck);
								break;
							}
						} while (true);

					} else {
						// On replay the sides are swapped: the partner's player hand becomes the
						// local cpu hand.
						idxCardFromDeck = listPlayer.get(i);
					}
					
					// Cpu cards show the card back; the real resource id is kept only in the tag.
					Integer resId = Ronda.c.getCarddeck().get(idxCardFromDeck).getResId();
					Ronda.c.getCpus().get(i).setImageResource(R.drawable.backcard);
					Ronda.c.getCpus().get(i).setTag(R.string.ResId, resId);
						
					temp.add(idxCardFromDeck);
	
					DistributeAnimation currentAnimation = new DistributeAnimation(Ronda.c.getCpus().get(i), Ronda.c.getBackcard_small_dist(), DirectionEnum.FROM, true, false, i);
					
					// at last card distributed, removed from carddeck, then distribution data is sent to partner
					if(i == Prefs.GMR_CRD_TO_DISTRIB){
						// Flag the 3 cpu cards. When the last animation ends, either send the deal
						// or, when replaying, hand control to the player.
						for(Integer integer : temp){

							Ronda.c.getCarddeck().get(integer).setDeleted(true);
						}
						currentAnimation.setAnimationListener(new Animation.AnimationListener(){

							@Override
							public void onAnimationEnd(Animation animation) {

								if(Ronda.PARTNER_PLAY_FIRST){
	
									Log.d("Ronda", "values >>>" + listCpu + " / "  + listPlayer + " / " + listCenter);
	
									// create payload & send data
									DistributionData distributionData = new DistributionData(listCpu, listPlayer, listCenter);
									byte[][] payload = ChordPayload.newPayload(ChordPayloadEnum.DISTRIBUTION, distributionData);
	
									IChordChannel channel = chordComposite.getChannel();
	
									boolean send = channel.sendData(chordComposite.getPartnerNode(), ChordUtils.CHORD_PAYLOAD_TYPE, payload);
	
									// Without a delivered deal the game cannot continue. The
									// dialog is not cancelable, and its only button finishes the
									// activity.
									if (!send) {
										/* Generates an alert dialog that warns partner has been disconnected */
										final AlertDialog.Builder builder = new AlertDialog.Builder(rnd);
										builder.setMessage(R.string.player_multi_partner_disconnected_label)
												.setCancelable(false)
												.setPositiveButton(R.string.quit,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(DialogInterface dialog, int id) {
																rnd.finish();
															}
														});
										final AlertDialog alert = builder.create();
										alert.show();
									}
	
									Log.d("Ronda", "Send distrib data(" + chordComposite.getPartnerNode() + ", " + new String(payload[0]) + ")");
								} else {
	
									// hide distribution
									Ronda.c.getDistrib().setVisibility(View.INVISIBLE);
									// Replaying side: hide the deal pile and let the player click
									// cards.
									rnd.activatePlayerClick(true);
								}
	
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
								// NONE						
							}					

							@Override
							public void onAnimationStart(Animation animation) {
								// NONE						
							}
						});
					}

					Ronda.c.getCpus().get(i).startAnimation(currentAnimation);
				}
			break;
			case PLAYER:

				for(int i=0; i<=Prefs.GMR_CRD_TO_DISTRIB; i++){
					
					Ronda.c.getSoundmanager().playSound(SoundManager.SOUND_DIST);

					CardDeckComposite tempCardDeck;
					int idxCardFromDeck;				
					
					if(Ronda.PARTNER_PLAY_FIRST){

						do {
							idxCardFromDeck = r.nextInt(activeCardDeckList.size());
							List<ImageView> players = Ronda.c.getPlayers();
							tempCardDeck = activeCardDeckList.get(idxCardFromDeck);
							if (Utils.isContainsResourceId(players, tempCardDeck.getResId())) {
								continue;
							} else {
								idxCardFromDeck = Ronda.c.getCarddeck().indexOf(tempCardDeck);
								listPlayer.put(i, idxCardFromDeck);
								break;
							}
						} while (true);

					} else {
						// On replay the partner's cpu hand becomes the local player hand.
						idxCardFromDeck = listCpu.get(i);
					}
					
					Integer resId = Ronda.c.getCarddeck().get(idxCardFromDeck).getResId();
					Ronda.c.getPlayers().get(i).setImageResource(resId);
					Ronda.c.getPlayers().get(i).setTag(R.string.ResId, resId);

					Ronda.c.getPlayers().get(i).setOnClickListener(new PlayerListener(rnd));

					temp.add(idxCardFromDeck);
	
					DistributeAnimation currentAnimation = new DistributeAnimation(Ronda.c.getPlayers().get(i), Ronda.c.getBackcard_small_dist(), DirectionEnum.FROM, true, false, i);
					
					// at last card distributed, removed from carddeck
					if(i == Prefs.GMR_CRD_TO_DISTRIB){
						// Nothing is sent here. The deal goes out from the cpu pass, which must
						// run after this one.
						for(Integer integer : temp){

							Ronda.c.getCarddeck().get(integer).setDeleted(true);
						}
					}

					Ronda.c.getPlayers().get(i).startAnimation(currentAnimation);
				}

			break;

			default:
			break;
		}

		return true;
	}
}
