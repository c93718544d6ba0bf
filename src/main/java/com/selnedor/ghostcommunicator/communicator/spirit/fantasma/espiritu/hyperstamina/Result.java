/*
 * Shows a randomly chosen reply phrase as words scattered over ten text views, plays a random
 * sound, and then offers a link back to MainActivity, with an interstitial ad shown first when one
 * is loaded. onCreate sets up fullscreen mode, the ads allowed by the stored consent status, the
 * sound, the tagged text views and the phrase list chosen by the "tipo" intent extra. After 2000
 * ms it picks one phrase and passes it to emparejando, which puts each word into a different view.
 * 4500 ms after the last word is placed, the return link is enabled. interstitialAd and adRequest
 * are set by the ad methods and read by the link's click handler.
 */
package com.selnedor.ghostcommunicator.communicator.spirit.fantasma.espiritu.hyperstamina;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Result extends AppCompatActivity {

    private String tipo = "presente";
    private TextView txtVolver, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10;
    private InterstitialAd interstitialAd;
    private ImageView circuloResult;
    private List<String> myArrayList;
    private Typeface font;
    /**
     * Tags of the views that already hold a word. The list lives as a field, so the taken views
     * stay marked after emparejando returns.
     */
    ArrayList<String> arrTextViewsTemps;
    ArrayList<Animation> arrAnimation;
    /**
     * The ten result views, shuffled in place by emparejando.
     */
    ArrayList<TextView> arrTextViews;
    /**
     * The request used to reload the interstitial after it closes. Only the two consent branches
     * set it.
     */
    private AdRequest adRequest;
    private Animation fade1;
    /**
     * Player for the single startup sound, released in onDestroy.
     */
    private MediaPlayer playr;
    private Random rand;
    private RelativeLayout rrprincipal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_result);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fullScreencall();
        // Only the NON_PERSONALIZED and PERSONALIZED statuses load ads. Any other status leaves
        // interstitialAd null, so the return link then navigates directly.
        ConsentStatus miconsentStatus = ConsentInformation.getInstance(this).getConsentStatus();
        if (miconsentStatus.toString().equals("NON_PERSONALIZED") ){
            adsNoPersonalizados();
        }
        if (miconsentStatus.toString().equals("PERSONALIZED") ){
            adsPersonalizados();
        }
        rrprincipal = findViewById(R.id.rrprincipal);
        Random r = new Random();
        // nextInt(6) yields 0–5, and the +1 maps it onto cases 1–6, one clip each.
        int randSound = r.nextInt(6) + 1;
        switch (randSound) {
            case 1:
                playr = MediaPlayer.create(this, R.raw.evillaugh);
                playr.start();
                break;
            case 2:
                playr = MediaPlayer.create(this, R.raw.ghostgrowling);
                playr.start();
                break;
            case 3:
                playr = MediaPlayer.create(this, R.raw.glass);
                playr.start();
                break;
            case 4:
                playr = MediaPlayer.create(this, R.raw.laugh);
                playr.start();
                break;
            case 5:
                playr = MediaPlayer.create(this, R.raw.voice);
                playr.start();
                break;
            case 6:
                playr = MediaPlayer.create(this, R.raw.terror_dos);
                playr.start();
                break;
        }
        arrTextViewsTemps = new ArrayList<String>();
        arrAnimation = new ArrayList<Animation>();
        arrTextViews = new ArrayList<TextView>();
        txtVolver = findViewById(R.id.txtVolver);
        // Hidden and disabled until the delayed runnable in emparejando turns the link on.
        txtVolver.setEnabled(false);
        txtVolver.setVisibility(View.INVISIBLE);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);
        tv9 = findViewById(R.id.tv9);
        tv10 = findViewById(R.id.tv10);

        // These tags are what emparejando records in arrTextViewsTemps to tell which views are
        // already taken.
        tv1.setTag("tv1");
        tv2.setTag("tv2");
        tv3.setTag("tv3");
        tv4.setTag("tv4");
        tv5.setTag("tv5");
        tv6.setTag("tv6");
        tv7.setTag("tv7");
        tv8.setTag("tv8");
        tv9.setTag("tv9");
        tv10.setTag("tv10");

        arrTextViews.add(tv1);
        arrTextViews.add(tv2);
        arrTextViews.add(tv3);
        arrTextViews.add(tv4);
        arrTextViews.add(tv5);
        arrTextViews.add(tv6);
        arrTextViews.add(tv7);
        arrTextViews.add(tv8);
        arrTextViews.add(tv9);
        arrTextViews.add(tv10);

        // Ten separate instances are loaded, because an Animation object carries its own timing
        // state.
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.fade_in_long);
        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.fade_in_long);
        Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.fade_in_long);
        Animation anim4 = AnimationUtils.loadAnimation(this, R.anim.fade_in_long);
        Animation anim5 = AnimationUtils.loadAnimation(this, R.anim.fade_in_long);
        Animation anim6 = AnimationUtils.loadAnimation(this, R.anim.fade_in_long);
        Animation anim7 = AnimationUtils.loadAnimation(this, R.anim.fade_in_long);
        Animation anim8 = AnimationUtils.loadAnimation(this, R.anim.fade_in_long);
        Animation anim9 = AnimationUtils.loadAnimation(this, R.anim.fade_in_long);
        Animation anim10 = AnimationUtils.loadAnimation(this, R.anim.fade_in_long);

        arrAnimation.add(anim1);
        arrAnimation.add(anim2);
        arrAnimation.add(anim3);
        arrAnimation.add(anim4);
        arrAnimation.add(anim5);
        arrAnimation.add(anim6);
        arrAnimation.add(anim7);
        arrAnimation.add(anim8);
        arrAnimation.add(anim9);
        arrAnimation.add(anim10);
        // This local shadows the tipo field, so the intent extra, not the field's default value,
        // drives the switches below.
        String tipo = getIntent().getStringExtra("tipo");
        font = Typeface.createFromAsset(getAssets(), "fonts/lblack.ttf");

        View v = findViewById(android.R.id.content);
        // The whole content fades in over 2000 ms, the same delay used before a phrase is picked.
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
        myFadeInAnimation.setDuration(2000);
        v.startAnimation(myFadeInAnimation);
        circuloResult = findViewById(R.id.circuloResult);
        final Animation myRotation = AnimationUtils.loadAnimation(this, R.anim.siemprerotate);
        // Keeps the final rotation transform applied after the animation ends.
        myRotation.setFillAfter(true);
        circuloResult.startAnimation(myRotation);

        // The mapping runs in two steps, from the extra's string to a code and from the code to a
        // string array. "si" (0) and "no" (1) both read the sino array.
        int tipoSelected = -1;

        switch (tipo) {
            case "si":
                tipoSelected = 0;
                break;
            case "no":
                tipoSelected = 1;
                break;
            case "pregunta":
                tipoSelected = 7;
                break;
            case "futuro":
                tipoSelected = 4;
                break;
            case "secreto":
                tipoSelected = 6;
                break;
            case "pasado":
                tipoSelected = 3;
                break;
            case "interrumpir":
                tipoSelected = 5;
                break;
            case "presente":

                tipoSelected = 2;
                break;
        }

        switch (tipoSelected) {

            case 2:

                myArrayList = Arrays.asList(getResources().getStringArray(R.array.presente));
                break;
            case 3:

                myArrayList = Arrays.asList(getResources().getStringArray(R.array.pasado));
                break;
            case 7:

                myArrayList = Arrays.asList(getResources().getStringArray(R.array.pregunta));
                break;
            case 4:

                myArrayList = Arrays.asList(getResources().getStringArray(R.array.futuro));
                break;
            case 5:

                myArrayList = Arrays.asList(getResources().getStringArray(R.array.interrumpir));
                break;
            case 6:

                myArrayList = Arrays.asList(getResources().getStringArray(R.array.secreto));
                break;
            case 1:

                myArrayList = Arrays.asList(getResources().getStringArray(R.array.sino));
                break;
            case 0:

                myArrayList = Arrays.asList(getResources().getStringArray(R.array.sino));
                break;
        }

        Handler h = new Handler();
        // After 2000 ms, one phrase is picked: nextInt(size) gives 0 to size-1, so a list of 8
        // gives an index from 0 to 7.
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                rand = new Random();
                int insert = rand.nextInt(myArrayList.size());
                String response = myArrayList.get(insert);
                emparejando(response);

            }
        }, 2000);
    }

    /**
     * Splits the phrase on single spaces and places each word into a distinct random view with its
     * own gravity, alpha and slow fade. For example, "ven aqui ahora" gives three words, each in a
     * different view.
     */
    public void emparejando(String texto) {

        final ArrayList<String> texts = new ArrayList<String>();
        String[] words = texto.split(" ");

        for (int i = 0; i < words.length; i++) {
            texts.add(words[i]);
        }

        // Shuffling both lists randomises both the order of the words and which view each word
        // lands in.
        Collections.shuffle(arrTextViews);
        Collections.shuffle(texts);


        for (int i = 0; i < texts.size(); i++) {
            rand = new Random();

            // A random index from 0 to 9 over the shuffled views.
            int insert = rand.nextInt(arrTextViews.size());
            final TextView t = arrTextViews.get(insert);

            // 1 gives centre gravity at 0.5 alpha, 2 gives left at 0.7, and 3 gives right at 0.8.
            // This runs before the taken-view check, so a retry can restyle a view that already
            // holds a word.
            int randAnim = rand.nextInt(3) + 1;
            switch (randAnim) {
                case 1:
                    t.setGravity(Gravity.CENTER);
                    t.setAlpha(0.5f);
                    break;
                case 2:
                    t.setGravity(Gravity.LEFT);
                    t.setAlpha(0.7f);
                    break;
                case 3:
                    t.setGravity(Gravity.RIGHT);
                    t.setAlpha(0.8f);
                    break;
            }

            // Each text view takes one word only; on a used one, reshuffle and retry this word
            if (!arrTextViewsTemps.contains(t.getTag().toString())) {

                t.setText(texts.get(i));
                t.setTypeface(font);
                arrTextViewsTemps.add(t.getTag().toString());
                // A decelerating fade from transparent to opaque over 15000 ms, attached to the
                // view with setAnimation rather than started explicitly.
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(15000);

                // false means the set does not impose one shared interpolator, so fadeIn keeps its
                // decelerate curve.
                AnimationSet animation = new AnimationSet(false);
                animation.addAnimation(fadeIn);
                t.setAnimation(animation);

            } else {
                Collections.shuffle(arrTextViews);
                // Decrementing i makes the loop's increment land on the same word again, so the
                // loop only moves on once a free view is found. For example, at i=2 with a taken
                // view, i becomes 1 and then 2 again.
                i = i - 1;
            }

            // A retry lowers i, so this holds only on the pass that actually placed the last word,
            // and the return link is scheduled just once.
            if (i == texts.size() - 1) {

                Handler h = new Handler();
                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Runs 4500 ms after the last word is placed: it turns the link on,
                        // restyles it, starts it blinking and makes it visible.
                        txtVolver.setEnabled(true);
                        txtVolver.setTypeface(font);
                        txtVolver.setText(getResources().getString(R.string.regresar));
                        Animation myBlinkAnimation = AnimationUtils.loadAnimation(Result.this, R.anim.blink);
                        txtVolver.startAnimation(myBlinkAnimation);
                        txtVolver.setVisibility(View.VISIBLE);
                        txtVolver.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                final Intent intent = new Intent(Result.this, MainActivity.class);
                                // When an interstitial is loaded, navigation waits for it to
                                // close. The ad is then reloaded with the stored adRequest before
                                // moving to MainActivity.
                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            interstitialAd.loadAd(adRequest);
                                            startActivity(intent);
                                            finish();
                                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        }
                                    });
                                } else {
                                    // With no loaded ad, or no ad set up, navigation happens at
                                    // once with the same fade transition.
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                            }
                        });
                    }
                }, 4500);


            }
        }
        // Reapplies the fullscreen flags after the views are updated.
        fullScreencall();
    }

    /**
     * Forces fill-after and a 10000 ms duration onto the given animation, replacing whatever
     * duration it had. It then attaches a listener whose callbacks do nothing and starts the
     * animation on the view.
     */
    public void setAlphaAnimation(View view, Animation toApply) {
        toApply.setFillAfter(true);
        toApply.setDuration(10000);
        toApply.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(toApply);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MediaPlayer.create can return null, so the release is guarded.
        if (playr != null) {
            playr.release();
        }
    }

    public void fullScreencall() {
        // API levels 12 to 18 only hide the navigation bar. From KitKat on, immersive sticky mode
        // also lets the bars reappear briefly on a swipe and hide again. Honeycomb and below get
        // no flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * A one-entry bundle passed as AdMob network extras with each request in the non-personalized
     * path.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("ca","1");
        return extras;
    }
    /**
     * Writes the status back to the consent store, loads the banner, then creates and loads the
     * interstitial. It also keeps a third, identically built request for reloading the
     * interstitial after it closes.
     */
    private void adsNoPersonalizados() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();
        mAdView.loadAd(request);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest request2 = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();
        interstitialAd.loadAd(request2);
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();
    }

    /**
     * The same sequence as adsNoPersonalizados, but the requests carry no network extras bundle.
     */
    private void adsPersonalizados() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder()
                .build();
        mAdView.loadAd(request);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest request2 = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(request2);
        adRequest = new AdRequest.Builder()
                .build();
    }
}
