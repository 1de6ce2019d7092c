/*
 * The game's only activity: it builds the game's services at startup, shows the game view and does
 * the platform work the game asks for. That work covers ads, sign-in and save upload, store links,
 * sharing, feedback mail, reviews and achievements. Game code reaches it through Activity2's
 * static handler by posting a message whose what field is a code, and the main-looper handler maps
 * each code to one private method. Results go back by writing to the shared Settings and GameState
 * objects, such as ad ready flags, login state, pending counts and the gamer id. The handler's
 * methods use fields that onCreate sets, so messages depend on onCreate having run.
 */
package com.lorlezo.ddddd;

import app.save.SaveManager;
import app.save.XmlLoader;
import app.save.AssetXmlReader;
import app.review.ReviewManager;
import app.tasks.CompletionListener;
import app.tasks.PendingResult;
import app.game.AchievementTracker;
import app.game.GameState;
import app.game.Settings;
import app.pathing.LogBuffer;
import app.pathing.Localizer;
import game.assets.ServiceLocator;
import game.assets.SoundManager;
import activity.Activity2;
import errors.CrashHandler;
import errors.AssetNotFoundException;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Base64;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.lorlezo.registration.RegisterActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

public class DungeonActivity extends Activity {
	/**
	 * Static and published through Activity2.handler, so each new instance's handler replaces the
	 * earlier one.
	 */
	private static Handler messageHandler;
	/**
	 * Shared holder that the game code reads too; settings, game state, save manager, sound, log
	 * buffer and pointer are all reached through it.
	 */
	private ServiceLocator gameSession;
	private AchievementTracker awardList;
	private GameState playerData;
	/**
	 * Persistent settings, and also where login results land (gamer id, login state, pending
	 * counts) for game code to read.
	 */
	private Settings saveData;
	private GameView gameView;
	
	private GoogleSignInClient signInClient;

	/**
	 * Set only by the load callback; while null, a show request runs the after-ad steps at once
	 * and reloads.
	 */
	private InterstitialAd interstitialAd;
	private RewardedAd rewardedAd;
	/**
	 * When true, every ad request carries the extra "npa" = "1"; the consent results set it.
	 */
	private boolean nonPersonalizedAds;
	/**
	 * Kept in a field so the form's own listener can reach it.
	 */
	private ConsentForm consentForm;
	
	private ReviewManager reviewManager;
	
	public DungeonActivity() {
		// no crash handler on emulator builds
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			if (!Build.MODEL.toLowerCase().contains("sdk"))
				Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		}
		// Codes: 0 name prompt, 1 and 3 load interstitial and rewarded ads, 2 and 4 show them, 5
		// share, 6 sign in, 7 restore sign-in, 8 own store page, 9 another listing, 10 feedback,
		// 11 achievement, 12 achievements screen, 13 review, -1 finish. Codes 9 and 11 need a
		// non-null obj, whose toString is used. Unknown codes are consumed and ignored, since the
		// callback always returns true.
		messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					promptPlayerName(playerData);
					break;
				case 1:
					loadInterstitial();
					break;
				case 2:
					showInterstitial();
					break;
				case 3:
					loadRewarded();
					break;
				case 4:
					showRewarded();
					break;
				case 5:
					shareApp();
					break;
				case 6:
					startSignIn();
					break;
				case 7:
					restoreSignIn();
					break;
				case 8:
					openStorePage();
					break;
				case 9:
					openStoreListing(msg.obj.toString());
					break;
				case 10:
					sendFeedback();
					break;
				case 11:
					reportAchievement(msg.obj.toString());
					break;
				case 12:
					signInGames();
					break;
				case 13:
					requestReview();
					break;
				case -1:
					finish();
					break;
				}
				return true;
			}			
		});
		// These static fields let game code and the retry threads post work to this activity.
		Activity2.activity = this;
		Activity2.handler = messageHandler;
	}

	/**
	 * Runs the submit on a new thread so the UI thread never waits on it; success sets login state
	 * 1. On failure with clearOnError, the gamer id is dropped and pending count 2 is set with
	 * 3000. The other failure codes are 2000 for the player lookup, 2100 for the registration
	 * link, 1000 plus the result code for sign-in and 1100 plus it for registration.
	 */
	private void uploadSave(final boolean clearOnError, final String email) {
		new Thread() {
			public void run() {
				try {
					String gamerName = playerData.getPlayerId();
					String playerName = playerData.getPlayerName();
					gameSession.getScriptEngine().submit(saveData.getGamerId(), gamerName, playerName, playerData.isPermaDeath(), email);
					saveData.setLoginState(1);
				} catch (Exception ex) {
					ex.printStackTrace();
					gameSession.getLogBuffer().logException(ex);
					if (clearOnError) {
						saveData.setGamerId(null);
						saveData.setPendingCount(2, 3000);
					}
				}
			}
		}.start();		
	}

	/**
	 * Second step after a successful sign-in: looks up the player, stores the result as gamer id
	 * and then uploads with clearOnError true, so a failed upload also logs out.
	 */
	private void fetchPlayer(final GoogleSignInAccount account) {
		PlayersClient playersClient = Games.c(this, account);		
		Task<Player> playerTask = playersClient.d();
		playerTask.addOnCompleteListener(new OnCompleteListener<Player>() {
			public void onComplete(Task<Player> task) {
				try {
					// getResult(ApiException.class) rethrows a failed task as ApiException, so a
					// failed lookup lands in the catch below.
					Player player = task.getResult(ApiException.class);
					saveData.setGamerId(player.N1());
					uploadSave(true, account.c2());
				} catch (Exception ex) {
					ex.printStackTrace();
					gameSession.getLogBuffer().logException(ex);
					saveData.setGamerId(null);
					saveData.setPendingCount(2, 2000);
				}
			}
		});
	}

	/**
	 * Registration path: stores the id returned by RegisterActivity, then uploads. uploadSave
	 * starts its own thread, so a failure inside the submit reports 3000, not 2100.
	 */
	private void linkUserId(final String userId) {
		new Thread() {
			public void run() {
				try {
					gameSession.getSettings().setGamerId(userId);
					uploadSave(true, "PRA");
				} catch (Exception ex) {
					ex.printStackTrace();
					gameSession.getLogBuffer().logException(ex);
					saveData.setGamerId(null);
					saveData.setPendingCount(2, 2100);
				}
			}
		}.start();		
	}
	
	/**
	 * Every way out of the dialog (OK, Cancel, back or touching outside) ends with level set to 0.
	 */
	private void promptPlayerName(final GameState playerData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Enter name");
		
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setText(playerData.getPlayerName());
		// Keeps only letters and digits from code 33 to 255, plus space, e.g. pasting "Bob_1!"
		// inserts "Bob1". Returning the builder replaces the inserted range even when nothing was
		// removed. The length filter after it caps the name at 16 characters.
		input.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					if ((c > 32 && c <= 255 && Character.isLetterOrDigit(c)) ||
						c == ' ')
						sb.append((char) c);
				}
				return sb;
			}			
		}, new InputFilter.LengthFilter(16) });
		builder.setView(input);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
		    public void onClick(DialogInterface dialog, int which) {
		        // Trimmed first, so a name of only spaces falls back to the default below.
		        playerData.setPlayerName(input.getText().toString().trim());
		        if (playerData.getPlayerName().length() == 0)
		        	playerData.setPlayerName("a brave adventurer");
				// Re-uploads only while signed in; clearOnError is false, so a failed rename keeps
				// the login.
				if (saveData.getGamerId() != null)
					uploadSave(false, null);
		        playerData.setLevel(0);
		    }
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
				playerData.setLevel(0);
		        dialog.cancel();
		    }
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				playerData.setLevel(0);
				dialog.cancel();
			}			
		});
		builder.show();		
	}
	
	/**
	 * Waits 2000 ms on a background thread, then clears the gamer id and sets login state 0. An
	 * interrupt only shortens the wait.
	 */
	private void finishSplash() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex) {	}
				saveData.setGamerId(null);
				saveData.setLoginState(0);
			}			
		}.start();
	}

	private void openStoreListing(String link) {
		// The market: scheme opens the store app; when no app handles it,
		// ActivityNotFoundException switches to the web listing.
		Uri uri = Uri.parse("market://details?id=" + link);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + link)));
		}		
	}

	private AdRequest buildAdRequest() {
		Bundle extras = new Bundle();
		if (nonPersonalizedAds)
			extras.putString("npa", "1");
		return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
	}
	
	private void loadAds() {
		loadInterstitial();
		loadRewarded();
	}
	
	/**
	 * Loads asynchronously. On success the ad is kept and the ready flag lets game code post code
	 * 2; on failure a retry posts code 1 after 30 s, so loading repeats until one load succeeds.
	 * The ad unit id is kept Base64-encoded and decoded on each call.
	 */
	private void loadInterstitial() {
		AdRequest adRequest = buildAdRequest(); 
		InterstitialAd.load(this, new String(Base64.decode("Y2EtYXBwLXB1Yi00NDk0MjM5NzQ4MDA4MDczLzk3NjA5OTg0ODU=", Base64.DEFAULT)), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd iad) {
                        interstitialAd = iad;
                        gameSession.getGameState().setInterstitialReady(true);
                    }                    
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        scheduleInterstitialRetry();
                    }

                }); 
	}

	/**
	 * Same pattern as the interstitial, with its own ready flag and retry code 3.
	 */
	private void loadRewarded() {
		AdRequest adRequest = buildAdRequest(); 
		RewardedAd.load(this, new String(Base64.decode("Y2EtYXBwLXB1Yi00NDk0MjM5NzQ4MDA4MDczLzUxNTk4NzU4ODU=", Base64.DEFAULT)), adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rad) {
                        rewardedAd = rad;
                        gameSession.getGameState().setRewardedReady(true);
                    }                    
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        scheduleRewardRetry();
                    }

        }); 		
	}
	
	/**
	 * With a signed-in account it opens the achievements screen under request code 12, and
	 * onActivityResult handles that code. Without one, sign-in starts only when the check returns
	 * ConnectionResult.SUCCESS; otherwise nothing happens.
	 */
	private void signInGames() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if (account != null) {
			AchievementsClient client = Games.a(this, account);
			client.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
				public void onSuccess(Intent intent) {
					DungeonActivity.this.startActivityForResult(intent, 12);
				}				
			});
		} else {
			if (GoogleApiAvailability.getInstance().i(this) == ConnectionResult.SUCCESS)
				startSignIn();
		}
	}

	private void requestReview() {
		// Captured in a local because inside the anonymous listener "this" is the listener, not
		// the activity.
		Activity activity = this;
		// Two steps: request the review info, then launch the flow with it. The review-pending
		// flag is cleared when the flow completes and when the request fails.
		PendingResult<ReviewInfo> request = reviewManager.requestReviewInfo();
		request.addOnCompleteListener(new CompletionListener<ReviewInfo>() {
			public void onComplete(PendingResult<ReviewInfo> result) {
				if (result.isSuccessful()) {
					ReviewInfo reviewInfo = result.getResult();
					PendingResult<Void> activityTask = reviewManager.launchReviewFlow(activity, reviewInfo);
					activityTask.addOnCompleteListener(new CompletionListener<Void>() {
						public void onComplete(PendingResult<Void> result) {
							gameSession.getGameState().setReviewPending(false);
						}						
					});
				} else {
					gameSession.getGameState().setReviewPending(false);
				}
			}			
		});
	}
	
	private void scheduleInterstitialRetry() {
		new Thread() {
			public void run() {
				try {
					// 30000 ms is 30 s. Posting through the static handler makes the reload run on
					// the main looper instead of on this thread.
					Thread.sleep(30000);
				} catch (InterruptedException ex) { }
				Activity2.handler.sendEmptyMessage(1);
			}			
		}.start();
	}

	private void scheduleRewardRetry() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(30000);
				} catch (InterruptedException ex) { }
				Activity2.handler.sendEmptyMessage(3);
			}			
		}.start();
	}
	
	/**
	 * The mail body joins the game version with device fields, one per line, e.g. "OS API Level:
	 * 30". Any exception, such as no app handling the mail intent, shows a toast instead.
	 */
	private void sendFeedback() {
		try {
			String version = "OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")\n";
			String os = "OS API Level: " + android.os.Build.VERSION.SDK_INT + "\n";
			String device = "Device: " + android.os.Build.DEVICE + "\n";
			String model = "Model: " + android.os.Build.MODEL + "\n";

			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setType("text/plain");
			emailIntent.setData(Uri.parse("mailto:feedback@studio.example"));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "DDDDD Feedback");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "Game Version: " + "0.98\n" + version + os + device + model + "\n\n");
			startActivity(emailIntent);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "There are no email apps installed", Toast.LENGTH_LONG).show();
		}
	}
	
	private void shareApp() {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			// The shared link is the store page for this app's own package name.
			String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
			sendIntent.putExtra(Intent.EXTRA_TEXT, link);
			 
			String title = "Share using";
			Intent intent = Intent.createChooser(sendIntent, title);
			startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), "Sharing failed", Toast.LENGTH_LONG).show();
		}
	}
	
	private void showConsentForm() {
		// If the decoded text is not a valid URL, the exception is swallowed and the form is built
		// with null.
		java.net.URL privacyUrl = null;
		try {
		    privacyUrl = new java.net.URL(new String(Base64.decode("aHR0cHM6Ly93d3cucGFyYWxsZWxyZWFsaXRpZXMuY28udWsvYWJvdXQ=", Base64.DEFAULT)));
		} catch (MalformedURLException ex) { }
		consentForm = new ConsentForm.Builder(DungeonActivity.this, privacyUrl)
		        .withListener(new ConsentFormListener() {
		            @Override
		            public void c() {
		                // On models whose name contains "sdk", ads load at once instead of calling
		                // n().
		                if (!Build.MODEL.toLowerCase().contains("sdk"))
					        consentForm.n();
					    else 
					    	loadAds();
		            }
		            @Override
		            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
		            	// Whatever status the form returns, closing it switches to
		            	// non-personalized requests before both ads load.
		            	nonPersonalizedAds = true;
		            	loadAds();
		            }
		            @Override
		            public void onConsentFormError(String errorDescription) {
		            }
					@Override
					public void d() {						
					}
		        })
		        .i().g();
		consentForm.m();		
	}

	/**
	 * Code 2 handler. With no ad loaded, the after-ad steps run at once: reset the ad countdown,
	 * clear the in-game and tutorial-done flags, and reload. With an ad, the same four steps run
	 * from both callbacks, one of which handles a failed show.
	 */
	private void showInterstitial() {
		if (interstitialAd == null) {
			saveData.resetAdCountdown();
			playerData.setInGame(false);
			playerData.setTutorialDone(false);
			loadInterstitial();				
		} else {
			interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
				public void b() {
					saveData.resetAdCountdown();
					playerData.setInGame(false);
					playerData.setTutorialDone(false);
					loadInterstitial();				
				}
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					saveData.resetAdCountdown();
					playerData.setInGame(false);
					playerData.setTutorialDone(false);
					loadInterstitial();				
				}
			});
			interstitialAd.show(this);
		}		
	}

	/**
	 * Code 4 handler, with the same pattern as the interstitial: unpause, clear the tutorial-done
	 * flag and reload. The 150 pending rewards are set only when onUserEarnedReward fires, not
	 * when the ad merely closes.
	 */
	private void showRewarded() {
		if (rewardedAd == null) {
			playerData.setPaused(false);
			playerData.setTutorialDone(false);
			loadRewarded();				
		} else {
			rewardedAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
				public void b() {
					playerData.setPaused(false);
					playerData.setTutorialDone(false);
					loadRewarded();				
				}
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					playerData.setPaused(false);
					playerData.setTutorialDone(false);
					loadRewarded();				
				}
			});
			rewardedAd.show(this, new OnUserEarnedRewardListener() {
				public void onUserEarnedReward(RewardItem rewardItem) {
					playerData.setPendingRewards(150);
				}
			});			
		}
	}

	private void openStorePage() {
		openStoreListing(getPackageName());
	}

	private void startSignIn() {
		// Login state is reset before either route starts. The result comes back under 10002 from
		// RegisterActivity when the check fails, or under 10001 from the sign-in intent; both are
		// handled in onActivityResult.
		gameSession.getSettings().setLoginState(0);
		if (GoogleApiAvailability.getInstance().i(this) != ConnectionResult.SUCCESS) 
			startActivityForResult(new Intent(this, RegisterActivity.class), 10002);
		else 
			startActivityForResult(signInClient.z(), 10001);
	}
	
	/**
	 * Code 7 handler. Both branches end in finishSplash; the OnCompleteListener fires whether the
	 * task succeeds or fails.
	 */
	private void restoreSignIn() {
		if (GoogleApiAvailability.getInstance().i(this) != ConnectionResult.SUCCESS) {
			finishSplash();
		} else {
			Task task = signInClient.B();
			task.addOnCompleteListener(new OnCompleteListener<Void>() {
				public void onComplete(Task task) {
					finishSplash();
				}
			});
		}
	}

	/**
	 * Code 11 handler; it does nothing without a signed-in account.
	 */
	private void reportAchievement(String achievementId) {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if (account != null) {
			AchievementsClient client = Games.a(this, account);
			client.e(achievementId);
		}
	}
	
	/**
	 * Failed sign-in records 1000 plus the result code, e.g. 0 gives 1000. Registration counts
	 * resultCode 0 with a data intent as success; 0 is the value of RESULT_CANCELED. For request
	 * 12, result 10001 logs out locally.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 10001) {
			GoogleSignInResult result = Auth.f.getSignInResultFromIntent(intent);
			if (result.o()) {
		    	GoogleSignInAccount account = result.m();
				GamesClient client = Games.b(this, account);
				client.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				// Continues the chain: the player lookup sets the gamer id, then uploadSave sends
				// the save.
				fetchPlayer(account);
			} else {
				saveData.setPendingCount(2, 1000 + resultCode);
			}
		} else if (requestCode == 10002) {
			if (resultCode == 0 && intent != null) { 
				// getStringExtra returns null when the extra is absent, and that null is passed
				// on.
				String userId = intent.getStringExtra("userID");
				linkUserId(userId);				
			} else {
				// Example: a result code of -1 records 1099.
				gameSession.getSettings().setPendingCount(2, 1100 + resultCode);
			}
		} else if (requestCode == 12 && resultCode == 10001) {
			saveData.setGamerId(null);
			saveData.setLoginState(0);
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		// The splash theme is set before super.onCreate so the window is created with it, and only
		// on API levels up to R.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
			setTheme(R.style.splashScreenTheme);
		super.onCreate(savedInstanceState);
		SaveManager saveManager = new SaveManager();
		saveManager.init(getFilesDir());
		saveManager.setAssets(getAssets());
		
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags((WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED), (WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED));
		
		reviewManager = ReviewManagerFactory.create(this);
		
		// Without a settings file, defaults are used. If slot 0 still has a save, a "Save game"
		// header is recorded and first run is cleared.
		Element settingNode = saveManager.loadSettings();
		if (settingNode == null) {
			saveData = new Settings();
			saveManager.setSlot(0);
			Element hdrSave = saveManager.loadLatestSave();
			if (hdrSave != null) {
				saveData.setSaveHeader("Save game", false, false, 0);
				saveData.setFirstRun(false);
			}
		} else {
			saveData = new Settings(settingNode);
		}

		saveData.setPlayerName(getPackageName());
		playerData = new GameState();

		// Reveals the map on every tenth startup count, e.g. 10 or 20 gives true and 15 does not.
		if (saveData.getStartups() % 10 == 0)
			playerData.setMapRevealed(true);

		// The service locator and the save manager hold each other, and the XML loader reads
		// assets through the save manager.
		gameSession = new ServiceLocator(playerData, saveData);
		gameSession.setSaveManager(saveManager);
		saveManager.setGameHolder(gameSession);
		
		XmlLoader fileSource = new AssetXmlReader(saveManager);
		gameSession.setXmlLoader(fileSource);

		try {
			awardList = new AchievementTracker();
			// Award definitions load first, then saved progress is loaded over them. A missing
			// definitions asset stops startup with a RuntimeException.
			Element awardNodes = fileSource.parseXml("data/awards.xml").getDocumentElement();
			awardList.load(awardNodes);
			
			Element savedAchievements = saveManager.loadAwards();
			if (savedAchievements != null)
				awardList.load(savedAchievements);
		} catch (AssetNotFoundException ex) {
			throw new RuntimeException(ex);
		}
		
		Locale locale = getResources().getConfiguration().locale;
		// The locale string has the form "en_US", or is null when there is no locale.
		Localizer localizer = new Localizer(locale == null ? null : locale.toString(), fileSource); 		
		gameSession.setLocalizer(localizer);

		SoundManager soundManager = new SoundManager();
		gameSession.setSoundManager(soundManager);
		try {
			String[] audioFiles = getAssets().list("sound");
			// The context is set before init, which receives every file name in the "sound" asset
			// folder.
			soundManager.context = this;
			soundManager.init(audioFiles, saveData.getMusicVolume(), saveData.getSfxVolume());
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
		
		LogBuffer logBuffer = new LogBuffer();
		gameSession.setLogBuffer(logBuffer);

	    // Created last because its constructor installs the pointer in the service locator and
	    // builds the renderer from the services set above.
	    gameView = new GameView(this, gameSession, awardList);
		setContentView(gameView);

	    GoogleSignInOptions provider = new GoogleSignInOptions.Builder(GoogleSignInOptions.r).e("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").a();
		signInClient = GoogleSignIn.getClient(this, provider);

		ConsentInformation consentInfo = ConsentInformation.getInstance(this);
		String[] publisherIds = {new String(Base64.decode("cHViLTQ0OTQyMzk3NDgwMDgwNzM=", Base64.DEFAULT))};

		MobileAds.a(this);
		MobileAds.setAppVolume(0.1f);

	    // Requests from these device ids are served as test ads.
	    List<String> testDevices = new ArrayList<String>();
	    testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
	    testDevices.add(new String(Base64.decode("NjVDMzlENDA3MTAwRDk5NzRGRDQ3NzZDNzA2REQwMjQ=", Base64.DEFAULT)));
	    RequestConfiguration.Builder configBuilder = new RequestConfiguration.Builder();
	    configBuilder.setTestDeviceIds(testDevices);
	    RequestConfiguration configuration = configBuilder.build();
	    MobileAds.setRequestConfiguration(configuration);		
		
		// When h() is true, UNKNOWN shows the consent form, and any other status loads ads,
		// non-personalized only for NON_PERSONALIZED. When h() is false, or the update fails, ads
		// load as personalized requests.
		consentInfo.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (consentInfo.h()) {
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                    	showConsentForm();
                    } else {
				    	nonPersonalizedAds = (consentStatus == ConsentStatus.NON_PERSONALIZED);
						loadAds();
                    }
                } else {
					loadAds();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            	nonPersonalizedAds = false;
				loadAds();
            }
        });
	}

	/**
	 * Pauses the GL thread and the music, then saves only while the tutorial-done flag is false.
	 */
	public void onPause() {
		super.onPause();
		if (gameView != null)
			gameView.onPause();
		gameSession.getSoundManager().pauseMusic();
		if (!playerData.isTutorialDone())
			gameSession.getSaveManager().save(true);
	}
	
	public void onResume() {
		super.onResume();
		if (gameView != null)
			gameView.onResume();
		gameSession.getSoundManager().resumeMusic();
	}

	/**
	 * Released before super.onDestroy. Nothing inits the sounds again, so they are kept while
	 * another activity covers the game.
	 */
	protected void onDestroy() {
		gameSession.getSoundManager().release();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so Back never closes the activity; it only marks the game state
		// dirty.
		playerData.setDirty(true);
	}
}
