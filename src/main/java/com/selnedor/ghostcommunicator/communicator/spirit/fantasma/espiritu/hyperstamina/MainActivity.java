/*
 * Runs the main screen of a spirit-reading app: the user drags a wheel (ivComunica) to choose a
 * reading type, then holds a circle (circulo) to start a sequence of drone sound, particle bursts
 * and rotations. If the sequence finishes, Result is opened with the chosen type and this screen
 * closes; releasing the circle too early plays a cancel animation and spins the wheel to a random
 * angle instead. The touch listeners, the animation listeners and the helper methods share the
 * fields tipo, levantado, timer and playr. Settings and info dialogs, consent-dependent banner and
 * interstitial ads, a background sound service and a first-run tutorial sit around this flow, with
 * the two settings stored as "si"/"no" strings in Prefs.
 */
package com.selnedor.ghostcommunicator.communicator.spirit.fantasma.espiritu.hyperstamina;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class MainActivity extends AppCompatActivity {

    private TextView tv_dg1, tv_dg2, tv_dg3, tv_dg4, tv_dg5, tv_dg6, tv_dg7;
    private LinearLayout lloscuridad;
    private MaterialProgressBar progress;
    private Typeface font;
    private Intent svc;
    /**
     * sonido and pantalla mirror the stored "si"/"no" settings so the dialogs and touch handlers
     * can read them without going back to Prefs. tipo starts as "pregunta", is changed only by
     * animate(), and is passed to Result as the "tipo" extra.
     */
    private String sonido, pantalla, tipo = "pregunta";
    private TextView tvaviso;
    private ImageView circulo;
    private int iteracion = 0;
    private Prefs prefs;
    /**
     * Becomes true once a touch sequence has reached its end, whether it completed
     * (animationRotateoff ended) or was cancelled (animationRotateCancel started). Releasing the
     * circle checks it to decide whether to cancel, and textos() stops animating tags while it is
     * true.
     */
    private boolean levantado = false;
    private LottieAnimationView animaMain, animaMainBolas;
    private View centro;
    private int progressStatus = 0;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    private ParticleSystem ps;
    /**
     * Holds whichever Timer drives the particle bursts. particulas() replaces it on every press,
     * and fadeOutAndHideImage() cancels it, so it must never be null when a fade starts.
     */
    private Timer timer;
    /**
     * Drone player for the press on circulo. It is released and recreated on every ACTION_DOWN,
     * paused and resumed with the activity, and released in onDestroy.
     */
    private MediaPlayer playr;
    /**
     * Tags faded in turn by textos(); positionArrTvTags is the index of the next tag to animate
     * and only ever increases.
     */
    private ArrayList<TextView> arrTvTags = new ArrayList<>();
    private Handler handler = new Handler();
    private int positionArrTvTags = 0;
    private ImageView ivSettings, ivInfo, ivRateStar, ivComunica;
    /**
     * Finger angles around the wheel's centre in degrees, clockwise from straight up, in the range
     * -180 to 180. mPrevAngle is the angle of the previous move event, so each redraw rotates from
     * the last angle to the new one.
     */
    private double mCurrAngle = 0, mPrevAngle = 0;
    /**
     * repiteParticulas sets the particle pool size (times 10) and grows by one per burst;
     * mpPosition is the playback position saved in onPause.
     */
    private int repiteParticulas = 3, mpPosition = 0;
    /**
     * Set only when onPause actually paused a playing drone, so onResume does not start a player
     * that was stopped or never started.
     */
    private boolean playrPausado = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, otherwise the framework
        // throws; the fullscreen flag then hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // Keeps the screen on by default; the stored "pantalla" setting below either keeps or
        // clears this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fullScreencall();

        // Ads are configured only when the stored consent status is PERSONALIZED or
        // NON_PERSONALIZED. For any other status neither method runs, interstitialAd and adRequest
        // stay null, and the dialog close handlers fall back to dismissing directly.
        final ConsentStatus consentStatus = ConsentInformation.getInstance(this).getConsentStatus();
        if (consentStatus.toString().equals("NON_PERSONALIZED")) {
            adsNoPersonalizados();
        }
        if (consentStatus.toString().equals("PERSONALIZED")) {
            adsPersonalizados();
        }

        // Intent reused to start and stop the background sound service here and in the settings
        // dialog.
        svc = new Intent(this, BackgroundSoundService.class);

        // Created up front so fadeOutAndHideImage() has a timer to cancel even if the circle was
        // never pressed.
        timer = new Timer();

        font = Typeface.createFromAsset(getAssets(), "fonts/lblack.ttf");

        lloscuridad = findViewById(R.id.lloscuridad);

        tvaviso = findViewById(R.id.tvaviso);
        tvaviso.setText(getResources().getString(R.string.tvaviso));
        tvaviso.setVisibility(View.INVISIBLE);
        tvaviso.setTypeface(font);

        circulo = findViewById(R.id.circulo);
        // The circle stays disabled during the tutorial; the last tutorial step or a later launch
        // enables it.
        circulo.setEnabled(false);
        ivComunica = findViewById(R.id.ivComunica);

        progress = findViewById(R.id.progress);
        progress.setVisibility(View.INVISIBLE);

        animaMainBolas = findViewById(R.id.animaMainBolas);
        animaMainBolas.setVisibility(View.GONE);

        animaMain = findViewById(R.id.animaMain);
        animaMain.setVisibility(View.GONE);

        centro = findViewById(R.id.centro);

        prefs = Prefs.getInstance(getApplicationContext(), "ghostprefs");

        String miTutorial = "no"; // por defecto quiere ver el tuto

        //-------------------------------------------------------------Escuchamos si es el primer uso para mostras el tutorial y bloquear botones y pantalla
        if (prefs.getStringData("tutorial").length() == 0) {
            // An empty stored value marks a first run: the tutorial flag is written and the
            // tutorial runs at the end of onCreate. Otherwise the dark overlay is hidden and the
            // circle is enabled at once.
            prefs.saveStringData("tutorial", "no");
            miTutorial = "no";
        } else {
            lloscuridad.setVisibility(View.GONE);
            circulo.setEnabled(true);
            miTutorial = "si";
        }//if

        //-------------------------------------------------------------Escuchamos si pantalla está encendida o no
        pantalla = prefs.getStringData("pantalla");
        // An empty value (first run) or "si" keeps the screen on. Any other stored value is
        // normalised to "no" and clears the keep-on flag added earlier.
        if (pantalla.length() == 0) {
            prefs.saveStringData("pantalla", "si");
            pantalla = "si";
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            if (pantalla.equals("si")) {
                pantalla = "si";
                prefs.saveStringData("pantalla", "si");
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                prefs.saveStringData("pantalla", "no");
                pantalla = "no";
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }//if

        //-------------------------------------------------------------Escuchamos si sonido está encendido o no
        sonido = prefs.getStringData("sonido");
        // An empty value or anything other than "no" is treated as sound on and stored as "si".
        // Only an exact "no" stops the background service.
        if (sonido.length() == 0) {
            prefs.saveStringData("sonido", "si");
            sonido = "si";
            // Checks the running services first so the background sound service is not started a
            // second time.
            if (isMyServiceRunning(BackgroundSoundService.class)) {

            } else {
                startService(svc);
            }
        } else {
            if (sonido.equals("no")) {
                sonido = "no";
                prefs.saveStringData("sonido", "no");
                if (playr != null) {
                    playr.stop();
                }
                stopService(svc);
            } else {
                prefs.saveStringData("sonido", "si");
                sonido = "si";
                if (isMyServiceRunning(BackgroundSoundService.class)) {

                } else {
                    startService(svc);
                }
            }
        }//if

        //-------------------------------------------------------------ivRateStar
        ivRateStar = findViewById(R.id.ivRateStar);
        // Blinking draws attention to the rate button; the blink_fast variant below does the same
        // for the info icon.
        Animation myAnim2 = AnimationUtils.loadAnimation(this, R.anim.blink);
        ivRateStar.startAnimation(myAnim2);
        ivRateStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getPackageName();
                // Tries the store app's market: URI first. If no activity can handle it,
                // ActivityNotFoundException is caught and the store's web page is opened instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        //-------------------------------------------------------------ivInfo
        ivInfo = findViewById(R.id.ivInfo);
        Animation myAnim3 = AnimationUtils.loadAnimation(this, R.anim.blink_fast);
        ivInfo.startAnimation(myAnim3);
        ivInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Builds a fresh info dialog on every click; only the typeface is applied to its
                // texts here.
                final Dialog dialog_info = new Dialog(MainActivity.this, R.style.DialogTheme);
                dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);//this or similar to remove black title bar
                // With cancel disabled (it is set again before show), back and outside taps do
                // nothing, so only tvregresadialog closes this dialog.
                dialog_info.setCancelable(false);
                dialog_info.setContentView(R.layout.dialog_info);

                TextView tvregresadialog = dialog_info.findViewById(R.id.tvregresadialog);
                tvregresadialog.setTypeface(font);
                tvregresadialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // When an interstitial is ready, closing is deferred: the dialog is
                        // dismissed only after the ad closes, and the next interstitial is
                        // requested with the shared adRequest. If no ad is ready, or ads were
                        // never set up, the dialog closes at once.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            // The listener is attached right after show(); onAdClosed is what
                            // reloads the ad and dismisses the dialog, so without it the dialog
                            // would stay open behind a closed ad.
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    // Load the next interstitial.
                                    interstitialAd.loadAd(adRequest);
                                    dialog_info.dismiss();
                                }
                            });
                        } else {
                            dialog_info.dismiss();
                        }

                    }
                });//tvregresadialog

                tv_dg1 = dialog_info.findViewById(R.id.tv_dg1);
                tv_dg1.setTypeface(font);
                tv_dg2 = dialog_info.findViewById(R.id.tv_dg2);
                tv_dg2.setTypeface(font);
                tv_dg3 = dialog_info.findViewById(R.id.tv_dg3);
                tv_dg3.setTypeface(font);
                tv_dg4 = dialog_info.findViewById(R.id.tv_dg4);
                tv_dg4.setTypeface(font);
                tv_dg5 = dialog_info.findViewById(R.id.tv_dg5);
                tv_dg5.setTypeface(font);
                tv_dg6 = dialog_info.findViewById(R.id.tv_dg6);
                tv_dg6.setTypeface(font);
                tv_dg7 = dialog_info.findViewById(R.id.tv_dg7);
                tv_dg7.setTypeface(font);

                dialog_info.setCancelable(false);
                dialog_info.show();

            }
        });//ivInfo

        //-------------------------------------------------------------ivSettings
        ivSettings = findViewById(R.id.ivSettings);
        ivSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Settings dialog; its checkboxes are applied only when tvregresadialogsettings is
                // tapped.
                final Dialog dialog_settings = new Dialog(MainActivity.this, R.style.DialogTheme);
                dialog_settings.requestWindowFeature(Window.FEATURE_NO_TITLE);//this or similar to remove black title bar
                dialog_settings.setCancelable(false);
                dialog_settings.setContentView(R.layout.dialog_settings);


                TextView tvsettingstitle = dialog_settings.findViewById(R.id.tvsettingstitle);
                tvsettingstitle.setTypeface(font);
                TextView tvtitlesonidos = dialog_settings.findViewById(R.id.tvtitlesonidos);
                tvtitlesonidos.setTypeface(font);
                TextView tvtitlepantallaon = dialog_settings.findViewById(R.id.tvtitlepantallaon);
                tvtitlepantallaon.setTypeface(font);

                final CheckBox cbscreen = dialog_settings.findViewById(R.id.cbscreen);
                cbscreen.setTypeface(font);
                final CheckBox cbsonido = dialog_settings.findViewById(R.id.cbsonido);
                cbsonido.setTypeface(font);

                // Both checkboxes start from the in-memory values, which onCreate and earlier
                // dialog closes keep in step with Prefs.
                if (pantalla.equals("si")) {
                    cbscreen.setChecked(true);
                } else {
                    cbscreen.setChecked(false);
                }//if

                if (sonido.equals("si")) {
                    cbsonido.setChecked(true);
                } else {
                    cbsonido.setChecked(false);
                }//if

                TextView tvregresadialogsettings = dialog_settings.findViewById(R.id.tvregresadialogsettings);
                tvregresadialogsettings.setTypeface(font);
                // Besides the ad-then-dismiss logic, this handler is the only place the checkbox
                // states are saved and applied.
                tvregresadialogsettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same interstitial flow as the info dialog: the ad, if loaded, is shown
                        // and the dialog waits for it to close, while the settings below are
                        // applied immediately either way.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    // Load the next interstitial.
                                    interstitialAd.loadAd(adRequest);
                                    dialog_settings.dismiss();
                                }
                            });
                        } else {
                            dialog_settings.dismiss();
                        }


                        //------------------funciones de cbscreen y cbsonido------------------------------------------
                        if (cbscreen.isChecked()) {
                            // Keep-screen-on is updated in Prefs, in pantalla and on the window at
                            // the same time so all three agree.
                            prefs.saveStringData("pantalla", "si");
                            pantalla = "si";
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            prefs.saveStringData("pantalla", "no");
                            pantalla = "no";
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }//if

                        // Turning sound on starts the service only if it is not already running;
                        // turning it off also stops a drone still held by playr before stopping
                        // the service.
                        if (cbsonido.isChecked()) {
                            prefs.saveStringData("sonido", "si");
                            sonido = "si";
                            if (isMyServiceRunning(BackgroundSoundService.class)) {

                            } else {
                                startService(svc);
                            }
                        } else {
                            prefs.saveStringData("sonido", "no");
                            sonido = "no";
                            if (playr != null) {
                                playr.stop();
                            }
                            stopService(svc);

                        }//if

                    }
                });//tvregresadialogsettings

                // This overrides the earlier setCancelable(false), so back or an outside tap
                // closes the dialog without saving the checkbox changes.
                dialog_settings.setCancelable(true);
                dialog_settings.show();

            }
        });//ivSettings

        //-------------------------------------------------------------Aniamaciones

        final Animation animationRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // The three animations form the press sequence: animationRotate runs while the circle is
        // held, animationRotateoff follows it, and animationRotateCancel is used when the finger
        // lifts before animationRotateoff has ended.
        final Animation animationRotateoff = AnimationUtils.loadAnimation(this, R.anim.rotate_off);
        final Animation animationRotateCancel = AnimationUtils.loadAnimation(this, R.anim.rotate_cancel);

        //let's set up the AnimationListener
        animationRotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Chains the second rotation stage; a sequence reaches the reading only after both
                // stages end.
                circulo.startAnimation(animationRotateoff);
            }
        });//animationRotate

        animationRotateoff.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // End of a completed press: the wheel fades out over 3500 ms and fill-after keeps
                // it invisible, while the warning text starts blinking.
                Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
                fadeOutAnimation.setDuration(3500);
                fadeOutAnimation.setFillAfter(true);
                ivComunica.startAnimation(fadeOutAnimation);

                Animation myAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.blink);
                tvaviso.setVisibility(View.VISIBLE);
                tvaviso.startAnimation(myAnim);

                // Marks the sequence as finished so the ACTION_UP handler no longer starts the
                // cancel animation.
                levantado = true;

                // Each fade also cancels the particle timer and resets repiteParticulas, so the
                // bursts stop with the visuals.
                fadeOutAndHideImage(progress);
                fadeOutAndHideImage(animaMain);
                fadeOutAndHideImage(animaMainBolas);

                // Both controls are disabled so nothing can change tipo or restart the sequence
                // during the 6 second wait.
                circulo.setEnabled(false);
                ivComunica.setEnabled(false);

                final Handler handler = new Handler();
                // After 6000 ms the reading opens with the tipo chosen on the wheel, this activity
                // finishes (onDestroy then releases the drone), and a fade transition replaces the
                // default one.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent descubrir = new Intent(MainActivity.this, Result.class);
                        descubrir.putExtra("tipo", tipo);
                        startActivity(descubrir);
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, 6000);

            }
        });//animationRotateoff

        animationRotateCancel.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Setting the flag as soon as the cancel animation starts stops textos() and keeps
                // a later release from starting the cancel again.
                levantado = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // nextFloat() is in [0, 1), so num lies in [0, Integer.MAX_VALUE) and num % 720
                // gives an angle from 0 up to 720 degrees; for example num = 1000.5 gives 280.5,
                // nearly one full turn less.
                levantado = true;
                Random generator = new Random();
                float num = generator.nextFloat() * Integer.MAX_VALUE;
                float toDegrees = num % 720;

                // Spins the wheel about its centre over one second and keeps the final angle; tipo
                // is not recalculated from this spin.
                RotateAnimation rotate = new RotateAnimation(0, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1000);
                rotate.setFillAfter(true);
                ivComunica.startAnimation(rotate);
            }

        });//animationRotateCancel

        //------------------------------------------------------------------------------  circulo de inicio - si presionols

        circulo.setOnTouchListener(new View.OnTouchListener() {

            @TargetApi(Build.VERSION_CODES.O)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press: the previous drone player is released before a new one is created, so
                // repeated presses never leave a second player alive.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (playr != null) {
                        playr.release();
                    }
                    // MediaPlayer.create returns null on failure, hence the null check before
                    // start; the drone plays only while sound is set to "si".
                    playr = MediaPlayer.create(MainActivity.this, R.raw.drone);
                    if (sonido.equals("si")) {
                        if (playr != null) {
                            playr.start();
                        }
                    }
                    // Starts the rotation chain and clears levantado so a release before the chain
                    // ends is treated as a cancel.
                    circulo.startAnimation(animationRotate);
                    levantado = false;
                    animaMainBolas.setVisibility(View.VISIBLE);
                    animaMain.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.VISIBLE);
                    // Starts the repeating particle bursts, which the fades on release or
                    // completion cancel through timer.
                    particulas();
                }//if

                // Release: the drone stops and the visuals fade, which also stops the particle
                // timer.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (playr != null) {
                        playr.stop();
                    }

                    fadeOutAndHideImage(progress);
                    fadeOutAndHideImage(animaMain);
                    fadeOutAndHideImage(animaMainBolas);

                    circulo.setEnabled(false);
                    ivComunica.setEnabled(false);
                    // Both controls stay disabled for 2000 ms after a release so a new press
                    // cannot overlap the fade-out.
                    Timer buttonTimer = new Timer();
                    buttonTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the timer's own thread, so re-enabling the views
                            // is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (circulo != null && ivComunica != null) {
                                        circulo.setEnabled(true);
                                        ivComunica.setEnabled(true);
                                    }
                                }
                            });
                        }
                    }, 2000);

                    // A 50 ms vibration confirms the release; VibrationEffect exists only from
                    // Android O, so older versions use the plain duration call.
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(50);
                    }

                    // levantado is still false only if neither animationRotateoff has ended nor
                    // animationRotateCancel has started, meaning the press ended early.
                    if (levantado == false) {
                        circulo.startAnimation(animationRotateCancel);
                    }//if
                }//if
                return true;
            }

        });//circulo.setOnTouchListener

        //------------------------------------------------------------------------------  ivComunica - ruleta de comunicacion
        ivComunica.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Centre of the wheel in its own coordinates; event.getX/getY are also relative to
                // the view, so the two can be subtracted directly.
                final float xc = ivComunica.getWidth() / 2;
                final float yc = ivComunica.getHeight() / 2;

                final float x = event.getX();
                final float y = event.getY();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Clearing removes the fill-after rotation from the last drag or spin, so the
                    // wheel is drawn unrotated until the first move event.
                    ivComunica.clearAnimation();
                    // atan2(dx, -dy) measures clockwise from straight up: a touch directly above
                    // the centre gives 0, to the right 90, to the left -90, and directly below
                    // 180.
                    mCurrAngle = Math.toDegrees(Math.atan2(x - xc, yc - y));
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mPrevAngle = mCurrAngle;
                    mCurrAngle = Math.toDegrees(Math.atan2(x - xc, yc - y));
                    // Zero duration makes the wheel jump to follow the finger, and animate()
                    // updates tipo from the new mCurrAngle on every move.
                    animate(mPrevAngle, mCurrAngle, 0);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The angles are reset on release, but tipo keeps the last value chosen while
                    // dragging.
                    mCurrAngle = mPrevAngle = 0;
                }

                return true;
            }
        });//ivComunica.setOnTouchListener

        //-------------------------------------------------------------TUTORIAL
        if (miTutorial.equals("no")) {
            // During the tutorial the three icons are disabled and re-enabled only after its last
            // step.
            ivSettings.setEnabled(false);
            ivInfo.setEnabled(false);
            ivRateStar.setEnabled(false);
            // Five prompts are chained: each is created only when the previous one's focal target
            // is pressed, and auto-dismiss is off so tapping elsewhere does not advance it. The
            // order is wheel, circle, info, settings, rate.
            new MaterialTapTargetPrompt.Builder(MainActivity.this)
                    .setTarget(R.id.ivComunica)
                    .setPrimaryText(getResources().getString(R.string.giraruleta))
                    .setPrimaryTextTypeface(font)
                    .setSecondaryText(getResources().getString(R.string.giraruletatext))
                    .setSecondaryTextTypeface(font)
                    .setBackgroundColour(getResources().getColor(android.R.color.transparent))
                    .setPrimaryTextColour(getResources().getColor(R.color.sa_green))
                    .setSecondaryTextColour(getResources().getColor(R.color.white))
                    .setAnimationInterpolator(new DecelerateInterpolator())
                    .setAutoDismiss(false)
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                                //-------------------------------------------------------------circulo
                                new MaterialTapTargetPrompt.Builder(MainActivity.this)
                                        .setTarget(R.id.circulo)
                                        .setPrimaryText(getResources().getString(R.string.mantenpresionado))
                                        .setPrimaryTextTypeface(font)
                                        .setSecondaryText(getResources().getString(R.string.mantenpresionadotext))
                                        .setSecondaryTextTypeface(font)
                                        .setBackgroundColour(getResources().getColor(android.R.color.transparent))
                                        .setPrimaryTextColour(getResources().getColor(R.color.sa_green))
                                        .setSecondaryTextColour(getResources().getColor(R.color.white))
                                        .setAnimationInterpolator(new DecelerateInterpolator())
                                        .setAutoDismiss(false)
                                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                            @Override
                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                                                    //-------------------------------------------------------------Modal infos
                                                    new MaterialTapTargetPrompt.Builder(MainActivity.this)
                                                            .setTarget(R.id.ivInfo)
                                                            .setPrimaryText(getResources().getString(R.string.tutoinfotitle))
                                                            .setPrimaryTextTypeface(font)
                                                            .setSecondaryText(getResources().getString(R.string.tutoinfotext))
                                                            .setSecondaryTextTypeface(font)
                                                            .setBackgroundColour(getResources().getColor(android.R.color.transparent))
                                                            .setPrimaryTextColour(getResources().getColor(R.color.sa_green))
                                                            .setSecondaryTextColour(getResources().getColor(R.color.white))
                                                            .setAnimationInterpolator(new DecelerateInterpolator())
                                                            .setAutoDismiss(false)
                                                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                                @Override
                                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                                                                        //-------------------------------------------------------------settings
                                                                        new MaterialTapTargetPrompt.Builder(MainActivity.this)
                                                                                .setTarget(R.id.ivSettings)
                                                                                .setPrimaryText(getResources().getString(R.string.tutosettingstitle))
                                                                                .setPrimaryTextTypeface(font)
                                                                                .setSecondaryText(getResources().getString(R.string.tutosettingstext))
                                                                                .setSecondaryTextTypeface(font)
                                                                                .setBackgroundColour(getResources().getColor(android.R.color.transparent))
                                                                                .setPrimaryTextColour(getResources().getColor(R.color.sa_green))
                                                                                .setSecondaryTextColour(getResources().getColor(R.color.white))
                                                                                .setAnimationInterpolator(new DecelerateInterpolator())
                                                                                .setAutoDismiss(false)
                                                                                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                                                    @Override
                                                                                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                                                        if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                                                                                            //-------------------------------------------------------------Modal Rate
                                                                                            new MaterialTapTargetPrompt.Builder(MainActivity.this)
                                                                                                    .setTarget(R.id.ivRateStar)
                                                                                                    .setPrimaryText(getResources().getString(R.string.tutoratetitle))
                                                                                                    .setPrimaryTextTypeface(font)
                                                                                                    .setSecondaryText(getResources().getString(R.string.tutoratetext))
                                                                                                    .setSecondaryTextTypeface(font)
                                                                                                    .setBackgroundColour(getResources().getColor(android.R.color.transparent))
                                                                                                    .setPrimaryTextColour(getResources().getColor(R.color.sa_green))
                                                                                                    .setSecondaryTextColour(getResources().getColor(R.color.white))
                                                                                                    .setAnimationInterpolator(new DecelerateInterpolator())
                                                                                                    .setAutoDismiss(false)
                                                                                                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                                                                        @Override
                                                                                                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                                                                            if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {

                                                                                                                // The last step stores "si" for the tutorial,
                                                                                                                // removes the dark overlay and enables the circle.
                                                                                                                prefs.saveStringData("tutorial", "si");
                                                                                                                Animation fadeOutAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                                                                                                                lloscuridad.startAnimation(fadeOutAnimation);
                                                                                                                lloscuridad.setVisibility(View.GONE);
                                                                                                                circulo.setEnabled(true);
                                                                                                                // The icons come back 1000 ms later, after the
                                                                                                                // overlay's fade has had time to run.
                                                                                                                final Handler handler = new Handler();
                                                                                                                handler.postDelayed(new Runnable() {
                                                                                                                    @Override
                                                                                                                    public void run() {
                                                                                                                        ivSettings.setEnabled(true);
                                                                                                                        ivInfo.setEnabled(true);
                                                                                                                        ivRateStar.setEnabled(true);
                                                                                                                    }
                                                                                                                }, 1000);

                                                                                                            }
                                                                                                        }
                                                                                                    })
                                                                                                    .show();
                                                                                        }
                                                                                    }
                                                                                })
                                                                                .show();
                                                                    }
                                                                }
                                                            })
                                                            .show();

                                                }
                                            }
                                        })
                                        .show();
                            }
                        }
                    })
                    .show();
        }//miTutorial

    }//onCreate

    /**
     * Redraws ivComunica rotated about its own centre, then maps mCurrAngle (clockwise from the
     * top) to the reading type passed to Result. Each range runs up to the next one's start, so
     * together they cover -180 to 180 without overlapping, and their order does not matter.
     */
    private void animate(double fromDegrees, double toDegrees, long durationMillis) {
        // The rotation angles are absolute, measured from the view's unrotated state, and
        // fill-after keeps the wheel at toDegrees until the next animation replaces it.
        final RotateAnimation rotate = new RotateAnimation((float) fromDegrees, (float) toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(durationMillis);
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);
        ivComunica.startAnimation(rotate);

        // Only mCurrAngle is tested, not the toDegrees argument. For example a drag ending at 45
        // degrees (up and to the right) gives "si", and one at -100 gives "presente".
        if (mCurrAngle >= 60 && mCurrAngle < 120) {
            tipo = "interrumpir";
        }

        if (mCurrAngle >= 30 && mCurrAngle < 60) {
            tipo = "si";
        }

        if (mCurrAngle >= -30 && mCurrAngle < 30) {
            tipo = "pregunta";
        }

        if (mCurrAngle >= -60 && mCurrAngle < -30) {
            tipo = "futuro";
        }

        if (mCurrAngle >= -120 && mCurrAngle < -60) {
            tipo = "presente";
        }

        if (mCurrAngle >= -150 && mCurrAngle < -120) {
            tipo = "pasado";
        }

        // The "secreto" band wraps around straight down: -180 to -150 and 150 to 180 inclusive, so
        // 180, which atan2 can return, is covered.
        if (mCurrAngle >= -180 && mCurrAngle < -150 || mCurrAngle >= 150 && mCurrAngle <= 180) {
            tipo = "secreto";
        }

        if (mCurrAngle >= 120 && mCurrAngle < 150) {
            tipo = "no";
        }


    }//animate()

    private void particulas() {
        // The Handler is created on the UI thread, because particulas() is called from the touch
        // listener, so the bursts built in the posted runnable are created on that thread even
        // though the timer ticks elsewhere.
        final Handler handler = new Handler();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // The pool grows with each burst: starting from 3, the first burst
                            // allows 40 particles, the next 50, and so on.
                            repiteParticulas++;
                            // The arguments are the activity, the maximum number of particles, the
                            // drawable to draw and each particle's lifetime in milliseconds.
                            ParticleSystem ps = new ParticleSystem(MainActivity.this, repiteParticulas * 10, R.drawable.crystal, 3700);
                            ps.setSpeedRange(0.05f, 0.05f);
                            ps.setRotationSpeedRange(90, 180);
                            ps.setInitialRotationRange(0, 360);
                            // Emits 50 particles from circulo's position in one burst. Any
                            // exception thrown while building a burst is dropped so the timer
                            // keeps ticking.
                            ps.oneShot(circulo, 50);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        timer = new Timer();
        // Bursts fire immediately and then every 600 ms until fadeOutAndHideImage() cancels this
        // timer.
        timer.schedule(doAsynchronousTask, 0, 600);

    }//particulas

    private void textos() {
        // Uses its own local Timer, separate from the particle timer, so fadeOutAndHideImage()
        // does not stop it; the loop only skips its work while levantado is true.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // When levantado is true the task does nothing, but it keeps being scheduled every
                // 3000 ms.
                if (levantado == false) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            // The fade in (1500 ms up to 0.7 alpha) and the fade out starting at
                            // 1500 ms together last 3000 ms, matching the timer period, so one tag
                            // finishes as the next starts.
                            Animation fadeIn = new AlphaAnimation(0, 0.7f);
                            fadeIn.setInterpolator(new DecelerateInterpolator());
                            fadeIn.setDuration(1500);
                            Animation fadeOut = new AlphaAnimation(0.7f, 0);
                            fadeOut.setInterpolator(new AccelerateInterpolator());
                            fadeOut.setStartOffset(1500);
                            fadeOut.setDuration(1500);
                            // false lets each child keep its own interpolator, decelerating in and
                            // accelerating out.
                            AnimationSet animationb = new AnimationSet(false);
                            animationb.addAnimation(fadeIn);
                            animationb.addAnimation(fadeOut);

                            // Only the tag at positionArrTvTags gets the animation. Once the index
                            // passes the end of the list, no tag matches and nothing more is
                            // animated.
                            for (int i = 0; i < arrTvTags.size(); i++) {
                                if (i == positionArrTvTags) {
                                    arrTvTags.get(i).setAnimation(animationb);
                                }
                            }
                            positionArrTvTags++;
                        }
                    });
                }//if levantado
            }//run
        }, 0, 3000);
    }//textos

    private void fadeOutAndHideImage(final View img) {
        // Resets the pool size so the bursts of the next press start at 31, giving 310 particles
        // for the first one.
        repiteParticulas = 30;
        // Cancelling stops the particle bursts. This method runs three times per fade, and a
        // second cancel on a Timer has no effect.
        timer.cancel();
        timer.purge();

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // The view is hidden only once the fade ends; it stays INVISIBLE, keeping its
                // place in the layout, until a press makes it visible again.
                img.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

        });

        img.startAnimation(fadeOut);

    }//fadeOutAndHideImage

    /**
     * The position is saved only when playback was running, and onResume restarts only a player
     * that was paused here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only a player that is actually playing is paused, so a stopped or finished drone is not
        // restarted in onResume.
        if (playr != null) {
            if (playr.isPlaying()) {
                playr.pause();
                mpPosition = playr.getCurrentPosition();
                playrPausado = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        fullScreencall();
        // Reapplies immersive mode, which the system can drop while the activity is away, then
        // resumes the drone from the saved position if onPause paused it.
        if (playr != null && playrPausado) {
            playrPausado = false;
            playr.seekTo(mpPosition);
            playr.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the drone so its native resources are freed when the activity ends,
        // including after it finishes to open Result.
        if (playr != null) {
            playr.stop();
            playr.release();
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names across all running services reported by
        // ActivityManager and returns on the first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bundle attached as AdMob network extras to every request built in adsNoPersonalizados().
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("ca", "1");
        return extras;
    }

    /**
     * Records NON_PERSONALIZED consent, loads the banner and the first interstitial, and keeps a
     * third request in the field for reloading interstitials after they close.
     */
    private void adsNoPersonalizados() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);

        AdView mAdView = findViewById(R.id.adView);
        // This local adRequest hides the field of the same name; the field is assigned only at the
        // end of the method.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();
        mAdView.loadAd(adRequest);

        //------------intersticial----------------------------------------------------------------------------------------------------------------------------------
        interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from string resources and must be set before loadAd.
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequestInt = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();
        interstitialAd.loadAd(adRequestInt);

        // Stored in the field because the dialog close handlers reuse it to load the next
        // interstitial after one is shown.
        this.adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();

    }//adsNoPersonalizados

    /**
     * Same steps as adsNoPersonalizados(), but with PERSONALIZED consent and plain requests with
     * no extras bundle.
     */
    private void adsPersonalizados() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);

        AdView mAdView = findViewById(R.id.adView);
        // Local request for the banner only; the field adRequest is set separately below.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //------------intersticial----------------------------------------------------------------------------------------------------------------------------------
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequestInt = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestInt);

        // Kept for the reload in onAdClosed, as in the non-personalized setup.
        this.adRequest = new AdRequest.Builder().build();

    }//adsPersonalizados

    public void fullScreencall() {
        // Versions after Honeycomb and before KitKat can only hide the navigation bar; from KitKat
        // on, sticky immersive mode lets a swipe show the bars briefly before they hide again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Hide the navigation bar in sticky immersive mode.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // Applied to the decor view so it covers the whole window; onCreate and onResume both
            // call this because the flags can be cleared while the activity is in the background.
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

}//MainActivity
