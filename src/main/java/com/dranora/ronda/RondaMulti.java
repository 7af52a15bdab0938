/*
 * Runs a two-device Ronda card game over a Samsung Chord channel, with the remote partner filling
 * the seat that the base class calls the CPU. onCreate starts Chord and waits for peers. Peers
 * announce themselves with WHO_AM_I, and an INVITE / INVITE_ACK exchange pairs two devices, after
 * which firstGame wires the distribution button and starts play. Each local card play is sent to
 * the partner as PLAYER_CHOICE, and a received PLAYER_CHOICE is replayed on the CPU side through
 * play. play, removeFromCenter, checkEndOfGame, doEndOfGame and doEndOfMatch call each other from
 * animation callbacks and share static flags, which the constructor resets.
 */
package com.dranora.ronda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.samsung.chord.ChordManager;
import com.samsung.chord.IChordChannel;
import com.samsung.chord.IChordChannelListener;
import com.samsung.chord.IChordManagerListener;
import com.dranora.ronda.animation.CountDownAnimation;
import com.dranora.ronda.animation.DistributeAnimation;
import com.dranora.ronda.composite.BonusComposite;
import com.dranora.ronda.composite.ChordComposite;
import com.dranora.ronda.composite.DistributionData;
import com.dranora.ronda.composite.PartnerComposite;
import com.dranora.ronda.enumeration.BonusEnum;
import com.dranora.ronda.enumeration.CenterEnum;
import com.dranora.ronda.enumeration.DirectionEnum;
import com.dranora.ronda.enumeration.GamerEnum;
import com.dranora.ronda.enumeration.chord.ChordPayloadEnum;
import com.dranora.ronda.enumeration.chord.WhoamiEnum;
import com.dranora.ronda.listener.ChordChannelListener;
import com.dranora.ronda.listener.DistributionMultiListener;
import com.dranora.ronda.model.Controls;
import com.dranora.ronda.sound.SoundManager;
import com.dranora.ronda.utils.ChordPayload;
import com.dranora.ronda.utils.ChordUtils;
import com.dranora.ronda.utils.Prefs;
import com.dranora.ronda.utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class RondaMulti extends Ronda {
	/**
	 * Side that made the most recent capture; checkEndOfGame sweeps leftover center cards to it,
	 * and doEndOfGame uses it to pick the tapis bonus.
	 */
	private static GamerEnum LAST_EATER_PLAYER = null;
	/**
	 * Card number of the most recent capture; doEndOfGame checks it for 1 (TAPIS_AS) and 12
	 * (TAPIS_REY).
	 */
	private static int LAST_EATED_CARD = 0;
	/**
	 * Set by checkEndOfGame once both hands and the deck are empty; while true, removeFromCenter
	 * scores without the extra played card and then ends the game instead of continuing.
	 */
	private static boolean EOG = false;
	/**
	 * Guards doEndOfMatch so the win or lose dialog appears at most once until NewGame clears it.
	 */
	private static boolean EOM = false;
	/**
	 * Number of the card last dropped onto the center without a capture, or -1 for none; capturing
	 * with this same number starts the counted-hits countdown in play.
	 */
	private static int LAST_CARD = -1;
	/**
	 * True once this device is paired; it is reported to peers in WHO_AM_I and INVITE_ACK, and
	 * while it is set, incoming announcements and invites are not acted on.
	 */
	private static boolean IS_BUSY = false;
	private final Random r = new Random();
	/**
	 * Rebuilt from playerListBuilder every time a new peer's WHO_AM_I arrives, with the previous
	 * instance dismissed first.
	 */
	AlertDialog playerListDialog = null;
	private AlertDialog.Builder playerListBuilder;
	/**
	 * Peers in the order their WHO_AM_I arrived; the dialog's item index maps straight onto this
	 * list because retrievePlayerName keeps the same order.
	 */
	List<PartnerComposite> partners = Lists.newArrayList();
	/**
	 * Consecutive captures of LAST_CARD inside one countdown; the values 1, 2 and 3 pick the sound
	 * and, through Utils.getBonusByHits, the bonus.
	 */
	int hits = 0;
	/**
	 * Hand views kept on screen during a countdown and cleared when it ends.
	 */
	Vector<ImageView> viewToClean = new Vector<ImageView>();
	/**
	 * While this is running, play accepts only a card equal to LAST_CARD; a matching card stops it
	 * so a new countdown can start.
	 */
	CountDownAnimation lastCountDownAnimation = null;

	private ChordManager chordManager = null;
	/**
	 * Chord node name of the paired device; it is the target of doPartnerPlay, and PLAYER_CHOICE
	 * from any other node is ignored.
	 */
	private String partnerNode = null;
	private String myNode = null;
	/**
	 * Stays -1 until startChord picks an interface; the network listener only shows toasts for
	 * this interface.
	 */
	private int mSelectedInterface = -1;
	private ProgressDialog loadingDialog;

	public RondaMulti() {
		// static game state is reset for each new activity instance
		LAST_EATER_PLAYER = null;
		LAST_EATED_CARD = 0;
		EOG = false;
		EOM = false;
		LAST_CARD = -1;
		IS_BUSY = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadPreferences();
		
		c = new Controls(LayoutInflater.from(this).inflate(R.layout.ronda, null));
		setContentView(c.getV());
		AdView adView = (AdView) c.getV().findViewById(R.id.adView);
		adView.loadAd(getAdRequest());

		startChord();

		playerListBuilder = new AlertDialog.Builder(this);
		playerListBuilder.setCancelable(false);
		playerListBuilder.setTitle(R.string.list_player_multi_label);
		playerListBuilder.setPositiveButton("Invite", null);
		playerListBuilder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int id) {
				finish();
			}
		});

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.player_multi_loading_label));
		loadingDialog.setCancelable(false);
		loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		loadingDialog.show();
	}

	/**
	 * Needs partnerNode to be set and the Chord channel to be joined. Both sides call it when
	 * pairing succeeds, and the match-end dialog calls it again for a rematch.
	 */
	public void firstGame() {
		c.firstInit();
		ChordComposite chordComposite = new ChordComposite(chordManager.getJoinedChannel(ChordUtils.CHORD_CHANNEL), partnerNode);
		// DistributionMultiListener does the actual dealing; it gets the channel and partner so it
		// can talk to the other device.
		c.getDistrib().setOnClickListener(new DistributionMultiListener(this, chordComposite));
		NewGame();
	}

	/**
	 * Only the side with PARTNER_PLAY_FIRST gets an enabled distribution button; the other side
	 * shows a disabled one and deals when a DISTRIBUTION payload arrives in onDataReceived.
	 */
	private void NewGame() {
		EOG = false;
		EOM = false;
		c.Init();
		if (PARTNER_PLAY_FIRST) {
			c.getDistrib().setImageResource(R.drawable.distrib);
			c.getDistrib().setEnabled(true);
		} else {
			c.getDistrib().setImageResource(R.drawable.cpudistribmulti);
			c.getDistrib().setEnabled(false);
		}
		distributeCards();
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized void play(final Integer index, final GamerEnum currentGamer) {
		final ImageView v;
		if (GamerEnum.CPU == currentGamer) {
			v = c.getCpus().get(index);
		} else {
			v = c.getPlayers().get(index);
			// The index is sent to the partner before the countdown check below, so the partner
			// replays the same choice on its own CPU side.
			doPartnerPlay(index);
		}

		final int cardNumber = Utils.getCardNumber(v.getTag(R.string.ResId));

		if (lastCountDownAnimation != null && lastCountDownAnimation.isRunning()) {
			if (cardNumber != LAST_CARD) {
				return;
			} else {
				lastCountDownAnimation.stop();
			}
		}

		// Clicks stay off during the animations; the callbacks turn them back on only after a CPU
		// (partner) move.
		activatePlayerClick(false);

		if (Utils.isContains(c.getCenters(), cardNumber)) {
			// Remembered for the tapis bonus in doEndOfGame.
			LAST_EATED_CARD = cardNumber;

			// Sets the view to the card image stored in its ResId tag before it moves.
			v.setImageResource((Integer) v.getTag(R.string.ResId));
			DistributeAnimation currentAnimation = new DistributeAnimation(v, Utils.getCardByNumber(c.getCenters(), cardNumber), DirectionEnum.TO,
					false, true, 0);

			currentAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {

					final List<ImageView> cardsToRemove = new Vector<ImageView>();
					// A capture of the card just dropped: each repeat within a countdown raises
					// hits, and the sound escalates, for example hits == 2 stops WAHED and plays
					// KHAMSSA.
					if (cardNumber == LAST_CARD) {
						hits++;

						if (hits == 1) {
							c.getSoundmanager().playSound(SoundManager.SOUND_WAHED);
						} else if (hits == 2) {
							c.getSoundmanager().stopSound(SoundManager.SOUND_WAHED);
							c.getSoundmanager().playSound(SoundManager.SOUND_KHAMSSA);
						} else if (hits == 3) {
							c.getSoundmanager().stopSound(SoundManager.SOUND_KHAMSSA);
							c.getSoundmanager().playSound(SoundManager.SOUND_AACHRA);
						}

						
						ImageView viewById = (ImageView) c.getV().findViewById(R.id.countdown);
						// Each hit gets a fresh countdown. If the CPU made the hit, its start lets
						// the local player answer with the same number, and its end scores the
						// bonus, sweeps the run and resets hits and LAST_CARD.
						lastCountDownAnimation = new CountDownAnimation(viewById, COUNT_DOWN_VALUE);
						lastCountDownAnimation.setCountDownListener(new CountDownAnimation.CountDownListener() {
							
							public void onCountDownStart(CountDownAnimation animation) {
								viewToClean.add(v);
								if(currentGamer == GamerEnum.CPU) {
									activatePlayerClick(true);
								}
							}
							
							public void onCountDownEnd(CountDownAnimation animation) {
								activatePlayerClick(false);
								// Any return other than NONE from addBonus means that gamer has
								// reached the match target.
								if (Utils.addBonus(currentGamer, Utils.getBonusByHits(hits)) != GamerEnum.NONE) {
									doEndOfMatch(currentGamer);
								}
								int tempCardNumber = cardNumber;
								// Walks upward from cardNumber until a number is missing from the
								// center; for example, with 3 and 4 present, starting at 3
								// collects 3 and 4.
								while (true) {
									ImageView card = Utils.getCardByNumber(c.getCenters(), tempCardNumber);
									if (card == null)
										break;
									c.getSoundmanager().playSound(SoundManager.SOUND_EAT);
									cardsToRemove.add(card);
									tempCardNumber++;
								}
								removeFromCenter(cardsToRemove, currentGamer);
								for (ImageView imageView : viewToClean) {
									Utils.clearCard(imageView);
								}
								viewToClean.clear();

								LAST_CARD = -1;
								hits = 0;
							}

							public void onCountDownEachStart(CountDownAnimation animation, int currentCountDownValue) {
							}
						});
						lastCountDownAnimation.start();
					} else {
						hits = 0;
						int tempCardNumber = cardNumber;
						while (true) {
							ImageView card = Utils.getCardByNumber(c.getCenters(), tempCardNumber);
							if (card == null) {
								removeFromCenter(cardsToRemove, currentGamer);
								Utils.clearCard(v);
								LAST_CARD = -1;
								break;
							}
							c.getSoundmanager().playSound(SoundManager.SOUND_EAT);
							cardsToRemove.add(card);
							tempCardNumber++;
						}
					}
				}
			});
			// Keeps the played card at its end position over the center card while the countdown
			// runs.
			if (cardNumber == LAST_CARD) {
				currentAnimation.setFillEnabled(true);
				currentAnimation.setFillAfter(true);
			}
			v.startAnimation(currentAnimation);

		} else {
			// Dropped without capture, so the next capture of this number counts as a hit.
			LAST_CARD = cardNumber;

			final List<ImageView> emptyCenterList = Utils.getCenterValues(c.getCenters(), CenterEnum.EMPTY);
			// Assumes at least one empty center slot; Random.nextInt throws for a bound of 0.
			final int idxEmptyFromCenter = r.nextInt(emptyCenterList.size());

			Integer tag = (Integer) v.getTag(R.string.ResId);
			// The image and tag are copied to the slot before the hand view is cleared; the
			// animation then runs from the hand position into the slot.
			emptyCenterList.get(idxEmptyFromCenter).setImageResource(tag);
			emptyCenterList.get(idxEmptyFromCenter).setTag(R.string.ResId, v.getTag(R.string.ResId));
			Utils.clearCard(v);

			DistributeAnimation currentAnimation = new DistributeAnimation(emptyCenterList.get(idxEmptyFromCenter), v, DirectionEnum.FROM, false,
					false, 0);
			currentAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// checkEndOfGame may redeal or end the game; if it ends the game, clicks stay
					// disabled.
					if (!checkEndOfGame()) {
						if (currentGamer == GamerEnum.CPU)
							activatePlayerClick(true);
					}
				}
			});
			emptyCenterList.get(idxEmptyFromCenter).startAnimation(currentAnimation);
		}

		// Hides the marker of the side that just played and shows the other side's marker.
		c.getSelect_cpu().setVisibility(currentGamer == GamerEnum.CPU ? View.INVISIBLE : View.VISIBLE);
		c.getSelect_player().setVisibility(currentGamer == GamerEnum.PLAYER ? View.INVISIBLE : View.VISIBLE);

	}

	/**
	 * Animates each captured card toward the capturer's small back card, with the delay staggered
	 * by position i. Only the view tagged with the last index triggers scoring. A normal capture
	 * scores cards.size() + 1, counting the played card, so taking 5, 6 and 7 gives 4; the
	 * end-of-game sweep scores cards.size(). An empty list starts no animation and so does no
	 * scoring.
	 */
	private synchronized void removeFromCenter(final List<ImageView> cards, final GamerEnum currentGamer) {

		ImageView relativeTarget;
		if (currentGamer == GamerEnum.CPU) {
			relativeTarget = c.getBackcard_small_cpu();
		} else {
			relativeTarget = c.getBackcard_small_player();
		}

		final int LAST_ANIM_FLAG = cards.size() - 1;
		for (int i = 0; i < cards.size(); i++) {
			DistributeAnimation currentAnimation = new DistributeAnimation(cards.get(i), relativeTarget, DirectionEnum.TO, true, false, i);
			currentAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					DistributeAnimation da = (DistributeAnimation) animation;
					ImageView animatedView = da.getAnimatedView();
					Utils.clearCard(animatedView);

					// The Index tag is set just before each animation starts, so this test fires
					// once per call.
					if (((Integer) animatedView.getTag(R.string.Index)) == (LAST_ANIM_FLAG)) {
						if (EOG) {
							Utils.addScore(currentGamer, cards.size());
							doEndOfGame();
						} else {
							LAST_EATER_PLAYER = currentGamer;
							Utils.addScore(currentGamer, cards.size() + 1);

							// Emptying the center earns MISSA, which can end the match.
							if (Utils.isEmpty(c.getCenters())) {
								c.getSoundmanager().playSound(SoundManager.SOUND_MISSA);
								if (Utils.addBonus(currentGamer, BonusEnum.MISSA) != GamerEnum.NONE) {
									doEndOfMatch(currentGamer);
								}
							}

							// For a CPU capture, the local player is re-enabled and the CPU back
							// card is reset, unless the game has just ended.
							if (!checkEndOfGame()) {
								if (currentGamer == GamerEnum.CPU) {
									activatePlayerClick(true);
									c.getBackcard_small_cpu().setImageResource(R.drawable.backcard_small);
								}
							}
							if (currentGamer == GamerEnum.PLAYER)
								c.getBackcard_small_player().setImageResource(R.drawable.backcard_small);

						}
					}
				}
			});
			cards.get(i).setTag(R.string.Index, i);
			cards.get(i).startAnimation(currentAnimation);
		}
	}

	@Override
	public void doPartnerPlay(final Integer choosenCardIndex) {
		Log.d("Ronda", "doPartnerPlay >>>");

		byte[][] payload = ChordPayload.newPayload(ChordPayloadEnum.PLAYER_CHOICE, choosenCardIndex);
		boolean send = send(partnerNode, payload);

		if (!send) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.player_multi_partner_disconnected_label)
					.setCancelable(false)
					.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
		Log.d("Ronda", "Send doPartnerPlay data(" + partnerNode + ", " + new String(payload[0]) + ")");
	}

	@Override
	public void checkBonus(final GamerEnum playerGamer, final GamerEnum cpuGamer) {
		GamerEnum winner = GamerEnum.NONE;

		BonusComposite cpuBonus = getBonus(cpuGamer);
		BonusComposite playerBonus = getBonus(playerGamer);

		// Nothing happens when neither hand holds a RONDA or TRINGA.
		if (cpuBonus.getBonus() != BonusEnum.NONE || playerBonus.getBonus() != BonusEnum.NONE) {
			if (cpuBonus.getBonus().getPoints() > playerBonus.getBonus().getPoints()) {
				winner = Utils.addFinalScore(cpuGamer, cpuBonus.getBonus().getPoints() + playerBonus.getBonus().getPoints());
			} else if (cpuBonus.getBonus().getPoints() < playerBonus.getBonus().getPoints()) {
				winner = Utils.addFinalScore(playerGamer, cpuBonus.getBonus().getPoints() + playerBonus.getBonus().getPoints());
			} else {
				if (cpuBonus.getBonusCardNumber() > playerBonus.getBonusCardNumber()) {
					winner = Utils.addFinalScore(cpuGamer, cpuBonus.getBonus().getPoints() + playerBonus.getBonus().getPoints());
				} else if (cpuBonus.getBonusCardNumber() < playerBonus.getBonusCardNumber()) {
					winner = Utils.addFinalScore(playerGamer, cpuBonus.getBonus().getPoints() + playerBonus.getBonus().getPoints());
				} else {
					winner = Utils.addFinalScore(cpuGamer, cpuBonus.getBonus().getPoints());
					if (winner == GamerEnum.NONE)
						winner = Utils.addFinalScore(playerGamer, playerBonus.getBonus().getPoints());
				}
			}
			if (winner != GamerEnum.NONE) {
				doEndOfMatch(winner);
			}
		}
	}

	/**
	 * Reads the first three cards of the gamer's hand, so it expects three dealt cards carrying
	 * ResId tags. Three equal numbers give TRINGA; two give RONDA on the paired number. For
	 * example, 4, 9, 4 fails c1 == c2 and c2 == c3, so the pair's number comes from c3 and is 4.
	 * Returns NONE with card 0 when no numbers match.
	 */
	private BonusComposite getBonus(final GamerEnum currentGamer) {
		BonusComposite currentBonusComposite = new BonusComposite(BonusEnum.NONE, 0);

		List<ImageView> cards;
		if (currentGamer == GamerEnum.CPU) {
			cards = c.getCpus();
		} else {
			cards = c.getPlayers();
		}

		int c1 = Utils.getCardNumber(cards.get(0).getTag(R.string.ResId));
		int c2 = Utils.getCardNumber(cards.get(1).getTag(R.string.ResId));
		int c3 = Utils.getCardNumber(cards.get(2).getTag(R.string.ResId));

		if (c1 == c2 || c2 == c3 || c1 == c3) {
			if (c1 == c2 && c2 == c3) {
				c.getSoundmanager().playSound(SoundManager.SOUND_TRINGA);
				currentBonusComposite = new BonusComposite(Utils.addBonusWithOutPoint(currentGamer, BonusEnum.TRINGA), c1);
			} else {
				c.getSoundmanager().playSound(SoundManager.SOUND_RONDA);
				int cardWithRonda;
				if (c1 == c2) {
					cardWithRonda = c1;
				} else if (c2 == c3) {
					cardWithRonda = c2;
				} else {
					cardWithRonda = c3;
				}
				currentBonusComposite = new BonusComposite(Utils.addBonusWithOutPoint(currentGamer, BonusEnum.RONDA), cardWithRonda);
			}
		}
		return currentBonusComposite;
	}

	/**
	 * Converts captured-card counts above 20 into final points, so a score of 24 adds 4, then
	 * applies the tapis bonus. If no one has reached the match target, it flips who plays first
	 * and starts a new game after 1000 ms; otherwise the match ends.
	 */
	private void doEndOfGame() {
		GamerEnum winner = GamerEnum.NONE;

		// Scores are parsed from the score labels, so their text must be a plain integer.
		final int diff_cpu = Integer.parseInt(c.getCpu_score().getText().toString()) - 20;
		final int diff_player = Integer.parseInt(c.getPlayer_score().getText().toString()) - 20;

		if (diff_cpu > 0)
			winner = Utils.addFinalScore(GamerEnum.CPU, diff_cpu);
		if (diff_player > 0)
			winner = Utils.addFinalScore(GamerEnum.PLAYER, diff_player);

		// The tapis branch depends on who plays first. If the player who does not play first made
		// the last capture, a 1 gives TAPIS_AS to the other side and a 12 gives TAPIS_REY to
		// itself. If the other side made the last capture, that side gets TAPIS.
		if (PARTNER_PLAY_FIRST) {
			if (LAST_EATER_PLAYER == GamerEnum.PLAYER) {
				if (LAST_EATED_CARD == 1)
					winner = Utils.addBonus(GamerEnum.CPU, BonusEnum.TAPIS_AS);
				else if (LAST_EATED_CARD == 12)
					winner = Utils.addBonus(GamerEnum.PLAYER, BonusEnum.TAPIS_REY);
			} else {
				winner = Utils.addBonus(GamerEnum.CPU, BonusEnum.TAPIS);
			}
		} else {
			if (LAST_EATER_PLAYER == GamerEnum.CPU) {
				if (LAST_EATED_CARD == 1)
					winner = Utils.addBonus(GamerEnum.PLAYER, BonusEnum.TAPIS_AS);
				else if (LAST_EATED_CARD == 12)
					winner = Utils.addBonus(GamerEnum.CPU, BonusEnum.TAPIS_REY);
			} else {
				winner = Utils.addBonus(GamerEnum.PLAYER, BonusEnum.TAPIS);

			}
		}

		if (winner == GamerEnum.NONE) {
			PARTNER_PLAY_FIRST = !PARTNER_PLAY_FIRST;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					NewGame();
				}
			}, 1000);
			Toast.makeText(RondaMulti.this, R.string.new_game, Toast.LENGTH_SHORT).show();
		} else {
			doEndOfMatch(winner);
		}

	}

	/**
	 * Runs at most once per match because of EOM. It plays the result sound, shows the winner
	 * badge, and asks about a rematch: yes calls firstGame, no closes the activity.
	 */
	private void doEndOfMatch(GamerEnum winner) {
		int msg;
		if (!EOM) {
			EOM = true;
			if (winner == GamerEnum.PLAYER) {
				c.getSoundmanager().playSound(SoundManager.SOUND_TBARKELLAH);
				msg = R.string.win_text;
				c.getWin_player().setVisibility(View.VISIBLE);
			} else {
				c.getSoundmanager().playSound(SoundManager.SOUND_NOUD);
				msg = R.string.lose_text;
				c.getWin_cpu().setVisibility(View.VISIBLE);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							firstGame();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

		}
	}

	/**
	 * When both hands and the deck are empty, the game is over: leftover center cards go to
	 * LAST_EATER_PLAYER, and that sweep's last animation calls doEndOfGame; with an empty center,
	 * doEndOfGame runs directly. If only the hands are empty, a new deal is prepared. Callers use
	 * the returned EOG to decide whether to re-enable clicks.
	 */
	public synchronized boolean checkEndOfGame() {
		if (Utils.isEmpty(c.getCpus()) && Utils.isEmpty(c.getPlayers()) && Utils.isEmptyCardDeck(c.getCarddeck())) {
			EOG = true;

			List<ImageView> values = Utils.getCenterValues(c.getCenters(), CenterEnum.NOTEMPTY);
			if (!values.isEmpty()) {
				removeFromCenter(values, LAST_EATER_PLAYER);
			} else {
				doEndOfGame();
			}

		} else {
			EOG = false;
			if (Utils.isEmpty(c.getCpus()) && Utils.isEmpty(c.getPlayers()))
				distributeCards();
		}
		return EOG;
	}

	/**
	 * Does not deal: it resets the hand slot indexes to 0, 1 and 2 and shows the distribution
	 * button, whose listener performs the deal.
	 */
	private void distributeCards() {
		activatePlayerClick(false);
		LAST_CARD = -1;
		c.getIndx().clear();
		c.getIndx().addAll(Arrays.asList(new Integer[] { 0, 1, 2 }));
		c.getDistrib().setVisibility(View.VISIBLE);
	}

	@Override
	public void activatePlayerClick(final boolean flag) {
		for (ImageView v : c.getPlayers()) {
			v.setEnabled(flag);
		}
	}

	@Override
	public Object getCpuPlay() {
		return null;
	}

	/**
	 * The listener is detached before stop and close, and the field is nulled so a second call
	 * does nothing.
	 */
	private void stopChord() {
		Log.d("Ronda", "Stop Chord!");
		if (chordManager != null) {
			chordManager.setNetworkListener(null);
			chordManager.stop();
			chordManager.close();
			chordManager = null;
		}
	}

	@Override
	public void onDestroy() {
		stopChord();
		super.onDestroy();
	}

	private void initChord() {
		chordManager = ChordManager.getInstance(RondaMulti.this);
		Log.d("Ronda", "getInstance");

		Log.d("Ronda", "setLooper");
		// Chord events are delivered on the main looper, so the listeners below can update views
		// directly.
		chordManager.setHandleEventLooper(getMainLooper());

		chordManager.setNetworkListener(new ChordManager.INetworkListener() {
			public void onDisconnected(int interfaceType) {
				if (interfaceType == mSelectedInterface) {
					Toast.makeText(RondaMulti.this, ChordUtils.getInterfaceName(interfaceType) + " is disconnected", Toast.LENGTH_SHORT).show();
				}
			}

			public void onConnected(int interfaceType) {
				if (interfaceType == mSelectedInterface) {
					Toast.makeText(RondaMulti.this, ChordUtils.getInterfaceName(interfaceType) + " is connected", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Uses the first available interface; start errors are only logged. With no interface, nothing
	 * starts, and the loading dialog stays until Cancel is pressed.
	 */
	private void startChord() {
		initChord();
		List<Integer> interfaceList = chordManager.getAvailableInterfaceTypes();
		if (interfaceList.isEmpty()) {
			Log.d("Ronda", "There is no available connection.");
		} else {
			mSelectedInterface = interfaceList.get(0);

			int nError = chordManager.start(mSelectedInterface, chordManagerListener);
			Log.d("Ronda", "start(" + ChordUtils.getInterfaceName(mSelectedInterface) + ")");

			if (3 == nError) {
				Log.d("Ronda", "Invalid state!");
			} else if (4 == nError) {
				Log.d("Ronda", "Invalid connection!");
			} else if (2 == nError) {
				Log.d("Ronda", "Invalid argument!");
			} else if (1 == nError) {
				Log.d("Ronda", "Fail to start! - internal error ");
			}
		}
	}

	/**
	 * A null node makes the overload below broadcast to every node in the channel.
	 */
	private boolean send(final byte[][] payload) {
		return send(null, payload);
	}

	/**
	 * Requires the game channel to have been joined in onStarted. Returns the Chord send result,
	 * which doPartnerPlay and the Invite handler use to report a lost peer.
	 */
	private boolean send(final String node, final byte[][] payload) {
		IChordChannel channel = chordManager.getJoinedChannel(ChordUtils.CHORD_CHANNEL);

		boolean send;
		if (Strings.isNullOrEmpty(node)) {
			send = channel.sendDataToAll(ChordUtils.CHORD_PAYLOAD_TYPE, payload);
		} else {
			send = channel.sendData(node, ChordUtils.CHORD_PAYLOAD_TYPE, payload);
		}

		return send;
	}

	IChordManagerListener chordManagerListener = new IChordManagerListener() {
		public void onStarted(final String name, final int reason) {
			// The node name is stored for any start reason; onDataReceived uses it to ignore this
			// device's own data.
			myNode = name;
			// Only reason 0 joins the game channel; a start with reason 1 is only logged.
			if (reason == 0) {
				Log.d("Ronda", "onStarted(" + name + ", STARTED_BY_USER)");

				Log.d("Ronda", "joinChannel");
				IChordChannel channel = chordManager.joinChannel(ChordUtils.CHORD_CHANNEL, chordChannelListener);
				if (channel == null) {
					Log.d("Ronda", "Fail to joinChannel");
				}

			} else if (reason == 1) {
				Log.d("Ronda", "onStarted(" + name + ", STARTED_BY_RECONNECTION)");
			}
		}

		// Only logs the stop reason; no game state changes.
		public void onStopped(final int reason) {
			if (1002 == reason) {
				Log.d("Ronda", "onStopped(STOPPED_BY_USER)");
			} else if (1003 == reason) {
				Log.d("Ronda", "onStopped(NETWORK_DISCONNECTED)");
			}

		}

		public void onNetworkDisconnected() {

		}

		public void onError(final int error) {

		}
	};

	private IChordChannelListener chordChannelListener = new ChordChannelListener() {
		// Every node that joins gets a broadcast of this device's name and busy flag, which fills
		// the other devices' player lists.
		public void onNodeJoined(final String node, final String channel) {
			Log.d("Ronda", "onNodeJoined(" + node + ")");

			Map m = Maps.newHashMap();
			m.put(WhoamiEnum.NAME, Prefs.PLAYER_NAME);
			m.put(WhoamiEnum.BUSY, IS_BUSY);

			RondaMulti.this.send(ChordPayload.newPayload(ChordPayloadEnum.WHO_AM_I, m));
		}

		public void onNodeLeft(final String node, final String channel) {
			Log.d("Ronda", "onNodeLeft(" + node + ")");
		}

		// Ignores data from this device. Otherwise it loads the payload into ChordPayload and
		// checks each kind in turn: WHO_AM_I, INVITE, INVITE_ACK, DISTRIBUTION and PLAYER_CHOICE.
		// More than one branch can act on a single payload; a MESSAGE payload is only shown as a
		// toast.
		public void onDataReceived(final String node, final String channel, final String payloadType, final byte[][] payload) {
			Log.d("Ronda", "onDataReceived(" + node + ")");
			if (myNode.equalsIgnoreCase(node) == false) {
				ChordPayload.load(payload);

				final String message = ChordPayload.getPayloadValue(ChordPayloadEnum.MESSAGE);
				if (Strings.isNullOrEmpty(message) == false) {
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				} else {

					// The first non-message data from a peer ends the loading state.
					if (loadingDialog != null)
						loadingDialog.dismiss();

					Map<WhoamiEnum, String> whoami = ChordPayload.getPayloadValue(ChordPayloadEnum.WHO_AM_I);

					if (whoami != null) {
						// Once paired, announcements no longer change the player list.
						if (!IS_BUSY) {
							if (playerListDialog != null)
								playerListDialog.dismiss();

							final Map m = Maps.newHashMap();
							m.put(WhoamiEnum.NAME, Prefs.PLAYER_NAME);
							m.put(WhoamiEnum.GAME_PTS, Prefs.SCORE_OF_WIN);

							partners.add(new PartnerComposite(node, whoami.get(WhoamiEnum.NAME)));
							final String[] items = retrievePlayerName();
							// A one-element array, so the anonymous click listener can change the
							// selected index; the default selection is the first peer.
							final int[] idx = { 0 };

							playerListDialog = playerListBuilder.setSingleChoiceItems(
									items,
									idx[0],
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											idx[0] = which;
										}
									}).show();
							// The button exists only after show(). Its new click handler sends
							// INVITE with this player's name and winning score to the selected
							// peer.
							Button button = playerListDialog.getButton(DialogInterface.BUTTON_POSITIVE);
							if (button != null) {
								button.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										PartnerComposite partnerComposite = partners.get(idx[0]);

										boolean send = RondaMulti.this.send(partnerComposite.getNode(), ChordPayload.newPayload(
												ChordPayloadEnum.INVITE, m));
										if (send == false) {
											Toast.makeText(
													getApplicationContext(),
													String.format(getString(R.string.player_multi_invitedBy_disconnected_label),
															partnerComposite.getName()), Toast.LENGTH_LONG).show();
										}

									}
								});
							}
							Log.d("Ronda", "onDataReceived whoami name(" + node + ")");
						}
					}

					// Every invite is answered with INVITE_ACK carrying the current busy flag;
					// only a free device accepts. Accepting makes it busy, puts the inviter's name
					// in the CPU slot, adopts the inviter's winning score, and sets this side not
					// to play first.
					Map<WhoamiEnum, String> invitedBy = ChordPayload.getPayloadValue(ChordPayloadEnum.INVITE);

					if (invitedBy != null) {

						String invitedByName = invitedBy.get(WhoamiEnum.NAME);
						String invitedByPoints = invitedBy.get(WhoamiEnum.GAME_PTS);

						Map m = Maps.newHashMap();
						m.put(WhoamiEnum.NAME, Prefs.PLAYER_NAME);
						m.put(WhoamiEnum.BUSY, IS_BUSY);

						RondaMulti.this.send(node, ChordPayload.newPayload(ChordPayloadEnum.INVITE_ACK, m));

						if (!IS_BUSY) {
							IS_BUSY = true;

							if (playerListDialog != null)
								playerListDialog.dismiss();

							c.getCpu_name().setText(invitedByName);

							Toast.makeText(getApplicationContext(), String.format(getString(R.string.player_multi_invitedBy_label), invitedByName, invitedByPoints),
									Toast.LENGTH_LONG).show();

							PARTNER_PLAY_FIRST = false;
							partnerNode = node;
							// The winning score arrives as text and must parse as an integer.
							Prefs.SCORE_OF_WIN = Integer.valueOf(invitedByPoints);
							firstGame();
						}

					}

					// The inviter pairs only if the invitee reported not busy; otherwise it shows
					// a busy toast and keeps its list.
					Map<WhoamiEnum, String> inviteAckResponse = ChordPayload.getPayloadValue(ChordPayloadEnum.INVITE_ACK);
					if (inviteAckResponse != null) {
						String partnerName = inviteAckResponse.get(WhoamiEnum.NAME);
						boolean busy = Boolean.valueOf((inviteAckResponse.get(WhoamiEnum.BUSY)));
						if (!busy) {
							IS_BUSY = true;
							if (playerListDialog != null)
								playerListDialog.dismiss();

							c.getCpu_name().setText(partnerName);
							Toast.makeText(getApplicationContext(), String.format(getString(R.string.list_player_multi_choose_label), partnerName),
									Toast.LENGTH_LONG).show();

							partnerNode = node;
							firstGame();
						} else {
							Toast.makeText(getApplicationContext(), String.format(getString(R.string.player_multi_busy_label), partnerName),
									Toast.LENGTH_LONG).show();
						}
					}

					DistributionData distributionResponse = ChordPayload.getPayloadValue(ChordPayloadEnum.DISTRIBUTION);
					Log.d("Ronda", "distribution state >>>>>>> ");
					if (distributionResponse != null) {
						Log.d("Ronda", "distribution state >>>>>>> not null");
						// distribute cards on partner device
						DistributionMultiListener.listCenter = distributionResponse.getListCenter();
						DistributionMultiListener.listCpu = distributionResponse.getListCpu();
						DistributionMultiListener.listPlayer = distributionResponse.getListPlayer();

						Log.d("Ronda", "distribution state >>>>>>> center list " + DistributionMultiListener.listCenter);
						Log.d("Ronda", "distribution state >>>>>>> cpu list " + DistributionMultiListener.listCpu);
						Log.d("Ronda", "distribution state >>>>>>> player list " + DistributionMultiListener.listPlayer);

						c.getDistrib().performClick();
					}

					Integer choosenCardIndex = ChordPayload.getPayloadValue(ChordPayloadEnum.PLAYER_CHOICE);

					Log.d("Ronda", "get player choice state >>>>>>> ");
					// Accepted only from the paired node and only for an index inside the CPU
					// hand; it is replayed as a CPU move.
					if (choosenCardIndex != null && node.equals(partnerNode)
							&& choosenCardIndex >= 0 && choosenCardIndex < c.getCpus().size()) {
						play(choosenCardIndex, GamerEnum.CPU);
					}
				}
			} else {
				Log.d("Ronda", "onDataReceived from my self");
			}
		}

		// Names follow the order of partners, so a dialog position selects the matching
		// PartnerComposite.
		private String[] retrievePlayerName() {
			return Lists.transform(partners, new Function<PartnerComposite, String>() {

				public String apply(PartnerComposite input) {
					return input.getName();
				}
			}).toArray(new String[] {});
		}
	};

}
