package com.lanrazo.oddcolor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the timed rounds: each SetupBoard call draws a new board, raises difficulty and adds one to
 * the score.
 */
public class GameScreenActivity extends Activity {

	private TextView lblTime;
	private int _minGridSize = 2;
	private int _maxGridSize = 11;
	private int _currentGridSize = _minGridSize;
	private int _maxTime = 3;
	private int _currentTime = _maxTime;
	private int _minOpacity = 95;
	private int _maxOpacity = 215;
	private int _currentOpacity = _minOpacity;
	/**
	 * Starts at -1 because SetupBoard adds 1 before showing it, so the first board shows a score
	 * of 0.
	 */
	private int _score = -1;
	
	//timer 
	 private Timer timer;
	 private CountdownTask countdownTask;

	 //ads
	 private AdView adView;
	 private InterstitialAd interstitial;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_game_screen);
		 
		 //ads 
		 adView = new AdView(this);
		 adView.setAdSize(AdSize.SMART_BANNER);
		 adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

		 LinearLayout layout = findViewById(R.id.adsView);
		 layout.addView(adView);
		 
		 AdRequest adRequest = new AdRequest.Builder().build();
		 // The interstitial is loaded now, so it is ready when Restart picks the ad.
		 loadInterstitialAd();
		 interstitial.loadAd(adRequest);
         adView.loadAd(adRequest);
		 
		 
		 //time label
		 lblTime = findViewById(R.id.lblTime);
		 
		 //high score
		 SharedPreferences settings = 
				     getSharedPreferences("OddColorScore", MODE_PRIVATE);
			 int highScore = settings.getInt("highScore", 0);
			 TextView txtHighScore = findViewById(R.id.txtBestScore);
			 txtHighScore.setText(String.valueOf(highScore));
		 
		 
		 SetupBoard();
		 
	 }
	 
	 //initialize and start game by drawing the grid
	public void SetupBoard(){
		
		//reset  timer
		_currentTime = _maxTime;
		lblTime.setText(String.valueOf(_currentTime));
		

		// Cancel the previous timer first, or every new board would add another task also
		// decrementing _currentTime.
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		countdownTask = new CountdownTask();
		// First tick after 500 ms, then every second: with _maxTime 3 the time reads 2, 1, 0, so
		// the timeout comes about 2.5 s after the board appears.
		timer.schedule(countdownTask, 500, 1000);
		
		
		
		FrameLayout boardView = findViewById(R.id.boardView);
		boardView.removeAllViews();
		 // The board uses the current size and opacity before they are raised, so the first board
		 // is 2x2 at opacity 95.
		 OddSurfaceView brdView = new OddSurfaceView(this,_currentGridSize, GetRandomColor(), _currentOpacity);
		 boardView.addView(brdView);

		 
		 //increase difficulty
		 if(_currentGridSize < _maxGridSize){
			 _currentGridSize += 1 ;
		 }
		 // Opacity goes 95, 115, ... 215 and stops there.
		 if(_currentOpacity < _maxOpacity){
			 _currentOpacity += 20;
		 }
		 _score += 1;
		 TextView txtScore = findViewById(R.id.txtScore);
		 txtScore.setText(String.valueOf(_score));
	 }
	
	private int GetRandomColor(){
		
		int color;
		Random rd= new Random();
		// Values 0..99 mod 10 give 0..9 with ten hits each, so the default branch is never
		// reached.
		int colorId = rd.nextInt(100) %10;
		switch (colorId) {
		case 0: //red
			color = Color.RED;
			break;
		case 1: //brown
			color = Color.rgb(157, 102, 56);
			break;
	    case 2: //dark gray
			color = Color.DKGRAY;
			break;
		case 3: //green
			color = Color.GREEN;
			break;
		case 4: //light gray
			color = Color.LTGRAY;
			break;
		case 5: //magenta
			color = Color.MAGENTA;
			break;
		case 6: //odd berry color
			color = Color.rgb(134, 0, 125);
			break;
		case 7: //yellow
			color = Color.YELLOW;
			break;
		case 8: //orange
			color = Color.rgb(255, 128, 37);				
			break;
		case 9: //cyan
			color = Color.CYAN;
			break;
		default: //cyan
			color = Color.CYAN;
			break;
		}
		
		return color;
	}
	
	
	/**
	 * Stops the clock, saves the score if it beats the stored best, then shows the only way
	 * onward: Restart or Home.
	 */
	public void EndGame(String message){
		
		//stop the timer
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		
		//should we save high score 
		SharedPreferences settings = 
		     getSharedPreferences("OddColorScore", MODE_PRIVATE);
		 int highScore = settings.getInt("highScore", 0);
		 if(_score > highScore){
			 // We need an Editor object to make preference changes.
			 SharedPreferences.Editor editor = settings.edit();
			 editor.putInt("highScore", _score);

			 // Commit the edits!
			 editor.commit();
		 }
		 
		 //build the dialog
		 AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		 alertDialog.setTitle(message);
		 alertDialog.setMessage("Your Score " + String.valueOf(_score));
		 
		 alertDialog.setButton2("Restart", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	//should we display ad 
		        	//a random number between 0 and 6 shows the ad when it is 2 or 4
		        	Random rd = new Random();
		        	// nextInt(7) gives 0..6; 2 or 4 means the ad path is taken 2 times in 7.
		        	int showAd = rd.nextInt(7);
		        	if(showAd == 2 || showAd == 4){
		        		//display an interstitial ad
		        		displayInterstitial();
		        	}
		        	else{
		        		restartGame();
		        	}
		        	
		        }
		     });
		 alertDialog.setButton("Home", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		           goHome();
		        }
		     });
		 // Not cancelable, so back or an outside touch cannot leave the game without a next board.
		 alertDialog.setCancelable(false);
		 alertDialog.show();
	}
	
	/**
	 * Reloads the best score because EndGame may just have written it, then resets to the
	 * first-board values.
	 */
	private void restartGame() {

		//refresh high score
		SharedPreferences settings = 
			     getSharedPreferences("OddColorScore", MODE_PRIVATE);
		int highScore = settings.getInt("highScore", 0);
		TextView txtHighScore = findViewById(R.id.txtBestScore);
		txtHighScore.setText(String.valueOf(highScore));
		
		_currentGridSize = _minGridSize;
		_currentOpacity = _minOpacity;
		_currentTime = _maxTime;
		_score = -1;
		
		SetupBoard();
	}

	private void goHome() {
		
		 //stop the timer
		if(timer != null){
			timer.cancel();
			// Nulling the timer makes an already queued tick skip EndGame.
			timer = null;
		}
		
        Intent intent = new Intent(this, MainScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        startActivity(intent);
        finish();
	}
    
	@Override
	protected void onDestroy() {
		//stop the timer, so no tick ends the game of a closed screen
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		goHome();
	}

	 //~ Key code handler----------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            goHome();
        }

        // Consumes every key; only back does anything.
        return true;
    }
    
    //timer logic
    class CountdownTask extends TimerTask {

  	  @Override
  	  public void run() {
  		  // TimerTask runs on the Timer's own thread, so state and view changes are posted to the
  		  // UI thread.
  		  runOnUiThread(new Runnable(){
  			  @Override public void run() {
  				_currentTime -= 1;
  				// The null check stops a tick queued before cancel from ending the game a second
  				// time.
  				if(_currentTime <=0 && timer != null)
  				{
  					//stop the timer
  					timer.cancel();
  					timer = null;
  					
  					//end the game
  					EndGame("Timeout");
  				}
  				lblTime.setText(String.valueOf(_currentTime));
  		  }});
  	  }
  	  
  	} //CountdownTask

    private void loadInterstitialAd(){
    	// Create the interstitial
    	interstitial = new InterstitialAd(this);
    	interstitial.setAdUnitId(
    	  "YOUR_INTERSTITIAL_AD_UNIT_ID");
    	
    	interstitial.setAdListener(new AdListener() {
           @Override
           public void onAdClosed() {
               super.onAdClosed();
               // Load the next ad now, so it is ready when Restart picks the ad again.
               interstitial.loadAd(new AdRequest.Builder().build());
               // Closing the ad is what starts the next game on the ad path.
               restartGame();
           }
         });

    }
    
    public void displayInterstitial() {
        // If the ad is loaded, show the interstitial, else restart the game.
        if (interstitial.isLoaded()) {
        	interstitial.show();
        }
        else{
        	restartGame();
        }
    }


}
