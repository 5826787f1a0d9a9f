/*
 * Shows a full-screen slideshow of 24 bird pictures, each paired by position with a sound asset
 * under the western/ folder. The Next and Previous touch handlers share the index field to step
 * through them. Each step sets the picture, records its drawable id in imagepath and calls
 * playSoundOnSpell, which rebuilds the single MediaPlayer mp for sounds[index] and starts it only
 * while soundOn is true. The current picture can be set as wallpaper from a button or a long-press
 * context menu, scaled to the screen size. If a connection is found at start, LoadApps runs a
 * parse in the background. Back opens an exit dialog that shows up to four app tiles from the
 * static appsList, sized by screen ratios.
 */
package com.daltevo.birdsounds;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class BirdsSounds extends Activity {
ImageView img;
Button mute, Next, Previous,wallpaper,sound;
/**
 * Shared position into both images and sounds; the handlers keep it within 0..23 so the two arrays
 * stay aligned.
 */
int index = 0;
int soundDuration=5000;
private boolean isClickable = true;
/**
 * Display size in pixels, read once in onCreate and used to size the picture, the wallpaper bitmap
 * and every view in the exit dialog.
 */
private int screenWidth;
private int screenHeight;
boolean soundOn = true;
private ConnectionDetector cd;
/**
 * Set once in onCreate; decides whether LoadApps runs and whether the exit dialog places the app
 * tiles and gives them click handlers.
 */
private Boolean isInternetPresent=false;
/**
 * Static, so it is shared across instances; the exit dialog uses it only when it is non-null with
 * at least four entries, and reads entries 0 to 3.
 */
public static List<App> appsList;


private MediaPlayer soundPlayer;
AssetFileDescriptor afd;
/**
 * The one player for the current bird sound; playSoundOnSpell replaces it on each step and onPause
 * stops, releases and clears it.
 */
private MediaPlayer mp;
/**
 * Stopped, released and cleared by bgmediaNull during onPause.
 */
private MediaPlayer bgsoundPlayer;
/**
 * Asset folder prefix joined to sounds[index] to form the asset path.
 */
String soundPath;
String soundpath=null;
/**
 * Drawable id of the picture on screen; while it is 0 both wallpaper paths do nothing.
 */
int imagepath=0;
String sounds[];
int images[];
private Dialog customDialog;



/**
 * Pulse applied to the exit dialog's app icons.
 */
private Animation animation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics displayMetrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);		
		screenHeight=displayMetrics.heightPixels;
		screenWidth=displayMetrics.widthPixels;
		
		// Shrinks to 90% around the view's centre over 300 ms, then with REVERSE and INFINITE
		// repeat grows back and keeps pulsing until the view stops it.
		animation=new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		setContentView(R.layout.birdssounds2);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.mainrelative_layout);
				
		// sounds[i] goes with images[i]; both arrays hold 24 entries, so any index from 0 to 23 is
		// valid for either.
		sounds = new String[] { "sound1.ogg", "sound2.mp3", "sound3.mp3",
				"sound4.ogg", "sound5.mp3","sound6.mp3", "sound7.mp3",
				"sound8.ogg", "sound9.ogg", "sound10.mp3","sound11.wav",
				"sound12.wav", "sound13.mp3", "sound14.mp3", "sound15.mp3",
				"sound16.mp3", "sound17.mp3", "sound18.mp3",
				"sound19.mp3", "sound20.mp3", "sound21.mp3",
				"sound22.mp3", "sound23.mp3", "sound24.mp3" };
		soundPath="western/";
		 
		 images = new int[] { R.drawable.bird1, R.drawable.bird2,
	                R.drawable.bird3, R.drawable.bird4, 
	                R.drawable.bird5, R.drawable.bird6, 
	                R.drawable.bird7, R.drawable.bird8,
	                R.drawable.bird9, R.drawable.bird10,
	                R.drawable.bird11, R.drawable.bird12, 
	                R.drawable.bird13, R.drawable.bird14, 
	                R.drawable.bird15, R.drawable.bird16,
	                R.drawable.bird17, R.drawable.bird18, 
	                R.drawable.bird19, R.drawable.bird20, 
	                R.drawable.bird21, R.drawable.bird22, 
	                R.drawable.bird23, R.drawable.bird24};
			// Plays sounds[0] at once, since index is still 0 and soundOn starts true; it does not
			// depend on the buttons looked up below.
			playSoundOnSpell(soundOn);
			Next = (Button) findViewById(R.id.btnNextInAnimalsOneByOneImageView);
		Previous = (Button) findViewById(R.id.btnPrevInAnimalsOneByOneImageView);
		img = (ImageView) findViewById(R.id.AnimalOneByOneImageView);
		
		mute = (Button) findViewById(R.id.mute);
		sound = (Button) findViewById(R.id.sound);
		wallpaper = (Button) findViewById(R.id.setas);

		// The picture is sized to fill the whole screen in pixels.
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				screenWidth, screenHeight);
		img.setLayoutParams(relParams);
		imagepath=images[0];
		img.setImageResource(images[0]);
		// At the first picture only Next is visible; mute starts hidden because sound starts on.
		Next.setVisibility(View.VISIBLE);
		Previous.setVisibility(View.INVISIBLE);
		mute.setVisibility(View.GONE);
		sound.setVisibility(View.VISIBLE);
		wallpaper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
				if(imagepath!=0)
				{
				try {
					// Decodes the full drawable and scales it to the screen's pixel size with
					// filtering before handing it to WallpaperManager.
					myWallpaperManager.setBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),imagepath), screenWidth, screenHeight,true));
					 Toast.makeText(getApplicationContext(), "Successfully set the Wallpaper", Toast.LENGTH_SHORT).show();
				}
				catch (IOException e) {
					 Toast.makeText(getApplicationContext(), "Error set as wallpaper", Toast.LENGTH_SHORT).show();
				}}
		    }
		});
		sound.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mute.setVisibility(View.VISIBLE);
				// The sound button silences playback and shows mute. The mute button turns
				// playback back on. soundOn carries over, so later Next and Previous presses play
				// only while it is true.
				soundOn = false;
				playSoundOnSpell(soundOn);
			}
		});
		mute.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mute.setVisibility(View.GONE);
				soundOn = true;
				playSoundOnSpell(soundOn); 				
			}
		});		
				
		// Acts only on ACTION_DOWN and returns true to consume the whole gesture, so one press
		// moves exactly one picture.
		Next.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
			   switch (event.getAction()) {
			    case MotionEvent.ACTION_DOWN:
					if (isClickable) {
						Previous.setVisibility(View.VISIBLE);
						// Example: from index 22 this gives 23, which shows picture and sound 23
						// and then hides Next as the last item. If a press arrives at 23, index
						// becomes 24 and is set back to 23 with no change of picture or sound.
						index++;
						if (index > 24) {
							Log.i("hello > 10", "index:" + index);
							Next.setVisibility(View.INVISIBLE);
						} else if (index == 24) {
							index=23;
							Log.i("hello = 10", "index:" + index);
							Previous.setVisibility(View.VISIBLE);
							Next.setVisibility(View.INVISIBLE);
						} else {

							Log.i("hello < 10", "index:" + index);
							Next.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.butonanim));
							Next.setVisibility(View.VISIBLE);	
							imagepath=images[index];
							img.setImageResource(images[index]);
							playSoundOnSpell(soundOn);
							if(index==23)
							{
								Next.setVisibility(View.INVISIBLE);
								Previous.setVisibility(View.VISIBLE);
							}
							}						
					}	break;
			      }
	              return true;
			}
		});
		Previous.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				 switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN:
					if (isClickable) {
						
						Next.setVisibility(View.VISIBLE);
						// From 0 this gives -1, which is clamped straight back to 0, so index does
						// not go below 0. In that case the else branch reloads picture 0 and
						// replays sound 0. From 1 it shows picture 0 and hides Previous.
						index--;
						if(index==-1)
						index=0;
						if (index < 0) {
							Log.i("hello prevos > 10", "index:" + index);
							Previous.setVisibility(View.INVISIBLE);
						}
						
						else if (index == 24) {
							Log.i("hello prevos = 10", "index:" + index);
							Previous.setVisibility(View.VISIBLE);
							Next.setVisibility(View.INVISIBLE);
						} else {

							Log.i("hello prevos < 10", "index:" + index);

							Previous.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.butonanim));
							Next.setVisibility(View.VISIBLE);	
							imagepath=images[index];
							img.setImageResource(images[index]);
							playSoundOnSpell(soundOn);
							if(index==0)
							{
								Previous.setVisibility(View.INVISIBLE);
				                Next.setVisibility(View.VISIBLE);
								
							}
						}
					}	break;
			      }
				
				return true;
				
			}
		});
		// A long press on the root layout opens the menu built in onCreateContextMenu.
		registerForContextMenu(relativeLayout);
		cd = new ConnectionDetector(getApplicationContext());
		// Checked only here; a later change in connectivity does not update the field.
		isInternetPresent = cd.isConnectingToInternet();
		if(isInternetPresent)
		new LoadApps().execute("");
	}
	


	/**
	 * Stops and releases mp so no sound keeps playing once the activity is paused. With mp null,
	 * the next playSoundOnSpell call creates a fresh player; onResume does not replay anything.
	 */
	protected void onPause() {
		super.onPause();
		bgmediaNull();
		if (mp != null) {
			if (mp.isPlaying())
				mp.stop();
			mp.release();
			mp = null;
		}
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stops the player only while it is playing, then releases and nulls it, so a repeated call
	 * does nothing.
	 */
	private void bgmediaNull() {
		if (bgsoundPlayer != null) {
			if (bgsoundPlayer.isPlaying())
				bgsoundPlayer.stop();
			bgsoundPlayer.release();
			bgsoundPlayer = null;
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {		
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Set as...");
		// Item id 2 is the id that onContextItemSelected matches.
		menu.add(0, 2, 0, "Wallpaper");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Repeats the wallpaper button's steps; returns true for every item, so each context
		// selection is consumed.
		if (item.getItemId() == 2) {

			WallpaperManager myWallpaperManager = WallpaperManager
					.getInstance(getApplicationContext());
			if(imagepath!=0)
			{
			try {
				myWallpaperManager.setBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),imagepath), screenWidth, screenHeight,true));
				 Toast.makeText(getApplicationContext(), "Successfully set the Wallpaper", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				 Toast.makeText(getApplicationContext(), "Error set as wallpaper", Toast.LENGTH_SHORT).show();
			}}
		}	
		return true;
	}
	/**
	 * Rebuilds the player on every call: an existing mp is stopped and released, then a new one
	 * opens the asset at soundPath + sounds[index] and prepares synchronously. With playing false
	 * the prepared player is stopped rather than started, so it stays silent. Any exception, such
	 * as an asset that fails to open, is caught and nothing plays.
	 */
	protected void playSoundOnSpell(boolean playing) {
		try {
			if (mp == null) 
				mp = new MediaPlayer();
			else {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
		
			soundpath=soundPath + sounds[index];
				afd = getAssets().openFd(soundPath + sounds[index]);

			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			// The MediaPlayer contract allows the caller to close the descriptor as soon as
			// setDataSource returns.
			afd.close();
			mp.prepare();
			
			if (playing) 
				mp.start();
			 else 
				mp.stop();
		} catch (Exception e) {

		}
			
	}
	
	@Override
	public void onBackPressed() {
		 // Replaces the default back action with a non-cancelable dialog, so only its cancel or
		 // exit image closes it, and only exit finishes the activity. Any exception while the
		 // dialog is built is caught, and back then does nothing further.
		 try
	        {
	        	customDialog=new Dialog(BirdsSounds.this);
	        	customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        	customDialog.setContentView(R.layout.exit_layout);
	        	customDialog.setCancelable(false);
	        	customDialog.show();
	        	RelativeLayout rootLayout=(RelativeLayout)customDialog.findViewById(R.id.rootLayout);
	        	LinearLayout appsbgLayout=(LinearLayout)customDialog.findViewById(R.id.appsbg);
	        	ImageView cancel= (ImageView)customDialog.findViewById(R.id.cancel);
	        	ImageView exit=(ImageView)customDialog.findViewById(R.id.exit);
	        	
	        	ImageView app1=(ImageView)customDialog.findViewById(R.id.app1);
	        	ImageView app2=(ImageView)customDialog.findViewById(R.id.app2);
	        	ImageView app3=(ImageView)customDialog.findViewById(R.id.app3);
	        	ImageView app4=(ImageView)customDialog.findViewById(R.id.app4);
	        	
	        	TextView app1name=(TextView)customDialog.findViewById(R.id.app1name);
	        	TextView app2name=(TextView)customDialog.findViewById(R.id.app2name);
	        	TextView app3name=(TextView)customDialog.findViewById(R.id.app3name);
	        	TextView app4name=(TextView)customDialog.findViewById(R.id.app4name);
	        	
	        	if(appsList!=null)
	        	{
	        		if(appsList.size()>=4)
	        		{
	        			app1name.setText(appsList.get(0).getAppName());
	        			app2name.setText(appsList.get(1).getAppName());
	        			app3name.setText(appsList.get(2).getAppName());
	        			app4name.setText(appsList.get(3).getAppName());
	        		}
	        	}
	        	
	        	// Scales positions from a 480x800 layout to the screen, multiplying before
	        	// dividing to keep integer precision. Example: on 720x1280, exit is 450x184 at
	        	// left 90 and top 720.
	        	RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(300*screenWidth/480, 115*screenHeight/800);
	    		layoutParams.setMargins(60*screenWidth/480, 450*screenHeight/800, 0, 0);
	    		exit.setLayoutParams(layoutParams);
	    		
	    		layoutParams=new RelativeLayout.LayoutParams(300*screenWidth/480, 125*screenHeight/800);
	    		layoutParams.setMargins(60*screenWidth/480,550*screenHeight/800, 0, 0);
	    		cancel.setLayoutParams(layoutParams);
	        	
	        	// The panel spans the screen width and is screenWidth/1.1 tall, inset by
	        	// screenWidth/50 on each side; for example 720 gives 654 tall with 14-pixel
	        	// insets.
	        	RelativeLayout.LayoutParams layoutParams1=new RelativeLayout.LayoutParams(screenWidth,(int)(screenWidth/1.1));	     
	     		layoutParams1.setMargins(screenWidth/50, 0, screenWidth/50, 0);
	     		appsbgLayout.setLayoutParams(layoutParams1);
	     		
	        	
	     		if(isInternetPresent)
	     		{
		     		// Forms a two-by-two grid of tiles, each a third of the width and a fifth of
		     		// the height. The right column is shifted by half the width and the lower row
		     		// by a fifth of the height.
		     		layoutParams = new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
		 			layoutParams.setMargins(screenWidth/20, screenWidth/9, 0, 0);
		 			app1.setLayoutParams(layoutParams);
		 			
		 			layoutParams = new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
		 			layoutParams.setMargins(screenWidth/20+screenWidth/2, screenWidth/9, 0, 0);
		 			app2.setLayoutParams(layoutParams);
		 			
		 			layoutParams = new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
		 			layoutParams.setMargins(screenWidth/20, screenWidth/9+screenHeight/5, 0, 0);
		 			app3.setLayoutParams(layoutParams);
		 			
		 			layoutParams = new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
		 			layoutParams.setMargins(screenWidth/20+screenWidth/2,screenWidth/9+screenHeight/5, 0, 0);
		 			app4.setLayoutParams(layoutParams);
	     		}	
	     		
	     		// The name labels are placed whether or not a connection was found.
	     		layoutParams = new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
	 			layoutParams.setMargins(screenWidth/25, 15, 0, 0);
	 			app1name.setLayoutParams(layoutParams);
	 			
	 			layoutParams = new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
	 			layoutParams.setMargins(screenWidth/25+screenWidth/2,15, 0, 0);
	 			app2name.setLayoutParams(layoutParams);
	 			
	 			layoutParams = new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
	 			layoutParams.setMargins(screenWidth/25, (int)(screenHeight/2.1), 0, 0);
	 			app3name.setLayoutParams(layoutParams);
	 			
	 			layoutParams = new RelativeLayout.LayoutParams(screenWidth/3, screenHeight/5);
	 			layoutParams.setMargins(screenWidth/25+screenWidth/2,(int)(screenHeight/2.1), 0, 0);
	 			app4name.setLayoutParams(layoutParams);
	 			
	 			
	 			// Icons are replaced only when at least four entries exist; otherwise the layout's
	 			// own images stay.
	 			if(appsList!=null)
	 			{
	 				if(appsList.size()>=4)
	 				{
	 					app1.setImageBitmap(appsList.get(0).getImage());
		 				app2.setImageBitmap(appsList.get(1).getImage());
		 				app3.setImageBitmap(appsList.get(2).getImage());
		 				app4.setImageBitmap(appsList.get(3).getImage());
	 				}	 				
	 			}
	 			
	 			// All four icons share the one animation object, so they pulse in step.
	 			app1.startAnimation(animation);
	 			app2.startAnimation(animation);
	 			app3.startAnimation(animation);
	 			app4.startAnimation(animation);
	 			
	 			//setting onclicks for apps
	 			if(isInternetPresent)
	 			{
		 			if(appsList!=null)
			 		{
			 			if(appsList.size()>=4)
			 			{
			                // Each tile opens its entry's URL with ACTION_VIEW; the listener reads
			                // appsList when clicked, not when it is set.
			                app1.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appsList.get(0).getAppUrl())));
								}
							});
			                
			                app2.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appsList.get(1).getAppUrl())));
								}
							});
			                
			                app3.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appsList.get(2).getAppUrl())));
								}
							});
			                
			                app4.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appsList.get(3).getAppUrl())));
								}
							});
			 			}
			 			
			 			}
	 			}
     			
	        	
	        	cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						customDialog.dismiss();						
					}
				});
	        	
	        	// Dismisses the dialog before finish so its window is not left attached to the
	        	// finishing activity.
	        	exit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						finish();
					}
				});
	        }
	        catch (Exception e) 
	        {
				
			}		
	}
	
	/**
	 * Runs the XML parser off the main thread and returns whether it completed without throwing;
	 * onPostExecute does nothing with that result.
	 */
	class LoadApps extends AsyncTask<String, Void, Boolean>
    {	
		protected Boolean doInBackground(String... args)
        {
            try
            {
               XmlDataParser xmlDataParser=new XmlDataParser();   
               xmlDataParser.parseXmlData("http://apps.example/apps.xml");
               return true;
            }catch(Exception e)
            {
               return false;
            }
        }		
        @Override
        protected void onPostExecute(Boolean result)
        {
        	super.onPostExecute(result);
        }    	
    }
}
