/*
 * Runs a card game between the human player and a computer opponent on one screen, with the cards
 * shown as ImageViews held by a Controls object. A round starts in distributeCards, which arms the
 * deal button. Each card then goes through play, which either takes a matching centre card along
 * with the run of higher numbers above it, or drops the card into a random empty centre slot.
 * Animation and countdown callbacks chain the turns: after the player's card the computer picks a
 * position through CpuPlay, and doPartnerPlay plays it after a delay. Taking cards goes through
 * removeFromCenter, which scores and may end the match; checkEndOfGame either deals again or
 * settles the round through doEndOfGame and doEndOfMatch. The static flags, hits, viewToClean and
 * lastCountDownAnimation are shared by all of these callbacks.
 */
package com.dranora.ronda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dranora.ronda.animation.CountDownAnimation;
import com.dranora.ronda.animation.DistributeAnimation;
import com.dranora.ronda.composite.BonusComposite;
import com.dranora.ronda.enumeration.BonusEnum;
import com.dranora.ronda.enumeration.CandidateEnum;
import com.dranora.ronda.enumeration.CenterEnum;
import com.dranora.ronda.enumeration.DirectionEnum;
import com.dranora.ronda.enumeration.GamerEnum;
import com.dranora.ronda.listener.DistributionSingleListener;
import com.dranora.ronda.model.Controls;
import com.dranora.ronda.sound.SoundManager;
import com.dranora.ronda.utils.Prefs;
import com.dranora.ronda.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class RondaSingle extends Ronda {

    /**
     * Set when a take finishes outside the end-of-round sweep. It decides who gets the centre
     * leftovers and which tapis case applies in doEndOfGame. It stays null until the first take;
     * null is not CPU, so it falls to the player's branches.
     */
    private static GamerEnum LAST_EATER_PLAYER = null;

    /**
     * End of round: true once both hands and the deck are empty. removeFromCenter reads it to tell
     * the final sweep from a normal take. NewGame resets it.
     */
    private static boolean EOG = false;

    /**
     * End of match: set by the first doEndOfMatch call, so later calls show no second dialog, and
     * CpuPlay returns -1 while it holds. NewGame clears it.
     */
    private static boolean EOM = false;

    /**
     * Number of the card most recently thrown to the centre, or -1 when there is none. A card of
     * this same number answers it and starts or extends a hit chain. While a countdown runs, only
     * this number may still be played.
     */
    private static int LAST_CARD = -1;

    /**
     * Number of the card that made the most recent take; doEndOfGame checks it for 1 or 12 to pick
     * the tapis bonus.
     */
    private static int LAST_EATED_CARD;

    private InterstitialAd interstitial;

    private final Random r = new Random();

    private CpuPlay cpuPlay = new CpuPlay();

    /**
     * Length of the current chain of same-number answers: 1, 2 or 3 picks the sound, and
     * Utils.getBonusByHits turns it into a bonus. Reset to 0 when a chain ends or a card is thrown
     * without a take.
     */
    int hits = 0;

    /**
     * Hand cards that answered during a countdown; they stay drawn at their target through
     * fillAfter and are all cleared once the countdown ends.
     */
    Vector<ImageView> viewToClean = new Vector<ImageView>();

    /**
     * Countdown started by the latest chained answer. play and doPartnerPlay check isRunning() on
     * it to reject cards that do not continue the chain.
     */
    CountDownAnimation lastCountDownAnimation = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPreferences();
        // Controls wraps the inflated layout. All later view lookups go through c, so it must be
        // assigned before setContentView and firstGame.
        c = new Controls(LayoutInflater.from(this).inflate(R.layout.ronda, null));
        setContentView(c.getV());

        AdView adView = (AdView) c.getV().findViewById(R.id.adView);
        // Initiate a generic request to load it with an ad
        adView.loadAd(getAdRequest());

        // Create the interstitial.
        interstitial = new InterstitialAd(c.getV().getContext());
        interstitial.setAdUnitId(AD_UNIT_INTERSTITIAL_ID);
        interstitial.loadAd(getAdRequest());
        // Starts the first game only after the layout and ads are set up, because firstGame
        // reaches into c.
        firstGame();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Also called from the end-of-match dialog, so each replay runs firstInit again and attaches a
     * fresh deal listener before NewGame.
     */
    public void firstGame() {
        c.firstInit();
        c.getDistrib().setOnClickListener(new DistributionSingleListener(this));
        NewGame();
    }

    /**
     * Initialize the game
     */
    private void NewGame() {
        // Both flags are static and would otherwise carry over from the previous round or match.
        EOG = false;
        EOM = false;

        c.Init();

        // The deal button is only clickable when the player deals. When the computer deals, the
        // button shows the computer image and distributeCards presses it in code.
        if (PARTNER_PLAY_FIRST) {
            c.getDistrib().setImageResource(R.drawable.distrib);
            c.getDistrib().setEnabled(true);
        } else {
            c.getDistrib().setImageResource(R.drawable.cpudistrib);
            c.getDistrib().setEnabled(false);
        }
        distributeCards();
    }

    /**
     * Plays the card at position index of the given side's hand. There are three cases. A card
     * rejected during a countdown is ignored. A card whose number is already in the centre
     * animates onto it and takes it plus the run above it; if it also answers LAST_CARD, it first
     * adds a hit and a countdown. Any other card is placed in a random empty centre slot. The next
     * turn is started from the animation callbacks, not on return.
     */
    @Override
    public synchronized void play(final Integer index, final GamerEnum currentGamer) {
        final ImageView v;
        if (GamerEnum.CPU == currentGamer) {
            v = c.getCpus().get(index);
        } else {
            v = c.getPlayers().get(index);
        }

        // The card's number comes from its ResId tag. Every rule below compares numbers, not
        // images.
        final int cardNumber = Utils.getCardNumber(v.getTag(R.string.ResId));

        //prima fare il controllo nel caso l'animazione e partita
        if (null != lastCountDownAnimation && lastCountDownAnimation.isRunning()) {
            //controllare se El numero attauale è lo stesso dell'animazione in corso se no non fare assolutamente nulla
            if (cardNumber != LAST_CARD) {
                // During a countdown, only a card equal to LAST_CARD may continue the chain.
                // Anything else is dropped, and the hand and turn stay as they were.
                return;
            }
            // Stopping the countdown here keeps its end step (bonus and take) from firing while
            // the chain is being extended.
            lastCountDownAnimation.stop();
        }
        // The player's cards stay locked until a callback hands the turn back. This keeps a second
        // click from starting a play while animations are in flight.
        activatePlayerClick(false);
        // Controllare se il numero della carta è presente al centro e se è già presente e nel caso lanciare
        // l animazione andare a prendere la carta i dichiarare la fine (grafica e variabili che blocchino tutto)
        if (Utils.isContains(c.getCenters(), cardNumber)) {
            // Saved before the animation because doEndOfGame needs the number of the card that
            // made the last take.
            LAST_EATED_CARD = cardNumber;
            v.setImageResource((Integer) v.getTag(R.string.ResId));

            // The hand card is shown face up and flown onto the centre card with the same number.
            final DistributeAnimation currentAnimation = new DistributeAnimation(v, Utils.getCardByNumber(c.getCenters(), cardNumber), DirectionEnum.TO, false, true, 0);

            currentAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    final List<ImageView> cardsToRemove = new Vector<ImageView>();
                    // Equal to LAST_CARD means this card answers the one just thrown. That opens
                    // or extends a chain instead of taking at once.
                    if (cardNumber == LAST_CARD) {
                        // Example: the player throws a 5, the computer answers with a 5 (hits 1),
                        // then the player answers with a 5 (hits 2). Each answer swaps the
                        // previous sound for the next one.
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

                        final ImageView viewById = (ImageView) c.getV().findViewById(R.id.countdown);
                        // A new countdown replaces the reference, so the guards in play and
                        // doPartnerPlay always test the latest chain.
                        lastCountDownAnimation = new CountDownAnimation(viewById, COUNT_DOWN_VALUE);
                        lastCountDownAnimation.setCountDownListener(new CountDownAnimation.CountDownListener() {

                            @Override
                            public void onCountDownStart(final CountDownAnimation animation) {
                                // The answering card stays visible through fillAfter until the
                                // countdown ends and the whole list is cleared.
                                viewToClean.add(v);
                                if (currentGamer == GamerEnum.PLAYER) {
                                    // After a player's answer, the computer is offered a card of
                                    // the same number first. forceProcess falls back to normal
                                    // choice when it has none.
                                    doPartnerPlay(cpuPlay.forceProcess(cardNumber));
                                } else {
                                    // After a computer answer, the player gets the countdown
                                    // window to answer again.
                                    activatePlayerClick(true);
                                    //fare partire il timer a 3 se durente il timer e cliccato un elemento deve partire compuer o il player
                                }
                            }

                            @Override
                            public void onCountDownEachStart(CountDownAnimation animation, int currentCountDownValue) {

                            }

                            @Override
                            public void onCountDownEnd(CountDownAnimation animation) {
                                //after 3
                                activatePlayerClick(false);
                                // The chain's hit count becomes a bonus for the last answerer. A
                                // non-NONE result from addBonus means that bonus decided the
                                // match.
                                BonusEnum bonusEnum = Utils.getBonusByHits(hits);
                                if (Utils.addBonus(currentGamer, bonusEnum) != GamerEnum.NONE) {
                                    doEndOfMatch(currentGamer);
                                }

                                // Collects the centre card with the played number and each next
                                // higher number until one is missing. Example: playing 3 with 3,
                                // 4, 5 and 7 in the centre takes 3, 4 and 5 and stops at 6.
                                for (int i = cardNumber; ; i++) {
                                    final ImageView card = Utils.getCardByNumber(c.getCenters(), i);
                                    if (card == null) {
                                        removeFromCenter(cardsToRemove, currentGamer);
                                        for (ImageView imageView : viewToClean) {
                                            Utils.clearCard(imageView);
                                        }
                                        viewToClean.clear();
                                        // Resetting LAST_CARD and hits closes the chain, so the
                                        // next thrown card starts fresh.
                                        LAST_CARD = -1;
                                        hits = 0;
                                        break;
                                    } else {
                                        c.getSoundmanager().playSound(SoundManager.SOUND_EAT);
                                        cardsToRemove.add(card);
                                    }
                                }
                            }
                        });
                        lastCountDownAnimation.start();
                    } else {
                        // A take without an answer breaks any chain and uses the same run rule as
                        // the countdown end, but at once.
                        hits = 0;
                        for (int i = cardNumber; ; i++) {
                            final ImageView card = Utils.getCardByNumber(c.getCenters(), i);
                            if (card == null) {
                                removeFromCenter(cardsToRemove, currentGamer);
                                Utils.clearCard(v);
                                LAST_CARD = -1;
                                break;
                            } else {
                                c.getSoundmanager().playSound(SoundManager.SOUND_EAT);
                                cardsToRemove.add(card);
                            }
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            // fillAfter keeps the answering card drawn on the centre card while the countdown
            // runs, instead of snapping back.
            if (cardNumber == LAST_CARD) {
                currentAnimation.setFillEnabled(true);
                currentAnimation.setFillAfter(true);
            }


            v.startAnimation(currentAnimation);
        } else {
            // Throwing a card that takes nothing ends any chain and makes this card the one to
            // answer.
            hits = 0;
            LAST_CARD = cardNumber;
            final List<ImageView> emptyCenterList = Utils.getCenterValues(c.getCenters(), CenterEnum.EMPTY);
            // Random.nextInt throws when its bound is zero, so at least one empty centre slot is
            // required here.
            int idxEmptyFromCenter = r.nextInt(emptyCenterList.size());
            emptyCenterList.get(idxEmptyFromCenter).setImageResource((Integer) v.getTag(R.string.ResId));
            emptyCenterList.get(idxEmptyFromCenter).setTag(R.string.ResId, v.getTag(R.string.ResId));
            // The card image and tag move to the centre slot first, then the hand slot is emptied.
            // The animation then runs from the hand position to the slot.
            Utils.clearCard(v);
            final DistributeAnimation currentAnimation = new DistributeAnimation(emptyCenterList.get(idxEmptyFromCenter), v, DirectionEnum.FROM, false, false, 0);
            currentAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // If the round is not over, the turn passes on: the computer chooses after a
                    // player's throw, and the player's cards are unlocked after a computer throw.
                    if (!checkEndOfGame()) {
                        if (currentGamer == GamerEnum.PLAYER) {
                            Integer idx = cpuPlay.process();
                            if (idx != -1) {
                                doPartnerPlay(idx);
                            }
                            //Gli cpu giocano
                        } else {
                            //gioca il player
                            activatePlayerClick(true);
                        }

                    }
                }
            });
            emptyCenterList.get(idxEmptyFromCenter).startAnimation(currentAnimation);

        }

        // The indicators follow the side that just played: after a computer card the player's
        // marker shows, and the reverse.
        c.getSelect_cpu().setVisibility(currentGamer == GamerEnum.CPU ? View.INVISIBLE : View.VISIBLE);
        c.getSelect_player().setVisibility(currentGamer == GamerEnum.PLAYER ? View.INVISIBLE : View.VISIBLE);

    }

    /**
     * Flies each taken card to the taker's small back card, staggered by its list position. Only
     * the callback of the card tagged with the last position does the follow-up. With an empty
     * list nothing animates, nothing is scored and no next turn starts.
     */
    private synchronized void removeFromCenter(final List<ImageView> cards, final GamerEnum currentGamer) {
        final ImageView relativeTarget;
        if (currentGamer == GamerEnum.CPU) {
            relativeTarget = c.getBackcard_small_cpu();
        } else {
            relativeTarget = c.getBackcard_small_player();
        }
        // Each card keeps its own position in the Index tag, so the end callback can tell which
        // animation belongs to the final card.
        final int LAST_ANIM_FLAG = cards.size() - 1;
        for (int i = 0; i < cards.size(); i++) {
            final DistributeAnimation currentAnimation = new DistributeAnimation(cards.get(i), relativeTarget, DirectionEnum.TO, true, false, i);
            currentAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The listener is shared in shape, so the finished view is read back from the
                    // animation instead of being captured.
                    final ImageView animatedView = ((DistributeAnimation) animation).getAnimatedView();
                    Utils.clearCard(animatedView);
                    //se egli e l ultimo fare partire normalle regole del gioco
                    if ((Integer) animatedView.getTag(R.string.Index) == LAST_ANIM_FLAG) {
                        // The end-of-round sweep scores only the leftovers and goes straight to
                        // round settlement. A normal take scores one extra point for the card that
                        // made it: taking 2 centre cards gives 3.
                        if (EOG) {
                            Utils.addScore(currentGamer, cards.size());
                            doEndOfGame();
                        } else {
                            LAST_EATER_PLAYER = currentGamer;
                            Utils.addScore(currentGamer, cards.size() + 1);
                            // Taking the whole centre earns the missa bonus, which can end the
                            // match by itself.
                            if (Utils.isEmpty(c.getCenters())) {
                                c.getSoundmanager().playSound(SoundManager.SOUND_MISSA);
                                //controllo della missa
                                if (Utils.addBonus(currentGamer, BonusEnum.MISSA) != GamerEnum.NONE) {
                                    doEndOfMatch(currentGamer);
                                }
                            }
                            // The taker's back card image is reset. After a computer take the
                            // player moves next; after a player take the computer picks a position
                            // and plays.
                            if (!checkEndOfGame()) {
                                if (currentGamer == GamerEnum.CPU) {
                                    activatePlayerClick(true);
                                    c.getBackcard_small_cpu().setImageResource(R.drawable.backcard_small);
                                } else {
                                    c.getBackcard_small_player().setImageResource(R.drawable.backcard_small);
                                    Integer idx = cpuPlay.process();
                                    if (idx != -1) {
                                        doPartnerPlay(idx);
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // The tag is set before the animation starts, so the end callback always finds it.
            cards.get(i).setTag(R.string.Index, i);
            cards.get(i).startAnimation(currentAnimation);
        }
    }

    /**
     * Plays the computer card at a position in c.getIndx() after a 600 ms delay. -1 means the
     * computer has nothing to play and is ignored.
     */
    @Override
    public void doPartnerPlay(final Integer choosenCardIndex) {
        if (choosenCardIndex != -1) {
            // The position is mapped through the index list to a hand slot. Example: with indx [0,
            // 2], position 1 means hand slot 2.
            int cardNumber = Utils.getCardNumber((c.getCpus().get(c.getIndx().get(choosenCardIndex))).getTag(R.string.ResId));
            // The same countdown rule as in play: during a chain the computer may only follow with
            // the number being answered.
            if (null != lastCountDownAnimation && lastCountDownAnimation.isRunning() && cardNumber != LAST_CARD) {
                return;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // intValue() selects List.remove(int), which removes by position and returns
                    // the slot number. An Integer argument would instead remove the element equal
                    // to that value.
                    play(c.getIndx().remove(choosenCardIndex.intValue()), GamerEnum.CPU);
                }
            }, 600);

        }
    }

    /**
     * Check if it exists bonus
     *
     * @param playerGamer
     * @param cpuGamer
     */
    @Override
    public void checkBonus(final GamerEnum playerGamer, final GamerEnum cpuGamer) {
        // Both hands are inspected, and each one's sound and bonus record happen inside getBonus.
        BonusComposite cpuBonus = getBonus(cpuGamer);
        BonusComposite playerBonus = getBonus(playerGamer);

        // The side whose bonus is worth more takes both bonuses' points. Example: two rondas, the
        // computer's on 5s and the player's on 7s, give the combined points to the player. A full
        // tie credits each side its own points, the computer first; the player is credited only if
        // that first call decided nothing.
        if (cpuBonus.getBonus() != BonusEnum.NONE || playerBonus.getBonus() != BonusEnum.NONE) {
            //calcolare la somma dei punti
            GamerEnum winner;
            if (cpuBonus.getBonus().getPoints() > playerBonus.getBonus().getPoints()) {
                winner = Utils.addFinalScore(cpuGamer, cpuBonus.getBonus().getPoints() + playerBonus.getBonus().getPoints());
            } else if (cpuBonus.getBonus().getPoints() < playerBonus.getBonus().getPoints()) {
                winner = Utils.addFinalScore(playerGamer, cpuBonus.getBonus().getPoints() + playerBonus.getBonus().getPoints());
            } else if (cpuBonus.getBonusCardNumber() > playerBonus.getBonusCardNumber()) {
                winner = Utils.addFinalScore(cpuGamer, cpuBonus.getBonus().getPoints() + playerBonus.getBonus().getPoints());
            } else if (cpuBonus.getBonusCardNumber() < playerBonus.getBonusCardNumber()) {
                winner = Utils.addFinalScore(playerGamer, cpuBonus.getBonus().getPoints() + playerBonus.getBonus().getPoints());
            } else {
                winner = Utils.addFinalScore(cpuGamer, cpuBonus.getBonus().getPoints());
                if (winner == GamerEnum.NONE) {
                    winner = Utils.addFinalScore(playerGamer, playerBonus.getBonus().getPoints());
                }
            }
            // A non-NONE result from addFinalScore means the bonus points decided the match.
            if (winner != GamerEnum.NONE) {
                doEndOfMatch(winner);
            }
        }
    }

    /**
     * Detects a ronda or a tringa in the gamer's hand
     *
     * @param currentGamer
     * @return the bonus found and the card number that forms it
     */
    private BonusComposite getBonus(final GamerEnum currentGamer) {
        // With no pair in the hand the result keeps BonusEnum.NONE and card number 0.
        BonusComposite currentBonusComposite = new BonusComposite(BonusEnum.NONE, 0);
        List<ImageView> cards;
        if (currentGamer == GamerEnum.CPU) {
            cards = c.getCpus();
        } else {
            cards = c.getPlayers();
        }
        // Only the first three hand slots are compared.
        final int c1 = Utils.getCardNumber(cards.get(0).getTag(R.string.ResId));
        final int c2 = Utils.getCardNumber(cards.get(1).getTag(R.string.ResId));
        final int c3 = Utils.getCardNumber(cards.get(2).getTag(R.string.ResId));
        // Three equal numbers make a tringa; exactly two make a ronda on the paired number.
        if (c1 == c2 || c2 == c3 || c1 == c3) {

            if (c1 == c2 && c2 == c3) {
                c.getSoundmanager().playSound(SoundManager.SOUND_TRINGA);
                currentBonusComposite = new BonusComposite(Utils.addBonusWithOutPoint(currentGamer, BonusEnum.TRINGA), c1);
            } else {
                c.getSoundmanager().playSound(SoundManager.SOUND_RONDA);
                int cardWithRonda;
                // Example: a hand of 4, 7, 4 fails the first two tests, so c3 (4) is taken as the
                // pair.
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
     * Adds the points above 20 and the tapis bonus, then starts a new game or ends the match
     */
    private void doEndOfGame() {

        // Each addFinalScore or addBonus call below replaces winner, so the last one made sets it.
        GamerEnum winner = GamerEnum.NONE;


        // The score views must hold plain integers or parseInt throws. Example: a score of 23 adds
        // 3 to the final tally, while 20 or less adds nothing.
        int diff_cpu = (Integer.parseInt(c.getCpu_score().getText().toString())) - 20;
        int diff_player = (Integer.parseInt(c.getPlayer_score().getText().toString())) - 20;

        if (diff_cpu > 0) {
            winner = Utils.addFinalScore(GamerEnum.CPU, diff_cpu);
        }

        if (diff_player > 0) {
            winner = Utils.addFinalScore(GamerEnum.PLAYER, diff_player);
        }

        // The tapis bonus depends on who dealt and who took last. If the non-dealing side took
        // last with a 1, the dealer gets TAPIS_AS; with a 12 it gets TAPIS_REY itself; with any
        // other number no tapis is added.
        if (PARTNER_PLAY_FIRST) {
            if (LAST_EATER_PLAYER == GamerEnum.PLAYER) {
                if (LAST_EATED_CARD == 1) {
                    winner = Utils.addBonus(GamerEnum.CPU, BonusEnum.TAPIS_AS);
                } else if (LAST_EATED_CARD == 12) {
                    winner = Utils.addBonus(GamerEnum.PLAYER, BonusEnum.TAPIS_REY);
                }
            } else {
                // When the last take was not made by the expected side, the other side gets the
                // plain tapis bonus.
                winner = Utils.addBonus(GamerEnum.CPU, BonusEnum.TAPIS);
            }
        } else {
            if (LAST_EATER_PLAYER == GamerEnum.CPU) {
                if (LAST_EATED_CARD == 1) {
                    winner = Utils.addBonus(GamerEnum.PLAYER, BonusEnum.TAPIS_AS);
                } else if (LAST_EATED_CARD == 12) {
                    winner = Utils.addBonus(GamerEnum.CPU, BonusEnum.TAPIS_REY);
                }
            } else {
                winner = Utils.addBonus(GamerEnum.PLAYER, BonusEnum.TAPIS);
            }
        }

        // With no winner, the dealer role flips and a new round starts after one second.
        if (winner == GamerEnum.NONE) {
            PARTNER_PLAY_FIRST = !PARTNER_PLAY_FIRST;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NewGame();
                }
            }, 1000);
            Toast.makeText(this, R.string.new_game, Toast.LENGTH_SHORT).show();
        } else {
            doEndOfMatch(winner);
        }
    }


    /**
     * Shows the winner and asks whether to play again
     *
     * @param winner
     */
    private void doEndOfMatch(final GamerEnum winner) {
        // Only the first call in a match shows a dialog. The dialog cannot be cancelled, so one of
        // its two buttons must be chosen.
        if (!EOM) {
            EOM = true;
            int msg;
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
            // Either answer shows the interstitial if loaded. Yes restarts through firstGame,
            // which clears EOM again; No closes the activity.
            builder.setMessage(msg).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    displayInterstitial();
                    firstGame();
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    displayInterstitial();
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    /**
     * Returns true once both hands and the deck are empty. In that case the round is settled here,
     * directly or through removeFromCenter. With cards left in the deck, two empty hands cause a
     * new deal and false is returned.
     */
    public synchronized boolean checkEndOfGame() {
        //Check if cpu and player have no cards more
        if (Utils.isEmpty(c.getCpus()) && Utils.isEmpty(c.getPlayers()) && Utils.isEmptyCardDeck(c.getCarddeck())) {
            EOG = true;
            //check for remaning centers value
            final List<ImageView> values = Utils.getCenterValues(c.getCenters(), CenterEnum.NOTEMPTY);
            // Centre leftovers go to the last taker. Because EOG is already set, removeFromCenter
            // then scores them and calls doEndOfGame.
            if (!values.isEmpty()) {
                //the last eater takes all remaining centers
                removeFromCenter(values, LAST_EATER_PLAYER);
            } else {
                doEndOfGame();
            }
        } else {
            // Cleared on every non-final check, so a sweep flag never carries into normal play.
            EOG = false;
            if (Utils.isEmpty(c.getCpus()) && Utils.isEmpty(c.getPlayers())) {
                distributeCards();
            }
        }
        return EOG;
    }

    /**
     * Prepares a deal: player cards locked, chain cleared, and the computer's playable positions
     * reset.
     */
    private void distributeCards() {
        activatePlayerClick(false);
        LAST_CARD = -1;
        c.getIndx().clear();
        // indx lists the computer hand slots still unplayed. Plays remove from it, so it must be
        // refilled for each three-card hand.
        c.getIndx().addAll(Arrays.asList(0, 1, 2));
        c.getDistrib().setVisibility(View.VISIBLE);
        // When the computer deals, the deal button is pressed in code after one second, which runs
        // the same listener a player click would.
        if (!PARTNER_PLAY_FIRST) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    c.getDistrib().performClick();
                }
            }, 1000);
        }
    }

    /**
     * Enables or disables the player's cards
     *
     * @param flag
     */
    @Override
    public void activatePlayerClick(boolean flag) {
        // Only the player's hand is affected; computer cards are played in code through play.
        for (ImageView v : c.getPlayers()) {
            v.setEnabled(flag);
        }
    }

    /**
     * Picks which computer card to play. Its results are positions in c.getIndx(), not hand slots,
     * and -1 means no card.
     */
    public class CpuPlay {

        /**
         * Looks for a computer card with the given number so it can answer the player's chain. It
         * returns that card's position in indx, or uses process() when none matches.
         */
        public int forceProcess(final int cardNumber) {
            int idxToPlay = -1;
            final List<ImageView> cpus = c.getCpus();
            if (!EOM && Utils.isNotEmpty(cpus)) {
                for (Integer idx : c.getIndx()) {
                    final ImageView iv = c.getCpus().get(idx);
                    final int currentCpuCardNumber = Utils.getCardNumber(iv.getTag(R.string.ResId));
                    // Slots whose ResId tag is null are passed over.
                    if (null != iv.getTag(R.string.ResId)) {
                        if (currentCpuCardNumber == cardNumber) {
                            return c.getIndx().indexOf(idx);
                        }
                    }
                }
                return process();
            }
            return idxToPlay;
        }

        public int process() {
            int idxToPlay = -1;
            // No choice is made once the match is over or the computer hand is empty. A difficulty
            // outside the three cases below also leaves -1.
            if (!EOM && Utils.isNotEmpty(c.getCpus())) {
                if (!c.getIndx().isEmpty()) {
                    List<Integer> temp;
                    List<Integer> candidatesCards = getCandidates(CandidateEnum.TO_EAT);
                    switch (Prefs.DIFFICULTY) {
                        case EASY:
                            // EASY ignores the table and picks any remaining position.
                            return r.nextInt(c.getIndx().size());
                        case MEDIUM:
                            if (!candidatesCards.isEmpty()) {
                                // MEDIUM with the deck empty plays a card that takes nothing if
                                // one exists, keeping takes for later. With cards still in the
                                // deck it takes at once.
                                if (Utils.isEmptyCardDeck(c.getCarddeck())) {
                                    temp = new ArrayList<Integer>(c.getIndx());
                                    temp.removeAll(candidatesCards);
                                    if (!temp.isEmpty()) {
                                        return c.getIndx().indexOf(temp.get(r.nextInt(temp.size())));
                                    } else {
                                        return r.nextInt(c.getIndx().size());
                                    }
                                } else {
                                    // max and min compare the slot indexes in candidatesCards. The
                                    // dealer uses the highest slot and the non-dealer the lowest.
                                    return c.getIndx().indexOf(PARTNER_PLAY_FIRST ? Collections.max(candidatesCards) : Collections.min(candidatesCards));
                                }
                            } else {
                                return r.nextInt(c.getIndx().size());
                            }
                        case HARD:
                            if (!candidatesCards.isEmpty()) {
                                // HARD keeps MEDIUM's deck-empty rule, but when every card can
                                // take, it takes by slot order instead of playing at random.
                                if (Utils.isEmptyCardDeck(c.getCarddeck())) {
                                    temp = new ArrayList<Integer>(c.getIndx());
                                    temp.removeAll(candidatesCards);
                                    if (!temp.isEmpty()) {
                                        return c.getIndx().indexOf(temp.get(r.nextInt(temp.size())));
                                    } else {
                                        return c.getIndx().indexOf(PARTNER_PLAY_FIRST ? Collections.max(candidatesCards) : Collections.min(candidatesCards));
                                    }
                                } else {
                                    return c.getIndx().indexOf(PARTNER_PLAY_FIRST ? Collections.max(candidatesCards) : Collections.min(candidatesCards));
                                }
                            } else {
                                // With nothing to take, HARD throws a card the player cannot
                                // match, or a 1 in the special case, before falling back to
                                // random.
                                candidatesCards = getCandidates(CandidateEnum.TO_THROW);
                                if (!candidatesCards.isEmpty()) {
                                    return c.getIndx().indexOf(PARTNER_PLAY_FIRST ? Collections.max(candidatesCards) : Collections.min(candidatesCards));
                                } else {
                                    return r.nextInt(c.getIndx().size());
                                }
                            }
                    }
                }
            }
            return idxToPlay;
        }

        /**
         * Gives the indexes of the cpu cards matching the candidate kind
         *
         * @param candidateEnum
         * @return
         */
        private List<Integer> getCandidates(final CandidateEnum candidateEnum) {
            // Holds slot indexes from c.getIndx(), in indx order.
            final List<Integer> candidatesCards = new ArrayList<Integer>();
            for (Integer idx : c.getIndx()) {
                final int currentCpuCardNumber = Utils.getCardNumber(c.getCpus().get(idx).getTag(R.string.ResId));
                switch (candidateEnum) {
                    case TO_EAT:
                        // Each computer card whose number is already in the centre is added as a
                        // take.
                        if (Utils.isContains(c.getCenters(), currentCpuCardNumber)) {
                            if (Utils.isEmptyCardDeck(c.getCarddeck()) && !PARTNER_PLAY_FIRST && currentCpuCardNumber != 1) {
                                candidatesCards.add(idx);
                            } else {
                                candidatesCards.add(idx);
                            }
                        }
                        break;
                    case TO_THROW:
                        // A throw candidate is a card whose number is not in the player's hand. A
                        // 1 also qualifies when the deck is empty and the computer does not deal.
                        if (!Utils.isContains(c.getPlayers(), currentCpuCardNumber)) {
                            candidatesCards.add(idx);
                        } else {
                            if (Utils.isEmptyCardDeck(c.getCarddeck()) && !PARTNER_PLAY_FIRST && currentCpuCardNumber == 1) {
                                candidatesCards.add(idx);
                            }
                        }
                        break;
                }
            }
            return candidatesCards;
        }

    }

    /**
     * Return the cpuPlay component
     *
     * @return
     * @see CpuPlay
     */
    @Override
    public CpuPlay getCpuPlay() {
        return cpuPlay;
    }

    /**
     * Shows the interstitial only if it has finished loading; otherwise it does nothing.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
