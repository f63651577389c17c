/*
 * Main menu screen: it shows the best score saved by GameScreenActivity and either starts a game
 * or ends the app process. The game screen starts a new copy of this activity when it returns
 * home.
 */
package com.lanrazo.oddcolor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class MainScreenActivity extends Activity {
	
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 // Must run before setContentView, or Android throws when the window feature is requested.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_main_screen);
		 
		 // Same preferences file and key that GameScreenActivity writes in EndGame, so the score
		 // is 0 until a game has finished.
		 SharedPreferences settings = 
			     getSharedPreferences("OddColorScore", MODE_PRIVATE);
			 int highScore = settings.getInt("highScore", 0);
		 
		 TextView txtHighScore = findViewById(R.id.fullscreen_Score);
		 txtHighScore.setText(String.valueOf(highScore));
	 }

	    @Override
	    protected void onPostCreate(Bundle savedInstanceState) {
	        super.onPostCreate(savedInstanceState);
	        
	    }

	    /**
	     * This screen finishes, so the game's goHome creates it again and onCreate rereads the
	     * updated high score.
	     */
	    public void startGame(View view){
	        Intent intent = new Intent(this, GameScreenActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        finish();
	    }

	    @Override
	    public void onBackPressed() {
	        exitApplication();
	    }
	    
	    //~ Key code handler----------------------------------------------------------------------------

	    /**
	     * User key code event handler
	     * @param keyCode
	     * @param event
	     * @return boolean
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        if(keyCode == KeyEvent.KEYCODE_BACK)
	        {
	            exitApplication();
	        }

	        // True for every key, so all key presses stop here, not only Back.
	        return true;
	    }

	    //~ Private methods-----------------------------------------------------------------------------
	    /**
	     * Exit the application
	     */
	    private void exitApplication()
	    {
	        finish();
	        // Ends the whole process right after finishing.
	        Process.killProcess(Process.myPid());
	    }
}
