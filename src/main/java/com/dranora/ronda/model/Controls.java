/*
 * Gathers the game screen's views, all found under one root view, together with the hand, CPU and
 * center card view lists and the card deck, and hands them out through getters. The constructor
 * looks up the fixed views, creates the SoundManager and shows the player name. firstInit resets
 * the final scores and win markers. Init rebuilds the card view lists, tags each view with its
 * position, rebuilds the deck from the card drawables and resets player_score and cpu_score.
 * firstInit and Init dereference views that the constructor assigns, so they must run after it.
 */
package com.dranora.ronda.model;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranora.ronda.R;
import com.dranora.ronda.composite.CardDeckComposite;
import com.dranora.ronda.sound.SoundManager;
import com.dranora.ronda.utils.Prefs;
import com.dranora.ronda.utils.Utils;
import com.dranora.ronda.utils.UtilsDebug;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Controls {
	
	/**
	 * Holds three hand views after Init; each view's position equals its Index tag.
	 */
	private final List<ImageView> players  = new Vector<ImageView>();
	private final List<ImageView> cpus 	   = new Vector<ImageView>();
	private final List<ImageView> centers  = new Vector<ImageView>();
	private final List<Integer>   indx     = new Vector<Integer>();
	/**
	 * Here only Init clears and refills the deck; the dealing code marks entries deleted instead
	 * of removing them.
	 */
	private final List<CardDeckComposite> carddeck = new Vector<CardDeckComposite>();
	/**
	 * The root view is kept so that Init can look up the card views again on each call.
	 */
	private final View v;
	
	private TextView cpu_score;
	private TextView player_score;
	private TextView cpu_score_final;
	private TextView player_score_final;
	private ImageView select_cpu;
	private ImageView select_player;
	private ImageView distrib;
	private ImageView win_player;
	private ImageView win_cpu;
	private ImageView backcard_small_player;
	private ImageView backcard_small_cpu;
	private ImageView backcard_small_dist;
	private ImageView pts_win_player;
	private ImageView pts_win_cpu;
	private SoundManager soundmanager;
	private TextView player_name;
	private TextView cpu_name;
	
	public Controls(View v) {
		Log.v("Ronda","Controls Loading...");
		this.v = v;
		// assigning TextViews
		setPlayer_name((TextView) v.findViewById(R.id.player_name));
		setCpu_name((TextView) v.findViewById(R.id.cpu_name));
		setCpu_score((TextView)v.findViewById(R.id.pt_cpu));
		setPlayer_score((TextView)v.findViewById(R.id.pt_player));
		setCpu_score_final((TextView)v.findViewById(R.id.pt_cpu_final));
		setPlayer_score_final((TextView)v.findViewById(R.id.pt_player_final));
		// assigning ImageViews
		setSelect_cpu((ImageView) v.findViewById(R.id.select_cpu));
		setSelect_player((ImageView) v.findViewById(R.id.select_player));
		setWin_player((ImageView) v.findViewById(R.id.win_player));
		setWin_cpu((ImageView) v.findViewById(R.id.win_cpu));
		setDistrib((ImageView) v.findViewById(R.id.distrib));
		setBackcard_small_player((ImageView) v.findViewById(R.id.backcard_small_player));
		setBackcard_small_cpu((ImageView) v.findViewById(R.id.backcard_small_cpu));
		setBackcard_small_dist((ImageView) v.findViewById(R.id.backcard_small_dist));
		setPts_win_player((ImageView) v.findViewById(R.id.pts_win_player));
		setPts_win_cpu((ImageView) v.findViewById(R.id.pts_win_cpu));
		Log.v("Ronda","Controls Loaded");
		
		// Clicking the small deck image only runs UtilsDebug.debugValues.
		backcard_small_dist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				UtilsDebug.debugValues();
			}
		});
		
		setSoundmanager(new SoundManager(v.getContext()));
		// The name is read from Prefs.PLAYER_NAME once, here; nothing in this class sets it again.
		getPlayer_name().setText(Prefs.PLAYER_NAME);
	}
	
	/**
	 * Resets the final score texts to zero and hides both win markers; Init touches none of these.
	 */
	public void firstInit(){
		player_score_final.setText(R.string.zero);
		cpu_score_final.setText(R.string.zero);
		win_player.setVisibility(View.INVISIBLE);
		win_cpu.setVisibility(View.INVISIBLE);
	}
	
	public void Init(){
		// player
		players.clear();
		players.add((ImageView)v.findViewById(R.id.player1));
		players.add((ImageView)v.findViewById(R.id.player2));
		players.add((ImageView)v.findViewById(R.id.player3));
		// Index tags run 0, 1, 2 in list order; PlayerListener and the CPU animation listener read
		// them to tell which card was used.
		int k=0;
		for (ImageView img : players){
			Utils.clearCard(img);
			img.setTag(R.string.Index, k++);
		}
		// cpu
		cpus.clear();
		cpus.add((ImageView)v.findViewById(R.id.cpu1));
		cpus.add((ImageView)v.findViewById(R.id.cpu2));
		cpus.add((ImageView)v.findViewById(R.id.cpu3));
		int j=0;
		for (ImageView img : cpus){
			Utils.clearCard(img);
			img.setTag(R.string.Index, j++);
		}
		// center
		centers.clear();
		centers.add((ImageView)v.findViewById(R.id.center1));
		centers.add((ImageView)v.findViewById(R.id.center2));
		centers.add((ImageView)v.findViewById(R.id.center3));
		centers.add((ImageView)v.findViewById(R.id.center4));
		centers.add((ImageView)v.findViewById(R.id.center5));
		centers.add((ImageView)v.findViewById(R.id.center6));
		centers.add((ImageView)v.findViewById(R.id.center7));
		centers.add((ImageView)v.findViewById(R.id.center8));
		centers.add((ImageView)v.findViewById(R.id.center9));
		centers.add((ImageView)v.findViewById(R.id.center10));
		int i=0;
		for (ImageView img : centers){
			Utils.clearCard(img);
			img.setTag(R.string.Index, i++);
		}
		// carddeck: every drawable named like a card (one letter, one or two digits)
		carddeck.clear();
		// matches() must cover the whole field name: one lowercase letter, then one or two digits.
		// So names such as b7 or c12 join the deck, while backcard and backcard_small do not.
		Pattern p = Pattern.compile("[a-z]{1}[0-9]{1,2}");
		Matcher m;
		try {
			// Reads the generated drawable id class by reflection. getDeclaredFields returns
			// fields in no set order, so the deck order is arbitrary, which the random dealing
			// does not rely on.
			Class dClass = Class.forName("com.dranora.ronda.R$drawable");
			Field[] fields = dClass.getDeclaredFields();
			for ( Field f : fields ) {
				String fName = f.getName();
				// The drawable ids are static fields, so the argument to get is ignored and the id
				// comes back boxed as an Integer.
				Object fp = f.get( dClass );
				if (fp instanceof Integer) {
					m = p.matcher(fName);
					if(m.matches())
						carddeck.add(new CardDeckComposite((Integer)fp, false));
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		
		// stop win animations
			pts_win_cpu.clearAnimation();
			pts_win_player.clearAnimation();
		player_score.setText(R.string.zero);
		cpu_score.setText(R.string.zero);
		// Resource id 0 leaves these views with no image.
		backcard_small_cpu.setImageResource(0);
		backcard_small_player.setImageResource(0);
		select_cpu.setVisibility(View.VISIBLE);
		select_player.setVisibility(View.INVISIBLE);
		// Shows the deck image again, since the dealing code sets it to 0 when the deck runs out.
		backcard_small_dist.setImageResource(R.drawable.backcard_small);
	}

	/**
	 * Getters are public, and every setter except setCpu_name is package-private, so code outside
	 * this package can reassign only cpu_name.
	 */
	public TextView getCpu_score() {
		return cpu_score;
	}
	void setCpu_score(TextView cpu_score) {
		this.cpu_score = cpu_score;
	}
	public TextView getPlayer_score() {
		return player_score;
	}
	void setPlayer_score(TextView player_score) {
		this.player_score = player_score;
	}

	public TextView getCpu_score_final() {
		return cpu_score_final;
	}
	void setCpu_score_final(TextView cpu_score_final) {
		this.cpu_score_final = cpu_score_final;
	}

	public TextView getPlayer_score_final() {
		return player_score_final;
	}
	void setPlayer_score_final(TextView player_score_final) {
		this.player_score_final = player_score_final;
	}

	public ImageView getSelect_cpu() {
		return select_cpu;
	}
	void setSelect_cpu(ImageView select_cpu) {
		this.select_cpu = select_cpu;
	}

	public ImageView getSelect_player() {
		return select_player;
	}
	void setSelect_player(ImageView select_player) {
		this.select_player = select_player;
	}

	public ImageView getDistrib() {
		return distrib;
	}
	void setDistrib(ImageView distrib) {
		this.distrib = distrib;
	}

	public ImageView getBackcard_small_player() {
		return backcard_small_player;
	}
	void setBackcard_small_player(ImageView backcard_small_player) {
		this.backcard_small_player = backcard_small_player;
	}

	public ImageView getBackcard_small_cpu() {
		return backcard_small_cpu;
	}
	void setBackcard_small_cpu(ImageView backcard_small_cpu) {
		this.backcard_small_cpu = backcard_small_cpu;
	}

	public ImageView getBackcard_small_dist() {
		return backcard_small_dist;
	}
	void setBackcard_small_dist(ImageView backcard_small_dist) {
		this.backcard_small_dist = backcard_small_dist;
	}

	public ImageView getPts_win_player() {
		return pts_win_player;
	}
	void setPts_win_player(ImageView pts_win_player) {
		this.pts_win_player = pts_win_player;
	}

	public ImageView getPts_win_cpu() {
		return pts_win_cpu;
	}
	void setPts_win_cpu(ImageView pts_win_cpu) {
		this.pts_win_cpu = pts_win_cpu;
	}

	/**
	 * Returns the live list, not a copy; Init clears and refills this same list.
	 */
	public List<ImageView> getPlayers() {
		return players;
	}

	public List<ImageView> getCpus() {
		return cpus;
	}

	public List<ImageView> getCenters() {
		return centers;
	}

	public List<Integer> getIndx() {
		return indx;
	}

	/**
	 * Returns the live deck, so the dealing code can mark entries deleted in place.
	 */
	public List<CardDeckComposite> getCarddeck() {
		return carddeck;
	}

	public View getV() {
		return v;
	}

	void setWin_cpu(ImageView win_cpu) {
		this.win_cpu = win_cpu;
	}

	public ImageView getWin_cpu() {
		return win_cpu;
	}

	void setWin_player(ImageView win_player) {
		this.win_player = win_player;
	}

	public ImageView getWin_player() {
		return win_player;
	}

	void setPlayer_name(TextView player_name) {
		this.player_name = player_name;
	}

	public TextView getPlayer_name() {
		return player_name;
	}

	void setSoundmanager(SoundManager soundmanager) {
		this.soundmanager = soundmanager;
	}

	public SoundManager getSoundmanager() {
		return soundmanager;
	}

	public TextView getCpu_name() {
		return cpu_name;
	}

	public void setCpu_name(TextView cpu_name) {
		this.cpu_name = cpu_name;
	}

}
